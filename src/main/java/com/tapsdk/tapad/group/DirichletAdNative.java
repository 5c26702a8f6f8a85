package com.tapsdk.tapad.group;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;

import java.util.List;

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

    interface RewardVideoAdListener {
        void onRewardVideoAdLoad(DirichletRewardVideoAd ad);

        void onError(int code, String message);
    }

    interface BannerAdListener {
        void onBannerAdLoad(DirichletBannerAd ad);

        void onError(int code, String message);
    }

    /** What the user sees and does with a shown banner, on the main thread. */
    interface BannerInteractionListener {
        void onAdShow();

        /** The banner stayed visible for its valid-exposure delay. */
        void onAdValidShow();

        void onAdClick();

        void onAdClose();
    }

    interface InterstitialAdListener {
        void onInterstitialAdLoad(DirichletInterstitialAd ad);

        void onError(int code, String message);
    }

    /** What the user does with a shown interstitial, on the main thread; onError when it cannot be shown. */
    interface InterstitialInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onError(int code, String message);
    }

    interface SplashAdListener {
        void onSplashAdLoad(DirichletSplashAd ad);

        void onError(int code, String message);
    }

    /** What the user sees and does with a shown splash, on the main thread. */
    interface SplashInteractionListener {
        void onAdShow();

        void onAdClick();

        /** The skip button ended the splash. */
        void onAdSkip();

        /** The splash's time ran out. */
        void onAdTimeOver();
    }

    interface NativeExpressAdListener {
        void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads);

        void onError(int code, String message);
    }

    /** What the user sees and does with an express feed ad's view, on the main thread. */
    interface ExpressInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    interface NativeFeedAdListener {
        void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads);

        void onError(int code, String message);
    }

    /** The show and clicks of a registered native feed ad, on the main thread. */
    interface NativeFeedInteractionListener {
        void onAdShow();

        void onAdClick();
    }
}
