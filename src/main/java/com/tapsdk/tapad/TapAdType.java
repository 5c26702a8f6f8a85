package com.tapsdk.tapad;

/**
 * The TapAd core's ad types, as its events name them.
 */
public enum TapAdType {
    RewardedAd,
    SplashAd,
    InterstitialAd,
    Banner,
    ExpressFeedAd
}
