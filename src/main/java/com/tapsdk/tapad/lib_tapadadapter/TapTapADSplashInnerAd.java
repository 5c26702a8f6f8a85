/*
 * Adapts a TapAd splash to the mediation's splash type. A Bridge set on the TapAd splash passes
 * show, click, skip and time-over first to the mediation's listener, then to the media's listener
 * once one is set. show fetches the view, records the show events and the media win, and fills the
 * container with it. Win and loss notices go straight to the TapAd splash.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.ActivityProvider;
import com.tapsdk.tapad.SplashAdImpl;
import com.tapsdk.tapad.TapSplashAd;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;

/**
 * A splash the TapAd network filled for the mediation. Its calls go to the TapAd splash; what the
 * user does goes both to the media's listener and to the mediation's event listener.
 */
public final class TapTapADSplashInnerAd extends DirichletSplashInnerAd {
    public final TapSplashAd tapAd;
    public final Bridge bridge = new Bridge();

    public TapTapADSplashInnerAd(TapSplashAd tapAd) {
        this.tapAd = tapAd;
        // Hooked at construction, so events arrive even before the media sets its listener; until
        // then only the mediation's listener hears them.
        tapAd.setSplashInteractionListener(bridge);
    }

    @Override
    public void setSplashInteractionListener(DirichletAdNative.SplashInteractionListener listener) {
        // Only swaps the bridge's target; the TapAd splash keeps the same bridge.
        bridge.media = listener;
    }

    /** Dispose clears the TapAd splash's listener: set again. */
    @Override
    public View getSplashView() {
        tapAd.setSplashInteractionListener(bridge);
        View view = tapAd.getSplashView();
        if (view != null) {
            // The get-view events are recorded only for a non-null view.
            listener.codebitGetView(this, view);
            listener.spaceGetView(this, view);
        }
        return view;
    }

    @Override
    public void show(ViewGroup container) {
        // Goes through getSplashView, so the get-view events are recorded here as well, and the
        // bridge is set again before showing.
        View view = getSplashView();
        if (view == null) {
            // Without a view nothing is recorded and the container is left untouched.
            return;
        }
        // The Activity is taken from the container's context for both show events.
        listener.spaceShow(this, ActivityProvider.fromContext(container.getContext()));
        listener.codebitShow(this, ActivityProvider.fromContext(container.getContext()));
        listener.mediaWin(this, sp);
        // The view fills the container in both directions.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dispose() {
        tapAd.dispose();
        // Unlike destroy, dispose also reports the destroy event to the mediation's listener.
        listener.onDestroy(this);
    }

    @Override
    public String getAdnTrackId() {
        if (tapAd instanceof SplashAdImpl) {
            return ((SplashAdImpl) tapAd).adInfo.trackId;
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

    /** Hands the TapAd splash's events on to the mediation's listener and the media's. */
    public final class Bridge implements TapSplashAd.SplashInteractionListener {
        /**
         * volatile, so a listener set on one thread is seen by callbacks running on another.
         */
        public volatile DirichletAdNative.SplashInteractionListener media;

        @Override
        public void onAdShow() {
            // The view is fetched again from the TapAd splash rather than kept from show.
            listener.onShow(TapTapADSplashInnerAd.this, tapAd.getSplashView());
            if (media != null) media.onAdShow();
        }

        @Override
        public void onAdClick() {
            listener.onClick(TapTapADSplashInnerAd.this, null, null);
            if (media != null) media.onAdClick();
        }

        @Override
        public void onAdSkip() {
            listener.onSkip(TapTapADSplashInnerAd.this);
            if (media != null) media.onAdSkip();
        }

        @Override
        public void onAdTimeOver() {
            listener.onAdTimeOver(TapTapADSplashInnerAd.this);
            if (media != null) media.onAdTimeOver();
        }
    }
}
