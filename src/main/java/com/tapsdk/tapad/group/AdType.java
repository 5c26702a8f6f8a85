package com.tapsdk.tapad.group;

/**
 * The kinds of ad a space serves. The value is the ad_type of the space config; the name
 * completes the adapters' loader class names, e.g. TapTapADRewardVideoLoadRunnable.
 */
public enum AdType {
    UNKOWN(0, "Unknown"),
    Banner(1, "Banner"),
    InterstitialAd(2, "Interstitial"),
    SplashAd(3, "Splash"),
    RewardedAd(4, "RewardVideo"),
    ExpressFeedAd(5, "ExpressFeed"),
    NativeFeedAd(6, "NativeFeed");

    private final int value;
    private final String name;

    AdType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** An unknown value gives UNKOWN. */
    public static AdType getAdTypeForValue(int value) {
        for (AdType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKOWN;
    }
}
