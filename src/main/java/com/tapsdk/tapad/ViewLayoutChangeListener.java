/*
 * Layout listener that keeps a banner's visibility state in step with its view. It starts exposure
 * tracking when the view becomes visible and cancels pending exposure checks when the view is
 * hidden.
 */
package com.tapsdk.tapad;

import android.view.View;

public final class ViewLayoutChangeListener implements View.OnLayoutChangeListener {
    public final BannerViewComponent tracker;

    public ViewLayoutChangeListener(BannerViewComponent component) {
        this.tracker = component;
    }

    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        // 检查可见性变化
        boolean isVisible = BannerViewComponent.isViewVisible(v);
        if (isVisible != tracker.visibleReported) {
            tracker.trackVisibilityChange(isVisible);
        }

        // 启动后台曝光检查
        if (isVisible && !tracker.visibleReported) {
            tracker.trackExposure(v);
        } else if (!isVisible) {
            v.removeCallbacks(tracker.exposureChecker);
        }

        // Stored last so that the next layout pass compares against this one.
        tracker.visibleReported = isVisible;
    }
}
