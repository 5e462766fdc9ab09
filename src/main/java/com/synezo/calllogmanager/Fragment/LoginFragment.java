/*
 * Runs a phone-number login through Account Kit as soon as the view is created, and on Android M
 * and later it also asks for any runtime permissions not yet granted. A token result leads to an
 * asynchronous account lookup, whose callback reads the "NEW_LOGIN" argument saved in loginMode.
 * "YES" stores the returned phone number and moves on to LockFragment, while "NO" moves on only if
 * the number matches the stored one and otherwise reveals the lock layout. loginMode and both
 * layouts are set in onCreateView, and the login callbacks later read them.
 */
package com.synezo.calllogmanager.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.b.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends Fragment {

    /**
     * Both are assigned in onCreateView. On a number mismatch lockLayout is shown and dummyLayout
     * is hidden.
     */
    RelativeLayout lockLayout,dummyLayout;
    /**
     * Only "YES" and "NO" lead to any action. Any other value makes onSuccess do nothing, so the
     * screen stays as it is.
     */
    String loginMode;

    // On a new login the account id is stored; otherwise it must match the stored one
    private void requestAccountInfo(){
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                // An answer that arrives after this fragment has left its activity is dropped.
                if (getActivity() == null) return;
                // The phone number, not the account id, is what is stored and compared, so the
                // saved value changes only when a new login writes it.
                String id = account.getPhoneNumber().toString();
                if(loginMode.equals("YES")){
                    // Under "YES" the rating status is reset to "0", which the matching-number
                    // path below leaves untouched.
                    AppPrefs.writeMobileNo(getActivity(),id);
                    AppPrefs.writeLoginStatus(getActivity(),"1");
                    AppPrefs.writeRatingStatus(getActivity(),"0");

                    // LockFragment with FOR_LOCK "0" replaces this fragment in the activity_splash
                    // container, so this fragment leaves the screen.
                    Fragment fragment = new LockFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle arg = new Bundle();
                    arg.putString("FOR_LOCK","0");
                    fragment.setArguments(arg);
                    ft.replace(R.id.activity_splash, fragment);
                    ft.commit();

                }else if(loginMode.equals("NO")) {
                    String storedId = AppPrefs.readMobileNo(getActivity());

                    if(storedId.equals(id)){
                        // Only the login status is written here, because the phone number is
                        // already stored and unchanged.
                        AppPrefs.writeLoginStatus(getActivity(),"1");

                        Fragment fragment = new LockFragment();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        Bundle arg = new Bundle();
                        arg.putString("FOR_LOCK","0");
                        fragment.setArguments(arg);
                        ft.replace(R.id.activity_splash, fragment);
                        ft.commit();

                    }else{
                        // On a mismatch there is no fragment change, and the user stays on this
                        // screen with the lock layout showing.
                        lockLayout.setVisibility(View.VISIBLE);
                        dummyLayout.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onError(AccountKitError accountKitError) {
                // Lookup errors are only logged, and neither layout nor fragment changes.
                Log.e("AccountKit", accountKitError.toString());
            }
        });
    }

    /**
     * Checks seven permissions and gathers those not granted into a single request with code 200.
     * When all seven are granted, no request is made.
     */
    private void checkAndRequestPermissions() {
        int externalStorage = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int storage_permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readSms = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);
        int writeSms = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
        int cust_permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        int storage_permission1 = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS);
        int call_permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (externalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (storage_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (writeSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (cust_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (storage_permission1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (call_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        // list stays null when nothing is missing, which the check below relies on to skip the
        // request.
        String[] list = null;
        if (!listPermissionsNeeded.isEmpty()) {
            list = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(list);
        }

        if (list != null && list.length > 0) {
            ActivityCompat.requestPermissions(getActivity(), list, 200);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent container.
        View view = inflater.inflate(R.layout.fragment_login, null);

        // Account Kit is initialised before startPhoneLogin builds its intent further down in this
        // method.
        AccountKit.initialize(getActivity().getApplicationContext());

        // The fragment must be created with arguments holding "NEW_LOGIN", because loginMode is
        // read later in the account callback.
        loginMode = getArguments().getString("NEW_LOGIN");

        lockLayout = view.findViewById(R.id.relative_lock);
        dummyLayout = view.findViewById(R.id.relative_dummy);

        // Runtime permission requests exist only from API 23 (M). Earlier versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        }

        // Login starts right after the permission request is made, and neither waits for the other
        // to finish.
        startPhoneLogin(view);

        return view;
    }

    public void startPhoneLogin(View v){
        Intent intent = new Intent(getActivity(), AccountKitActivity.class);

        // Asking for a TOKEN response means a successful result carries an access token, which
        // onActivityResult checks before the account lookup.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);

        // The contemporary skin is tinted with the app's primary colour.
        SkinManager skinManager = new SkinManager(SkinManager.Skin.CONTEMPORARY,
                getActivity().getResources().getColor(R.color.colorPrimary));

        configurationBuilder.setUIManager(skinManager);

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());

        // Request code 101 is the one onActivityResult matches.
        startActivityForResult(intent,101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // There are three outcomes. An error only produces a message, a cancel closes the app, and
        // a token starts the account lookup. A result with none of these does nothing.
        if (requestCode == 101) {
            AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);
            String toastMessage;
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
            } else if (loginResult.wasCancelled()) {
                // Cancelling login finishes the activity and ends the process, so the app cannot
                // be used past this screen without logging in.
                getActivity().finish();
                System.exit(0);
            } else if (loginResult.getAccessToken() != null) {
                toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                // The token path is the only one that reaches requestAccountInfo and the
                // "YES"/"NO" handling there.
                requestAccountInfo();
            }
        }
    }
}
