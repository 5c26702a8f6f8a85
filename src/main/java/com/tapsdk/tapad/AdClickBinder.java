package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binds click interactions for ad views.
 *
 * <p>Handles:
 * <ul>
 *   <li>Primary click handling</li>
 *   <li>Hot zone click handling</li>
 *   <li>Action callback dispatching</li>
 * </ul>
 */
public final class AdClickBinder {

    /**
     * Callback interface for click actions.
     */
    public interface ClickCallback {
    }

    /**
     * Binds click handling to primary views.
     *
     * @param targetView    main navigation target view (usually the root view)
     * @param hotspotView   optional hotspot trigger view
     * @param adInfo        ad info
     * @param splashType    splash type
     * @param callback      action callback
     */
    public static void bindClick(@NonNull final View targetView,
                                 @Nullable final View hotspotView,
                                 @Nullable final AdInfo adInfo,
                                 @NonNull final String splashType,
                                 @NonNull final ClickHandlerCallback callback) {
        // Clicks are only bound when the view belongs to an activity
        final Activity activity = ActivityProvider.fromContext(targetView.getContext());
        // Without an activity, no listener is set and any existing ones are left unchanged.
        if (activity != null) {
            targetView.setOnClickListener(v -> handleClick(callback, adInfo, splashType, v));

            // Bind hot zone click
            if (hotspotView != null) {
                final InteractionInfo btnInfo =
                    adInfo != null ? adInfo.btnInteractionInfo : null;

                // The hotspot listener is cleared when the ad is not a hot-area trigger, so an
                // earlier binding does not linger.
                if (TriggerStyleUtils.isHotAreaTrigger(btnInfo)) {
                    hotspotView.setOnClickListener(v ->
                        handleHotZoneClick(callback, activity, adInfo, splashType, v));
                } else {
                    hotspotView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Handles the main click logic.
     */
    public static void handleClick(
        @NonNull ClickCallback callback,
        @Nullable AdInfo adInfo,
        @NonNull String splashType,
        @NonNull View v
    ) {
        // This cast requires the callback to be a ClickHandlerCallback; any other ClickCallback
        // throws ClassCastException.
        final ClickHandlerCallback cb = (ClickHandlerCallback) callback;
        SplashAdClickHandler handler = cb.owner.splashHandler;
        if (handler != null) {
            handler.handleClick(adInfo, splashType);
        }
    }

    /**
     * Handles a hot-zone click.
     */
    public static void handleHotZoneClick(
        @NonNull ClickCallback callback,
        @Nullable Activity activity,
        @Nullable AdInfo adInfo,
        @NonNull String splashType,
        @NonNull View v
    ) {
        final ClickHandlerCallback cb = (ClickHandlerCallback) callback;
        SplashAdClickHandler handler = cb.owner.splashHandler;
        // Nothing happens unless the handler, the ad and the activity are all present.
        if (handler != null && adInfo != null && activity != null) {
            // Track hot-zone click
            if (adInfo.trackBackData != null) {
                final HashMap<String, Object> ext = new HashMap<>();
                ext.put("click_area", "hot_zone");
                ext.put("click_type", "hot_area");
                ext.put("splash_type", splashType);
                AdEventTracker.getInstance().trackStandardUserClick(
                    adInfo.trackBackData.reqId,
                    adInfo.trackId,
                    TapAdType.SplashAd,
                    ext
                );
            }

            // Report click monitors
            final TapADTrackerObject trackerObject = adInfo.tapADTrackerObject;
            // The tracker object takes precedence; the raw click monitor URLs are used only when
            // it is absent.
            if (trackerObject != null) {
                trackerObject.report(1);
            } else {
                final ArrayList monitorList = MonitorUrlBuilder.build(1, adInfo.clickMonitorUrls);
                final List<DynamicHeader> headers = adInfo.getClickMonitorHeaderListWrapper();
                MonitorReporter.report(
                    monitorList, null, headers);
            }

            // Launch the ad target
            AdClickActions.perform(activity, adInfo, handler.downloadTask);

            // Notify click
            if (handler.listener != null) {
                // The listener is notified last, after tracking and the target launch.
                handler.listener.onAdClick();
            }
        }
    }
}
