package com.tapsdk.tapad;

import android.view.View;

/**
 * An express feed ad the TapAd core loaded: a ready view (icon, title, video, button) that the
 * media adds to its own layout, and the mediation's bidding verdict on it.
 */
public interface TapExpressFeedAd extends TapBiddingAd {
    /** Built once and cached until dispose. */
    View getExpressAdView();

    void setExpressInteractionListener(ExpressInteractionListener listener);

    /** Takes the view off the screen, stops its video and releases it. */
    void dispose();

    /** What the user sees and does with the ad's view, on the main thread. */
    interface ExpressInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }
}
