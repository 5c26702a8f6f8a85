package com.tapsdk.tapad.model.entities;

/**
 * The app an ad advertises.
 */
public final class AppInfo {
    public String packageName = "";
    public String appName = "";
    public String iconUrl = "";
    /** Where the app's APK can be downloaded from the CDN. */
    public String cdnAppPackage;
    /** The APK's size in bytes. */
    public long apkSize;

    public AppInfo(TapAdResp$AppObject app) {
        if (app == null) {
            return;
        }
        packageName = app.getPackageName();
        appName = app.getAppName();
        iconUrl = app.getIconUrl();
        cdnAppPackage = app.getCdnAppPackage().isEmpty() ? null : app.getCdnAppPackage();
        apkSize = app.getApkSize();
    }
}
