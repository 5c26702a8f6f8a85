package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * What an ad's view is rendered from: the context, the listener told of the rendering, the ad
 * and its type.
 */
public class AdRenderer {
    public final Context context;
    public final BannerController.BannerRenderListener renderListener;
    public final AdInfo adInfo;
    public final TapAdType adType;

    public AdRenderer(Context context, BannerController.BannerRenderListener renderListener, AdInfo adInfo, TapAdType adType) {
        this.context = context.getApplicationContext();
        this.renderListener = renderListener;
        this.adInfo = adInfo;
        this.adType = adType;
    }
}
