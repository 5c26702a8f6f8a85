package com.tapsdk.tapad;

/**
 * Loads the TapAd core's ads; TapAdManager.createAdNative makes one.
 */
public interface TapAdNative {
    void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener);

    /** The result of a reward video load, on the main thread. */
    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        /** The ad's material is on the device. */
        void onRewardVideoCached(TapRewardVideoAd ad);
    }
}
