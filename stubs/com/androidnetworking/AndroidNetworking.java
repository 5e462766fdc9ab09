// Stand-in for the Fast Android Networking entry point.
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
