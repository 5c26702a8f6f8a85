/*
 * Re-checks the banner's visibility on every layout change, starting the shake interaction while
 * it is visible and stopping the shaker once it is not.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * Listens for shakes while the banner is visible.
 */
public final class ShakeLayoutListener implements View.OnLayoutChangeListener {
    public final BannerViewComponent component;

    public ShakeLayoutListener(BannerViewComponent component) {
        this.component = component;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        if (BannerViewComponent.isViewVisible(v)) {
            BannerViewComponent.tryShowInteraction(component);
        } else if (component.interactionShaker != null) {
            component.interactionShaker.stop();
        }
    }
}
