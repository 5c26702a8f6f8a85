package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;

/**
 * What one banner's view is built from and keeps while it lives: the context (weakly, with the
 * application context as fallback), the ad, the renderer inputs, the built card and component,
 * and the download task of an app ad shown in an Activity (none otherwise: the button then shows
 * its default label).
 */
public final class BannerController {
    public AdRenderer adRenderer;
    public final WeakReference<Context> contextRef;
    public final Context context;
    public BannerRenderListener renderListener;
    public final AdInfo adInfo;
    public boolean rendererInitialized;
    public BannerAdInfoCard adInfoCard;
    public BannerViewComponent bannerViewComponent;
    public DownloadTask downloadHelper;
    /** Relabels the banner's button (its card's updateDownloadButton) at each step of the download. */
    public final DownloadTask.PlayableStateListener buttonUpdater = new DownloadTask.Redrawer(this::updateButton);

    public BannerController(Context context, AdInfo adInfo) {
        this.contextRef = new WeakReference<>(context);
        this.context = context.getApplicationContext();
        this.adInfo = adInfo;
        Activity activity = ActivityProvider.fromContext(context);
        if (activity != null && new ButtonHelper(activity, null, adInfo).isAppDownload()) {
            downloadHelper = DownloadTask.obtain(activity, adInfo, TapAdType.Banner);
            downloadHelper.addListener(buttonUpdater);
        }
    }

    private void updateButton() {
        if (adInfoCard != null) {
            adInfoCard.updateDownloadButton();
        }
    }

    public void attachRenderer(AdRenderer renderer) {
        adRenderer = renderer;
        rendererInitialized = true;
    }

    /** Stops the shake, the pending valid-exposure check and the button's updates, and lets go of the built views. */
    public void release() {
        if (downloadHelper != null) {
            downloadHelper.removeListener(buttonUpdater);
        }
        BannerViewComponent component = bannerViewComponent;
        if (component != null) {
            if (component.interactionShaker != null) {
                component.interactionShaker.stop();
            }
            if (component.bannerLayout != null) {
                component.bannerLayout.removeCallbacks(component.exposureChecker);
            }
        }
        adInfoCard = null;
        bannerViewComponent = null;
        adRenderer = null;
        rendererInitialized = false;
    }

    /** Hears the renderer of its controller's banner. */
    public static final class BannerRenderListener {
        public final BannerController controller;

        public BannerRenderListener(BannerController controller) {
            this.controller = controller;
        }
    }
}
