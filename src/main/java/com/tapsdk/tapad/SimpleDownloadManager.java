/*
 * Tracks APK downloads by a string key. startDownload records the ad, ad type and 0% progress,
 * creates an ApkDownload, registers a per-key listener with the shared DownloadCallbacks and
 * starts the task. Events come back through onDownloadEvent, which turns the event type into a
 * code. It then updates state and progress, adds up the time spent actively downloading, and sends
 * tracking events for start, progress in 10% steps, completion and failure. State changes and
 * progress go to one optional StateListener. cancelDownload stops the task, removes its listener
 * and clears every per-key map except states.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple download manager used by the SDK.
 */
public final class SimpleDownloadManager {

    /**
     * Each use copies this into a local first, so the null check and the call always see the same
     * listener.
     */
    public volatile StateListener listener;
    public final ConcurrentHashMap<String, DownloadState> states = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ApkDownload> downloadTasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, AdInfo> adInfos = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Integer> progressPercents = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, TapAdType> downloadTypes = new ConcurrentHashMap<>();
    /**
     * Start of the currently open timing interval, in elapsedRealtime milliseconds; it is removed
     * when the interval is added to the total.
     */
    public final ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    /**
     * Sum in milliseconds of closed intervals; the completion event removes and reports it.
     */
    public final ConcurrentHashMap<String, Long> downloadDurations = new ConcurrentHashMap<>();
    /** The listener startDownload registered with DownloadCallbacks for each key. */
    public final ConcurrentHashMap<String, DownloadCallbacks.Listener> eventListeners = new ConcurrentHashMap<>();
    /**
     * Weak reference; startDownload logs an error and does nothing once the context has been
     * collected.
     */
    public final WeakReference<Context> contextRef;

    public enum DownloadState {
        IDLE, STARTING, DOWNLOADING, PAUSED, COMPLETED, FAILED, CANCELED
    }

    public interface StateListener {
        void onStateChanged(@NonNull String packageName, @NonNull DownloadState state);

        void onProgress(int percent, @NonNull String packageName);
    }

    public SimpleDownloadManager(@NonNull final Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * cancelDownload finds entries by AdKeys.keyOf(ad), so callers must pass that same key as pkg
     * for a later cancel to reach this download.
     */
    public void startDownload(
        @NonNull final TapAdType type,
        @NonNull final AdInfo ad,
        @NonNull final String pkg) {
        final Context ctx = contextRef.get();
        if (ctx == null) {
            TapADLogger.e("SimpleDownloadManager: Context is null, cannot start download");
            return;
        }

        // Listeners see STARTING before any per-key data or task exists.
        setState(pkg, DownloadState.STARTING);
        adInfos.put(pkg, ad);
        progressPercents.put(pkg, 0);
        downloadTypes.put(pkg, type);

        try {
            final ApkDownload task = new ApkDownload(ctx, ad);
            downloadTasks.put(pkg, task);

            // Route download events for this key back to this manager
            final DownloadCallbacks.Listener eventListener = evt -> onDownloadEvent(pkg, evt);
            // The exact listener instance is kept so that cancelDownload can remove it from the
            // shared DownloadCallbacks list.
            eventListeners.put(pkg, eventListener);
            DownloadCallbacks.getInstance().register(pkg, eventListener);

            AdEventReporter.reportStart(ad, type);
            // If creating, registering or starting the task throws, the state becomes FAILED and
            // the entries added above remain until cancelDownload.
            task.start();
            setState(pkg, DownloadState.DOWNLOADING);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("SimpleDownloadManager: Failed to start download for ").append(pkg).append(": "));
            setState(pkg, DownloadState.FAILED);
            e.getMessage();
        }
    }

    /**
     * Works even when no download exists for the key: the state still changes to CANCELED and the
     * maps are cleared.
     */
    public void cancelDownload(@NonNull final AdInfo ad) {
        final String pkg = AdKeys.keyOf(ad);
        final ApkDownload task = downloadTasks.get(pkg);
        if (task != null) {
            task.cancel();
        }

        accumulateDuration(pkg);
        // For a key with no previous state this counts as a change from IDLE, so the listener is
        // notified.
        setState(pkg, DownloadState.CANCELED);

        final DownloadCallbacks callbacks = DownloadCallbacks.getInstance();
        // Edits the shared listener list while holding the DownloadCallbacks instance's monitor.
        synchronized (callbacks) {
            final List list = (List) callbacks.listeners.get(pkg);
            if (list != null) {
                // Removes this manager's stored listener for the key, and drops the key's list
                // once it is empty.
                list.remove(eventListeners.remove(pkg));
                if (list.isEmpty()) {
                    callbacks.listeners.remove(pkg);
                }
            }
        }

        // states is not cleared, so the key keeps its CANCELED state.
        downloadTasks.remove(pkg);
        adInfos.remove(pkg);
        progressPercents.remove(pkg);
        downloadTypes.remove(pkg);
        startTimes.remove(pkg);
        downloadDurations.remove(pkg);
    }

