package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * A banner the TapAd core loaded: its view, shown in an activity's content frame, and the
 * mediation's bidding verdict on it.
 */
public interface TapBannerAd extends TapBiddingAd {
    /** Built once and cached until dispose; null unless the ad was loaded for an Activity. */
    View getBannerView();

    boolean isValid();

    void setBannerInteractionListener(BannerInteractionListener listener);

    Map<String, Object> getMediaExtraInfo();

    /** Adds the banner to the activity's content frame: align 0 at the top, else at the bottom. */
    void show(Activity activity, int align, int padding);

    /** Removes the banner from the screen and releases it. */
    void dispose();

    /** What the user sees and does with the banner, on the main thread. */
    interface BannerInteractionListener {
        void onAdShow();

        /** The banner stayed visible for its valid-exposure delay. */
        void onAdValidShow();

        void onAdClick();

        void onAdClose();
    }
}
