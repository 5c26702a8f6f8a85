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

    /** Needs the TapAdNative to be made for an Activity: the ad's view is built in it. */
    void loadExpressFeedAd(AdRequest request, ExpressFeedAdListener listener);

    /** What every load's listener hears when it fails. */
    interface LoadListener {
        void onError(int code, String message);
    }

    /** The result of a reward video load, on the main thread. */
    interface RewardVideoAdListener extends LoadListener {
        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        /** The ad's material is on the device. */
        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    /** The result of a banner load, on the main thread. */
    interface BannerAdListener extends LoadListener {
        void onBannerAdLoad(TapBannerAd ad);
    }

    /** The result of an interstitial load, on the main thread. */
    interface InterstitialAdListener extends LoadListener {
        void onInterstitialAdLoad(TapRewardVideoAd ad);
    }

    /** The result of a splash load (its picture fetched), on the main thread. */
    interface SplashAdListener extends LoadListener {
        void onSplashAdLoad(TapSplashAd ad);
    }

    /** The result of an express feed load, on the main thread. */
    interface ExpressFeedAdListener extends LoadListener {
        void onExpressFeedAdLoad(TapExpressFeedAd ad);
    }
}
