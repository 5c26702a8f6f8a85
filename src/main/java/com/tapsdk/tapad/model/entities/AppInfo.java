package com.tapsdk.tapad.model.entities;

import java.util.Locale;

/**
 * The app an ad advertises.
 */
public final class AppInfo {
    public String packageName = "";
    public String appName = "";
    public String iconUrl = "";
    /** Where the app's APK can be downloaded from the CDN; null when it cannot. */
    public String cdnAppPackage;
    /** The APK's size in bytes; 0 when unknown. */
    public long apkSize;
    /** The APK's size for a label, e.g. "0.2MB"; "" when unknown. */
    public String apkSizeText = "";

    public AppInfo(TapAdResp$AppObject app) {
        if (app == null) {
            return;
        }
        packageName = app.getPackageName();
        appName = app.getAppName();
        iconUrl = app.getIconUrl();
        cdnAppPackage = app.getCdnAppPackage().isEmpty() ? null : app.getCdnAppPackage();
        apkSize = app.getApkSize();
        apkSizeText = apkSize > 0 ? String.format(Locale.ROOT, "%.1fMB", apkSize / (1024.0 * 1024.0)) : "";
    }
}
