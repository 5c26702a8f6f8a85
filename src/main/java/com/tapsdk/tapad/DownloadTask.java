package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.install.InstallController;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download and install of one ad's app, as its button drives it: one per download key in the
 * process, so every page of the same app shows the same progress. Its status (ButtonHelper's) is 1
 * idle, 2 downloading, 3 paused, 4 downloaded (the APK is ready to install), 5 failed; its state
 * (the pages' PlayableStateController and BannerViewComponent) is 1 nothing downloaded, 2 a
 * download under way (running, paused or failed), 3 playable (the APK is there to install). The
 * download itself runs in the shared SimpleDownloadManager; its events come back through
 * DownloadCallbacks.
 */
public final class DownloadTask {
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_COMPLETED = 4;
    public static final int STATUS_FAILED = 5;

    private static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private static volatile SimpleDownloadManager manager;

    public final Context appContext;
    public final AdInfo adInfo;
    public final TapAdType adType;
    public final String key;
    /** The page the ad's button is on; the install and its dialog start from it while it lives. */
    public volatile WeakReference<Activity> activityRef;
    public volatile int status = STATUS_IDLE;
    public volatile int progress;
    public final List<PlayableStateListener> listeners = new CopyOnWriteArrayList<>();
    /** Installs started so far: a listener's onPlay may start the install itself (a PlayableCommand). */
    private int installs;

    /**
     * What a page shows of the task. onPlay: the APK is downloaded and is installed next (a page may
     * install it itself with a PlayableCommand); onPlayStateChanged: the status changed; onPause /
     * onResume: the download paused / went on; onProgressChanged: a new percent; onFinish: the
     * download is complete; onRestart: a failed download starts again; onHide and
     * onProgress are for pages that hide or redraw their progress on their own.
     */
    public interface PlayableStateListener {
        void onPlay();

        void onPlayStateChanged();

        void onPause();

        void onHide();

        void onProgressChanged(int progress);

        void onFinish();

        void onResume();

        void onRestart();

        void onProgress();
    }

    /** Redraws a page's view (its button's label, say) at every step of the task. */
    public static final class Redrawer implements PlayableStateListener {
        private final Runnable redraw;

        public Redrawer(Runnable redraw) {
            this.redraw = redraw;
        }

        @Override
        public void onPlay() {
            redraw.run();
        }

        @Override
        public void onPlayStateChanged() {
            redraw.run();
        }

        @Override
        public void onPause() {
            redraw.run();
        }

        @Override
        public void onHide() {
            redraw.run();
        }

        @Override
        public void onProgressChanged(int progress) {
            redraw.run();
        }

        @Override
        public void onFinish() {
            redraw.run();
        }

        @Override
        public void onResume() {
            redraw.run();
        }

        @Override
        public void onRestart() {
            redraw.run();
        }

        @Override
        public void onProgress() {
            redraw.run();
        }
    }

    /** Start (or resume) the download. */
    public static final class AdInfoCommand extends TaskEvent {
        public final AdInfo adInfo;

        public AdInfoCommand(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /** Pause the download. */
    public static final class SimpleCommand extends TaskEvent {
    }

    /** Install the downloaded APK. */
    public static final class PlayableCommand extends TaskEvent {
        public final AdInfo adInfo;

        public PlayableCommand(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /** Install the APK when it is downloaded, else download it. */
    public static final class DownloadCommand extends TaskEvent {
        public final AdInfo adInfo;

        public DownloadCommand(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    private DownloadTask(Activity activity, AdInfo adInfo, TapAdType adType) {
        this.appContext = activity.getApplicationContext();
        this.adInfo = adInfo;
        this.adType = adType;
        this.key = AdKeys.keyOf(adInfo);
        this.activityRef = new WeakReference<>(activity);
        if (CachedApkChecker.hasCachedApk(appContext, adInfo)) {
            status = STATUS_COMPLETED;
            progress = 100;
        }
        DownloadCallbacks.getInstance().register(key, this::onEvent);
    }

    /** The task of the ad's app, made on first use; the page asking becomes its page. */
    public static DownloadTask obtain(@NonNull Activity activity, @NonNull AdInfo adInfo, @NonNull TapAdType adType) {
        String key = AdKeys.keyOf(adInfo);
        synchronized (tasks) {
            DownloadTask task = tasks.get(key);
            if (task == null) {
                task = new DownloadTask(activity, adInfo, adType);
                tasks.put(key, task);
            } else {
                task.activityRef = new WeakReference<>(activity);
            }
            return task;
        }
    }

    @Nullable
    public static DownloadTask byKey(String key) {
        return key == null ? null : tasks.get(key);
    }

    /** The one download manager of the process. */
    public static SimpleDownloadManager manager(Context context) {
        if (manager == null) {
            synchronized (tasks) {
                if (manager == null) {
                    manager = new SimpleDownloadManager(context);
                }
            }
        }
        return manager;
    }

    public int getStatus() {
        return status;
    }

    public int getState() {
        return status == STATUS_IDLE ? 1 : status == STATUS_COMPLETED ? 3 : 2;
    }

    public int getProgress() {
        return progress;
    }

    public void addListener(PlayableStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayableStateListener listener) {
        listeners.remove(listener);
    }

    public void execute(TaskEvent event) {
        dispatch(event);
    }

    public void dispatch(TaskEvent event) {
        if (event instanceof AdInfoCommand) {
            start();
        } else if (event instanceof SimpleCommand) {
            pause();
        } else if (event instanceof PlayableCommand) {
            install();
        } else if (event instanceof DownloadCommand) {
            if (status == STATUS_COMPLETED || CachedApkChecker.hasCachedApk(appContext, adInfo)) {
                install();
            } else {
                start();
            }
        }
    }

    /** Downloads the APK: a new download, or the stopped one going on (a paused or failed one). */
    public void start() {
        if (status == STATUS_DOWNLOADING) return;
        boolean restart = status == STATUS_FAILED;
        SimpleDownloadManager downloads = manager(appContext);
        ApkDownload running = downloads.downloadTasks.get(key);
        setStatus(STATUS_DOWNLOADING);
        if (restart) {
            for (PlayableStateListener listener : listeners) listener.onRestart();
        }
        if (running != null) {
            try {
                running.start();
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("DownloadTask: cannot resume ").append(key).append(": "));
                setStatus(STATUS_FAILED);
            }
            return;
        }
        downloads.startDownload(adType, adInfo, key);
        if (downloads.states.get(key) == SimpleDownloadManager.DownloadState.FAILED) {
            setStatus(STATUS_FAILED);
        }
    }

    public void pause() {
        if (status != STATUS_DOWNLOADING) return;
        ApkDownload running = manager(appContext).downloadTasks.get(key);
        if (running != null) {
            running.pause();
        }
    }

    /** Installs the downloaded APK (PackageInstaller or the install page, as InstallController picks). */
    public void install() {
        File apk = CachedApkChecker.apkFile(appContext, adInfo);
        if (apk == null || !apk.isFile()) {
            start();
            return;
        }
        installs++;
        Activity activity = activityRef.get();
        InstallController controller = activity != null && !activity.isFinishing()
                ? new InstallController(activity, apk, adInfo, adType, adType == TapAdType.Banner ? "banner" : "video_page")
                : new InstallController(appContext, apk, adInfo);
        controller.installApp(success -> TaskExecutor.runOnMainThread(() -> onInstalled(success)));
    }

    private void onInstalled(boolean success) {
        for (PlayableStateListener listener : listeners) {
            if (success) listener.onFinish();
            listener.onPlayStateChanged();
        }
        if (success) {
            Activity activity = activityRef.get();
            Context context = activity != null && !activity.isFinishing() ? activity : ActivityProvider.topActivity();
            if (context != null) {
                new AppOpenDialogController(context, adInfo, "install_complete").show();
            }
        }
    }

    private void setStatus(int newStatus) {
        if (status == newStatus) return;
        status = newStatus;
        NotificationHelper.of(this).update();
        for (PlayableStateListener listener : listeners) listener.onPlayStateChanged();
    }

    /** A step of this app's download (main thread). */
    private void onEvent(DownloadEvent event) {
        switch (event.type) {
            case STARTED:
                progress = 0;
                setStatus(STATUS_DOWNLOADING);
                break;
            case RESUMED:
                setStatus(STATUS_DOWNLOADING);
                for (PlayableStateListener listener : listeners) listener.onResume();
                break;
            case PROGRESS:
                progress = event.progress;
                NotificationHelper.of(this).update();
                for (PlayableStateListener listener : listeners) listener.onProgressChanged(progress);
                break;
            case PAUSED:
                setStatus(STATUS_PAUSED);
                for (PlayableStateListener listener : listeners) listener.onPause();
                break;
            case COMPLETED:
                progress = 100;
                setStatus(STATUS_COMPLETED);
                for (PlayableStateListener listener : listeners) listener.onFinish();
                int before = installs;
                for (PlayableStateListener listener : listeners) listener.onPlay();
                if (installs == before) install();
                break;
            case FAILED:
            case CANCELED:
                setStatus(event.type == DownloadEvent.Type.FAILED ? STATUS_FAILED : STATUS_IDLE);
                break;
            default:
                break;
        }
    }
}
