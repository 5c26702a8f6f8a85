package com.tapsdk.tapad;

/**
 * The TapAd core's config, as the TAP adapter builds it from the mediation's MediaConfig.
 */
public final class TapAdConfig {
    public long mMediaId;
    public String mMediaKey = "";
    public String mTapClientId = "";
    public boolean isCanUseAndroidId;
    public String gameChannel = "";
    public String aggregationChannel = "";
    /** The media's user data, a JSON array of {name, value} (e.g. personal_ads_type). */
    public String data = "";
    /** What the media lets the core read; never null. */
    public TapAdCustomController mCustomController = new TapAdCustomController();
}
