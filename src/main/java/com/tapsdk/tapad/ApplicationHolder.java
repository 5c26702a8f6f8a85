package com.tapsdk.tapad;

import android.app.Application;

/**
 * The application, set when the TapAd network starts; the download engine falls back to it.
 */
public final class ApplicationHolder {
    public static volatile Application application;
}
