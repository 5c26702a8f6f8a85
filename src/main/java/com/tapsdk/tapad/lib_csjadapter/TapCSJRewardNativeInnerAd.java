package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.AbstractAdEventListener;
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A CSJ feed ad shown as a reward video. show starts DirichletCSJRewardActivity, which finds this
 * ad by its track id in adsByTrackId and reports the ad's show and clicks through getListener();
 * the page's reward and close come back through the fragment's RewardListener. Each reaches the
 * media's listener and the mediation's event listener once; a page destroyed without its close
 * still reports the close.
 */
public final class TapCSJRewardNativeInnerAd extends DirichletRewardVideoInnerAd implements DirichletRewardFragment.RewardListener {
    /** Track id -> the ad shown under it; the page removes its entry when it is destroyed. */
    public static final Map<String, WeakReference<TapCSJRewardNativeInnerAd>> adsByTrackId = new ConcurrentHashMap<>();
    /**
     * The ads shown and not yet destroyed. The page finds its ad through a weak reference and
     * nothing else holds an ad once show has returned, so it is held here until its page is
     * destroyed.
     */
    private static final Set<TapCSJRewardNativeInnerAd> showing = ConcurrentHashMap.newKeySet();

    public TTFeedAd ad;
    private volatile boolean valid = true;
    private DirichletAdNative.RewardVideoAutoAdListener autoListener;
    private long showTime;
    private boolean shown;
    private boolean rewarded;
    private boolean closed;
    private boolean destroyed;

    public TapCSJRewardNativeInnerAd(TTFeedAd ad) {
        this.ad = ad;
        // the page reports show and clicks here: the media hears them too
        this.listener = new AbstractAdEventListener<DirichletRewardVideoInnerAd, Builder>() {
            @Override
            public void onShow(DirichletAd<DirichletRewardVideoInnerAd, Builder> adInfo, View adView) {
                super.onShow(adInfo, adView);
                showTime = System.currentTimeMillis();
                if (autoListener != null) autoListener.onAdShow();
            }

            @Override
            public void onClick(DirichletAd<DirichletRewardVideoInnerAd, Builder> adInfo, View view, MotionEvent motionEvent) {
                super.onClick(adInfo, view, motionEvent);
                if (autoListener != null) autoListener.onAdClick();
            }
        };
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

    /** Starts the reward page on the activity; an ad already shown or destroyed answers onError. */
    @Override
    public void show(Activity activity, DirichletAdNative.RewardVideoAutoAdListener autoListener) {
        if (!valid || ad == null || shown || activity == null || activity.isFinishing()) {
            autoListener.onError(-2, "穿山甲激励广告已失效");
            return;
        }
        this.autoListener = autoListener;
        shown = true;
        showing.add(this);
        listener.spaceShow(this, activity);
        listener.codebitShow(this, activity);
        listener.mediaWin(this, sp);
        adsByTrackId.put(trackId, new WeakReference<>(this));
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
        if (adSlot != null) {
            info.rewardName = adSlot.rewardName;
            info.rewardAmount = adSlot.rewardAmount;
        }
        ComplianceInfo compliance = ad.getComplianceInfo();
        if (compliance != null) {
            info.appName = compliance.getAppName();
            info.appVersion = compliance.getAppVersion();
            info.developerName = compliance.getDeveloperName();
            info.permissionUrl = compliance.getPermissionUrl();
            info.privacyUrl = compliance.getPrivacyUrl();
        }
        return info;
    }

    /** The video played to its end. */
    @Override
    public void onRewardVerify() {
        if (rewarded || closed) return;
        rewarded = true;
        DirichletADLogger.i("穿山甲激励完成：" + trackId);
        int amount = adSlot != null ? adSlot.rewardAmount : 0;
        String name = adSlot != null ? adSlot.rewardName : "";
        listener.onVideoComplete(this, System.currentTimeMillis() - showTime);
        autoListener.onRewardVerify(true, amount, name, 0, "");
        listener.onRewardVerify(this, true, amount, name, 0, "");
    }

    @Override
    public void onClose() {
        if (!shown || closed) return;
        closed = true;
        autoListener.onAdClose();
        listener.onClose(this);
    }

    @Override
    public void innerWin(long price, String bbb) {
        winOffset = System.currentTimeMillis() - startRequestTime;
        if (ad != null) ad.win((double) price);
    }

    @Override
    public void innerLoss(long price, String reason, String winner) {
        if (ad != null) ad.loss((double) price, reason, winner);
    }

    /** Called by the page when it is destroyed (and for an ad never shown): a close not yet reported is reported now. */
    @Override
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        onClose();
        valid = false;
        showing.remove(this);
        DirichletRewardFragment.listeners.remove(trackId);
        listener.onDestroy(this);
        if (ad != null) {
            ad.destroy();
        }
    }
}
