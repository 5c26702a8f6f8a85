package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Whether a loaded ad may still be used.
 */
public final class AdCacheValidator {
    public static boolean isCacheValid(AdInfo adInfo) {
        return adInfo != null && (adInfo.expireTime == 0 || adInfo.expireTime * 1000L > System.currentTimeMillis());
    }

    /** The ad downloads an app: interaction type 1 and the app's package name. */
    public static boolean isDownloadable(AdInfo adInfo) {
        return adInfo != null && adInfo.btnInteractionInfo != null && adInfo.btnInteractionInfo.interactionType == 1
                && adInfo.appInfo != null && !TextUtils.isEmpty(adInfo.appInfo.packageName);
    }
}
