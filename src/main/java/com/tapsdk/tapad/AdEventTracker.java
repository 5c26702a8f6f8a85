/*
 * Collects ad lifecycle events as key-value maps and sends them to registered EventTracker
 * providers through one shared instance. These events cover requests, shows, clicks, closes,
 * exposures, landing pages, deeplinks, popups, installs, permissions and bidding results. Each
 * track method first checks the enabled flag, then builds a map (or takes the caller's map) and
 * passes it to sendToAnalyticsProviders under a fixed event key. That method adds device fields
 * and a session id through addStandardDeviceInfo and normalises the timestamp. It then delivers
 * the map to each provider, or stores a copy in pendingEvents while providers are not ready or
 * none are registered. Per-request AdTimer entries link the calls: an ad request starts a timer, a
 * show stamps it, and a click measures the time since the show.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 管理 TapAD Observability 模块功能
 * 支持多分析平台集成和完整的设备信息采集
 */
public final class AdEventTracker {

    /**
     * Holds the lazily created singleton; it is volatile so that the double-checked locking in
     * getInstance gives other threads a fully constructed object.
     */
    public static volatile AdEventTracker sharedInstance;
    /**
     * Used to persist the previous session id and to check for a cached APK when an ad is shown;
     * while it is null, the first step is skipped and the second reports false.
     */
    public Context context;
    /**
     * Supplies the device fields merged into events; when it is null, events carry only their own
     * fields plus the session id.
     */
    public DeviceIdProvider deviceInfoProvider;
    /**
     * Current session id; addStandardDeviceInfo regenerates it when it is absent or more than 30
     * minutes have passed since sessionStartTime.
     */
    public volatile String sessionId;
    /**
     * Master switch checked at the top of each track method and of sendToAnalyticsProviders; when
     * it is false, events are dropped, not queued.
     */
    public boolean enabled = true;
    public boolean debugMode = false;

    /**
     * Timing state keyed by request id. An entry is created on ad request (or on the first show if
     * none exists), stamped on show, and read on click to compute time_to_click. A null or empty
     * request id never gets an entry.
     */
    public final ConcurrentHashMap<String, AdTimer> adTimers = new ConcurrentHashMap<>();

    /**
     * Events buffered while delivery is not possible; each entry holds its own copy of the
     * properties, so later changes to the caller's map do not reach the queue.
     */
    public final ConcurrentLinkedQueue<QueuedEvent> pendingEvents = new ConcurrentLinkedQueue<>();
    /**
     * Together with an empty provider list, this flag decides whether sendToAnalyticsProviders
     * queues an event instead of delivering it.
     */
    public volatile boolean providersReady = false;
    /**
     * Epoch milliseconds of the last session refresh. A value of 0 means no session has started
     * yet, and it also disables the 30-minute expiry check.
     */
    public long sessionStartTime = 0L;

    public final CacheManager cacheManager = CacheManager.getInstance();

    /**
     * Receivers of every delivered event, called in list order; a provider that throws is logged
     * and skipped without stopping the others.
     */
    public final ArrayList<EventTracker> analyticsProviders = new ArrayList<>();

