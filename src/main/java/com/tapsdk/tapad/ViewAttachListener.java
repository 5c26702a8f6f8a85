/*
 * Reports banner visibility when the view is attached to or detached from a window. On attach, a
 * visibility change is reported only when it differs from the last reported state, and an exposure
 * is tracked if the view is visible. On detach, a change to hidden is reported if the view was
 * visible, the flag is cleared and pending exposure checks are removed.
 */
package com.tapsdk.tapad;

import android.view.View;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final BannerViewComponent owner;

    public ViewAttachListener(BannerViewComponent adView) {
        this.owner = adView;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        final boolean visible = BannerViewComponent.isViewVisible(view);
        if (visible != owner.visibleReported) {
            owner.trackVisibilityChange(visible);
        }
        // The flag is stored even when nothing was reported, so the next attach or detach compares
        // against the current state.
        owner.visibleReported = visible;

        if (visible) {
            owner.trackExposure(view);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        if (owner.visibleReported) {
            owner.trackVisibilityChange(false);
        }
        owner.visibleReported = false;
        // Removes the owner's exposure check if it is still queued on this view, so no exposure is
        // recorded after detach.
        view.removeCallbacks(owner.exposureChecker);
    }
}
