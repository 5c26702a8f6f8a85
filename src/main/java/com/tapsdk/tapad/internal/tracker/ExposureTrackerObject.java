package com.tapsdk.tapad.internal.tracker;

import android.view.View;

import com.tapsdk.tapad.AdEventTracker;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.model.entities.TapAdResp$ExposureConfig;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When one ad counts as validly exposed (the ad's exposure config: the checks ExposureHandler
 * runs and their thresholds), and the exposure's progress: when the ad, its image and its video
 * started to show, and why the last check failed.
 */
public final class ExposureTrackerObject {
    public final String viewVisibleEvent = "exposure_view_visible";
    public final String exposureValidEvent = "exposure_valid_check";
    public final String requestId;
    public final String adId;
    public final long spaceId;
    public final boolean validationEnabled;
    public final long checkIntervalMillis;
    public final boolean screenAreaEnabled;
    public final int minScreenAreaPercent;
    public final boolean adAreaEnabled;
    public final int minAdAreaPercent;
    public final boolean adWidthEnabled;
    public final int minAdWidthPixel;
    public final boolean imageDisplayEnabled;
    public final int minImageDisplayMillis;
    public final boolean videoPlayEnabled;
    public final int minVideoPlayMillis;
    public final boolean adDisplayEnabled;
    public final int minAdDisplayMillis;
    public final List<String> validMonitorUrls;
    public volatile long adDisplayStartTime;
    public volatile long imageDisplayStartTime;
    public volatile long videoPlayStartTime;
    public volatile boolean exposureValid;
    public final Map<String, String> invalidReasons = new HashMap<>();

    public ExposureTrackerObject(TapAdResp$ExposureConfig config, TrackBackData trackBackData, String adId) {
        TapAdResp$ExposureConfig c = config != null ? config : TapAdResp$ExposureConfig.getDefaultInstance();
        this.requestId = trackBackData.reqId;
        this.spaceId = trackBackData.spaceId;
        this.adId = adId;
        validationEnabled = c.getValidationEnabled();
        checkIntervalMillis = c.getCheckIntervalMs() > 0 ? c.getCheckIntervalMs() : 500;
        screenAreaEnabled = c.getScreenAreaEnabled();
        minScreenAreaPercent = c.getMinScreenAreaPercent();
        adAreaEnabled = c.getAdAreaEnabled();
        minAdAreaPercent = c.getMinAdAreaPercent();
        adWidthEnabled = c.getAdWidthEnabled();
        minAdWidthPixel = c.getMinAdWidthPixel();
        imageDisplayEnabled = c.getImageDisplayEnabled();
        minImageDisplayMillis = c.getMinImageDisplayMs();
        videoPlayEnabled = c.getVideoPlayEnabled();
        minVideoPlayMillis = c.getMinVideoPlayMs();
        adDisplayEnabled = c.getAdDisplayEnabled();
        minAdDisplayMillis = c.getMinAdDisplayMs();
        validMonitorUrls = new ArrayList<>(c.getValidMonitorUrlsList());
    }

    /**
     * Sends the event with the ad's ids, the extra values and the view's geometry; the valid
     * exposure also goes to the exposure's monitor URLs.
     */
    public void track(String event, Map<String, Object> extra, Map<String, Object> viewInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", requestId);
        params.put("track_id", adId);
        params.put("space_id", spaceId);
        if (viewInfo != null) params.putAll(viewInfo);
        if (extra != null) params.putAll(extra);
        synchronized (invalidReasons) {
            if (!invalidReasons.isEmpty()) params.put("invalid_reasons", new HashMap<>(invalidReasons).toString());
        }
        AdEventTracker.getInstance().trackStandardEvent(event, params);
        if (exposureValidEvent.equals(event)) {
            MonitorReporter.report(validMonitorUrls, null, null);
        }
    }

    /** The ad's view came on screen. */
    public void markViewVisible() {
        adDisplayStartTime = System.currentTimeMillis();
    }

    /** The image started to show; true the first time. */
    public synchronized boolean markImageShown() {
        if (imageDisplayStartTime != 0) return false;
        imageDisplayStartTime = System.currentTimeMillis();
        return true;
    }

    /** The video started to play; true the first time. */
    public synchronized boolean markVideoStarted() {
        if (videoPlayStartTime != 0) return false;
        videoPlayStartTime = System.currentTimeMillis();
        return true;
    }

    /** Keeps the reasons of the last failed check (condition -> measured value). */
    public void recordInvalidReasons(Map<String, String> reasons) {
        synchronized (invalidReasons) {
            invalidReasons.clear();
            invalidReasons.putAll(reasons);
        }
    }

    /** A view other than the ad's own (e.g. the page's banner) was shown: reported as visible. */
    public void trackExposure(View view) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("view", view.getClass().getSimpleName());
        track(viewVisibleEvent, extra, getViewInfo(view));
    }

    /** The view's size, place on screen and visibility; empty for no view. */
    public static Map<String, Object> getViewInfo(View view) {
        Map<String, Object> info = new HashMap<>();
        if (view == null) return info;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        info.put("view_width", view.getWidth());
        info.put("view_height", view.getHeight());
        info.put("view_x", location[0]);
        info.put("view_y", location[1]);
        info.put("view_visibility", view.getVisibility());
        return info;
    }
}
