package com.tapsdk.tapad.group;

import android.app.Activity;

/**
 * The media's handle on the mediation SDK.
 */
public final class DirichletAdManager {
    private static final DirichletAdManager instance = new DirichletAdManager();

    public static DirichletAdManager get() {
        return instance;
    }

    public void requestPermissionIfNecessary(Activity activity) {
    }

    public DirichletAdNative createAdNative(Activity activity) {
        return null;
    }
}
