package com.tapsdk.tapad.model.entities;

/**
 * One TapAd ad as the core keeps it.
 */
public final class AdInfo {
    public TrackBackData trackBackData;
    public String trackId = "";
    public long spaceId;
    public long minaId;
    public long bidPrice;
    /** When the ad's material may no longer be used, ms since the epoch; 0 for never. */
    public long expireTime;
    public AppInfo appInfo;
}
