/*
 * Reports an ad's APK download and install milestones as named standard events through
 * AdEventTracker. Each ad-bound reporter first checks shouldTrack. Then event() starts an
 * EventBuilder with the ad's request id, track id and ad type, the reporter adds its own fields,
 * and send() merges the common extras before building. Install failures instead go to
 * trackInstallFailed with a failure map. reportInstalledByTrackBack bypasses both the guard and
 * the common extras because it has no AdInfo.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * The core's download and install events of an ad. An ad without track-back data has no request
 * to report against, so nothing is sent for it.
 */
public final class AdEventReporter {
    /**
     * The null check comes first so later helpers can dereference adInfo.trackBackData; event()
     * and reportInstallFailed read trackBackData.reqId without checking it themselves, so this
     * guard must run before them.
     */
    public static boolean shouldTrack(AdInfo adInfo) {
        return adInfo != null && adInfo.trackBackData != null;
    }

    /** What every download or install event of the ad carries. */
    public static HashMap<String, Object> extras(AdInfo adInfo) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("space_id", adInfo.spaceId);
        extras.put("download_type", "apk");
        // An ad with no button interaction info reports 0; an app-download ad (interaction type 1)
        // reports 1.
        extras.put("btn_interaction_type", adInfo.btnInteractionInfo != null ? adInfo.btnInteractionInfo.interactionType : 0);
        return extras;
    }

    /** The advertised package; "" when the ad names none. */
    public static String packageName(AdInfo adInfo) {
        return adInfo.appInfo != null && adInfo.appInfo.packageName != null ? adInfo.appInfo.packageName : "";
    }

    /** The user asked for the APK. */
    public static void reportStart(AdInfo adInfo, TapAdType adType) {
        if (!shouldTrack(adInfo)) return;
        EventBuilder builder = event(adInfo, adType);
        builder.params.put("package_name", packageName(adInfo));
        send("download_request", builder, adInfo);
    }

    /**
     * apkPath, apkSize, source and installedBefore are stored exactly as given; nothing here
     * checks that the path exists or that the size is positive.
     */
    public static void reportInstallStart(AdInfo adInfo, TapAdType adType, String apkPath, long apkSize,
                                          String source, boolean installedBefore) {
        if (!shouldTrack(adInfo)) return;
        EventBuilder builder = event(adInfo, adType);
        builder.params.put("package_name", packageName(adInfo));
        builder.params.put("apk_path", apkPath);
        builder.params.put("apk_size", apkSize);
        builder.params.put("trigger_source", source);
        builder.params.put("installed_before", installedBefore);
        send("install_start", builder, adInfo);
    }

    public static void reportInstalled(AdInfo adInfo, TapAdType adType, String packageName, long durationMs,
                                       String installMethod, String triggerSource, boolean restarted) {
        if (!shouldTrack(adInfo)) return;
        EventBuilder builder = event(adInfo, adType);
        // Uses the caller's packageName, not the ad's, so the event names whatever package the
        // caller saw installed.
        builder.params.put("package_name", packageName);
        builder.params.put("install_duration", durationMs);
        builder.params.put("install_method", installMethod);
        builder.params.put("trigger_source", triggerSource);
        builder.params.put("restarted", restarted);
        send("install_success", builder, adInfo);
    }

    /** An install found without its ad (after a restart): only the request and track ids are known. */
    public static void reportInstalledByTrackBack(String requestId, String trackId, String packageName, long durationMs,
                                                  String installMethod, String triggerSource) {
        // No ad type is set and send() is not used, so this event carries none of the common
        // extras such as space_id or download_type.
        EventBuilder builder = new EventBuilder().setRequestId(requestId).setTrackId(trackId);
        builder.params.put("package_name", packageName);
        builder.params.put("install_duration", durationMs);
        builder.params.put("install_method", installMethod);
        builder.params.put("trigger_source", triggerSource);
        AdEventTracker.getInstance().trackStandardEvent("install_success", builder.build());
    }

    /** A failed install, with the failure's code (e.g. 109 for STATUS_FAILURE) and reason. */
    public static void reportInstallFailed(AdInfo adInfo, TapAdType adType, int code, String message, String reason,
                                           String installMethod, String triggerSource, boolean restarted, String source) {
        if (!shouldTrack(adInfo)) return;
        // Unlike the other reporters, this goes through trackInstallFailed: the code and message
        // are passed as arguments, and the failure map, which already holds the common extras, is
        // passed as the extra data.
        AdEventTracker.getInstance().trackInstallFailed(adInfo.trackBackData.reqId, adInfo.trackId, adType,
                packageName(adInfo), code, message, failure(adInfo, reason, installMethod, triggerSource, restarted, source));
    }

    /** The install could not be started (no session, no install page); the code is 0 when there is none. */
    public static void reportError(AdInfo adInfo, TapAdType adType, int code, String message, String reason,
                                   String installMethod, String triggerSource, boolean restarted, String source) {
        if (!shouldTrack(adInfo)) return;
        EventBuilder builder = event(adInfo, adType);
        builder.params.put("package_name", packageName(adInfo));
        builder.params.put("error_code", code);
        builder.params.put("error_message", message);
        // The error fields sit on the builder and the failure fields are merged in here; send()
        // then merges the common extras as well.
        send("install_error", builder.withParams(failure(adInfo, reason, installMethod, triggerSource, restarted, source)), adInfo);
    }

    private static HashMap<String, Object> failure(AdInfo adInfo, String reason, String installMethod,
                                                   String triggerSource, boolean restarted, String source) {
        // Starting from extras() makes each failure map carry space_id, download_type and
        // btn_interaction_type beside its own fields.
        HashMap<String, Object> extras = extras(adInfo);
        extras.put("fail_reason", reason);
        extras.put("install_method", installMethod);
        extras.put("trigger_source", triggerSource);
        extras.put("restarted", restarted);
        extras.put("report_source", source);
        return extras;
    }

    private static EventBuilder event(AdInfo adInfo, TapAdType adType) {
        // Reads trackBackData.reqId unguarded, so callers must have passed shouldTrack first.
        return new EventBuilder().setRequestId(adInfo.trackBackData.reqId).setTrackId(adInfo.trackId).setAdType(adType);
    }

    private static void send(String eventName, EventParamsBuilder builder, AdInfo adInfo) {
        // The common extras are merged last, just before build(), into whatever params the caller
        // already set.
        AdEventTracker.getInstance().trackStandardEvent(eventName, builder.withParams(extras(adInfo)).build());
    }
}
