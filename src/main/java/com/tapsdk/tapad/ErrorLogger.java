package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

/**
 * Logs a caught error after the caller's prefix, e.g. "PendingInstallStore: Failed to save: " +
 * the error's message.
 */
public final class ErrorLogger {
    public static void log(Throwable error, StringBuilder prefix) {
        TapADLogger.e(prefix.append(error.getMessage()).toString(), error);
    }
}
