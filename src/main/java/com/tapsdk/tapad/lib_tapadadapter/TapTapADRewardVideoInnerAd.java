/*
 * Adapts a TapAd reward video to the mediation's reward video type. show refuses an expired ad,
 * records the space and code bit show and the media win, then installs a listener that passes
 * show, close, click and reward verification to both the media's listener and the mediation's
 * listener, and skip, completion and video error to the mediation's listener only. showTime links
 * the show callback to the completion callback.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;

import com.tapsdk.tapad.RewardVideoAdImpl;
import com.tapsdk.tapad.RewardVideoAdImpl2;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;

/**
 * A reward video the TapAd network filled for the mediation. Showing it shows the TapAd ad and
 * passes what the user does both to the media's listener and to the mediation's event listener.
 */
public final class TapTapADRewardVideoInnerAd extends DirichletRewardVideoInnerAd {
    public final TapRewardVideoAd tapAd;
    /**
     * Set when the TapAd ad reports its show; onVideoComplete measures from it.
     */
    public long showTime;

    public TapTapADRewardVideoInnerAd(TapRewardVideoAd tapAd) {
        this.tapAd = tapAd;
    }

    @Override
    public void show(Activity activity, final DirichletAdNative.RewardVideoAutoAdListener autoListener) {
        // Checked before any show event is recorded, so an expired ad reports -2 to the media's
        // listener only.
        if (!tapAd.isValid()) {
            autoListener.onError(-2, "广告已过期");
            return;
        }
        final TapTapADRewardVideoInnerAd self = this;
        listener.spaceShow(this, activity);
        listener.codebitShow(this, activity);
        listener.mediaWin(this, sp);
        // Set before showRewardVideoAd below so the callbacks of this showing reach this listener.
        tapAd.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow(TapRewardVideoAd ad) {
                showTime = System.currentTimeMillis();
                autoListener.onAdShow();
                listener.onShow(self, null);
            }

            @Override
            public void onAdValidShow(TapRewardVideoAd ad) {
            }

            @Override
            public void onAdClose(TapRewardVideoAd ad) {
                autoListener.onAdClose();
                listener.onClose(self);
            }

            @Override
            public void onAdClick(TapRewardVideoAd ad) {
                autoListener.onAdClick();
                listener.onClick(self, null, null);
            }

            @Override
            public void onSkippedVideo(TapRewardVideoAd ad) {
                // A skip goes to the mediation's listener only; the media's listener is not told.
                listener.onSkip(self);
            }

            @Override
            public void onVideoComplete(TapRewardVideoAd ad) {
                // Reports the play time from show to completion, e.g. a show at 10000 and
                // completion at 25000 give 15000 ms.
                listener.onVideoComplete(self, System.currentTimeMillis() - showTime);
            }

            @Override
            public void onVideoError(TapRewardVideoAd ad) {
                listener.onVideoError(self, -1, "视频播放失败");
            }

            @Override
            public void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount, String rewardName, int code, String message) {
                // The reward result goes to the media's listener first, then unchanged to the
                // mediation's.
                autoListener.onRewardVerify(rewardVerify, rewardAmount, rewardName, code, message);
                listener.onRewardVerify(self, rewardVerify, rewardAmount, rewardName, code, message);
            }
        });
        tapAd.showRewardVideoAd(activity);
    }

    @Override
    public String getAdnTrackId() {
        // RewardVideoAdImpl2 is tried before RewardVideoAdImpl; any other implementation yields an
        // empty string.
        if (tapAd instanceof RewardVideoAdImpl2) {
            return ((RewardVideoAdImpl2) tapAd).adInfo.trackId;
        }
        if (tapAd instanceof RewardVideoAdImpl) {
            return ((RewardVideoAdImpl) tapAd).adInfo.trackId;
        }
        return "";
    }

    @Override
    public void innerWin(long price, String bbb) {
        // winOffset is the time from the request's start to the win, e.g. 1000 and 1350 give 350
        // ms.
        winOffset = System.currentTimeMillis() - startRequestTime;
        tapAd.sendWin(price, bbb);
    }

    @Override
    public void innerLoss(long price, String reason, String winner) {
        tapAd.sendLoss(price, reason, winner);
    }

    @Override
    public void destroy() {
        // Only disposes the TapAd splash's underlying ad; unlike dispose elsewhere, no destroy
        // event is reported.
        tapAd.dispose();
    }
}
