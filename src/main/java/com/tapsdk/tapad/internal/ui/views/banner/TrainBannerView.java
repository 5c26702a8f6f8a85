package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.BannerAdInfoCard;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The banner of style 1: the ad's card on a light grey ground; its first time in a window
 * tells the listener the banner was shown.
 */
public final class TrainBannerView extends RelativeLayout {
    public boolean shown;

    public TrainBannerView(Activity activity) {
        super(activity);
        setBackgroundColor(0xFFF5F5F5);
    }

    public void bindAd(Activity activity, AdInfo adInfo, final TapBannerAd.BannerInteractionListener listener) {
        removeAllViews();
        addView(new BannerAdInfoCard(activity, adInfo, null, null).createCardView());
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (!shown && listener != null) {
                    shown = true;
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }
}
