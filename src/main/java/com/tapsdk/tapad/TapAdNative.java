package com.tapsdk.tapad;

/**
 * Loads the TapAd core's ads; TapAdManager.createAdNative makes one.
 */
public interface TapAdNative {
    void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener);

    /** Needs the TapAdNative to be made for an Activity: the banner's view is built in it. */
    void loadBannerAd(AdRequest request, BannerAdListener listener);

    /** An interstitial: the reward video's ad object, whose material type 5 makes it one. */
    void loadInterstitialAd(AdRequest request, InterstitialAdListener listener);

    /** Needs the TapAdNative to be made for an Activity: the splash's view is built in it. */
    void loadSplashAd(AdRequest request, SplashAdListener listener);

    /** The result of a reward video load, on the main thread. */
    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        /** The ad's material is on the device. */
        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    /** The result of a banner load, on the main thread. */
    interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TapBannerAd ad);
    }

    /** The result of an interstitial load, on the main thread. */
    interface InterstitialAdListener {
        void onError(int code, String message);

        void onInterstitialAdLoad(TapRewardVideoAd ad);
    }

    /** The result of a splash load (its picture fetched), on the main thread. */
    interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TapSplashAd ad);
    }
}
