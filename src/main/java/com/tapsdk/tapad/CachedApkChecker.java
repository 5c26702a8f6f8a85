package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Whether the APK an ad advertises is already downloaded: downloads are kept in the app's
 * files as tapad_apk/<md5 of the CDN URL>.apk.
 */
public final class CachedApkChecker {
    public static boolean hasCachedApk(Context context, AdInfo adInfo) throws Exception {
        if (adInfo.appInfo == null || adInfo.appInfo.cdnAppPackage == null) return false;
        byte[] digest = MessageDigest.getInstance("MD5").digest(adInfo.appInfo.cdnAppPackage.getBytes(StandardCharsets.UTF_8));
        StringBuilder name = new StringBuilder();
        for (byte b : digest) {
            name.append(String.format("%02x", b));
        }
        File apk = new File(new File(context.getFilesDir(), "tapad_apk"), name + ".apk");
        return apk.isFile() && apk.length() > 0;
    }
}
