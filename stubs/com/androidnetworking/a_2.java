// Stand-in for the Fast Android Networking entry point (AndroidNetworking), obfuscated as a_2.
package com.androidnetworking;

import android.content.Context;

public class a_2 {

    private static Context appContext;

    public static void a(Context context) {
        appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
