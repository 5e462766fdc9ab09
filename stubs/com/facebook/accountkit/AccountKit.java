// Stand-in for the Facebook Account Kit entry point: remembers the app context and answers
// with the account last logged in through the stand-in AccountKitActivity.
package com.facebook.accountkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AccountKit {
    private static Context appContext;

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Context context = appContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String number = null;
                if (context != null) {
                    number = context.getSharedPreferences("accountkit_standin", Context.MODE_PRIVATE)
                            .getString("phone_number", null);
                }
                if (number == null || number.isEmpty()) {
                    callback.onError(new AccountKitError("No account is logged in"));
                } else {
                    callback.onSuccess(new Account(number));
                }
            }
        });
    }
}
