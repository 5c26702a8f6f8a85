package com.tapsdk.tapad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tapsdk.tapad.internal.install.InstallReporter;
import com.tapsdk.tapad.internal.install.InstallResultReceiver;
import com.tapsdk.tapad.internal.install.PendingInstallStore;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of this run: the analytics sessions (each id with its start time, and the current
 * one), and while installs are pending, a watch on the packages the system adds, which ends the
 * install sessions of those packages as installed (an install through the system's install page
 * reports nothing else).
 */
public final class SessionStore {
    private static final SessionStore instance = new SessionStore();
    public volatile String currentSessionId = "";
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private BroadcastReceiver packageReceiver;
    private Context receiverContext;

    public static SessionStore getInstance() {
        return instance;
    }

    public void addSession(String sessionId) {
        sessions.put(sessionId, System.currentTimeMillis());
    }

    /** Starts watching added packages, once (needs the SDK's application context). */
    public synchronized void ensureRegistered() {
        Context context = AppContextInitializer.appContext;
        if (packageReceiver != null || context == null) return;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() != null) {
                    onPackageAdded(intent.getData().getSchemeSpecificPart());
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        packageReceiver = receiver;
        receiverContext = context;
    }

    public synchronized void unregister() {
        if (packageReceiver == null) return;
        try {
            receiverContext.unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
            // already gone with its context
        }
        packageReceiver = null;
        receiverContext = null;
    }

    /** Every pending install of the package ends as installed; a session whose result came first is gone already. */
    private static void onPackageAdded(String packageName) {
        PendingInstallStore store = PendingInstallStore.getInstance();
        for (Integer sessionId : new ArrayList<>(store.pendingInstalls.keySet())) {
            PendingInstallStore.PendingInstall pending = store.pendingInstalls.get(sessionId);
            if (pending == null || !packageName.equals(pending.packageName) || store.removePending(sessionId) == null) {
                continue;
            }
            InstallResultReceiver.getInstance().clearSession(sessionId);
            InstallReporter.InstallReport.Builder builder = new InstallReporter.InstallReport.Builder();
            builder.packageName = packageName;
            builder.adInfo = pending.adInfo;
            builder.adType = pending.adType;
            builder.callback = pending.callback;
            builder.durationMs = System.currentTimeMillis() - pending.startTime;
            builder.triggerSource = pending.source;
            builder.restarted = pending.autoStart;
            if (pending.adInfo != null) {
                builder.trackId = pending.adInfo.trackId;
                if (pending.adInfo.trackBackData != null) builder.requestId = pending.adInfo.trackBackData.reqId;
            }
            builder.installMethod = "package_added";
            builder.eventName = "package_added";
            InstallReporter.report(builder.build());
        }
    }
}
