package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter (not served by Maven Central). It sends nothing:
 * every call is written to the Android log.
 */
public class Crashlytics {

    public static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, "log: " + msg);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "setString: " + key + "=" + value);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, "setInt: " + key + "=" + value);
    }
}
