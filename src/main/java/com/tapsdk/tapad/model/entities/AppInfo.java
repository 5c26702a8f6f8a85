package com.tapsdk.tapad.model.entities;

/**
 * The app an ad advertises.
 */
public final class AppInfo {
    public String appName = "";
    /** Where the app's APK can be downloaded from the CDN; null when it cannot. */
    public String cdnAppPackage;

    public AppInfo(TapAdResp$AppObject app) {
        if (app == null) {
            return;
        }
        appName = app.getAppName();
        cdnAppPackage = app.getCdnAppPackage().isEmpty() ? null : app.getCdnAppPackage();
    }
}
