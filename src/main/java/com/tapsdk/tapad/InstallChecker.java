package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Whether the app an ad advertises is ready to install: its APK is downloaded.
 */
public final class InstallChecker {
    public static boolean isInstalled(Context context, AdInfo adInfo) {
        try {
            return CachedApkChecker.hasCachedApk(context, adInfo);
        } catch (Exception e) {
            return false;
        }
    }
}
