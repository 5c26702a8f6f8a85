package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A click on a splash: tracked as the splash's user click, reported to the click monitors, then
 * the ad's action (AdClickActions, with the download task of an app ad) and the listener.
 */
public final class SplashAdClickHandler {
    public final WeakReference<Activity> activityRef;
    /** The app ad's download; null for other ads. */
    public final DownloadTask downloadTask;
    public volatile TapSplashAd.SplashInteractionListener listener;

    public SplashAdClickHandler(Activity activity, DownloadTask downloadTask) {
        this.activityRef = new WeakReference<>(activity);
        this.downloadTask = downloadTask;
    }

    public void handleClick(AdInfo adInfo, String splashType) {
        Activity activity = activityRef.get();
        if (adInfo == null || activity == null) {
            return;
        }
        if (adInfo.trackBackData != null) {
            HashMap<String, Object> ext = new HashMap<>();
            ext.put("click_area", "splash");
            ext.put("splash_type", splashType);
            AdEventTracker.getInstance().trackStandardUserClick(adInfo.trackBackData.reqId, adInfo.trackId, TapAdType.SplashAd, ext);
        }
        adInfo.tapADTrackerObject.report(1);
        AdClickActions.perform(activity, adInfo, downloadTask);
        if (listener != null) {
            listener.onAdClick();
        }
    }
}
