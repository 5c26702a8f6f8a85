package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The key a download is kept under: the advertised package, else the ad's track id.
 */
public final class AdKeys {
    public static String keyOf(AdInfo adInfo) {
        if (adInfo.appInfo != null && !TextUtils.isEmpty(adInfo.appInfo.packageName)) {
            return adInfo.appInfo.packageName;
        }
        return "ad:" + adInfo.trackId;
    }
}
