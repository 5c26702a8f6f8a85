package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.BannerAdImpl;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;

/**
 * A banner the TapAd network filled for the mediation. Its calls go to the TapAd banner; what the
 * user does goes both to the media's listener and to the mediation's event listener.
 */
public final class TapTapADBannerInnerAd extends DirichletBannerInnerAd {
    public final TapBannerAd tapAd;
    public final Bridge bridge = new Bridge();

    public TapTapADBannerInnerAd(TapBannerAd tapAd) {
        this.tapAd = tapAd;
        tapAd.setBannerInteractionListener(bridge);
    }

    @Override
    public void setBannerInteractionListener(DirichletAdNative.BannerInteractionListener listener) {
        bridge.media = listener;
    }

    /** The TapAd banner fixes its listener when it builds its view, and dispose clears it: set again. */
    @Override
    public View getBannerView() {
        tapAd.setBannerInteractionListener(bridge);
        View view = tapAd.getBannerView();
        if (view != null) {
            listener.codebitGetView(this, view);
            listener.spaceGetView(this, view);
        }
        return view;
    }

    @Override
    public void show(Activity activity, int align, int padding) {
        tapAd.setBannerInteractionListener(bridge);
        listener.spaceShow(this, activity);
        listener.codebitShow(this, activity);
        listener.mediaWin(this, sp);
        tapAd.show(activity, align, padding);
    }

    @Override
    public void dispose() {
        tapAd.dispose();
        listener.onDestroy(this);
    }

    @Override
    public String getAdnTrackId() {
        if (tapAd instanceof BannerAdImpl) {
            return ((BannerAdImpl) tapAd).adInfo.trackId;
        }
        return "";
    }

    @Override
    public void innerWin(long price, String bbb) {
        winOffset = System.currentTimeMillis() - startRequestTime;
        tapAd.sendWin(price, bbb);
    }

    @Override
    public void innerLoss(long price, String reason, String winner) {
        tapAd.sendLoss(price, reason, winner);
    }

    @Override
    public void destroy() {
        tapAd.dispose();
    }

    /** Hands the TapAd banner's events on to the mediation's listener and the media's. */
    public final class Bridge implements TapBannerAd.BannerInteractionListener {
        public volatile DirichletAdNative.BannerInteractionListener media;

        @Override
        public void onAdShow() {
            listener.onShow(TapTapADBannerInnerAd.this, tapAd.getBannerView());
            if (media != null) media.onAdShow();
        }

        @Override
        public void onAdValidShow() {
            if (media != null) media.onAdValidShow();
        }

        @Override
        public void onAdClick() {
            listener.onClick(TapTapADBannerInnerAd.this, null, null);
            if (media != null) media.onAdClick();
        }

        @Override
        public void onAdClose() {
            listener.onClose(TapTapADBannerInnerAd.this);
            if (media != null) media.onAdClose();
        }
    }
}
