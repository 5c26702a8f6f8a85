package com.tapsdk.tapad;

/**
 * The TapAd core's config, as the TAP adapter builds it from the mediation's MediaConfig.
 */
public final class TapAdConfig {
    public long mMediaId;
    public String mMediaKey = "";
    public String mTapClientId = "";
    public boolean isCanUseAndroidId;
}
