/*
 * Turns PackageInstaller session progress into throttled install-progress events, but only for
 * sessions recorded in PendingInstallStore. register makes sure registration happens on the main
 * thread, posting to the main looper when called from elsewhere. One static callback instance is
 * shared, and the registered flag stops it from being added again. progressMap keeps the last
 * reported progress for each session, and onFinished clears it.
 */
package com.tapsdk.tapad.internal.install;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.ErrorLogger;
import com.tapsdk.tapad.AdEventTracker;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 安装进度回调
 */
public final class InstallProgressCallback extends PackageInstaller.SessionCallback {

    /**
     * Set true only after registerSessionCallback returns, so a failed registration leaves it
     * false and a later register call tries again.
     */
    public static volatile boolean registered = false;
    public static volatile InstallProgressCallback instance = null;
    /**
     * Last reported progress for each session id, as the 0 to 1 float PackageInstaller delivers; a
     * missing entry counts as 0.
     */
    public final ConcurrentHashMap<Integer, Float> progressMap = new ConcurrentHashMap<>();
    private static final float MIN_PROGRESS_DELTA = 0.1f; // 最小进度变化 10%

    /**
     * When called off the main thread, registration is posted to the main looper and this method
     * returns at once, so registered may still be false when it returns.
     */
    public static void register(Context context) {
        if (!registered) {
            try {
                PackageInstaller installer = context.getPackageManager().getPackageInstaller();
                Handler handler = new Handler(Looper.getMainLooper());
                if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                    handler.post(() -> registerCallback(installer, handler));
                    return;
                }
                registerCallback(installer, handler);
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("InstallProgressCallback: Failed to register SessionCallback: "));
            }
        }
    }

    /**
     * The instance is created with double-checked locking on the volatile field, so concurrent
     * first calls share one object.
     */
    public static void registerCallback(PackageInstaller installer, Handler handler) {
        try {
            // 懒加载单例（保持单例以避免重复注册）
            if (instance == null) {
                synchronized (InstallProgressCallback.class) {
                    if (instance == null) {
                        instance = new InstallProgressCallback();
                    }
                }
            }
            installer.registerSessionCallback(instance, handler);
            registered = true;
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("InstallProgressCallback: Failed to register SessionCallback: "));
        }
    }

    // === SessionCallback 接口 ===
    @Override
    public void onCreated(int sessionId) {
    }

    @Override
    public void onBadgingChanged(int sessionId) { }

    @Override
    public void onActiveChanged(int sessionId, boolean active) { }

    // 监听进度变化，进度每增加 10% 或首次达到 100% 时上报
    @Override
    public void onProgressChanged(int sessionId, float progress) {
        // 从 PendingInstallStore 获取对应的 PendingInstall
        PendingInstallStore.PendingInstall pending = PendingInstallStore.getInstance().getPending(sessionId);
        // Returns early for sessions not in the store, and also for entries older than 24 hours,
        // which getPending evicts.
        if (pending == null) {
            return; // 不是我们创建的安装 session，忽略
        }

        // 防抖：只有进度变化超过阈值才上报
        Float lastProgress = progressMap.get(sessionId);
        if (lastProgress == null) {
            lastProgress = 0.0f;
        }
        
        float deltaProgress = progress - lastProgress;
        // Example: last 0.30 and progress 0.35 gives a delta of 0.05, which is skipped, while 0.42
        // is reported. Progress 1.0 after 0.95 is reported because it is the first time reaching
        // 1.0, and a later 1.0 is skipped. Only reported values are stored.
        if (deltaProgress < MIN_PROGRESS_DELTA && !(progress >= 1.0f && lastProgress < 1.0f)) {
            return; // 进度变化太小，且不是100%，跳过上报
        }

        progressMap.put(sessionId, progress);

        // 转换为百分比整数
        int progressPercent = Math.round(progress * 100);

        // 上报进度事件（包含 requestId、trackId 和包名）
        try {
            String requestId = null;
            String trackId = null;
            
            if (pending.adInfo != null) {
                trackId = pending.adInfo.trackId;
                if (pending.adInfo.trackBackData != null) {
                    requestId = pending.adInfo.trackBackData.reqId;
                }
            }
            
            // Math.round turns 0.426 into 43 percent; the elapsed time is measured from when the
            // PendingInstall was created.
            AdEventTracker.getInstance().trackInstallProgress(
                progressPercent,
                System.currentTimeMillis() - pending.startTime,
                requestId,
                trackId,
                pending.packageName
            );
        } catch (Exception ignore) {
            // 上报失败不影响安装流程
            ignore.getMessage();
        }
    }

    /**
     * Only the progress entry is dropped; the PendingInstall stays in the store.
     */
    @Override
    public void onFinished(int sessionId, boolean success) {
        // 清理进度追踪
        progressMap.remove(sessionId);
    }
}
