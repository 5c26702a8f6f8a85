/*
 * Ties the banner's shake detection to window attachment: attaching asks the component to show the
 * interaction, detaching stops the shaker.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * Listens for shakes while the banner is in a window.
 */
public final class ShakeAttachListener implements View.OnAttachStateChangeListener {
    public final BannerViewComponent component;

    public ShakeAttachListener(BannerViewComponent component) {
        this.component = component;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        BannerViewComponent.tryShowInteraction(component);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // A null shaker means detection was never started, so there is nothing to stop.
        if (component.interactionShaker != null) {
            component.interactionShaker.stop();
        }
    }
}
