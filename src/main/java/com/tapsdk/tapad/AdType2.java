package com.tapsdk.tapad;

/**
 * The TapAd core's ad types, as its events name them.
 */
public enum AdType2 {
    RewardedAd,
    SplashAd,
    InterstitialAd,
    Banner,
    ExpressFeedAd
}
