package com.tapsdk.tapad.group.utils;

import android.util.Log;

/**
 * The mediation's log. Errors are always logged; info only once debug is on.
 */
public final class DirichletADLogger {
    private static final String TAG = "Dirichlet";
    public static volatile boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void i(String message) {
        if (isDebug) {
            Log.i(TAG, message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
