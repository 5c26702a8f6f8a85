package com.tapsdk.tapad.group;

import android.app.Activity;

/**
 * Loads and shows the mediation's ads for one activity; created by DirichletAdManager.createAdNative.
 */
public interface DirichletAdNative {

    void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity, RewardVideoAutoAdListener listener);

    interface RewardVideoAutoAdListener {
        void onRewardVerify(boolean verify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onError(int code, String message);
    }
}
