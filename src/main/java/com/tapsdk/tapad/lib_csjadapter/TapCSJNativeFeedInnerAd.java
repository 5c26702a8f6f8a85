/*
 * Wraps a loaded TTFeedAd as the mediation's native feed ad. The getters read the wrapped ad's
 * data, and registering the media's views reports the view and the win before it hands the views
 * to the ad. The ad's own show and click callbacks then reach both the mediation's listener and
 * the media's listener. Win and loss prices pass to the ad, and destroy releases it once.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.AbstractAdEventListener;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;

import java.util.Collections;
import java.util.List;

/**
 * A CSJ feed ad as a native feed ad: its data is the CSJ ad's, and the media's views are
 * registered with the CSJ ad, whose show and clicks reach the mediation's event listener and the
 * media's listener.
 */
public final class TapCSJNativeFeedInnerAd extends DirichletNativeFeedInnerAd {
    public final TTFeedAd ad;
    private boolean destroyed;

    public TapCSJNativeFeedInnerAd(TTFeedAd ad) {
        this.ad = ad;
        // An empty anonymous subclass, so every event uses AbstractAdEventListener's own handling.
        this.listener = new AbstractAdEventListener<DirichletNativeFeedInnerAd, Builder>() {
        };
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDescription() {
        return ad.getDescription();
    }

    @Override
    public String getButtonText() {
        return ad.getButtonText();
    }

    @Override
    public String getIconUrl() {
        // Gives "" rather than null when the ad has no icon.
        return ad.getIcon() != null ? ad.getIcon().getImageUrl() : "";
    }

    @Override
    public String getImageUrl() {
        // The image is the video cover, and it is "" when there is none.
        return ad.getVideoCoverImage() != null ? ad.getVideoCoverImage().getImageUrl() : "";
    }

    @Override
    public View getAdView() {
        return ad.getAdView();
    }

    /** Registering shows the ad to the mediation: it takes the view and wins at the second price. */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, DirichletAdNative.NativeFeedInteractionListener media) {
        listener.spaceGetView(this, container);
        listener.codebitGetView(this, container);
        listener.mediaWin(this, sp);
        // The third list is empty, so no views are registered as creative views.
        ad.registerViewForInteraction(container, clickViews, Collections.emptyList(), new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttAd) {
                listener.onClick(TapCSJNativeFeedInnerAd.this, view, null);
                // The media listener may be null, and then only the mediation hears the click.
                if (media != null) media.onAdClick();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttAd) {
                // A creative click is counted as a plain click, so the event reaches both
                // listeners.
                onAdClicked(view, ttAd);
            }

            @Override
            public void onAdShow(TTNativeAd ttAd) {
                listener.onShow(TapCSJNativeFeedInnerAd.this, container);
                if (media != null) media.onAdShow();
            }
        });
    }

    @Override
    public void innerWin(long price, String bbb) {
        // Gives the milliseconds from the start of the request to this win.
        winOffset = System.currentTimeMillis() - startRequestTime;
        ad.win((double) price);
    }

    @Override
    public void innerLoss(long price, String reason, String winner) {
        ad.loss((double) price, reason, winner);
    }

    @Override
    public void destroy() {
        // A second call returns here, so onDestroy and the ad's own destroy run only once.
        if (destroyed) return;
        destroyed = true;
        listener.onDestroy(this);
        ad.destroy();
    }
}
