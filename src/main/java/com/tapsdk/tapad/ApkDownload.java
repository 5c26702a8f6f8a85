package com.tapsdk.tapad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.DownloadStore;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

/**
 * The download of one ad's APK (SimpleDownloadManager keeps one per download key): OkDownload
 * fetches it from the ad's CDN URL into tapad_apk/<md5>.apk.part, resuming from its breakpoint
 * after a pause, and renames it to the .apk CachedApkChecker looks for once complete. Each step
 * goes to DownloadCallbacks under the key as a DownloadEvent; progress once per whole percent.
 */
public final class ApkDownload {
    public final Context context;
    public final AdInfo adInfo;
    public final String key;
    public final File apkFile;
    public final File partFile;
    public volatile com.liulishuo.okdownload.DownloadTask okTask;
    /** Set once STARTED was reported: a later start is a resume. */
    public volatile boolean started;
    /** Why the running task is being cancelled: a pause, or the end of the download. */
    public volatile boolean pausing;
    public volatile boolean canceling;
    public int lastPercent = -1;
    public long lastBytes;
    public long lastNanos;

    public ApkDownload(@NonNull Context context, @NonNull AdInfo adInfo) {
        this.context = context.getApplicationContext();
        this.adInfo = adInfo;
        this.key = AdKeys.keyOf(adInfo);
        this.apkFile = CachedApkChecker.apkFile(this.context, adInfo);
        if (apkFile == null) {
            throw new IllegalStateException("the ad has no APK to download");
        }
        this.partFile = new File(apkFile.getParentFile(), apkFile.getName() + ".part");
    }

    /** Starts the download, or resumes it from where it stopped. */
    public synchronized void start() {
        ensureEngine();
        if (okTask == null) {
            // The percent is throttled here (one event per whole percent), not by OkDownload's
            // timer; no pre-allocation, so no free-space query before the first byte.
            okTask = new com.liulishuo.okdownload.DownloadTask.Builder(
                    HttpUtil.buildUrl(adInfo.appInfo.cdnAppPackage, null), partFile.getParentFile())
                    .setFilename(partFile.getName())
                    .setPreAllocateLength(false)
                    .setMinIntervalMillisCallbackProcess(0)
                    .build();
        }
        pausing = false;
        canceling = false;
        okTask.enqueue(listener);
    }

    /** Stops the download and keeps what was fetched; start() resumes it. */
    public synchronized void pause() {
        if (okTask != null) {
            pausing = true;
            okTask.cancel();
        }
    }

    /** Stops the download and forgets it: the breakpoint and the partial file go. */
    public synchronized void cancel() {
        canceling = true;
        if (okTask != null) {
            okTask.cancel();
            OkDownload.with().breakpointStore().remove(okTask.getId());
        }
        partFile.delete();
    }

    /** Whether OkDownload has been given the parts DownloadComponents holds. */
    private static boolean engineReady;

    /** OkDownload runs on the parts DownloadComponents holds; installed once per process. */
    private static synchronized void ensureEngine() {
        if (engineReady) return;
        DownloadComponents c = DownloadComponents.getInstance();
        try {
            OkDownload.setSingletonInstance(new OkDownload.Builder(c.appContext)
                    .downloadDispatcher(c.dispatcher)
                    .callbackDispatcher(c.callbackDispatcher)
                    .downloadStore((DownloadStore) c.breakpointStore)
                    .connectionFactory(c.connectionFactory)
                    .outputStreamFactory(c.outputStreamFactory)
                    .processFileStrategy(c.processor)
                    .downloadStrategy(c.fetchConfig)
                    .build());
        } catch (IllegalArgumentException alreadySet) {
            // OkDownload.with() built one of its own first: that one is used
        }
        engineReady = true;
    }

    private void emit(DownloadEvent event) {
        DownloadCallbacks.getInstance().dispatch(key, event);
    }

    private final DownloadListener1 listener = new DownloadListener1() {
        @Override
        public void taskStart(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            // A run stopped as it starts: OkDownload reports its end (CANCELED) at once, its start after it
            if (pausing || canceling) return;
            emit(new DownloadEvent(started ? DownloadEvent.Type.RESUMED : DownloadEvent.Type.STARTED));
            started = true;
            lastNanos = System.nanoTime();
        }

        @Override
        public void retry(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull ResumeFailedCause cause) {
            DownloadEvent event = new DownloadEvent(DownloadEvent.Type.INTERRUPTED);
            event.errorMessage = cause.name();
            emit(event);
        }

        @Override
        public void connected(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            lastBytes = currentOffset;
        }

        @Override
        public void progress(@NonNull com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
            int percent = totalLength > 0 ? (int) Math.min(100, currentOffset * 100 / totalLength) : 0;
            if (percent == lastPercent) return;
            lastPercent = percent;
            long now = System.nanoTime();
            DownloadEvent event = new DownloadEvent(DownloadEvent.Type.PROGRESS);
            event.progress = percent;
            event.downloaded = currentOffset;
            event.total = totalLength;
            event.speed = now > lastNanos ? (currentOffset - lastBytes) * 1e9 / (now - lastNanos) : 0;
            lastBytes = currentOffset;
            lastNanos = now;
            emit(event);
        }

        @Override
        public void taskEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull EndCause cause,
                            Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
            if (cause == EndCause.COMPLETED) {
                apkFile.delete();
                if (partFile.renameTo(apkFile)) {
                    DownloadEvent event = new DownloadEvent(DownloadEvent.Type.COMPLETED);
                    event.progress = 100;
                    event.downloaded = event.total = apkFile.length();
                    event.completed = apkFile;
                    emit(event);
                    return;
                }
                realCause = new java.io.IOException("cannot move " + partFile + " to " + apkFile);
            } else if (cause == EndCause.CANCELED) {
                emit(new DownloadEvent(canceling || !pausing ? DownloadEvent.Type.CANCELED : DownloadEvent.Type.PAUSED));
                return;
            }
            DownloadEvent event = new DownloadEvent(DownloadEvent.Type.FAILED);
            event.errorCode = cause.ordinal();
            event.errorMessage = cause.name() + (realCause != null ? ": " + realCause.getMessage() : "");
            emit(event);
        }
    };
}
