package com.tapsdk.tapad.lib_tapadadapter;

import android.view.View;

import com.tapsdk.tapad.TapExpressFeedAd;
import com.tapsdk.tapad.feed.ExpressFeedAdImpl;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;

/**
 * An express feed ad the TapAd network filled for the mediation. Its calls go to the TapAd ad;
 * what the user does goes both to the media's listener and to the mediation's event listener.
 * The view's first show is the ad's win at the second price.
 */
public final class TapTapADExpressFeedInnerAd extends DirichletExpressFeedInnerAd {
    public final TapExpressFeedAd tapAd;
    public final Bridge bridge = new Bridge();

    public TapTapADExpressFeedInnerAd(TapExpressFeedAd tapAd) {
        this.tapAd = tapAd;
        tapAd.setExpressInteractionListener(bridge);
    }

    @Override
    public void setExpressInteractionListener(DirichletAdNative.ExpressInteractionListener listener) {
        bridge.media = listener;
    }

    @Override
    public View getExpressAdView() {
        tapAd.setExpressInteractionListener(bridge);
        View view = tapAd.getExpressAdView();
        if (view != null) {
            listener.codebitGetView(this, view);
            listener.spaceGetView(this, view);
        }
        return view;
    }

    @Override
    public void dispose() {
        tapAd.dispose();
        listener.onDestroy(this);
    }

    @Override
    public String getAdnTrackId() {
        if (tapAd instanceof ExpressFeedAdImpl) {
            return ((ExpressFeedAdImpl) tapAd).adInfo.trackId;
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

    /** Hands the TapAd ad's events on to the mediation's listener and the media's. */
    public final class Bridge implements TapExpressFeedAd.ExpressInteractionListener {
        public volatile DirichletAdNative.ExpressInteractionListener media;

        @Override
        public void onAdShow() {
            View view = tapAd.getExpressAdView();
            listener.onShow(TapTapADExpressFeedInnerAd.this, view);
            listener.spaceShow(TapTapADExpressFeedInnerAd.this, null);
            listener.codebitShow(TapTapADExpressFeedInnerAd.this, null);
            listener.mediaWin(TapTapADExpressFeedInnerAd.this, sp);
            if (media != null) media.onAdShow();
        }

        @Override
        public void onAdClick() {
            listener.onClick(TapTapADExpressFeedInnerAd.this, null, null);
            if (media != null) media.onAdClick();
        }

        @Override
        public void onAdClose() {
            listener.onClose(TapTapADExpressFeedInnerAd.this);
            if (media != null) media.onAdClose();
        }
    }
}
