package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Whether the ad's APK is downloaded and ready to install.
 */
public final class InstallChecker {
    public static boolean isInstalled(Context context, AdInfo adInfo) {
        return CachedApkChecker.hasCachedApk(context, adInfo);
    }
}
