/*
 * Turns PackageInstaller status broadcasts into install reports. onReceive finds the session by
 * the broadcast's session id, first in PendingInstallStore and then in this receiver's own
 * pendingInstalls map. Success goes to InstallReporter, each failure status goes to reportFailure
 * with its own code and reason, and a pending-user-action status launches the system confirmation
 * screen. An aborted session whose package is not yet installed is parked in pendingInstalls and
 * re-checked by an InstallPoller on the main handler. The poller reports success once the package
 * appears, or reports the cancellation after its last check. clearSession drops both map entries
 * and any posted poller for a session id.
 */
package com.tapsdk.tapad.internal.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.AdEventReporter;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.ErrorLogger;
import com.tapsdk.tapad.PackageUtils;
import com.tapsdk.tapad.AdEventTracker;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives PackageInstaller callbacks to update install state.
 */
public class InstallResultReceiver extends BroadcastReceiver {

    /**
     * Created lazily by getInstance; volatile so a thread that sees a non-null value also sees the
     * fully constructed receiver.
     */
    public static volatile InstallResultReceiver instance;
    public static volatile boolean registered = false;

    // Delays between package-installed checks after a cancelled session (milliseconds)
    public static final long[] RETRY_DELAYS_MS = {2000L, 5000L, 8000L};

