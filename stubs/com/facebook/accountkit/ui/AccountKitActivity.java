// Stand-in for the Facebook Account Kit login screen: asks for a phone number and logs it in
// locally, with no network and no verification.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    /**
     * Only TOKEN exists here; Account Kit also has CODE.
     */
    public enum ResponseType {
        TOKEN
    }

    private EditText numberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Log in with your phone number");
        title.setTextSize(20f);
        root.addView(title);

        numberInput = new EditText(this);
        numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        numberInput.setHint("Phone number");
        root.addView(numberInput);

        Button login = new Button(this);
        login.setText("Log in");
        AccountKitConfiguration config = getIntent() == null ? null
                : (AccountKitConfiguration) getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        // Of the configuration, only the skin colour is used.
        if (config != null && config.skinManager != null) {
            login.setBackgroundColor(config.skinManager.primaryColor);
            login.setTextColor(Color.WHITE);
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        root.addView(login);

        setContentView(root);
    }

    /**
     * Any non-blank number is taken at once, saved in private preferences and returned as the
     * token's account id; a blank entry does nothing.
     */
    private void logIn() {
        String number = numberInput.getText().toString().trim();
        if (number.isEmpty()) {
            return;
        }
        getSharedPreferences("accountkit_standin", Context.MODE_PRIVATE)
                .edit().putString("phone_number", number).apply();
        Intent data = new Intent();
        data.putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(new AccessToken(number), null, false));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(null, null, true));
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
