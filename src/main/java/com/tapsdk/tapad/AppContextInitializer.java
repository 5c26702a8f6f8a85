/*
 * Keeps one process-wide application context and registers a single broadcast receiver for
 * ad-download notification actions. The first call to init does this work under a class lock.
 * Later calls return at once, so other code can read appContext after init has run.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.tapsdk.tapad.internal.ApkNotificationReceiver;

public final class AppContextInitializer {
    public static volatile Context appContext;
    public static volatile ApkNotificationReceiver notificationReceiver;

    public static void init(Context context) {
        synchronized (AppContextInitializer.class) {
            if (appContext == null) {
                // Stores the application context of the passed context, not the passed context
                // itself.
                appContext = context.getApplicationContext();
                boolean isAndroid13OrAbove = true;
                // The receiver is given this process's pid, and each of the four actions is built
                // from the context by buildAction.
                notificationReceiver = new ApkNotificationReceiver(android.os.Process.myPid());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ApkNotificationReceiver.buildAction(appContext, "install_or_launch"));
                intentFilter.addAction(ApkNotificationReceiver.buildAction(appContext, "tapad_download_pause"));
                intentFilter.addAction(ApkNotificationReceiver.buildAction(appContext, "tapad_download_resume"));
                intentFilter.addAction(ApkNotificationReceiver.buildAction(appContext, "notificaton_delete"));
                // From API 33 up, the three-argument registerReceiver with an export flag is used;
                // older levels use the two-argument form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    isAndroid13OrAbove = false;
                }
                if (isAndroid13OrAbove) {
                    appContext.registerReceiver(notificationReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    appContext.registerReceiver(notificationReceiver, intentFilter);
                }
            }
        }
    }
}
