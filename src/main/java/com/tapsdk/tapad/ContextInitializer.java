package com.tapsdk.tapad;

import android.content.Context;

/**
 * Keeps the application context for the SDK's classes; the first call sets it.
 */
public final class ContextInitializer {
    public static synchronized void init(Context context) {
        if (ContextHolder.context == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ContextHolder.appContext = app;
            ContextHolder.context = app;
        }
    }
}
