package com.tapsdk.tapad.model.entities;

/**
 * The app an ad advertises.
 */
public final class AppInfo {
    /** Where the app's APK can be downloaded from the CDN. */
    public String cdnAppPackage;
}
