package com.tapsdk.tapad;

/**
 * How long a playable ad must be played for its reward; the playable page sets it from the ad
 * before it starts its RewardTimer.
 */
public final class PlayableTimeConfig {
    private static volatile long durationMillis = 15000;

    public static long getDurationMillis() {
        return durationMillis;
    }

    public static void setDurationMillis(long millis) {
        durationMillis = millis;
    }
}