    /**
     * Pollers are posted here, so every package check after an abort runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Aborted sessions waiting on a poller, keyed by session id; the only place such a session
     * still exists once it has been removed from PendingInstallStore.
     */
    public final ConcurrentHashMap<Integer, PendingInstall> pendingInstalls = new ConcurrentHashMap<>();
    /**
     * The poller currently posted for each parked session id, kept so clearSession can cancel it
     * with removeCallbacks.
     */
    public final ConcurrentHashMap<Integer, InstallPoller> pendingTimeouts = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static InstallResultReceiver getInstance() {
        if (instance == null) {
            synchronized (InstallResultReceiver.class) {
                if (instance == null) {
                    instance = new InstallResultReceiver();
                }
            }
        }
        return instance;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // -999 is returned when the extra is missing; it matches no case below, so such a
        // broadcast changes nothing.
        int status = intent.getIntExtra(
                android.content.pm.PackageInstaller.EXTRA_STATUS,
                -999
        );
        // -1 when the extra is missing, which normally finds no session in either lookup.
        int sessionId = intent.getIntExtra("session_id", -1);
        // The fallback lookup matters for aborted sessions: they are removed from the store before
        // polling, so a later broadcast for that id is found only through pendingInstalls.
        PendingInstallStore.PendingInstall session = PendingInstallStore.getInstance().getPending(sessionId);
        if (session == null) {
            PendingInstall pending = pendingInstalls.get(sessionId);
            if (pending != null) {
                session = pending.session;
            }
        }
        // With no session nothing can be reported, but the confirmation screen is still launched
        // so the install can go on; every other status is dropped.
        if (session == null) {
            // Handle PENDING_USER_ACTION even without a session
            if (status == android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirmationIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirmationIntent != null) {
                    // The receiver's context is not an Activity, so starting an activity from it
                    // needs a new task.
                    confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(confirmationIntent);
                    } catch (Exception e) {
                        ErrorLogger.log(e, new StringBuilder("InstallResultReceiver: Failed to start confirmation activity: "));
                    }
                }
            }
            return;
        }

        PendingInstallStore.PendingInstall s = session;
        switch (status) {
            case android.content.pm.PackageInstaller.STATUS_SUCCESS: {
                // Cancels any poller first so it cannot report the same session a second time.
                clearSession(sessionId);
                InstallReporter.InstallReport.Builder builder = new InstallReporter.InstallReport.Builder();
                builder.packageName = s.packageName;
                builder.adInfo = s.adInfo;
                builder.adType = s.adType;
                builder.callback = s.callback;
                // Duration is wall-clock time since the session started, e.g. startTime 10000 and
                // now 25000 give 15000 ms.
                builder.durationMs = System.currentTimeMillis() - s.startTime;
                builder.triggerSource = s.source;
                builder.restarted = s.autoStart;
                AdInfo adInfo = s.adInfo;
                if (adInfo != null) {
                    // requestId is set only when track-back data exists, which is also when
                    // InstallReporter sends the event with the full AdInfo.
                    builder.trackId = adInfo.trackId;
                    TrackBackData trackBackData = adInfo.trackBackData;
                    if (trackBackData != null) {
                        builder.requestId = trackBackData.reqId;
                    }
                }
                builder.installMethod = "package_installer";
                builder.eventName = "package_installer_callback";
                builder.callback = s.callback;
                InstallReporter.report(builder.build());
                // Removed only after reporting, so the session data stays readable until the
                // report is done.
                PendingInstallStore.getInstance().removePending(sessionId);
                break;
            }
            // The session stays in the store, so the final status broadcast for this id will still
            // find it.
            case android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION:
                Intent confirmationIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirmationIntent != null) {
                    confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(confirmationIntent);
                    } catch (Exception e) {
                        ErrorLogger.log(e, new StringBuilder("InstallResultReceiver: Failed to start confirmation activity: "));
                    }
                }
                break;
            case android.content.pm.PackageInstaller.STATUS_FAILURE:
                clearSession(sessionId);
                // The installer's message may be null; reportFailure then uses the reason, so the
                // event message becomes "pkg_failure".
                reportFailure(s, intent.getStringExtra(android.content.pm.PackageInstaller.EXTRA_STATUS_MESSAGE), 109, "pkg_failure");
                PendingInstallStore.getInstance().removePending(sessionId);
                break;
            case android.content.pm.PackageInstaller.STATUS_FAILURE_BLOCKED:
                clearSession(sessionId);
                reportFailure(s, "Installation blocked", 103, "pkg_blocked");
                PendingInstallStore.getInstance().removePending(sessionId);
                break;
            case android.content.pm.PackageInstaller.STATUS_FAILURE_ABORTED:
                String abortedMessage = intent.getStringExtra(
                    android.content.pm.PackageInstaller.EXTRA_STATUS_MESSAGE
                );
                clearSession(sessionId);
                // Without an application context the package check below cannot run, so the abort
                // is reported as a cancellation right away with code 108.
                Context appCtxForAborted = context != null ? context.getApplicationContext() : null;
                if (appCtxForAborted == null) {
                    reportFailure(s,
                            abortedMessage != null && !abortedMessage.isEmpty()
                                    ? abortedMessage
                                    : "User cancelled",
                            108, "user_cancel");
                    PendingInstallStore.getInstance().removePending(sessionId);
                    break;
                }
                // An abort broadcast can arrive although the package is present, so this check
                // avoids reporting a cancellation for an app that is installed.
                if (PackageUtils.isPackageInstalled(appCtxForAborted, s.packageName)) {
                    // Already installed despite the abort: report success
                    InstallReporter.InstallReport.Builder builder = new InstallReporter.InstallReport.Builder();
                    builder.packageName = s.packageName;
                    builder.adInfo = s.adInfo;
                    builder.adType = s.adType;
                    builder.callback = s.callback;
                    builder.durationMs = System.currentTimeMillis() - s.startTime;
                    builder.triggerSource = s.source;
                    builder.restarted = s.autoStart;
                    AdInfo adInfo = s.adInfo;
                    if (adInfo != null) {
                        builder.trackId = adInfo.trackId;
                        TrackBackData trackBackData = adInfo.trackBackData;
                        if (trackBackData != null) {
                            builder.requestId = trackBackData.reqId;
                        }
                    }
                    builder.installMethod = "package_installer";
                    builder.eventName = "package_installer_callback";
                    builder.callback = s.callback;
                    InstallReporter.report(builder.build());
                    PendingInstallStore.getInstance().removePending(sessionId);
                    break;
                }
                // Package not installed yet: poll PackageManager before reporting the cancellation.
                PendingInstallStore.getInstance().removePending(sessionId);
                PendingInstall pendingInstall = new PendingInstall(s,
                        abortedMessage != null && !abortedMessage.isEmpty()
                                ? abortedMessage
                                : "User cancelled");
                pendingInstalls.put(sessionId, pendingInstall);
                InstallPoller poller = new InstallPoller(appCtxForAborted, sessionId);
                pendingTimeouts.put(sessionId, poller);
                // First check 2000 ms after the abort; the poller schedules the later ones itself.
                mainHandler.postDelayed(poller, RETRY_DELAYS_MS[0]);
                break;
            case android.content.pm.PackageInstaller.STATUS_FAILURE_INVALID:
                clearSession(sessionId);
                reportFailure(s, "Invalid APK", 106, "pkg_invalid");
                PendingInstallStore.getInstance().removePending(sessionId);
                break;
            case android.content.pm.PackageInstaller.STATUS_FAILURE_CONFLICT:
                clearSession(sessionId);
                reportFailure(s, "Version conflict", 104, "pkg_conflict");
                PendingInstallStore.getInstance().removePending(sessionId);
                break;
            case android.content.pm.PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                clearSession(sessionId);
                reportFailure(s, "Device incompatible", 105, "pkg_incompatible");
                PendingInstallStore.getInstance().removePending(sessionId);
                break;
            case android.content.pm.PackageInstaller.STATUS_FAILURE_STORAGE:
                clearSession(sessionId);
                reportFailure(s, "Insufficient storage", 107, "pkg_storage");
                PendingInstallStore.getInstance().removePending(sessionId);
                break;
            // Unlisted statuses leave the store and both maps untouched.
            default:
                break;
        }
    }

    /**
     * Safe to call for an id with no entries; removing the posted poller stops it from ever
     * running for this session.
     */
    public final void clearSession(int sessionId) {
        pendingInstalls.remove(sessionId);
        InstallPoller poller = pendingTimeouts.remove(sessionId);
        if (poller != null) {
            mainHandler.removeCallbacks(poller);
        }
    }

    /**
     * Reports a failed install and always calls the callback with false. The event carries the
     * full AdInfo when track-back data exists, otherwise only the request id and track id, and is
     * not sent when both are missing.
     */
    public static void reportFailure(PendingInstallStore.PendingInstall session,
                             String message,
                             int code,
                             String reason) {
        // Falls back to "unknown" when the session has no package name. The value is used for the
        // PendingInstallPrefs clear and the fallback event.
        String pkg = session.packageName != null ? session.packageName : "unknown";
        // Request and track ids come only from the AdInfo; a session without AdInfo has neither,
        // so no failure event is sent for it.
        AdInfo adInfo = session.adInfo;
        String requestId = null;
        String trackId = null;
        TapAdType adType = session.adType;
        String triggerSource = session.source;
        boolean restarted = session.autoStart;
        if (adInfo != null) {
            trackId = adInfo.trackId;
            if (adInfo.trackBackData != null) {
                requestId = adInfo.trackBackData.reqId;
            }
        }
        // Falls back to the short reason, e.g. a null message with reason "user_cancel" gives
        // "user_cancel".
        String msg = message != null ? message : reason;
        InstallController.InstallCallback callback = session.callback;
        // Cleared before any event is sent, so the pending install for this package is dropped
        // even if reporting throws later.
        PendingInstallPrefs.clearPendingInstallFor(pkg);
        if (adInfo != null && adInfo.trackBackData != null) {
            // A missing ad type is reported as InterstitialAd.
            AdEventReporter.reportInstallFailed(adInfo, adType != null ? adType : TapAdType.InterstitialAd, code, msg, reason, "package_installer", triggerSource, restarted, "install_receiver");
        } else if (requestId != null || trackId != null) {
            // Fallback path without track-back data: the tracker gets the bare ids plus an extra
            // map marking the apk install, the reason and the "fallback" detection source; any
            // throwable is swallowed so the callback below is still reached.
            try {
                HashMap extra = new HashMap<>();
                extra.put("download_type", "apk");
                extra.put("install_type", "apk");
                extra.put("fail_reason", reason);
                extra.put("install_method", "package_installer");
                extra.put("detection_source", "fallback");
                if (triggerSource != null) {
                    extra.put("trigger_source", triggerSource);
                }
                // adType may be null here, since this path applies no default.
                AdEventTracker.getInstance().trackInstallFailed(requestId, trackId, adType, pkg, code, msg, extra);
            } catch (Throwable t) {
                // tracking failures are ignored
            }
        }
        // The callback gets false on every failure path that reaches this method.
        if (callback != null) {
            try {
                callback.onComplete(false);
            } catch (Exception e) {
                // callback failures are ignored
            }
        }
    }

    /**
     * An aborted session parked for polling, with the message, code and reason to report if the
     * package never appears; code and reason are fixed to the user-cancel values.
     */
    public static final class PendingInstall {
        public final PendingInstallStore.PendingInstall session;
        public final String message;
        public final int code;
        public final String reason;

        public PendingInstall(PendingInstallStore.PendingInstall session, String message) {
            this.session = session;
            this.message = message;
            this.code = 108;
            this.reason = "user_cancel";
        }
    }

    /**
     * Polls PackageManager after the user cancelled the confirmation, in case the install still completes.
     */
    public final class InstallPoller implements Runnable {
        /**
         * Counts failed package checks and indexes RETRY_DELAYS_MS for the next delay.
         */
        public int attempts = 0;
        public final Context context;
        public final int sessionId;

        public InstallPoller(Context context, int sessionId) {
            this.context = context;
            this.sessionId = sessionId;
        }

        @Override
        public final void run() {
            // A missing entry means clearSession or another path already finished this session, so
            // the poller removes its own timeout entry and stops.
            PendingInstall pending = pendingInstalls.get(sessionId);
            if (pending == null) {
                pendingTimeouts.remove(sessionId);
                return;
            }
            if (PackageUtils.isPackageInstalled(context, pending.session.packageName)) {
                // The store entry was already removed before polling began, so clearing this
                // receiver's maps is all the cleanup needed before reporting.
                clearSession(sessionId);
                PendingInstallStore.PendingInstall s = pending.session;
                InstallReporter.InstallReport.Builder builder = new InstallReporter.InstallReport.Builder();
                builder.packageName = s.packageName;
                builder.adInfo = s.adInfo;
                builder.adType = s.adType;
                builder.callback = s.callback;
                builder.durationMs = System.currentTimeMillis() - s.startTime;
                builder.triggerSource = s.source;
                builder.restarted = s.autoStart;
                AdInfo adInfo = s.adInfo;
                if (adInfo != null) {
                    builder.trackId = adInfo.trackId;
                    TrackBackData trackBackData = adInfo.trackBackData;
                    if (trackBackData != null) {
                        builder.requestId = trackBackData.reqId;
                    }
                }
                builder.installMethod = "package_installer";
                builder.eventName = "package_installer_callback";
                builder.callback = s.callback;
                InstallReporter.report(builder.build());
                return;
            }
            // Trace: checks run 2000 ms after the abort, then 5000 ms later, then 8000 ms later;
            // after the third miss attempts reaches 3, equal to the array length, and the
            // cancellation is reported about 15 seconds after the abort.
            attempts++;
            if (attempts >= RETRY_DELAYS_MS.length) {
                clearSession(sessionId);
                InstallResultReceiver.reportFailure(
                        pending.session, pending.message, pending.code, pending.reason);
                return;
            }
            // The same poller object is reposted, so pendingTimeouts still holds the instance that
            // clearSession must cancel.
            mainHandler.postDelayed(this, RETRY_DELAYS_MS[attempts]);
        }
    }
}
