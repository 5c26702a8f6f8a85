package com.tapsdk.tapad;

import android.content.Context;

/**
 * The application context, set by ContextInitializer.init.
 */
public final class ContextHolder {
    public static volatile Context context;
    public static volatile Context appContext;
}
