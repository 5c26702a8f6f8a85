/*
 * Sends the TapAd core's error messages to Android's log under one tag.
 */
package com.tapsdk.tapad.log;

import android.util.Log;

/**
 * The TapAd core's error log.
 */
public final class TapADLogger {
    private static final String TAG = "TapAD";

    public static void e(String message) {
        // String.valueOf turns a null message into "null", so Log.e always gets a string.
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
