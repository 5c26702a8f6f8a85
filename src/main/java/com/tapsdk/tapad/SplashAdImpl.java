package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * A TapAd splash: the ad's picture over the whole view, a skip button counting down from
 * SHOW_SECONDS, the ad label and, for a hot-area ad, the hot zone. On screen it reports its view
 * monitors, exposure and show, and starts the countdown; its image's exposure goes through the
 * ad's exposure tracking (ExposureHandler: the valid-exposure monitors). Clicks go through
 * AdClickBinder. A skip or the countdown's end takes it off the screen and tells the listener.
 */
public final class SplashAdImpl implements TapSplashAd {
    public static final int SHOW_SECONDS = 5;
    /** What the splash shows, as its click and exposure events name it. */
    public static final String SPLASH_TYPE = "image";

    public final AdInfo adInfo;
    public final WeakReference<Activity> activityRef;
    /** The picture on the device; null when it could not be fetched (the view stays black). */
    public final String imagePath;
    public final BannerAdImpl.BiddingResultReporter biddingReporter;
    public final SplashAdClickHandler clickHandler;
    public SplashInteractionListener interactionListener;
    public View splashView;
    public TextView skipView;
    public ExposureHandler exposureHandler;
    public int remainingSeconds = SHOW_SECONDS;
    public long shownAt;
    public boolean shown;
    /** The picture was read into the view: its display time counts for the exposure. */
    public boolean imageSet;
    public boolean ended;

    public final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                end(false);
            } else {
                skipView.setText(skipView.getContext().getString(R.string.tapad_splash_skip, remainingSeconds));
                splashView.postDelayed(this, 1000);
            }
        }
    };

    public SplashAdImpl(Activity activity, AdInfo adInfo, String imagePath, BannerAdImpl.BiddingResultReporter biddingReporter) {
        this.adInfo = adInfo;
        this.activityRef = new WeakReference<>(activity);
        this.imagePath = imagePath;
        this.biddingReporter = biddingReporter;
        DownloadTask task = new ButtonHelper(activity, null, adInfo).isAppDownload()
                ? DownloadTask.obtain(activity, adInfo, TapAdType.SplashAd) : null;
        this.clickHandler = new SplashAdClickHandler(activity, task);
    }

    /**
     * The picture for the screen's orientation (the material's default images: horizontal on a
     * landscape screen, else vertical), the other one when that is missing; "" when none.
     */
    public static String imageUrl(Context context, AdInfo adInfo) {
        DefaultImages images = adInfo.materialInfo.defaultImages;
        if (images == null) {
            return "";
        }
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ImageInfo first = landscape ? images.horizontalImage : images.verticalImage;
        ImageInfo second = landscape ? images.verticalImage : images.horizontalImage;
        return first.imageUrl.isEmpty() ? second.imageUrl : first.imageUrl;
    }

    @Override
    public View getSplashView() {
        if (splashView != null) {
            return splashView;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        View root = LayoutInflater.from(activity).inflate(R.layout.tapad_splash, null);
        if (imagePath != null) {
            try {
                byte[] bytes = Files.readAllBytes(Paths.get(imagePath));
                Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                ((ImageView) root.findViewById(R.id.tapad_splash_image)).setImageBitmap(image);
                imageSet = image != null;
            } catch (IOException e) {
                TapADLogger.e("splash image not read: " + imagePath, e);
            }
        }
        skipView = root.findViewById(R.id.tapad_splash_skip);
        skipView.setText(activity.getString(R.string.tapad_splash_skip, remainingSeconds));
        skipView.setOnClickListener(v -> end(true));
        View hotspot = root.findViewById(R.id.tapad_splash_hotspot);
        if (TriggerStyleUtils.isHotAreaTrigger(adInfo.btnInteractionInfo)) {
            hotspot.setVisibility(View.VISIBLE);
        }
        AdClickBinder.bindClick(root, hotspot, adInfo, SPLASH_TYPE, new ClickHandlerCallback(new AdClickHandler(clickHandler)));
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(SplashAdImpl.this::onShown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        exposureHandler = new ExposureHandler(root, this::onValidExposure);
        exposureHandler.setTracker(adInfo.tapADTrackerObject.exposureTracker);
        splashView = root;
        return root;
    }

    /** The first time the view is on screen: monitors, exposure, show, then the countdown. */
    public void onShown() {
        View view = splashView;
        if (shown || ended || view == null || !view.isAttachedToWindow()) {
            return;
        }
        shown = true;
        shownAt = System.currentTimeMillis();
        ExposureTrackerObject exposure = adInfo.tapADTrackerObject.exposureTracker;
        exposure.sendMonitors(exposure.viewMonitors, null, ExposureTrackerObject.getViewInfo(view));
        exposure.bindView(view);
        if (adInfo.trackBackData != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("splash_type", SPLASH_TYPE);
            AdEventTracker.getInstance().trackStandardExposureOrigin(adInfo.trackBackData.reqId, adInfo.trackId, params);
            AdEventTracker.getInstance().trackAdShown(adInfo.trackBackData.reqId, adInfo.trackId, TapAdType.SplashAd,
                    adInfo.trackBackData.spaceId, new HashMap<>(params));
        }
        if (imageSet) {
            exposureHandler.checkShowDelay();
        }
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        view.postDelayed(countdown, 1000);
    }

    public void onValidExposure() {
        if (adInfo.trackBackData != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("splash_type", SPLASH_TYPE);
            AdEventTracker.getInstance().trackStandardExposureValid(adInfo.trackBackData.reqId, adInfo.trackId, 100,
                    System.currentTimeMillis() - shownAt, params);
        }
    }

    /** A skip (skipped) or the countdown's end: the splash leaves the screen, once. */
    public void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        removeView();
        if (skipped && adInfo.trackBackData != null) {
            AdEventTracker.getInstance().trackStandardUserClose(adInfo.trackBackData.reqId, adInfo.trackId, TapAdType.SplashAd,
                    "skip", "user_skip", new HashMap<>());
        }
        SplashInteractionListener listener = interactionListener;
        if (listener != null) {
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        }
    }

    public void removeView() {
        View view = splashView;
        if (view != null) {
            view.removeCallbacks(countdown);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void setSplashInteractionListener(SplashInteractionListener listener) {
        interactionListener = listener;
        clickHandler.listener = listener;
    }

    @Override
    public long getPrice() {
        return adInfo.bidPrice;
    }

    @Override
    public void dispose() {
        ended = true;
        removeView();
        splashView = null;
        setSplashInteractionListener(null);
    }

    @Override
    public void sendWinNotification(Map<String, Object> winInfo) {
        biddingReporter.reportBiddingResult(TapAdType.SplashAd, true, adInfo, winInfo);
    }

    @Override
    public void sendLossNotification(Map<String, Object> lossInfo) {
        biddingReporter.reportBiddingResult(TapAdType.SplashAd, false, adInfo, lossInfo);
    }
}
