package com.tapsdk.tapad.model.entities;

/**
 * The app an ad advertises.
 */
public final class AppInfo {
    public String appName = "";
    /** Where the app's APK can be downloaded from the CDN; null when it cannot. */
    public String cdnAppPackage;
    public String packageName;
    public String iconUrl = "";
    /** The APK's size, bytes; 0 when unknown. */
    public long apkSize;
    /** The size as shown on the download button, e.g. "50.0MB"; empty when unknown. */
    public String apkSizeText = "";

    public AppInfo(TapAdResp$AppObject app) {
        if (app == null) {
            return;
        }
        appName = app.getAppName();
        cdnAppPackage = app.getCdnAppPackage().isEmpty() ? null : app.getCdnAppPackage();
        packageName = app.getPackageName().isEmpty() ? null : app.getPackageName();
        iconUrl = app.getIconUrl();
        apkSize = app.getApkSize();
        apkSizeText = apkSize > 0 ? String.format(java.util.Locale.ROOT, "%.1fMB", apkSize / 1048576.0) : "";
    }
}