    private void onDownloadEvent(@NonNull final String pkg, @NonNull final DownloadEvent evt) {
        // Per code: 0 opens timing and tracks a start, 1 updates progress, 2 and 4 close timing, 3
        // reopens timing, 5 completes, 6 fails and 7 cancels; any other code is ignored.
        final int code = StatusCodeMapper.toCode(evt.type);

        switch (code) {
            case 0: {
                startTimeRecord(pkg);
                final AdInfo ad = adInfos.get(pkg);
                // Tracking stops here once cancelDownload has removed the ad.
                if (ad == null) break;
                final TapAdType type = getDownloadType(pkg);
                if (!AdEventReporter.shouldTrack(ad)) break;
                final HashMap extras = AdEventReporter.extras(ad);
                final AdEventTracker tracker = AdEventTracker.getInstance();
                final String requestId = ad.trackBackData.reqId;
                final String trackId = ad.trackId;
                final String packageName = AdEventReporter.packageName(ad);
                if (!tracker.enabled) break;
                try {
                    final TrackEventBuilder builder = new TrackEventBuilder().withRequestId(requestId).withTrackId(trackId).withAdType(type);
                    builder.params.put("package_name", packageName);
                    tracker.trackStandardEvent("4e8f1de8", builder.withParams(extras).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking download_started", e);
                }
                break;
            }

            case 1: {
                // startTimeRecord is a no-op while an interval is open, so progress events only
                // start timing when no interval is running.
                final int pct = evt.progress;
                startTimeRecord(pkg);
                progressPercents.put(pkg, pct);
                final StateListener cb = listener;
                if (cb != null) {
                    try {
                        // Exceptions from the listener are logged, so the tracking below still
                        // runs.
                        cb.onProgress(pct, pkg);
                    } catch (Exception e) {
                        ErrorLogger.log(e, new StringBuilder("SimpleDownloadManager: Error in progress listener: "));
                    }
                }

                final AdInfo ad = adInfos.get(pkg);
                if (ad == null) break;
                final TapAdType type = getDownloadType(pkg);
                final long downloaded = evt.downloaded;
                final long total = evt.total;
                final double speed = evt.speed;
                // Progress is only reported in steps of ten percent
                if (!AdEventReporter.shouldTrack(ad) || pct % 10 != 0) break;
                final HashMap extras = AdEventReporter.extras(ad);
                final AdEventTracker tracker = AdEventTracker.getInstance();
                final String requestId = ad.trackBackData.reqId;
                final String trackId = ad.trackId;
                final String packageName = AdEventReporter.packageName(ad);
                if (!tracker.enabled) break;
                try {
                    final TrackEventBuilder builder = new TrackEventBuilder().withRequestId(requestId).withTrackId(trackId).withAdType(type);
                    builder.params.put("package_name", packageName);
                    builder.params.put("progress_percent", pct);
                    builder.params.put("downloaded_bytes", downloaded);
                    builder.params.put("total_bytes", total);
                    builder.params.put("download_speed", speed);
                    tracker.trackStandardEvent("20057761", builder.withParams(extras).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking download_progress", e);
                }
                break;
            }

            // Codes 2 and 4 close the running interval without changing the state.
            case 2:
            case 4:
                accumulateDuration(pkg);
                break;

            case 3:
                startTimeRecord(pkg);
                break;

            case 5: {
                // COMPLETED is set before the completed check, so the listener is told even when
                // no tracking event follows.
                setState(pkg, DownloadState.COMPLETED);

                if (evt.completed == null) break;

                final AdInfo ad = adInfos.get(pkg);
                if (ad == null) break;
                final AppInfo appInfo = ad.appInfo;
                // The file size comes from the app info, or 0 when the ad has none.
                final long size = appInfo != null ? appInfo.apkSize : 0L;
                // Closes the last interval, then takes and removes the total; the duration is 0 if
                // timing never started.
                accumulateDuration(pkg);
                final Long durObj = downloadDurations.remove(pkg);
                final long dur = durObj != null ? durObj : 0L;
                final TapAdType type = getDownloadType(pkg);
                if (!AdEventReporter.shouldTrack(ad)) break;
                final HashMap extras = AdEventReporter.extras(ad);
                final AdEventTracker tracker = AdEventTracker.getInstance();
                final String requestId = ad.trackBackData.reqId;
                final String trackId = ad.trackId;
                final String packageName = AdEventReporter.packageName(ad);
                if (!tracker.enabled) break;
                try {
                    final TrackEventBuilder builder = new TrackEventBuilder().withRequestId(requestId).withTrackId(trackId).withAdType(type);
                    builder.params.put("package_name", packageName);
                    builder.params.put("download_duration", dur);
                    builder.params.put("file_size", size);
                    tracker.trackStandardEvent("57c0fe07", builder.withParams(extras).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking download_completed", e);
                }
                break;
            }

            case 6: {
                TapADLogger.e("SimpleDownloadManager: Download failed for " + pkg + ": " + evt.errorMessage);
                accumulateDuration(pkg);
                setState(pkg, DownloadState.FAILED);

                final AdInfo ad = adInfos.get(pkg);
                if (ad == null) break;
                final TapAdType type = getDownloadType(pkg);
                final int errorCode = evt.errorCode;
                String errorMessage = evt.errorMessage;
                // A null message is replaced before tracking; the log line above still prints the
                // raw value.
                if (errorMessage == null) {
                    errorMessage = "Unknown error";
                }
                if (!AdEventReporter.shouldTrack(ad)) break;
                final HashMap extras = AdEventReporter.extras(ad);
                final AdEventTracker tracker = AdEventTracker.getInstance();
                final String requestId = ad.trackBackData.reqId;
                final String trackId = ad.trackId;
                final String packageName = AdEventReporter.packageName(ad);
                if (!tracker.enabled) break;
                try {
                    final TrackEventBuilder builder = new TrackEventBuilder().withRequestId(requestId).withTrackId(trackId).withAdType(type);
                    builder.params.put("package_name", packageName);
                    builder.params.put("error_code", errorCode);
                    builder.params.put("error_message", errorMessage);
                    tracker.trackStandardEvent("ebb3b947", builder.withParams(extras).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking download_failed", e);
                }
                break;
            }

            // Unlike cancelDownload, this marks the key CANCELED but leaves its map entries in
            // place.
            case 7:
                accumulateDuration(pkg);
                setState(pkg, DownloadState.CANCELED);
                break;

            default:
                break;
        }
    }

    /**
     * Cheap check outside the lock, then a recheck inside it, so only the first caller opens an
     * interval and later calls keep the original start time.
     */
    public void startTimeRecord(@NonNull final String pkg) {
        if (startTimes.containsKey(pkg)) return;
        synchronized (startTimes) {
            if (!startTimes.containsKey(pkg)) {
                startTimes.put(pkg, SystemClock.elapsedRealtime());
            }
        }
    }

    public void accumulateDuration(@NonNull final String pkg) {
        // Removing the start time closes the interval, so no span is counted twice. Example: a
        // start of 1000, a current time of 4500 and a prior total of 2000 give 5500. A
        // non-positive elapsed time is dropped, and its start is still removed.
        final Long started = startTimes.remove(pkg);
        if (started == null) return;
        final long elapsed = SystemClock.elapsedRealtime() - started;
        if (elapsed <= 0) return;
        synchronized (downloadDurations) {
            final Long prev = downloadDurations.get(pkg);
            final long total = (prev != null ? prev : 0L) + elapsed;
            downloadDurations.put(pkg, total);
        }
    }

    public void setState(@NonNull final String pkg, @NonNull final DownloadState newState) {
        // A missing previous state counts as IDLE, and the listener runs only on an actual change.
        // Setting STARTING twice in a row notifies only once.
        final DownloadState old = states.put(pkg, newState);
        final DownloadState prev = old != null ? old : DownloadState.IDLE;
        if (prev != newState) {
            prev.toString();
            Objects.toString(newState);
            final StateListener cb = listener;
            if (cb != null) {
                try {
                    cb.onStateChanged(pkg, newState);
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder("SimpleDownloadManager: Error in state change listener: "));
                }
            }
        }
    }

    @NonNull
    public TapAdType getDownloadType(@NonNull final String pkg) {
        final TapAdType type = downloadTypes.get(pkg);
        // Falls back to InterstitialAd when no type is stored for the key, for example after
        // cancelDownload.
        return type != null ? type : TapAdType.InterstitialAd;
    }
}
