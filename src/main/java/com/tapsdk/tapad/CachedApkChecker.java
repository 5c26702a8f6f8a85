package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Whether the APK an ad advertises is already downloaded: downloads are kept in the app's
 * files as tapad_apk/<md5 of the CDN URL>.apk (written as .apk.part until complete).
 */
public final class CachedApkChecker {
    public static boolean hasCachedApk(Context context, AdInfo adInfo) {
        File apk = apkFile(context, adInfo);
        return apk != null && apk.isFile() && apk.length() > 0;
    }

    /** Where the ad's APK is kept once downloaded; null when the ad has no APK. */
    public static File apkFile(Context context, AdInfo adInfo) {
        if (adInfo == null || adInfo.appInfo == null || adInfo.appInfo.cdnAppPackage == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(adInfo.appInfo.cdnAppPackage.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(new File(context.getFilesDir(), "tapad_apk"), name + ".apk");
        } catch (Exception e) {
            return null;
        }
    }
}
