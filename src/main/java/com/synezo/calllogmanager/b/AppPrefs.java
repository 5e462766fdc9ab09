/*
 * Stores four string settings (rating status, login status, lock pattern and mobile number) in the
 * preferences file named by AppConstants.callLogKey. Each setting has a static read/write pair
 * under its own AppConstants key. Every call reopens the file through the Context, and writes go
 * through commit.
 */
package com.synezo.calllogmanager.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.synezo.calllogmanager.AppConstants;

public class AppPrefs {

    //Rating dialog Status
    public static String readRatingStatus(Context ct){
        // Returns an empty string when this key has never been written, so callers can tell
        // "unset" apart only by comparing against that default.
        SharedPreferences sharedPref = ct.getSharedPreferences(AppConstants.callLogKey, Context.MODE_PRIVATE);
        return sharedPref.getString(AppConstants.ratingStatusKey,"");
    }
    public static void writeRatingStatus(Context ct,String message) {
        SharedPreferences sharedPref = ct.getSharedPreferences(AppConstants.callLogKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(AppConstants.ratingStatusKey, message);
        // commit blocks until the value is saved and replaces any earlier value for the key.
        editor.commit();
    }

    //App Login Status
    public static String readLoginStatus(Context ct){
        SharedPreferences sharedPref = ct.getSharedPreferences(AppConstants.callLogKey, Context.MODE_PRIVATE);
        return sharedPref.getString(AppConstants.loginStatusKey,"");
    }
    public static void writeLoginStatus(Context ct,String message) {
        SharedPreferences sharedPref = ct.getSharedPreferences(AppConstants.callLogKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(AppConstants.loginStatusKey, message);
        editor.commit();
    }

    //Lock Pattern
    public static String readPattern(Context ct){
        SharedPreferences sharedPref = ct.getSharedPreferences(AppConstants.callLogKey, Context.MODE_PRIVATE);
        // The pattern shares the same file and default as the other settings; only the key
        // differs.
        return sharedPref.getString(AppConstants.patternKey,"");
    }
    public static void writePattern(Context ct,String message) {
        SharedPreferences sharedPref = ct.getSharedPreferences(AppConstants.callLogKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(AppConstants.patternKey, message);
        editor.commit();
    }
    //MobileNO
    public static String readMobileNo(Context ct){
        SharedPreferences sharedPref = ct.getSharedPreferences(AppConstants.callLogKey, Context.MODE_PRIVATE);
        return sharedPref.getString(AppConstants.mobileNoKey,"");
    }
    public static void writeMobileNo(Context ct,String message) {
        SharedPreferences sharedPref = ct.getSharedPreferences(AppConstants.callLogKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(AppConstants.mobileNoKey, message);
        // A later write overwrites the stored number; nothing here checks the number's format.
        editor.commit();
    }
}
