package com.tapsdk.tapad.internal.install;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdEventReporter;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.AdEventTracker;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * Reports a completed install: clears the saved pending install, calls the installed-monitor URLs,
 * reports the install event and notifies the install callback.
 */
public final class InstallReporter {

    /**
     * Report install complete.
     */
    public static void report(@NonNull InstallReport info) {
        // Cleared first, so the saved pending install is gone even if a later step throws.
        PendingInstallPrefs.clearPendingInstallFor(info.packageName);

        // Installed-monitor URLs returned by the server
        if (info.adInfo != null && info.adInfo.installedMonitorUrls != null && !info.adInfo.installedMonitorUrls.isEmpty()) {
            // Monitor URLs are called only for a non-empty list, with no extra parameters.
            MonitorReporter.report(info.adInfo.installedMonitorUrls, (HashMap) null, info.adInfo.getInstalledMonitorHeaderListWrapper());
        }

        // Install event: with the full AdInfo when track-back data is present, else with the bare identifiers
        if (info.adInfo != null && info.adInfo.trackBackData != null) {
            // A missing ad type is reported as InterstitialAd.
            AdEventReporter.reportInstalled(
                    info.adInfo,
                    info.adType != null ? info.adType : TapAdType.InterstitialAd,
                    info.packageName,
                    info.durationMs,
                    info.installMethod,
                    info.triggerSource,
                    info.restarted
            );
        } else if (info.requestId != null || info.trackId != null) {
            // This path carries no ad type or restarted flag. When both the request id and the
            // track id are null, no install event is sent.
            AdEventReporter.reportInstalledByTrackBack(
                    info.requestId,
                    info.trackId,
                    info.packageName,
                    info.durationMs,
                    info.installMethod,
                    info.triggerSource
            );
        }

        // Runs on every path, even with a null request id and track id. Its errors are swallowed
        // so the callback is still reached.
        try {
            com.tapsdk.tapad.AdEventTracker.getInstance().trackAppFirstLaunch(
                    info.requestId,
                    info.trackId,
                    info.packageName
            );
        } catch (Throwable t) {
            // must not block the callback below
        }

        // The callback comes last, after all reporting.
        if (info.callback != null) {
            try {
                info.callback.onComplete(true);
            } catch (Exception e) {
                // callback failures are ignored
            }
        }
    }

    /**
     * Install result report data (immutable).
     * Via Builder, fields missing from different scenarios automatically get defaults (null / "unknown"
     * / 默认 false).
     */
    public static final class InstallReport {
        // ---- core (required) ----
        @NonNull  public final String packageName;
        // ---- optional ----
        @Nullable public final String requestId;
        @Nullable public final String trackId;
        @Nullable public final AdInfo adInfo;
        @Nullable public final TapAdType adType;
        @Nullable public final InstallController.InstallCallback callback;
        // ---- internal metadata ----
        public final long durationMs;            // default 0
        @NonNull  public final String installMethod;  // default "unknown"
                   public final boolean restarted;        // default false

        /**
         * Copies the builder's values as they are. Go through build(), since only build() checks
         * the package name.
         */
        public InstallReport(Builder builder) {
            this.packageName = Builder.getPackageName(builder);
            this.requestId = Builder.getRequestId(builder);
            this.trackId = Builder.getTrackId(builder);
            this.adInfo = Builder.getAdInfo(builder);
            this.adType = Builder.getAdType(builder);
            this.callback = Builder.getCallback(builder);
            this.durationMs = Builder.getDurationMs(builder);
            this.installMethod = Builder.getInstallMethod(builder);
            this.triggerSource = Builder.getTriggerSource(builder);
            this.restarted = Builder.isRestarted(builder);
            Builder.getEventName(builder);
        }

        @Nullable public final String triggerSource;   // default null

        public static final class Builder {
            public String packageName;
            public String requestId;
            public String trackId;
            public AdInfo adInfo;
            public TapAdType adType;
            public InstallController.InstallCallback callback;
            public long durationMs;
            public String installMethod = "unknown";
            public boolean restarted;
            @Nullable public String triggerSource;
            @NonNull  public String eventName = "unknown";

            /** 把 install 通道填好的 PendingInstall 字段一次性灌进本 Builder */
            public final Builder populateFrom(@NonNull PendingInstallPrefs.PendingInstall p) {
                this.packageName = p.packageName;
                this.requestId = p.requestId;
                this.trackId = p.trackId;
                TapAdType type;
                if (p.adType != null) {
                    try {
                        // Names matching no TapAdType constant give null instead of throwing.
                        type = TapAdType.valueOf(p.adType);
                    } catch (IllegalArgumentException e) {
                        type = null;
                    }
                } else {
                    type = null;
                }
                this.adType = type;
                // Age of the saved entry. For example, saved at 1,000,000 and read at 1,090,000
                // gives 90,000 ms.
                this.durationMs = System.currentTimeMillis() - p.savedAt;
                this.triggerSource = p.source;
                this.installMethod = "restart_detection";
                this.eventName = "restart_check";
                return this;
            }

            public final InstallReport build() {
                // Enforces the @NonNull package name, and rejects an empty name as well.
                if (packageName == null || packageName.isEmpty()) {
                    throw new IllegalArgumentException("packageName is required");
                }
                return new InstallReport(this);
            }

            public static String getPackageName(Builder b) { return b.packageName; }
            public static String getRequestId(Builder b) { return b.requestId; }
            public static String getTrackId(Builder b) { return b.trackId; }
            public static AdInfo getAdInfo(Builder b) { return b.adInfo; }
            public static TapAdType getAdType(Builder b) { return b.adType; }
            public static InstallController.InstallCallback getCallback(Builder b) { return b.callback; }
            public static long getDurationMs(Builder b) { return b.durationMs; }
            public static String getInstallMethod(Builder b) { return b.installMethod; }
            public static String getTriggerSource(Builder b) { return b.triggerSource; }
            public static boolean isRestarted(Builder b) { return b.restarted; }
            public static String getEventName(Builder b) { return b.eventName; }
        }
    }
}
