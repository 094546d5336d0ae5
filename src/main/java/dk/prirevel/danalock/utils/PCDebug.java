package dk.prirevel.danalock.utils;

import android.util.Log;

/**
 * Debug logging of the app, all under one tag.
 */
public class PCDebug {
    private static final String TAG = "danalock";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
