/*
 * Turns a shake into a banner click, but only while the banner's layout is visible and a callback
 * is set. It records a standard user click carrying the layout type, then hands the ad to the same
 * onClickWithAd path a tap takes.
 */
package com.tapsdk.tapad;

import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * A shake clicks the banner: the click is tracked (click_type "shake") and handed to the
 * banner's callback.
 */
public final class BannerShakeListener implements InteractionShaker.Listener {
    public final BannerViewComponent component;
    public final RelativeLayout layout;

    public BannerShakeListener(BannerViewComponent component, RelativeLayout layout) {
        this.component = component;
        this.layout = layout;
    }

    @Override
    public void onShake() {
        // A shake while the banner is off screen, or before a callback exists, is dropped and not
        // tracked.
        if (component.callback == null || !BannerViewComponent.isViewVisible(layout)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("click_type", "shake");
        // The layout type enum's name in lower case, as the tracker expects.
        params.put("layout_type", component.config.layoutType.name().toLowerCase());
        // "" when the ad carries no trackBackData.
        String reqId = component.adInfo.trackBackData != null ? component.adInfo.trackBackData.reqId : "";
        AdEventTracker.getInstance().trackStandardUserClick(reqId, component.adInfo.trackId, TapAdType.Banner, params);
        component.callback.onClickWithAd(component.adInfo);
    }
}
