package com.tapsdk.tapad;

import android.view.View;

/**
 * A splash the TapAd core loaded (its picture already on the device): its view, shown for a few
 * seconds with a skip button, and the mediation's bidding verdict on it.
 */
public interface TapSplashAd extends TapBiddingAd {
    /** Built once until dispose; null once the Activity it was loaded for is gone. */
    View getSplashView();

    void setSplashInteractionListener(SplashInteractionListener listener);

    /** Stops the countdown, takes the view off the screen and releases it. */
    void dispose();

    /** What the user sees and does with the splash, on the main thread. */
    interface SplashInteractionListener {
        void onAdShow();

        void onAdClick();

        /** The skip button ended the splash. */
        void onAdSkip();

        /** The countdown ran out. */
        void onAdTimeOver();
    }
}
