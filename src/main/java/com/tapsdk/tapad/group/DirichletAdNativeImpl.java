package com.tapsdk.tapad.group;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.config.DirichletAdManager2;

import java.lang.ref.WeakReference;

/**
 * The DirichletAdNative of one activity; the activity is held weakly.
 */
public final class DirichletAdNativeImpl implements DirichletAdNative {
    public final WeakReference<Activity> activityRef;

    public DirichletAdNativeImpl(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Loads a reward video for the request and shows it on the given activity (or this native's
     * own when none is given) as soon as it has loaded. Load errors reach the listener's onError.
     */
    @Override
    public void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity, RewardVideoAutoAdListener listener) {
        final Activity host = activity != null ? activity : activityRef.get();
        DirichletAdManager2.getInstance().loadRewardVideoAdAsync(host, request, new RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                ad.show(host, listener);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }
}