    /**
     * The unsynchronized first read avoids taking the lock on the common path; the second check
     * inside the lock stops two racing threads from each creating an instance.
     */
    public static AdEventTracker getInstance() {
        if (sharedInstance == null) {
            synchronized (AdEventTracker.class) {
                if (sharedInstance == null) {
                    sharedInstance = new AdEventTracker();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Enriches the map in place, fixes its timestamp, then delivers or queues it. Example: a
     * timestamp of "1700000000000" becomes that long, while "abc", 0 or a negative value is
     * replaced by the current time. Any exception, including one thrown by the session sync, is
     * logged and the event is dropped.
     */
    public final void sendToAnalyticsProviders(String eventName, Map<String, Object> properties) {
        if (!enabled) return;
        try {
            // Read before enrichment so that a caller-supplied timestamp takes precedence over one
            // the device info might add.
            Object originalTimestamp = properties.get("timestamp");
            addStandardDeviceInfo(eventName, properties);

            Object timestamp = originalTimestamp != null ? originalTimestamp : properties.get("timestamp");
            Long timestampLong = null;
            if (timestamp instanceof Number) {
                timestampLong = ((Number) timestamp).longValue();
            } else if (timestamp instanceof String) {
                try {
                    timestampLong = Long.parseLong((String) timestamp);
                } catch (Exception ignore) {
                }
            }
            // A missing, unparsable or non-positive timestamp falls back to now, so both delivered
            // and queued events carry a positive Long.
            if (timestampLong == null || timestampLong <= 0) {
                timestampLong = System.currentTimeMillis();
            }
            properties.put("timestamp", timestampLong);

            if (!providersReady || analyticsProviders.isEmpty()) {
                // Copied so that the queued event is detached from the caller's map.
                HashMap<String, Object> queuedProperties = new HashMap<>(properties);
                // The queued timestamp is the enqueue time, kept separately from the event's own
                // timestamp property.
                QueuedEvent queuedEvent = new QueuedEvent(eventName, queuedProperties, System.currentTimeMillis());
                pendingEvents.offer(queuedEvent);
                if (debugMode) {
                    Objects.toString(originalTimestamp);
                    pendingEvents.size();
                }
                return;
            }

            // The size is read once, so the loop covers the providers registered at this moment.
            int size = analyticsProviders.size();
            for (int i = 0; i < size; i++) {
                EventTracker provider = analyticsProviders.get(i);
                try {
                    // Every provider receives the same map instance.
                    provider.trackEvent(eventName, properties);
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error sending event to analytics provider", e);
                }
            }

            if (debugMode) {
                analyticsProviders.size();
                Objects.toString(properties.get("timestamp"));
            }
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error in sendToAnalyticsProviders", e);
        }
    }

    /**
     * Per-request timing. createdAt marks when the timer was made (at the ad request, or at the
     * first show if no request was tracked); lastEventTime stays 0 until a show stamps it.
     */
    public static final class AdTimer {
        public long lastEventTime;
        public final long createdAt = System.currentTimeMillis();
    }

    /**
     * Snapshot of an event that arrived before delivery was possible: its name, its detached
     * properties and its enqueue time in epoch milliseconds.
     */
    public static final class QueuedEvent {
        public final String eventName;
        public final Map<String, Object> properties;
        public final long timestamp;

        public QueuedEvent(String eventName, HashMap<String, Object> properties, long timestamp) {
            this.eventName = eventName;
            this.properties = properties;
            this.timestamp = timestamp;
        }
    }

    // ==================== 封装的广告事件追踪 ====================
    public final void trackStandardEvent(String eventName, Map<String, Object> params) {
        if (!enabled) return;

        try {
            // A non-null map is used as is, so the caller's own map gains the timestamp and the
            // device and session fields added downstream; null starts from an empty map.
            Map<String, Object> baseParams = params != null ? params : new HashMap<>();

            // 添加时间戳
            if (!baseParams.containsKey("timestamp")) {
                baseParams.put("timestamp", System.currentTimeMillis());
            }

            sendToAnalyticsProviders(eventName, baseParams);

            if (debugMode) {
                Objects.toString(baseParams.get("timestamp"));
            }
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard event: ".concat(eventName), e);
        }
    }

    /**
     * Hand-built events like this one put a fresh timestamp, the request and track ids and their
     * own fields into a local map, then pass a copy to sendToAnalyticsProviders, so enrichment
     * never touches the local map.
     */
    public final void trackLandingPageOpen(String requestId, String trackId, String landingUrl) {

        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("landing_url", landingUrl);

            sendToAnalyticsProviders("06df42fc", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking landing_page_open", e);
        }
    }

    public final void trackLandingPageClose(long viewDuration, String requestId, String trackId, String landingUrl) {
        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("landing_url", landingUrl);
            // The duration is recorded exactly as the caller measured it; nothing is timed here.
            params.put("view_duration", viewDuration);

            sendToAnalyticsProviders("ee8f376e", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking landing_page_close", e);
        }
    }

    public final void trackAppFirstLaunch(String requestId, String trackId, String packageName) {

        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("package_name", packageName);
            // The key is present with a null value rather than absent, so the device info merge
            // will not fill it.
            params.put("time_since_install", null);

            sendToAnalyticsProviders("ef172820", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking app_first_launch", e);
        }
    }

    public final void trackDeeplinkSuccess(String reqId, String trackId, String deeplink) {

        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", reqId);
            params.put("track_id", trackId);
            params.put("deeplink_url", deeplink);

            sendToAnalyticsProviders("efc49457", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_success", e);
        }
    }
    public final void trackDeeplinkFailed(String reqId, String trackId, String deeplink, String errorReason) {

        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", reqId);
            params.put("track_id", trackId);
            params.put("deeplink_url", deeplink);
            // The error reason is the only field this event adds beyond the deeplink click and
            // success events.
            params.put("error_reason", errorReason);

            sendToAnalyticsProviders("e3e9b8bb", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_failed", e);
        }
    }

    public final void trackDeeplinkClick(String reqId, String trackId, String deeplink) {

        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", reqId);
            params.put("track_id", trackId);
            params.put("deeplink_url", deeplink);

            sendToAnalyticsProviders("4534d202", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_click", e);
        }
    }

    public final void trackAppLaunch(String reqId, String trackId, String appPackage) {
        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", reqId);
            params.put("track_id", trackId);
            params.put("package_name", appPackage);

            sendToAnalyticsProviders("0d212124", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking app_launch", e);
        }
    }


    public final void trackPopupShow(
            String reqId,
            String trackId,
            String popupType,
            String popupId,
            String triggerEvent,
            boolean isBlocking
    ) {

        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", reqId);
            params.put("track_id", trackId);
            params.put("popup_type", popupType);
            params.put("popup_id", popupId);
            // popup_source is fixed to "sdk" and is_system_dialog to false; only is_blocking
            // varies per call.
            params.put("popup_source", "sdk");
            params.put("trigger_event", triggerEvent);
            params.put("is_system_dialog", false);
            params.put("is_blocking", isBlocking);

            sendToAnalyticsProviders("15967f45", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_show", e);
        }
    }

    public final void trackPopupDismiss(
            String reqId,
            String trackId,
            String popupType,
            String popupId,
            String dismissReason,
            Long timeSinceShow
    ) {

        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", reqId);
            params.put("track_id", trackId);
            params.put("popup_type", popupType);
            params.put("popup_id", popupId);
            params.put("dismiss_reason", dismissReason);
            // timeSinceShow may be null and is stored as given.
            params.put("time_since_show", timeSinceShow);

            sendToAnalyticsProviders("1d5f5ba1", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_dismiss", e);
        }
    }

    public final void trackPopupAction(
            String reqId,
            String trackId,
            String popupType,
            String popupId,
            String actionType,
            String buttonText,
            String decision,
            Long timeSinceShow
    ) {

        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", reqId);
            params.put("track_id", trackId);
            params.put("popup_type", popupType);
            params.put("popup_id", popupId);
            params.put("action_type", actionType);
            params.put("button_text", buttonText);
            // The decision and button text are recorded as given, and time_since_show may be null.
            params.put("decision", decision);
            params.put("time_since_show", timeSinceShow);

            sendToAnalyticsProviders("99a956ae", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_action", e);
        }
    }

    public final void trackMiniprogramLaunchAttempt(
            String reqId,
            String trackId,
            String wxAppId,
            String wxMiniprogramId,
            String wxMiniprogramPath,
            String wxAppPackage,
            String attemptType
    ) {

        if (!enabled) return;
        try {

            // Builder-based events set the ids through the builder and write their fields straight
            // into builder.params before build() produces the map that is sent.
            EventBuilder builder = new EventBuilder()
                    .setRequestId(reqId)
                    .setTrackId(trackId);
            builder.params.put("wx_app_id", wxAppId);
            builder.params.put("wx_mini_program_id", wxMiniprogramId);
            builder.params.put("wx_mini_program_path", wxMiniprogramPath);
            // The WeChat app package is stored under package_name, and the attempt type under
            // launch_method.
            builder.params.put("package_name", wxAppPackage);
            builder.params.put("launch_method", attemptType);

            sendToAnalyticsProviders("9247c3b4", builder.withParams(null).build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_attempt", e);
        }
    }

    public final void trackMiniprogramLaunchFailed(
            String reqId,
            String trackId,
            String errorReason,
            String fallbackAction
    ) {

        if (!enabled) return;
        try {

            EventBuilder builder = new EventBuilder()
                    .setRequestId(reqId)
                    .setTrackId(trackId);
            builder.params.put("error_reason", errorReason);
            builder.params.put("fallback_action", fallbackAction);

            sendToAnalyticsProviders("c2d39265", builder.withParams(null).build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_failed", e);
        }
    }

    public final void trackInstallProgress(
            int progress,
            long elapsedTime,
            String reqId,
            String trackId,
            String packageName
    ) {

        if (!enabled) return;
        try {

            EventBuilder builder = new EventBuilder()
                    .setRequestId(reqId)
                    .setTrackId(trackId);
            builder.params.put("package_name", packageName);
            builder.params.put("progress_percent", progress);
            builder.params.put("elapsed_time_ms", elapsedTime);

            sendToAnalyticsProviders("988c266e", builder.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking install_progress", e);
        }
    }

    public final void trackInstallFailed(
            String reqId,
            String trackId,
            TapAdType adType,
            String packageName,
            int errorCode,
            String errorMessage,
            HashMap<String, Object> customParams
    ) {
        if (!enabled) return;
        try {
            // Unlike most builder-based events, this one also sets the ad type through the builder
            // before the custom parameters are applied.
            EventBuilder builder = new EventBuilder()
                    .setRequestId(reqId)
                    .setTrackId(trackId)
                    .setAdType(adType);
            builder.params.put("package_name", packageName);
            builder.params.put("error_code", errorCode);
            builder.params.put("error_message", errorMessage);

            Map<String, Object> finalParams = builder.withParams(customParams).build();

            sendToAnalyticsProviders("4031fd86", finalParams);

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking install_failed", e);
        }
    }

    public final void trackPermissionInfoClick(String reqId, String trackId, String permissionUrl) {
        if (!enabled) return;

        try {
            EventBuilder builder = new EventBuilder()
                    .setRequestId(reqId)
                    .setTrackId(trackId);
            // For this event permission_type is always "all" and click_source is always
            // "compliance_view".
            builder.params.put("permission_type", "all");
            builder.params.put("permission_url", permissionUrl);
            builder.params.put("click_source", "compliance_view");

            Map<String, Object> finalParams = builder.withParams(null).build();

            sendToAnalyticsProviders("d209faff", finalParams);

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_info_click", e);
        }
    }

    public final void trackPrivacyPolicyClick(String reqId, String trackId, String privacyUrl) {
        if (!enabled) return;

        try {

            EventBuilder builder = new EventBuilder()
                    .setRequestId(reqId)
                    .setTrackId(trackId);
            builder.params.put("policy_url", privacyUrl);
            builder.params.put("click_source", "compliance_view");

            Map<String, Object> finalParams = builder.withParams(null).build();

            sendToAnalyticsProviders("13296cb7", finalParams);

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking privacy_policy_click", e);
        }
    }

    public final void trackComplianceInfoShow(String requestId, String trackId, ArrayList<String> showItems) {
        if (!enabled) return;

        try {

            EventBuilder builder = new EventBuilder()
                    .setRequestId(requestId)
                    .setTrackId(trackId);
            // compliance_type is fixed to "bottom_bar", and the list of shown items is stored as
            // one value.
            builder.params.put("compliance_type", "bottom_bar");
            builder.params.put("show_items", showItems);

            Map<String, Object> finalParams = builder.withParams(null).build();

            sendToAnalyticsProviders("c8184bf5", finalParams);


            if (debugMode) {
                Objects.toString(showItems);
            }
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking compliance_info_show", e);
        }
    }

    public final void trackPermissionRequest(String permissionType, String permissionName) {
        if (!enabled) return;

        try {

            // Raised outside any ad request, so both ids are null and request_reason is present
            // with a null value.
            EventBuilder builder = new EventBuilder()
                    .setRequestId(null)
                    .setTrackId(null);
            builder.params.put("permission_type", permissionType);
            builder.params.put("permission_name", permissionName);
            builder.params.put("request_reason", null);

            Map<String, Object> finalParams = builder.withParams(null).build();

            sendToAnalyticsProviders("740edcbc", finalParams);

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_request", e);
        }
    }

    public final void trackPermissionResult(String requestId, String trackId, String permissionType,
                                       String permissionName, boolean granted, long requestDuration, String userAction
                                       ) {
        if (!enabled) return;

        try {

            EventBuilder builder = new EventBuilder()
                    .setRequestId(requestId)
                    .setTrackId(trackId);
            builder.params.put("permission_type", permissionType);
            builder.params.put("permission_name", permissionName);
            builder.params.put("granted", granted);
            // The request duration and user action come from the caller; nothing is measured here.
            builder.params.put("request_duration", requestDuration);
            builder.params.put("user_action", userAction);

            Map<String, Object> finalParams = builder.withParams(null).build();

            sendToAnalyticsProviders("0bafde34", finalParams);

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_result", e);
        }
    }
    public final void trackBiddingWinNotification(
            String requestId,
            String trackId,
            TapAdType adType,
            long spaceId,
            double winPrice,
            Double expectCostPrice,
            String encryptedPrice,
            String mediaId
    ) {
        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            // The enum name is recorded, or null when no ad type is given.
            params.put("ad_type", adType != null ? adType.name() : null);
            params.put("space_id", spaceId);
            params.put("win_price", winPrice);
            // win_price is always set, while expect_cost_price and encrypted_price may be null.
            params.put("expect_cost_price", expectCostPrice);
            params.put("encrypted_price", encryptedPrice);
            params.put("media_id", mediaId);

            sendToAnalyticsProviders("208b52eb", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking bidding_win_notification", e);
        }
    }
    public final void trackBiddingLossNotification(
            String requestId,
            String trackId,
            TapAdType adType,
            long spaceId,
            int lossReason,
            String lossReasonName,
            Double lossPrice,
            Integer adnId,
            String reqUuid
    ) {
        if (!enabled) return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("timestamp", System.currentTimeMillis());
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("ad_type", adType != null ? adType.name() : null);
            params.put("space_id", spaceId);
            params.put("loss_reason", lossReason);
            params.put("loss_reason_name", lossReasonName);
            // The loss price is recorded under highest_loss_price.
            params.put("highest_loss_price", lossPrice);
            params.put("adn_id", adnId);
            params.put("req_uuid", reqUuid);

            sendToAnalyticsProviders("214921c6", new HashMap<>(params));
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking bidding_loss_notification", e);
        }
    }


    public final void trackStandardUserClose(String requestId, String trackId, TapAdType adType,
                                        String closeType, String closeReason,
                                        HashMap<String, Object> customParams) {
        if (!enabled) return;

        try {

            // Uses the user-close builder with its with-style setters; the close fields are
            // written to params before the custom parameters are applied.
            EventBuilder builder = new UserCloseEventBuilder()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .withAdType(adType);
            builder.params.put("close_type", closeType);
            builder.params.put("close_reason", closeReason);

            // 合并自定义参数
            Map<String, Object> finalParams = builder.withParams(customParams).build();

            sendToAnalyticsProviders("58cd087a", finalParams);

            if (debugMode) {
                Objects.toString(adType);
            }
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard user_close", e);
        }
    }

    public final void trackStandardUserClick(String requestId, String trackId, TapAdType adType,
                                        HashMap<String, Object> customParams) {
        if (!enabled) return;

        try {
            // A null request id skips the timer lookup, so time_to_click falls back to 0.
            AdTimer timer = requestId != null ? adTimers.get(requestId) : null;

            long timeToClick = 0;
            // Worked example: an ad shown at 10000 ms and clicked at 13500 ms gives a timeToClick
            // of 3500. Without a show stamp (lastEventTime still 0) the value stays 0.
            if (timer != null && timer.lastEventTime > 0) {
                long now = System.currentTimeMillis();
                timeToClick = now - timer.lastEventTime;

            }

            // customParams must be non-null, because a null map makes this copy throw; the catch
            // below then logs the error and drops the event. The copy leaves the caller's map
            // unchanged.
            Map<String, Object> updatedParams = new HashMap<>(customParams);
            Object timeToClickObj = updatedParams.get("time_to_click");
            // A numeric time_to_click supplied by the caller is kept only if it is at most one
            // hour (3,600,000 ms); a larger or non-numeric value is replaced. Example: 5000 stays,
            // while 4000000 or "5s" becomes the computed value.
            if (!(timeToClickObj instanceof Number) || ((Number) timeToClickObj).longValue() > 3600000) {
                updatedParams.put("time_to_click", timeToClick);
            }

            // 构建基础事件参数
            Map<String, Object> finalParams = new UserClickEventBuilder()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .withAdType(adType)
                    .withParams(updatedParams)
                    .build();

            sendToAnalyticsProviders("b0b1c4bd", finalParams);

            if (debugMode) {
                Objects.toString(adType);
                Objects.toString(updatedParams.get("time_to_click"));
            }
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard user_click", e);
        }
    }

    public final void trackStandardAdShown(TapAdType adType, AdInfo adInfo, HashMap<String, Object> customParams) {
        // A null adInfo is ignored without logging.
        if (!enabled || adInfo == null) return;

        try {


            TrackBackData trackBackData = adInfo.trackBackData;
            // Without track-back data the request id is empty, so no timer is found or created and
            // time_to_show comes out as 0.
            String requestId = trackBackData != null ? trackBackData.reqId : "";
            String trackId = adInfo.trackId;

            // 优先使用trackBackData中的spaceId，如果没有则使用AdInfo中的spaceId
            long spaceId = trackBackData != null && trackBackData.spaceId > 0
                    ? trackBackData.spaceId
                    : adInfo.spaceId;
            long now = System.currentTimeMillis();
            AdTimer timer = requestId != null ? adTimers.get(requestId) : null;

            // A show with no tracked request starts its timer here, so time_to_show is about 0,
            // and a later click still finds a timer to measure from.
            if (timer == null && requestId != null && !requestId.isEmpty()) {
                timer = new AdTimer();
                adTimers.put(requestId, timer);
            }
            // 计算show事件耗时
            long timeToShow = timer != null ? now - timer.createdAt : 0;

            // This show time is what trackStandardUserClick measures time_to_click from.
            if (timer != null) {
                timer.lastEventTime = now;
            }

            // 构建show事件参数
            AdRequestParams builder = new AdRequestParams()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .withAdType(adType)
                    .withSpaceId(spaceId);

            // 添加 time_to_show
            builder.params.put("time_to_show", timeToShow);
            builder.params.put("bid_price", adInfo.bidPrice);

            // 仅当 minaId 有效时添加（避免添加无效0值）
            long minaId = adInfo.minaId;
            // Zero or negative ids are left out instead of being sent.
            if (minaId > 0) {
                builder.params.put("mina_id", minaId);
            }

            // customParams must be non-null here; a null map throws and the event is dropped with
            // a log. Only a String render_type is copied into params.
            if (customParams.containsKey("render_type")) {
                Object renderTypeObj = customParams.get("render_type");
                if (renderTypeObj instanceof String) {
                    String renderType = (String) renderTypeObj;
                    builder.params.put("render_type", renderType);
                }
            }


            builder.withParams(customParams);


            AppInfo appInfo = adInfo.appInfo;
            // Three states: null leaves has_cached_apk out of the event, while true or false is
            // sent.
            Boolean hasCachedApk = null;
            // 仅当缓存有效时才检查APK状态
            if (appInfo != null && appInfo.cdnAppPackage != null && AdCacheValidator.isCacheValid(adInfo)) {
                // Checked only when the app has a CDN package and the cache is valid. Without a
                // context, or if the check throws, the answer is false.
                if (context != null) {
                    try {
                        hasCachedApk = CachedApkChecker.hasCachedApk(context, adInfo);
                    } catch (Exception e) {
                        TapADLogger.e("ObservabilityManager: Failed to inspect cached APK state", e);
                        hasCachedApk = false;
                    }
                } else {
                    hasCachedApk = false;
                }
            }
            if (hasCachedApk != null) {
                builder.params.put("has_cached_apk", hasCachedApk);
            }

            sendToAnalyticsProviders("43218a30", builder.build());


            if (debugMode) {
                Objects.toString(adType);
            }
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_shown", e);
        }
    }

    /**
     * 跟踪广告展示事件
     */
    public final void trackAdShown(String requestId, String trackId, TapAdType adType, long spaceId,
                              HashMap<String, Object> customParams) {

        if (!enabled) return;

        try {
            // Uses the same timer handling as trackStandardAdShown and sends under the same event
            // key. Unlike that method, it adds no time_to_show, bid price or APK state.
            long now = System.currentTimeMillis();
            AdTimer timer = requestId != null ? adTimers.get(requestId) : null;

            if (timer == null && requestId != null && !requestId.isEmpty()) {
                timer = new AdTimer();
                adTimers.put(requestId, timer);
            }

            if (timer != null) {
                timer.lastEventTime = now;
            }
            // 构建 show事件参数
            Map<String, Object> finalParams = new AdRequestParams()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .withAdType(adType)
                    .withSpaceId(spaceId)
                    .withParams(customParams)
                    .build();

            sendToAnalyticsProviders("43218a30", finalParams);

            if (debugMode) {
                Objects.toString(adType);
            }

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_shown", e);
        }
    }

    public final void trackStandardExposureValid(String requestId, String trackId,
                                            int visibilityPercent, long visibilityDuration,
                                            HashMap<String, Object> customParams) {
        if (!enabled) return;


        try {

            EventBuilder builder = new ExposureValidEventBuilder()
                    .withRequestId(requestId)
                    .withTrackId(trackId);
            builder.params.put("visibility_percent", visibilityPercent);
            builder.params.put("visibility_duration", visibilityDuration);

            Map<String, Object> finalParams = builder.withParams(customParams).build();

            sendToAnalyticsProviders("7a35dbeb", finalParams);

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard exposure_valid", e);
        }
    }

    public final void trackStandardExposureInvalid(String requestId, String trackId, long spaceId, String reason,
                                              Object actualValue, Integer requiredValue,
                                              HashMap<String, Object> customParams) {
        if (!enabled) return;


        try {

            // The ids are written directly into params instead of through the setters.
            // actual_value may be any object, and required_value may be null.
            EventBuilder builder = new EventBuilder();
            builder.params.put("request_id", requestId);
            builder.params.put("track_id", trackId);
            builder.params.put("space_id", spaceId);
            builder.params.put("reason", reason);
            builder.params.put("actual_value", actualValue);
            builder.params.put("required_value", requiredValue);

            Map<String, Object> finalParams = builder.withParams(customParams).build();

            sendToAnalyticsProviders("d947985c", finalParams);

            if (debugMode) {
                Objects.toString(actualValue);
            }

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard exposure_invalid", e);
        }
    }

    public final void trackStandardExposureOrigin(String requestId, String trackId,
                                             HashMap<String, Object> customParams) {
        if (!enabled) return;


        try {

            // Carries only the two ids plus whatever the custom parameters add.
            EventBuilder builder = new EventBuilder();
            builder.params.put("request_id", requestId);
            builder.params.put("track_id", trackId);

            Map<String, Object> finalParams = builder.withParams(customParams).build();

            sendToAnalyticsProviders("4d235817", finalParams);

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard exposure_origin", e);
        }
    }

    public final void trackStandardAdRequest(String requestId,
                                        long spaceId,
                                        TapAdType adType,
                                        HashMap<String, Object> customParams) {

        if (!enabled) return;

        try {

            // Starts, or restarts, the timer for this request, so time_to_show is measured from
            // the latest request with the same id.
            if (requestId != null && !requestId.isEmpty()) {
                adTimers.put(requestId, new AdTimer());
            }

            AdRequestEventBuilder builder = new AdRequestEventBuilder()
                    .withRequestId(requestId)
                    .withSpaceId(spaceId)
                    .withAdType(adType);

            // ad_count is always 1, and customParams is nested under a single custom_params key
            // instead of being merged into the top level.
            builder.params.put("ad_count", 1);
            builder.params.put("custom_params", customParams);

            sendToAnalyticsProviders("28d85dfe", builder.build());

            if (debugMode) {
                Objects.toString(adType);
            }

        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_request", e);
        }
    }

    /**
     * 添加标准设备信息到事件参数
     * <p>
     * 如果事件已经包含对应字段，则不会覆盖。
     * 对于安装包类型事件，会添加额外的安装包相关字段。
     * 同时补充会话 ID，会话超过 30 分钟后重新生成。
     *
     * @param eventName 事件名称
     * @param params    事件参数 Map（原地修改）
     */
    public final void addStandardDeviceInfo(String eventName, Map<String, Object> params) {
        // Device fields are skipped when no provider is set, but the session id below is still
        // added.
        if (deviceInfoProvider != null) {
            try {
                Map<String, Object> deviceInfo;

                // 判断是否为安装包类型事件
                boolean isApkEvent = eventName != null && !eventName.isEmpty() &&
                        ("ae7ceba7".equals(eventName) ||
                                "1ea8f9c4".equals(eventName) ||
                                "3205d189".equals(eventName));

                // Three event keys get the extended device info; every other key, including null
                // or empty, gets the basic set.
                if (isApkEvent) {
                    // 安装包事件包含额外的安装包字段
                    deviceInfo = deviceInfoProvider.getExtendedDeviceInfo();
                } else {
                    // 普通事件仅包含基础设备信息
                    deviceInfo = deviceInfoProvider.getDeviceInfo();
                }

                // Only absent keys are filled, so fields the caller already set are never
                // overwritten; a key present with a null value also counts as set.
                if (!deviceInfo.isEmpty()) {
                    for (Map.Entry<String, Object> entry : deviceInfo.entrySet()) {
                        if (!params.containsKey(entry.getKey())) {
                            params.put(entry.getKey(), entry.getValue());
                        }
                    }
                }

            } catch (Throwable t) {
                // Throwable is caught, so a provider failure costs only the device fields, not the
                // event or its session id.
                TapADLogger.e("ObservabilityManager: addStandardDeviceInfo error", t);
            }
        }

        // 添加会话信息
        if (eventName != null && !eventName.isEmpty()) {
            // A null or empty event name gets no session id. A non-empty session_id supplied by
            // the caller is kept and the session state is left unchanged; null or an empty string
            // counts as absent.
            Object sessionIdValue = params.get("session_id");
            if (sessionIdValue == null || (sessionIdValue instanceof String && ((String) sessionIdValue).isEmpty())) {
                // 检查是否需要创建新会话
                long currentTime = System.currentTimeMillis();
                // A new session starts when none exists, or when more than 30 minutes (1,800,000
                // ms) have passed since sessionStartTime. Example: a start at 1,000,000 and an
                // event at 2,900,000 give a gap of 1,900,000, so a new id is made. A start time of
                // 0 never expires.
                if (sessionId == null || (sessionStartTime > 0 && currentTime - sessionStartTime > 30 * 60 * 1000)) {
                    // The id has the form sess_, then the epoch milliseconds, then the hex of a
                    // random value from 0 to 4095. For example, a random fraction of 0.5 gives
                    // 2048, which is written as 800.
                    sessionId = "sess_" + currentTime + "_" + Integer.toHexString((int) (Math.random() * 4096));
                    sessionStartTime = currentTime;

                    // 同步session_id到CacheManager的SessionStore
                    if (!cacheManager.initialized) {
                        // An uninitialised cache manager throws here, and sendToAnalyticsProviders
                        // catches it and drops the event. By this point sessionId and
                        // sessionStartTime have already been updated.
                        throw new IllegalStateException("TapCacheManager not initialized. Call initialize() first.");
                    }
                    SessionStore.getInstance().addSession(sessionId);

                    String newSessionId = sessionId;
                    if (!cacheManager.initialized) {
                        throw new IllegalStateException("TapCacheManager not initialized. Call initialize() first.");
                    }
                    SessionStore sessionStore = SessionStore.getInstance();
                    // The new id becomes the store's current session, and it is added only if it
                    // is not already present.
                    sessionStore.currentSessionId = newSessionId;
                    if (!sessionStore.sessions.containsKey(newSessionId)) {
                        sessionStore.addSession(newSessionId);
                    }

                    if (context != null) {
                        // The id is persisted only when a context is set.
                        cacheManager.put("previous_session_id", sessionId, StorageType.PERSISTENT);
                    }
                }

                // 使用当前会话 ID
                sessionStartTime = currentTime;
                // sessionStartTime has just been refreshed for this event, since every event
                // lacking a session id refreshes it. The 30-minute window therefore counts idle
                // time since the last such event, not time since the session began.
                String currentSessionId = sessionId;
                if (currentSessionId != null && !currentSessionId.isEmpty()) {
                    params.put("session_id", currentSessionId);
                }
            }
        }

    }
}
