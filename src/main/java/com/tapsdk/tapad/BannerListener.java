package com.tapsdk.tapad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;

/**
 * What the template banner's view does on the user's acts: a click goes to the ad's click
 * monitors, the listener and the ad's action (download, landing page, deep link); the close button takes the built view (the holder's) off the screen
 * and tells the listener.
 */
public final class BannerListener implements BannerViewComponent.BannerCallback {
    public final WeakReference<Activity> activityRef;
    public final BannerController controller;
    public final TapBannerAd.BannerInteractionListener listener;
    public final View[] viewHolder;

    public BannerListener(Activity activity, BannerController controller, TapBannerAd.BannerInteractionListener listener, View[] viewHolder) {
        this.activityRef = new WeakReference<>(activity);
        this.controller = controller;
        this.listener = listener;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onExpose() {
    }

    @Override
    public void onExposeWithAd(@NonNull AdInfo adInfo) {
    }

    @Override
    public void onAdClick() {
    }

    /** The click event is already tracked by the view that was clicked. */
    @Override
    public void onClickWithAd(@NonNull AdInfo adInfo) {
        MonitorReporter.report(adInfo.clickMonitorUrls, null, adInfo.getClickMonitorHeaderListWrapper());
        if (listener != null) {
            listener.onAdClick();
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            AdClickActions.perform(activity, adInfo, controller.downloadHelper);
        }
    }

    @Override
    public void onClose() {
        View view = viewHolder[0];
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onDownloadStart() {
        Log.i("TapAD", "banner: download start asked for " + controller.adInfo.trackId);
    }

    @Override
    public void onDownloadPause() {
        Log.i("TapAD", "banner: download pause asked for " + controller.adInfo.trackId);
    }
}
