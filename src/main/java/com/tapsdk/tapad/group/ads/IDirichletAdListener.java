/*
 * Receives everything that happens to one loaded ad: its fill, the bidding outcome inside the
 * mediation and at the media, its show, clicks, video and render progress, the reward, the app
 * download stages and its destruction. Every method takes the ad first, so the implementation
 * knows which ad an event is about, and the type parameters bind the listener to one ad kind.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.group.AdNetworkType;

/**
 * What happens to one ad of the mediation, from its fill through the bidding, its show and the
 * user's actions to its download and destruction; AbstractAdEventListener reports it.
 */
public interface IDirichletAdListener<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
    void onFill(DirichletAd<T, B> requestAd, AdRequest request);

    /**
     * AdCache.fillAds calls this for each ad it takes out of the price queue for delivery.
     */
    void innerWin(DirichletAd<T, B> adInfo);

    /**
     * AdCache.fillAds calls this for each ad left in the queue, with reason "low_price" and the
     * network of the first delivered ad as winBidder, or null when none was delivered.
     */
    void innerLoss(DirichletAd<T, B> adInfo, String reason, AdNetworkType winBidder);

    void mediaWin(DirichletAd<T, B> adInfo, long winPrice);

    void mediaLoss(DirichletAd<T, B> adInfo, long winPrice, String loss_reason, String winBidder);

    void onAdTimeOver(DirichletAd<T, B> adInfo);

    void onVideoInit(DirichletAd<T, B> adInfo);

    void onVideoPageOpen(DirichletAd<T, B> adInfo);

    void onVideoPageClose(DirichletAd<T, B> adInfo);

    void onVideoLoading(DirichletAd<T, B> adInfo);

    void onVideoResume(DirichletAd<T, B> adInfo);

    void codebitShow(DirichletAd<T, B> adInfo, Activity activity);

    void spaceShow(DirichletAd<T, B> adInfo, Activity activity);

    void codebitGetView(DirichletAd<T, B> adInfo, View adView);

    void spaceGetView(DirichletAd<T, B> adInfo, View subContainer);

    void onClick(DirichletAd<T, B> adInfo, View view, MotionEvent motionEvent);

    void onVideoStart(DirichletAd<T, B> adInfo);

    void onVideoPause(DirichletAd<T, B> adInfo);

    void onVideoComplete(DirichletAd<T, B> adInfo, long playTime);

    void onVideoError(DirichletAd<T, B> adInfo, int error, String msg);

    void onRenderSuccess(DirichletAd<T, B> adInfo, View adView, float width, float height);

    void onRenderFail(DirichletAd<T, B> adInfo, View adView, int errCode, String msg);

    void onVideoPrepared(DirichletAd<T, B> adInfo);

    void onShow(DirichletAd<T, B> adInfo, View adView);

    void onClose(DirichletAd<T, B> adInfo);

    void onSkip(DirichletAd<T, B> adInfo);

    void onDownloadStart(DirichletAd<T, B> adInfo, long fileSize, String fileName, String apkName);

    /**
     * Of the two overloads, this one carries a progress value with the byte counts; the next
     * carries the file size and apk name instead.
     */
    void onDownloadProgress(DirichletAd<T, B> adInfo, long totalBytes, long currBytes, int progress, String fileName);

    void onDownloadProgress(DirichletAd<T, B> adInfo, long fileSize, long totalBytes, long currBytes, String fileName, String apkName);

    void onInstalled(DirichletAd<T, B> adInfo, long fileSize, String fileName, String apkName);

    /**
     * Carries the same reward values as RewardVideoAutoAdListener.onRewardVerify, with the ad in
     * front.
     */
    void onRewardVerify(DirichletAd<T, B> adInfo, boolean rewardVerify, int amount, String rewardName, int error, String msg);

    void onDestroy(DirichletAd<T, B> adInfo);

    void onDownloadPause(DirichletAd<T, B> adInfo, long fileSize, long totalBytes, long currBytes, String fileName, String apkName);

    void onDownloadComplete(DirichletAd<T, B> adInfo, long fileSize, long totalBytes, String fileName, String apkName);

    void onDownloadError(DirichletAd<T, B> adInfo, long fileSize, long totalBytes, long currBytes, String fileName, String apkName, int errorCode, String errorMsg);
}
