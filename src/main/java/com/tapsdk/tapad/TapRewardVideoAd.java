package com.tapsdk.tapad;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded TapAd reward video: shown once on an activity, telling its listener what the user
 * does on the ad page.
 */
public interface TapRewardVideoAd extends TapBiddingAd {
    void dispose();

    Map<String, Object> getMediaExtraInfo();

    boolean isValid();

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        void onAdClose(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onSkippedVideo(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount, String rewardName, int code, String message);
    }
}
