package com.tapsdk.tapad.group.ads;

import android.view.MotionEvent;
import android.view.View;

import com.tapsdk.tapad.AdBuilder;

/**
 * What happens to an ad after its load, as the mediation records it: show, click, reward, close
 * and the advertised app's download.
 */
public interface IDirichletAdListener<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
    void onShow(DirichletAd<T, B> ad, View view);

    void onClick(DirichletAd<T, B> ad, View view, MotionEvent event);

    void onVideoComplete(DirichletAd<T, B> ad, long playTime);

    void onRewardVerify(DirichletAd<T, B> ad, boolean rewardVerify, int amount, String rewardName, int error, String msg);

    void onClose(DirichletAd<T, B> ad);

    void onDownloadStart(DirichletAd<T, B> ad, long fileSize, String fileName, String apkName);

    void onDownloadProgress(DirichletAd<T, B> ad, long fileSize, long totalBytes, long currBytes, String fileName, String apkName);

    void onDownloadPause(DirichletAd<T, B> ad, long fileSize, long totalBytes, long currBytes, String fileName, String apkName);

    void onDownloadComplete(DirichletAd<T, B> ad, long fileSize, long totalBytes, String fileName, String apkName);

    void onDownloadError(DirichletAd<T, B> ad, long fileSize, long totalBytes, long currBytes, String fileName, String apkName, int errorCode, String errorMsg);

    void onInstalled(DirichletAd<T, B> ad, long fileSize, String fileName, String apkName);
}
