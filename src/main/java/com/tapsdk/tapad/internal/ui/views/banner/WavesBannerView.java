package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.BannerAdInfoCard;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The banner of style 2: the ad's card on a light blue ground; its first time in a window
 * tells the listener the banner was shown.
 */
public final class WavesBannerView extends RelativeLayout {
    public boolean shown;

    public WavesBannerView(Activity activity) {
        super(activity);
        setBackgroundColor(0xFFE3F2FD);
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
