/*
 * Reports a banner's exposure once, on whichever visibility callback first finds tracking data,
 * and keeps the banner's exposureReported flag as shared state.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

public final class RewardBannerExposureListener implements AvatarSurfaceView.VisibilityListener {
    public final NewRewardLandscapeBannerView banner;

    /**
     * Sets the flag before calling the tracker, and only when an exposure tracker exists. A banner
     * with no tracker data stays unreported and can still report on a later callback.
     */
    @Override
    public final void onWindowShown() {
        NewRewardLandscapeBannerView banner = this.banner;
        boolean reported = banner.exposureReported;
        if (!reported) {
            AdInfo adInfo = banner.adInfo;
            if (adInfo != null) {
                TapADTrackerObject tapADTrackerObject = adInfo.tapADTrackerObject;
                if (tapADTrackerObject != null && tapADTrackerObject.exposureTracker != null) {
                    banner.exposureReported = true;
                    banner.adInfo.tapADTrackerObject.exposureTracker.trackExposure(banner);
                }
            }
        }
    }

    /**
     * Runs the same check as onWindowShown, so a hide callback also reports exposure if no earlier
     * callback has done so.
     */
    @Override
    public final void onWindowHidden() {
        NewRewardLandscapeBannerView banner = this.banner;
        boolean reported = banner.exposureReported;
        if (!reported) {
            AdInfo adInfo = banner.adInfo;
            if (adInfo != null) {
                TapADTrackerObject tapADTrackerObject = adInfo.tapADTrackerObject;
                if (tapADTrackerObject != null && tapADTrackerObject.exposureTracker != null) {
                    banner.exposureReported = true;
                    banner.adInfo.tapADTrackerObject.exposureTracker.trackExposure(banner);
                }
            }
        }
    }

    public RewardBannerExposureListener(NewRewardLandscapeBannerView view) {
        this.banner = view;
    }
}
