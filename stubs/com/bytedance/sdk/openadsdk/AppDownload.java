// Stand-in for the CSJ (Pangle) ad SDK's download of the app a feed ad advertises: a click on the
// ad starts it (or resumes it, or installs the downloaded app again), the status controller pauses
// and resumes it; the file comes from the CSJ server (a resumed download asks for the rest by byte
// range) at 32 KiB per second of the device's clock, and the downloaded app is handed to the
// system's installer (a PackageInstaller session). The listener hears each step on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AppDownload implements DownloadStatusController {
    private static final String ACTION_INSTALL_RESULT = "com.bytedance.sdk.openadsdk.INSTALL_RESULT";
    private static final long BYTES_PER_SECOND = 32 * 1024;
    private static final int CHUNK = 8 * 1024;

    private enum State { IDLE, ACTIVE, PAUSED, FAILED, FINISHED, INSTALLED }

    /** Committed install session -> its download. */
    private static final Map<Integer, AppDownload> installing = new ConcurrentHashMap<>();
    /** The application the install result receiver is registered with. */
    private static Context receiverContext;

    private static final BroadcastReceiver installResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppDownload download = installing.remove(intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1));
            if (download == null) return;
            if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE) == PackageInstaller.STATUS_SUCCESS) {
                download.state = State.INSTALLED;
                if (download.listener != null) download.listener.onInstalled(download.file.getName(), download.appName);
            } else {
                // stays downloaded: a click installs it again
                Log.w(TTAdSdk.TAG, "install of " + download.packageName + " failed: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            }
        }
    };

    private final Context app;
    private final String url;
    private final String packageName;
    private final String appName;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TTAppDownloadListener listener;
    private volatile State state = State.IDLE;
    private long total;
    private long done;
    /** Each start is a run of its own; a run that is no longer the current one stops and reports nothing. */
    private volatile int run;

    AppDownload(Context context, String url, String packageName, String appName, long size) {
        this.app = context.getApplicationContext();
        this.url = url;
        this.packageName = packageName;
        this.appName = appName;
        this.total = size;
        this.file = new File(app.getCacheDir(), "csj_download/" + packageName + ".apk");
    }

    void setListener(TTAppDownloadListener listener) {
        this.listener = listener;
        if (listener != null && state == State.IDLE) listener.onIdle();
    }

    boolean started() {
        return state != State.IDLE;
    }

    /** A click on the ad (main thread). */
    void click() {
        if (state == State.IDLE || state == State.PAUSED || state == State.FAILED) {
            start();
        } else if (state == State.FINISHED) {
            new Thread(() -> install(run), "csj-install").start();
        }
    }

    @Override
    public void changeDownloadStatus() {
        if (state == State.ACTIVE) {
            state = State.PAUSED;
            run++;
            if (listener != null) listener.onDownloadPaused(total, done, file.getName(), appName);
        } else if (state == State.PAUSED) {
            start();
        }
    }

    private void start() {
        if (state == State.IDLE) done = 0;
        state = State.ACTIVE;
        int current = ++run;
        long from = done;
        long began = SystemClock.uptimeMillis();
        if (listener != null) listener.onDownloadActive(total, done, file.getName(), appName);
        new Thread(() -> fetch(current, from, began), "csj-download").start();
    }

    /** Runs on main if the run is still the current one. */
    private void post(int current, Runnable step) {
        main.post(() -> {
            if (run == current) step.run();
        });
    }

    /** The rest of the file from byte from, at the network's speed from the time began. */
    private void fetch(int current, long from, long began) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (from > 0) connection.setRequestProperty("Range", "bytes=" + from + "-");
            int status = connection.getResponseCode();
            if (status != 200 && status != 206) throw new IOException("HTTP " + status);
            long at = status == 206 ? from : 0;
            long size = at + connection.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("no directory " + dir);
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, at > 0)) {
                byte[] buffer = new byte[CHUNK];
                while (true) {
                    // the network's speed, on the device's clock
                    long due = began + (read + CHUNK) * 1000 / BYTES_PER_SECOND;
                    while (SystemClock.uptimeMillis() < due && run == current) Thread.sleep(10);
                    if (run != current) return;
                    int n = fill(in, buffer);
                    if (n <= 0) break;
                    out.write(buffer, 0, n);
                    read += n;
                    long now = at + read;
                    post(current, () -> {
                        total = size;
                        done = now;
                        if (listener != null) listener.onDownloadActive(size, now, file.getName(), appName);
                    });
                }
            }
            post(current, () -> {
                state = State.FINISHED;
                total = size;
                done = size;
                if (listener != null) listener.onDownloadFinished(size, file.getName(), appName);
            });
            install(current);
        } catch (IOException | InterruptedException e) {
            Log.w(TTAdSdk.TAG, "download of " + packageName + ": " + e);
            post(current, () -> {
                state = State.FAILED;
                if (listener != null) listener.onDownloadFailed(total, done, file.getName(), appName);
            });
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** As many bytes as the buffer holds, fewer only at the end. */
    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int n = 0;
        for (int r; n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) > 0; ) n += r;
        return n;
    }

    /** Hands the file to the system's installer; its answer comes to the install result receiver. */
    private void install(int current) {
        if (run != current) return;
        try {
            synchronized (AppDownload.class) {
                if (receiverContext != app) {
                    IntentFilter filter = new IntentFilter(ACTION_INSTALL_RESULT);
                    if (Build.VERSION.SDK_INT >= 33) app.registerReceiver(installResult, filter, Context.RECEIVER_NOT_EXPORTED);
                    else app.registerReceiver(installResult, filter);
                    receiverContext = app;
                }
            }
            PackageInstaller installer = app.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);
            int id = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(id);
            try (OutputStream out = session.openWrite("base.apk", 0, file.length()); InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                session.fsync(out);
            }
            installing.put(id, this);
            Intent intent = new Intent(ACTION_INSTALL_RESULT).setPackage(app.getPackageName());
            session.commit(PendingIntent.getBroadcast(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        } catch (IOException | RuntimeException e) {
            Log.w(TTAdSdk.TAG, "install of " + packageName + ": " + e);
        }
    }
}
