/*
 * Keeps one helper per download key in helpers, reused through of(). update() compares the task's
 * status and 10 % step with what it last showed, refills the builder and posts the notification to
 * the main thread. activeIds tracks which notifications are up: a status change adds the key, and
 * cancel and the delete broadcast remove it. registerActions installs the broadcast handlers that
 * turn the notification's taps into DownloadTask calls.
 */
package com.tapsdk.tapad;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.tapsdk.tapad.internal.ApkNotificationReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The status-bar notification of an app's download: its progress in steps of 10 %, a pause or
 * go-on action, and once downloaded a tap that installs (or opens) the app. Its actions come back
 * through ApkNotificationReceiver. Swiping it away stops its progress updates until the download's
 * state changes.
 */
public final class NotificationHelper {
    public static final String CHANNEL_ID = "tapad_download";
    public static final String EXTRA_KEY = "tapad_key";
    /** Download key -> id of its notification, while the notification is up. */
    public static final Map<String, Integer> activeIds = new ConcurrentHashMap<>();
    /**
     * Only of() adds to this map and nothing removes from it, so a key's helper and its last-shown
     * state outlive its notification.
     */
    private static final Map<String, NotificationHelper> helpers = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final DownloadTask task;
    public final NotificationManager notificationManager;
    public final int notificationId;
    public final NotificationCompat.Builder builder;
    /**
     * These start values differ from any real step, so a task's first update never counts as
     * unchanged.
     */
    private int shownStatus = DownloadTask.STATUS_IDLE;
    private int shownStep = -1;

    private NotificationHelper(DownloadTask task) {
        Context context = task.appContext;
        this.task = task;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Masking the sign bit keeps the id non-negative for any key's hash.
        this.notificationId = task.key.hashCode() & 0x7fffffff;
        // Channels exist only from API 26 on, and creating the same channel again on each new
        // helper leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.tapad_download_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // The delete intent is set once here, so swiping the notification away reaches the handler
        // that drops the key from activeIds.
        this.builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.tapad_ic_app)
                .setContentTitle(task.adInfo.appInfo.appName)
                .setOnlyAlertOnce(true)
                .setDeleteIntent(broadcast("notificaton_delete", 0));
    }

    /**
     * The first task seen for a key stays the helper's task, and later tasks with the same key
     * reuse it.
     */
    public static NotificationHelper of(DownloadTask task) {
        NotificationHelper helper = helpers.get(task.key);
        if (helper == null) {
            helper = new NotificationHelper(task);
            helpers.put(task.key, helper);
        }
        return helper;
    }

    /** Shows the task as it is now: at a new status, or a new 10 % step while the notification is up. */
    public void update() {
        int status = task.status;
        // Example: progress 37 is step 3, and so is 39, so nothing changes; 40 is step 4 and
        // refreshes the notification.
        int step = task.progress / 10;
        if (status == shownStatus && step == shownStep) return;
        boolean statusChanged = status != shownStatus;
        shownStatus = status;
        shownStep = step;
        if (status == DownloadTask.STATUS_IDLE) {
            cancel(task.key);
            return;
        }
        // A status change puts the key back, so a swiped notification returns on the next state
        // change. A mere step change after a swipe returns without notifying.
        if (statusChanged) {
            activeIds.put(task.key, notificationId);
        } else if (!activeIds.containsKey(task.key)) {
            return;
        }
        Context context = task.appContext;
        // The builder is reused, so the actions and tap target of the previous status are cleared
        // first. It is ongoing only while downloading, so other states can be swiped away.
        builder.clearActions().setContentIntent(null).setOngoing(status == DownloadTask.STATUS_DOWNLOADING);
        switch (status) {
            case DownloadTask.STATUS_DOWNLOADING:
                builder.setContentText(context.getString(R.string.tapad_download_progress, task.progress))
                        .setProgress(100, task.progress, false)
                        .addAction(0, context.getString(R.string.tapad_download_pause), broadcast("tapad_download_pause", 1));
                break;
            case DownloadTask.STATUS_PAUSED:
                builder.setContentText(context.getString(R.string.tapad_download_paused))
                        .setProgress(100, task.progress, false)
                        .addAction(0, context.getString(R.string.tapad_download_resume), broadcast("tapad_download_resume", 2));
                break;
            case DownloadTask.STATUS_COMPLETED:
                builder.setContentText(context.getString(R.string.tapad_download_completed))
                        .setProgress(0, 0, false)
                        .setContentIntent(broadcast("install_or_launch", 3));
                break;
            // Every other status, such as a failure, is shown as failed with a go-on action.
            default:
                builder.setContentText(context.getString(R.string.tapad_download_failed))
                        .setProgress(0, 0, false)
                        .addAction(0, context.getString(R.string.tapad_download_resume), broadcast("tapad_download_resume", 2));
                break;
        }
        mainHandler.post(new NotifyTask(this));
    }

    private PendingIntent broadcast(String action, int slot) {
        Context context = task.appContext;
        // Setting the package keeps the broadcast inside this app.
        Intent intent = new Intent(ApkNotificationReceiver.buildAction(context, action))
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_KEY, task.key);
        // Each download's actions get their own request codes. Example: id 10 gives delete 40,
        // pause 41, go-on 42 and install 43. FLAG_UPDATE_CURRENT refreshes the key extra of an
        // existing PendingIntent.
        return PendingIntent.getBroadcast(context, notificationId * 4 + slot, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Takes the download's notification down. */
    public static void cancel(String key) {
        // The key is removed first, and the manager cancels only when it was marked up and a
        // helper exists, so a notification already swiped away is not cancelled again.
        Integer id = activeIds.remove(key);
        NotificationHelper helper = helpers.get(key);
        if (id != null && helper != null) {
            helper.notificationManager.cancel(id);
        }
    }

    /** The notification's actions, handled by ApkNotificationReceiver (registered by AppContextInitializer). */
    public static void registerActions() {
        ApkNotificationReceiver.handlers.put("install_or_launch", (context, intent) -> {
            // A tap whose key matches no task does nothing.
            DownloadTask task = DownloadTask.byKey(intent.getStringExtra(EXTRA_KEY));
            if (task == null) return;
            String packageName = task.adInfo.appInfo.packageName;
            // A completed download's tap opens the app when it is already installed and installs
            // it otherwise.
            if (PackageUtils.isPackageInstalled(context, packageName)) {
                PackageUtils.launchApp(context, packageName);
            } else {
                task.install();
            }
        });
        ApkNotificationReceiver.handlers.put("tapad_download_pause", (context, intent) -> {
            DownloadTask task = DownloadTask.byKey(intent.getStringExtra(EXTRA_KEY));
            if (task != null) task.pause();
        });
        ApkNotificationReceiver.handlers.put("tapad_download_resume", (context, intent) -> {
            DownloadTask task = DownloadTask.byKey(intent.getStringExtra(EXTRA_KEY));
            if (task != null) task.start();
        });
        ApkNotificationReceiver.handlers.put("notificaton_delete", (context, intent) -> {
            String key = intent.getStringExtra(EXTRA_KEY);
            // Removing the key makes later step-only updates return early until the status
            // changes.
            if (key != null) activeIds.remove(key);
        });
    }
}
