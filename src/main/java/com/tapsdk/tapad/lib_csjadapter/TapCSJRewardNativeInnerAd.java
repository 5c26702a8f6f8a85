package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.ads.IDirichletAdListener;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.group.views.DirichletRewardFragment;
import com.tapsdk.tapad.lib_csjadapter.views.DirichletCSJRewardActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A CSJ feed ad shown as a reward video. show starts DirichletCSJRewardActivity, which finds this
 * ad by its track id in map; the page's reward and close come back through the fragment's
 * RewardListener, the ad's show and clicks through getListener(). Each reaches the media's listener
 * once; a page destroyed without its close still reports the close.
 */
public final class TapCSJRewardNativeInnerAd extends DirichletRewardVideoInnerAd implements DirichletRewardFragment.RewardListener {
    /** Track id -> the ad shown under it; the page removes its entry when it is destroyed. */
    public static final Map<String, WeakReference<TapCSJRewardNativeInnerAd>> map = new ConcurrentHashMap<>();

    public TTFeedAd ad;
    public DirichletAdRequest request;
    private volatile boolean valid = true;
    private DirichletAdNative.RewardVideoAutoAdListener autoListener;
    private boolean shown;
    private boolean rewarded;
    private boolean closed;

    private final IDirichletAdListener<DirichletRewardVideoInnerAd, Builder> listener = new IDirichletAdListener<DirichletRewardVideoInnerAd, Builder>() {
        @Override
        public void onShow(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, View view) {
            if (autoListener != null) autoListener.onAdShow();
        }

        @Override
        public void onClick(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, View view, MotionEvent event) {
            if (autoListener != null) autoListener.onAdClick();
        }

        @Override
        public void onVideoComplete(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, long playTime) {
        }

        @Override
        public void onRewardVerify(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, boolean rewardVerify, int amount, String rewardName, int error, String msg) {
            if (autoListener != null) autoListener.onRewardVerify(rewardVerify, amount, rewardName, error, msg);
        }

        @Override
        public void onClose(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad) {
            if (autoListener != null) autoListener.onAdClose();
        }

        @Override
        public void onDownloadStart(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, long fileSize, String fileName, String apkName) {
        }

        @Override
        public void onDownloadProgress(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, long fileSize, long totalBytes, long currBytes, String fileName, String apkName) {
        }

        @Override
        public void onDownloadPause(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, long fileSize, long totalBytes, long currBytes, String fileName, String apkName) {
        }

        @Override
        public void onDownloadComplete(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, long fileSize, long totalBytes, String fileName, String apkName) {
        }

        @Override
        public void onDownloadError(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, long fileSize, long totalBytes, long currBytes, String fileName, String apkName, int errorCode, String errorMsg) {
        }

        @Override
        public void onInstalled(DirichletAd<DirichletRewardVideoInnerAd, Builder> ad, long fileSize, String fileName, String apkName) {
        }
    };

    public TapCSJRewardNativeInnerAd(TTFeedAd ad) {
        this.ad = ad;
    }

    public AdCodeBitConfig getConfig() {
        return config;
    }

    public IDirichletAdListener<DirichletRewardVideoInnerAd, Builder> getListener() {
        return listener;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid && ad != null;
    }

    /** Starts the reward page on the activity; an ad already shown or destroyed answers onError. */
    @Override
    public void show(Activity activity, DirichletAdNative.RewardVideoAutoAdListener autoListener) {
        if (!isValid() || shown || activity == null || activity.isFinishing()) {
            autoListener.onError(-2, "穿山甲激励广告已失效");
            return;
        }
        this.autoListener = autoListener;
        shown = true;
        map.put(trackId, new WeakReference<>(this));
        DirichletRewardFragment.listeners.put(trackId, new WeakReference<>(this));
        Intent intent = new Intent(activity, DirichletCSJRewardActivity.class);
        intent.putExtra("track_id", trackId);
        intent.putExtra("dirichlet_ad_info", adInfo());
        activity.startActivity(intent);
    }

    private DirichletAdInfo adInfo() {
        DirichletAdInfo info = new DirichletAdInfo();
        info.title = ad.getTitle();
        info.description = ad.getDescription();
        info.iconUrl = ad.getIcon() != null ? ad.getIcon().getImageUrl() : "";
        info.buttonText = ad.getButtonText();
        info.videoDuration = (int) Math.ceil(ad.getVideoDuration());
        if (request != null) {
            info.rewardName = request.rewardName;
            info.rewardAmount = request.rewardAmount;
        }
        return info;
    }

    @Override
    public void onRewardVerify() {
        if (rewarded || closed) return;
        rewarded = true;
        DirichletADLogger.i("穿山甲激励完成：" + trackId);
        listener.onVideoComplete(this, (long) (ad.getVideoDuration() * 1000));
        listener.onRewardVerify(this, true, request != null ? request.rewardAmount : 0, request != null ? request.rewardName : "", 0, "");
    }

    @Override
    public void onClose() {
        if (!shown || closed) return;
        closed = true;
        listener.onClose(this);
    }

    /** Called by the page when it is destroyed: a close not yet reported is reported now. */
    public void destroy() {
        onClose();
        valid = false;
        DirichletRewardFragment.listeners.remove(trackId);
        if (ad != null) {
            ad.destroy();
        }
    }
}
