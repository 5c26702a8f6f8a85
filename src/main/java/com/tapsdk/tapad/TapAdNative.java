package com.tapsdk.tapad;

/**
 * Loads the TapAd core's ads; TapAdManager.createAdNative makes one.
 */
public interface TapAdNative {
    void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener);

    /** Needs the TapAdNative to be made for an Activity: the banner's view is built in it. */
    void loadBannerAd(AdRequest request, BannerAdListener listener);

    /** Needs the TapAdNative to be made for an Activity: the ad's view is built in it. */
    void loadExpressFeedAd(AdRequest request, ExpressFeedAdListener listener);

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

    /** The result of an express feed load, on the main thread. */
    interface ExpressFeedAdListener {
        void onError(int code, String message);

        void onExpressFeedAdLoad(TapExpressFeedAd ad);
    }
}
