package com.tapsdk.tapad.group.config;

/**
 * One ad space's config as the space config response gives it; AdConfigManager fills it.
 */
public final class AdSpaceConfig {
    public long spaceId;
    public long version;
    public long timestamp;
    public long requestTimeout;
    public long totalTimeout;
    public boolean enabled;
    public boolean preload;
    public String extraInfo = "";
    public String tag = "";
    public int cacheSize;
    public int parallelCount;
    public int loadMode;

    /** How many ads one load of this space delivers: its parallel count, at least 1. */
    public int getAdsCount() {
        return Math.max(1, parallelCount);
    }
}
