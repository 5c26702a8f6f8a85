package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Whether a loaded ad may still be used.
 */
public final class AdCacheValidator {
    public static boolean isCacheValid(AdInfo adInfo) {
        return adInfo != null && (adInfo.expireTime == 0 || adInfo.expireTime * 1000L > System.currentTimeMillis());
    }
}
