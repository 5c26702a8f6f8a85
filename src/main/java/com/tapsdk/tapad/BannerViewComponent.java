/*
 * Builds a banner ad view from an AdInfo and a BannerConfig, and reports its exposure, show, click
 * and close events to AdEventTracker, the ad's tracker object and the listeners. The constructor
 * copies the builder's fields. createView then assembles the layout and attaches the click, close,
 * shake, attach and layout listeners. trackExposure sends each first-time report behind its own
 * boolean flag, so repeated calls skip reports already sent. It then schedules exposureChecker one
 * second later to report a valid exposure if the banner is still visible. handleClose measures
 * view time from lastShowTime, which trackExposure sets, or from createTime.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class BannerViewComponent {

    /**
     * Holds the two required inputs, context and adInfo, plus optional config and listeners that
     * callers assign directly; the BannerViewComponent constructor reads them through the static
     * getters.
     */
    public static final class BannerComponentBuilder {
        @NonNull
        public final Context context;
        @NonNull
        public final AdInfo adInfo;
        @Nullable
        public BannerConfig config;
        @Nullable
        public BannerCallback callback;
        @Nullable
        public BannerAdInfoCard.AdActionCallback templateListener;
        @Nullable
        public TapBannerAd.BannerInteractionListener listener;

        public BannerComponentBuilder(@NonNull Context context, @NonNull AdInfo adInfo) {
            this.context = context;
            this.adInfo = adInfo;
        }

        public static Context getContext(BannerComponentBuilder builder) {
            return builder.context;
        }

        public static AdInfo getAdInfo(BannerComponentBuilder builder) {
            return builder.adInfo;
        }

        public static BannerConfig getConfig(BannerComponentBuilder builder) {
            return builder.config;
        }

        public static BannerCallback getCallback(BannerComponentBuilder builder) {
            return builder.callback;
        }

        public static BannerAdInfoCard.AdActionCallback getTemplateListener(BannerComponentBuilder builder) {
            return builder.templateListener;
        }

        public static TapBannerAd.BannerInteractionListener getInteractionListener(BannerComponentBuilder builder) {
            return builder.listener;
        }
    }

    public enum BannerLayoutType {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Defaults are a horizontal layout and showCloseButton false; the constructor substitutes
     * create() when the builder has no config.
     */
    public static final class BannerConfig {
        public BannerLayoutType layoutType = BannerLayoutType.HORIZONTAL;

        public boolean showCloseButton = false;

        public static BannerConfig create() {
            return new BannerConfig();
        }
    }

    /**
     * Within this class, only onClickWithAd (hot-area click) and onClose (close button) are
     * invoked.
     */
    public interface BannerCallback {
        void onExpose();

        void onExposeWithAd(@NonNull final AdInfo adInfo);

        void onAdClick();

        void onClickWithAd(@NonNull final AdInfo adInfo);

        void onClose();

        void onDownloadStart();

        void onDownloadPause();
    }

    @NonNull
    public final Context context;
    @NonNull
    public final BannerConfig config;
    @NonNull
    public final AdInfo adInfo;
    /**
     * Set once in the constructor; time_to_show is measured from it, and it is also the fallback
     * start of view_duration when the ad was never recorded as shown.
     */
    public final long createTime;
    /**
     * Stays -1 until trackAdShown returns without throwing; handleClose uses it only when it is
     * above 0.
     */
    public long lastShowTime = -1;

    @Nullable
    public final BannerCallback callback;
    @Nullable
    public final BannerAdInfoCard.AdActionCallback templateListener;
    @Nullable
    public final TapBannerAd.BannerInteractionListener interactionListener;

    @Nullable
    public RelativeLayout bannerLayout;
    @Nullable
    public BannerAdInfoCard templateView;
    @Nullable
    public SwipeHintView swipeHintView;

    @Nullable
    public InteractionShaker interactionShaker;
    public boolean shakeEnabled = false;

    /**
     * Each flag in this group gates one report or callback, so repeated visibility and layout
     * events do not send it twice. visibleReported is set when createView finds the view already
     * visible.
     */
    public boolean visibleReported = false;
    public boolean viewMonitorSent = false;
    public boolean exposureSent = false;

    public boolean showTracked = false;
    public boolean closeTracked = false;

    public boolean showCallbackSent = false;
    public boolean validShowSent = false;

    // Runs one second after the first exposure to report a valid exposure
    public final Runnable exposureChecker = new Runnable() {
        @Override
        public void run() {
            // Once a run has found the banner visible, any later posted run returns here
            // immediately.
            if (exposureChecked) return;

            RelativeLayout container = bannerLayout;
            // When bannerLayout is null or not visible, this run does nothing and exposureChecked
            // stays false, so the next trackExposure call posts the check again.
            if (container != null && BannerViewComponent.isViewVisible(container)) {
                exposureChecked = true;

                // The three valid-exposure reports are wrapped separately, so a failure in one
                // still lets the others run.
                try {
                    if (adInfo.trackBackData != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("render_type", "banner_component");
                        params.put("layout_type", config.layoutType.name().toLowerCase());
                        params.put("visibility_pixels", 0);

                        AdEventTracker.getInstance().trackStandardExposureValid(
                                adInfo.trackBackData.reqId,
                                adInfo.trackId,
                                100,
                                1000L,
                                params
                        );
                    }
                } catch (Throwable ignore) {
                }

                // validShowSent keeps onAdValidShow to a single call, even if exposureChecked were
                // reset.
                if (interactionListener != null && !validShowSent) {
                    validShowSent = true;
                    try {
                        interactionListener.onAdValidShow();
                    } catch (Throwable ignore) {
                    }
                }

                try {
                    TapADTrackerObject tracker = adInfo.tapADTrackerObject;
                    if (tracker != null) {
                        ExposureTrackerObject exp = tracker.exposureTracker;
                        if (exp != null) {
                            RelativeLayout target = bannerLayout;
                            // The exposure is marked valid before the valid-exposure monitors are
                            // sent along with bannerLayout's view info.
                            exp.exposureValid = true;
                            exp.sendMonitors(exp.validExposureMonitors, null, ExposureTrackerObject.getViewInfo(target));
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
        }
    };

    /**
     * Set only by exposureChecker once it finds the banner visible; while it is false,
     * trackExposure keeps rescheduling the check.
     */
    public boolean exposureChecked = false;

    /**
     * A missing config is replaced by a default BannerConfig, so config is never null afterwards;
     * createTime is taken here, not when the view is built.
     */
    public BannerViewComponent(@NonNull BannerComponentBuilder builder) {
        this.context = BannerComponentBuilder.getContext(builder);
        this.adInfo = BannerComponentBuilder.getAdInfo(builder);
        this.config = BannerComponentBuilder.getConfig(builder) != null ? 
            BannerComponentBuilder.getConfig(builder) : BannerConfig.create();
        this.callback = BannerComponentBuilder.getCallback(builder);
        this.templateListener = BannerComponentBuilder.getTemplateListener(builder);
        this.interactionListener = BannerComponentBuilder.getInteractionListener(builder);

        this.createTime = System.currentTimeMillis();
    }

    /**
     * Builds the root RelativeLayout: a vertical container holding the info card and an optional
     * swipe hint, then the close button, then the listeners. The result is returned and is not
     * stored in bannerLayout here.
     */
    @NonNull
    public RelativeLayout createView() {
        RelativeLayout layout = new RelativeLayout(context);

        int bannerWidth;
        // A horizontal banner gets a fixed 375dp width, while a vertical one fills its parent; the
        // height always wraps its content.
        if (config.layoutType == BannerLayoutType.HORIZONTAL) {
            bannerWidth = DensityUtil.dp2px(375f);
        } else {
            bannerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final ViewGroup.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                bannerWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout.setLayoutParams(bannerParams);
        layout.setBackgroundColor(Color.WHITE);
        layout.setId(View.generateViewId());
        try {
            // Shake support is set up only when btnInteractionInfo asks for it; any exception
            // during setup is swallowed, so the banner is still built without shaking.
            boolean shouldEnableShake = adInfo != null && adInfo.btnInteractionInfo != null &&
                    TriggerStyleUtils.shouldEnableShake(adInfo.btnInteractionInfo);
            if (shouldEnableShake) {
                BannerShakeListener shakeListener = new BannerShakeListener(this, layout);
                interactionShaker = new InteractionShaker(context, shakeListener);
                interactionShaker.bind(adInfo);
                layout.addOnAttachStateChangeListener(new ShakeAttachListener(this));
                layout.addOnLayoutChangeListener(new ShakeLayoutListener(this));
            }
        } catch (Throwable ignore) {
        }

        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setId(View.generateViewId());

        final ViewGroup.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentContainer.setLayoutParams(contentParams);

        // The card reports back through a BannerCardCallback holding this component, and the
        // template listener is passed through unchanged.
        templateView = new BannerAdInfoCard(
                context,
                adInfo,
                new BannerCardCallback(this),
                templateListener
        );
        View templateViewContainer = templateView.createCardView();
        contentContainer.addView(templateViewContainer);

        // The swipe hint is added below the card only when AdCacheValidator accepts the ad's
        // cache.
        boolean isValid = AdCacheValidator.isCacheValid(adInfo);
        if (isValid) {
            SwipeHintView.SwipeHintConfig config = new SwipeHintView.SwipeHintConfig();
            config.marginDp = 10;
            config.heightDp = 4;
            config.style = SwipeHintView.DEFAULT_STYLE;
            config.width = -1;
            config.animated = false;
            swipeHintView = new SwipeHintView(context, config, adInfo);
            LinearLayout.LayoutParams swipeParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            contentContainer.addView(swipeHintView.view, swipeParams);
        }

        layout.addView(contentContainer);

        // With a hot-area trigger, the whole banner is clickable and routes to handleClick.
        // Otherwise it is made non-clickable and any click listener is cleared.
        final boolean useHotArea = TriggerStyleUtils.isHotAreaTrigger(adInfo.btnInteractionInfo);
        layout.setClickable(useHotArea);
        layout.setOnClickListener(useHotArea ? v -> handleClick(v) : null);

        // The close button is added after the content container, so a RelativeLayout draws it
        // above the content at the top-right corner.
        addCloseButton(layout);

        layout.addOnAttachStateChangeListener(new ViewAttachListener(this));

        layout.addOnLayoutChangeListener(new ViewLayoutChangeListener(this));

        // A view that was just created and has not been attached or laid out is not shown and has
        // zero size, so this check fails in that state.
        if (isViewVisible(layout)) {
            visibleReported = true;
            trackVisibilityChange(true);
            trackExposure(layout);
        }

        Objects.toString(config.layoutType);
        AdCacheValidator.isCacheValid(adInfo);

        return layout;
    }

    /**
     * Adds a 16dp square button aligned to the parent's top-right corner with 6dp margins. A click
     * calls handleClose.
     */
    public void addCloseButton(@NonNull RelativeLayout parent) {
        RelativeLayout closeButton = new RelativeLayout(context);
        closeButton.setId(View.generateViewId());

        int widthPx = DensityUtil.dp2px(16f);
        int heightPx = DensityUtil.dp2px(16f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, heightPx);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = DensityUtil.dp2px(6f);
        params.rightMargin = DensityUtil.dp2px(6f);
        closeButton.setLayoutParams(params);

        // Two rotated thin views form the "X" of the close button
        int crossLenPx = DensityUtil.dp2px(10f);
        int crossWidthPx = DensityUtil.dp2px(1f);
        View v1 = new View(context);
        v1.setBackgroundColor(0xFFCCCCCC);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(crossWidthPx, crossLenPx);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        v1.setLayoutParams(params1);
        // The two 1dp by 10dp bars are rotated to 315° and 45°, which puts them 90° apart as
        // crossing diagonals about the shared centre.
        v1.setRotation(315);

        View v2 = new View(context);
        v2.setBackgroundColor(0xFFCCCCCC);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(crossWidthPx, crossLenPx);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        v2.setLayoutParams(params2);
        v2.setRotation(45f);
        v2.setScaleY(-1f);

        closeButton.addView(v1);
        closeButton.addView(v2);

        closeButton.setOnClickListener(v -> handleClose(v));

        // Dims the button to half opacity while pressed and restores it on release or cancel.
        // Returning false leaves the event unconsumed, so the click listener still fires.
        closeButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        });

        parent.addView(closeButton);
    }

    /**
     * Does nothing when no callback is set. Otherwise it records a click flagged as a supplement,
     * using "" as the request id when trackBackData is null, and then calls onClickWithAd.
     */
    private void handleClick(@NonNull View v) {
        if (callback != null) {
            TrackBackData trackBackData = adInfo.trackBackData;
            String reqId = trackBackData != null ? trackBackData.reqId : "";

            HashMap<String, Object> params = new HashMap<>();
            params.put("is_click_supplement", true);
            params.put("layout_type", config.layoutType.name().toLowerCase());
            AdEventTracker.getInstance().trackStandardUserClick(
                    reqId,
                    adInfo.trackId,
                    TapAdType.Banner,
                    params
            );

            callback.onClickWithAd(adInfo);
        }
    }

    /**
     * Sends the close event only once, and only when trackBackData exists. Example: created at
     * 1000 ms, shown at 1500 ms and closed at 4500 ms gives a view_duration of 3000. If the ad was
     * never shown, the result is 4500 − 1000 = 3500. A negative difference becomes 0.
     */
    private void handleClose(@NonNull View v) {
        if (!closeTracked && adInfo.trackBackData != null) {
            long closeTime = System.currentTimeMillis();
            long startTime = lastShowTime > 0 ? lastShowTime : createTime;
            long viewDuration = Math.max(0L, closeTime - startTime);

            HashMap<String, Object> closeParams = new HashMap<>();
            closeParams.put("view_duration", viewDuration);
            closeParams.put("layout_type", config.layoutType.name().toLowerCase());
            closeParams.put("close_component", "close_button");
            // The flag is set before the tracker call, so a throwing tracker still counts the
            // close as tracked.
            closeTracked = true;

            AdEventTracker.getInstance().trackStandardUserClose(
                    adInfo.trackBackData.reqId,
                    adInfo.trackId,
                    TapAdType.Banner,
                    "manual",
                    "close_button",
                    closeParams
            );
        }

        // onClose and the shaker stop run on every close click, not only the first one.
        if (callback != null) {
            callback.onClose();
        }
        try {
            if (interactionShaker != null) {
                interactionShaker.stop();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Skipped when adInfo or its trackBackData is missing; a failure while building or sending the
     * event is logged and not rethrown.
     */
    public void trackVisibilityChange(boolean visible) {
        if (adInfo == null || adInfo.trackBackData == null) return;
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("request_id", adInfo.trackBackData.reqId);
            params.put("track_id", adInfo.trackId);
            params.put("ad_type", "Banner");
            params.put("is_visible", visible);
            params.put("visibility_code", visible ? 0 : 8);
            AdEventTracker.getInstance().trackStandardEvent("f2e556bc", params);
        } catch (Exception e) {
            TapADLogger.e("BannerViewComponent: Error tracking banner_visibility_change", e);
        }
    }

    /**
     * Runs up to four stages, each behind its own flag: view monitors, origin exposure with
     * binding the view to the exposure tracker, the ad-shown event with onAdShow, and then
     * rescheduling the valid-exposure check.
     */
    public void trackExposure(@NonNull View view) {
        if (!viewMonitorSent) {
            viewMonitorSent = true;
            try {
                TapADTrackerObject tracker = adInfo.tapADTrackerObject;
                // An enabled exposure tracker sends the view monitors. Otherwise the raw
                // viewMonitorUrls are reported, and any throwable falls back to those same URLs.
                if (tracker != null && tracker.exposureTracker != null && tracker.exposureTracker.enabled) {
                    ExposureTrackerObject exp = tracker.exposureTracker;
                    exp.sendMonitors(exp.viewMonitors, null, ExposureTrackerObject.getViewInfo(view));
                } else {
                    List<String> urls = adInfo.viewMonitorUrls;
                    if (urls != null && !urls.isEmpty()) {
                        MonitorReporter.report(
                                adInfo.viewMonitorUrls,
                                null,
                                adInfo.getViewMonitorHeaderListWrapper()
                        );
                    }
                }
            } catch (Throwable e) {
                List<String> urls = adInfo.viewMonitorUrls;
                if (urls != null && !urls.isEmpty()) {
                    MonitorReporter.report(
                            adInfo.viewMonitorUrls,
                            null,
                            adInfo.getViewMonitorHeaderListWrapper()
                    );
                }
            }
        }

        if (!exposureSent) {
            exposureSent = true;

            try {
                if (adInfo.trackBackData != null) {
                    HashMap<String, Object> enhancedData = new HashMap<>();
                    enhancedData.put("render_type", "banner_component");
                    enhancedData.put("layout_type", config.layoutType.name().toLowerCase());
                    AdEventTracker.getInstance().trackStandardExposureOrigin(
                            adInfo.trackBackData.reqId,
                            adInfo.trackId,
                            enhancedData
                    );
                }
            } catch (Throwable ignore) {
            }

            try {
                TapADTrackerObject tracker = adInfo.tapADTrackerObject;
                if (tracker != null) {
                    ExposureTrackerObject exp = tracker.exposureTracker;
                    if (exp != null) {
                        exp.bindView(view);
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        // onAdShow is nested in this block, so it fires only when trackBackData exists. Example:
        // created at 1000 ms and shown at 1800 ms gives a time_to_show of 800. bid_price is added
        // only when it is above 0.
        if (!showTracked && adInfo.trackBackData != null) {
            showTracked = true;

            try {
                HashMap<String, Object> enhancedData = new HashMap<>();
                if (adInfo.bidPrice > 0) {
                    enhancedData.put("bid_price", adInfo.bidPrice);
                }
                enhancedData.put("render_type", "banner_component");
                enhancedData.put("layout_type", config.layoutType.name().toLowerCase());
                long createTime = this.createTime;
                long showTime = System.currentTimeMillis();
                long timeToShow = Math.max(0L, showTime - createTime);
                enhancedData.put("time_to_show", timeToShow);

                AdEventTracker.getInstance().trackAdShown(
                        adInfo.trackBackData.reqId,
                        adInfo.trackId,
                        TapAdType.Banner,
                        adInfo.trackBackData.spaceId,
                        enhancedData
                );

                lastShowTime = System.currentTimeMillis();
            } catch (Throwable ignore) {
            }

            if (interactionListener != null && !showCallbackSent) {
                showCallbackSent = true;
                try {
                    interactionListener.onAdShow();
                } catch (Throwable ignore) {
                }
            }
        }

        // Removing the pending callback before posting restarts the one-second wait rather than
        // queueing several checks. Calls at 0 ms and 400 ms produce a single check at about 1400
        // ms.
        if (!exposureChecked) {
            view.removeCallbacks(exposureChecker);
            view.postDelayed(exposureChecker, 1000);
        }
    }

    /**
     * Starts the shaker only when all of these hold: a shaker exists, bannerLayout is attached to
     * a window, btnInteractionInfo enables shaking, and the template listener's download task is
     * not in state 2. It rebinds adInfo before starting and starts only if the shaker reports
     * ready; all errors are swallowed.
     */
    public static void tryShowInteraction(BannerViewComponent component) {
        try {
            if (component.interactionShaker != null) {
                View layout = component.bannerLayout;
                if (layout != null && layout.isAttachedToWindow()) {
                    AdInfo adInfo = component.adInfo;
                    boolean shouldShake = adInfo != null && adInfo.btnInteractionInfo != null &&
                            TriggerStyleUtils.shouldEnableShake(adInfo.btnInteractionInfo);
                    if (!shouldShake) {
                        return;
                    }

                    BannerAdInfoCard.AdActionCallback templateListener = component.templateListener;
                    if (templateListener != null) {
                        DownloadTask downloadTask = ((BannerViewCallback) templateListener).controller.downloadHelper;
                        if (downloadTask != null && downloadTask.getState() == 2) {
                            return;
                        }
                    }

                    component.interactionShaker.bind(component.adInfo);
                    InteractionShaker interactionShaker = component.interactionShaker;
                    if (interactionShaker.ready) {
                        interactionShaker.start();
                    }
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * All five conditions must hold. isShown also requires every ancestor to be visible and
     * attached, but alpha is checked only on this view itself.
     */
    public static boolean isViewVisible(@NonNull View view) {
        return view.getVisibility() == View.VISIBLE
                && view.isShown()
                && view.getAlpha() > 0
                && view.getWidth() > 0
                && view.getHeight() > 0;
    }
}
