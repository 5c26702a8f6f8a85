/*
 * Decides when a view counts as validly exposed. Listeners are registered on the view's tree
 * observer only once setTracker supplies a tracker with validation enabled and the view is
 * attached. Layout and scroll events then reach onViewMoved, which, after a move of at least 100
 * px, records visibility once and queues a delayed check on a single worker thread. The check
 * (validateExposure then checkExposureConditions) measures the visible rectangle and tests the
 * tracker's conditions in a fixed order. On the first full pass it reports a valid exposure and
 * posts the callback and resetTracking to the main thread; on a failure it queues another check.
 * Detaching resets tracking and reports the last failed condition when exposure never succeeded.
 * The worker and main threads share the state, and most methods synchronize on the handler.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.log.TapADLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 曝光处理器，用于管理广告曝光的完整生命周期。
 * <p>
 * 该类负责监听视图的可见性，并根据预设的曝光条件（如面积、可见时长、播放时长等）
 * 判断广告是否成功曝光。它实现了视图观察者接口，以便在视图布局或滚动发生变化时
 * 触发检查。
 */
public final class ExposureHandler implements
        ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnScrollChangedListener,
        View.OnAttachStateChangeListener {
    public final WeakReference<View> viewRef; // 弱引用，防止内存泄漏
    public final ExposureCallback callback;   // 曝光成功后的回调
    public boolean trackingStarted = false; // 标记追踪是否已启动
    public boolean exposureDone = false;    // 标记曝光是否已完成
    public boolean layoutListenerAdded = false;  // 标记布局监听器是否已添加
    public boolean scrollListenerAdded = false;  // 标记滚动监听器是否已添加
    public boolean attached = false;        // 标记视图是否已附加到窗口
    // 用于曝光条件校验的线程池
    public ThreadPoolExecutor executor;
    // 任务队列，限制待处理的校验任务数量
    public ArrayBlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(3);
    public int visibleArea = 0;  // 当前视图可见区域面积
    public int visibleWidth = 0;  // 当前视图可见宽度

    // 最后一次记录的视图坐标，用于过滤微小移动
    public float lastX = -5000, lastY = -5000;
    // 追踪的曝光条件对象，包含所有判断条件
    public ExposureTrackerObject exposureTracker = null;
    // 最后一次未通过的条件，用于统计曝光无效情况
    public Pair<ExposureCondition, Object> lastFailure;
    /**
     * Used to move the exposure callback and the final reset from the worker thread back to the
     * main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ExposureCallback {
        void onExposureCheck();
    }

    public ExposureHandler(View view, ExposureCallback callback) {
        this.viewRef = new WeakReference<>(view);
        this.callback = callback;
        if (view != null) {
            try {
                // The attach listener is added first so that a later attach can start tracking. At
                // construction there is no tracker yet, so registerListeners returns without doing
                // anything.
                view.addOnAttachStateChangeListener(this);
                this.attached = view.isAttachedToWindow();
                this.registerListeners();
            } catch (Exception e) {
                TapADLogger.e("Failed to initialize exposure handler", e);
            }
        }
    }

    public synchronized void registerListeners() {
        // 开启了曝光校验，且视图已绑定则开始监听
        if (this.exposureTracker == null || !this.exposureTracker.validationEnabled || !this.attached) {
            return;
        }
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            // The flags stop double registration when this method runs from both setTracker and
            // onViewAttachedToWindow.
            if (!this.layoutListenerAdded) {
                viewTreeObserver.addOnGlobalLayoutListener(this);
                this.layoutListenerAdded = true;
            }
            if (!this.scrollListenerAdded) {
                viewTreeObserver.addOnScrollChangedListener(this);
                this.scrollListenerAdded = true;
            }

            // A reset shuts the executor down, so a later registration creates a new one. A new
            // queue is needed because the old queue belongs to the dead executor.
            if (this.executor == null || this.executor.isShutdown()) {
                this.taskQueue = new ArrayBlockingQueue<>(3);
                this.executor = new ThreadPoolExecutor(
                        1, 1, 1000L,
                        TimeUnit.MILLISECONDS, this.taskQueue,
                        new ThreadPoolExecutor.DiscardPolicy()
                );
            }
        }
    }

    public final void setTracker(final ExposureTrackerObject tracker) {
        this.exposureTracker = tracker;
        // 开始追踪
        if (tracker == null) {
            return;
        }
        registerListeners();
    }

    public void onViewMoved() {
        if (this.exposureDone) return;

        View view = this.viewRef.get();
        if (view == null) return;

        // On-screen position, so a scroll of the view's container counts as a move too.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float curX = location[0];
        float curY = location[1];
        // 避免轻微抖动导致多次触发
        if (Math.abs(curX - this.lastX) < 100 && Math.abs(curY - this.lastY) < 100) {
            return;
        }
        this.lastX = curX;
        this.lastY = curY;

        // The visible event is sent and the view marked visible only on the first qualifying move.
        // Later moves only schedule checks.
        if (!this.trackingStarted) {
            // 视图可见
            this.trackingStarted = true;
            this.exposureTracker.track(this.exposureTracker.viewVisibleEvent, null,
                    ExposureTrackerObject.getViewInfo(this.viewRef.get()));
            this.exposureTracker.markViewVisible();
        }

        if (this.trackingStarted && !this.exposureDone) {
            // 处理可见时长校验
            this.scheduleValidation(exposureTracker.checkIntervalMillis);
        }
    }

    // 曝光验证任务，延时后进行条件验证
    public final class ValidationTask implements Runnable {

        /**
         * The delay is a sleep inside the task, so the single worker is busy for the whole delay
         * and any queued task waits behind it.
         */
        public final long delayMillis;

        public ValidationTask(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public final void run() {
            try {
                Thread.sleep(delayMillis); // 延时
                // The flags are checked again after the sleep, because exposure may have completed
                // or tracking been reset meanwhile. An interrupt from shutdownNow ends the sleep
                // with an exception that is logged.
                if (ExposureHandler.this.trackingStarted && !ExposureHandler.this.exposureDone) {
                    validateExposure(ExposureHandler.this, new Rect());
                }
            } catch (Exception e) {
                TapADLogger.e("Exposure validation task failed", e);
            }
        }
    }

    // 调度曝光条件验证
    public synchronized void scheduleValidation(long delayMillis) {
        // A running task is no longer in the queue, so this allows at most one task running and
        // one waiting through this method.
        if (!this.taskQueue.isEmpty()) {
            return;
        }
        try {
            if (!this.exposureDone && this.attached && this.trackingStarted && this.viewRef.get() != null) {
                this.executor.execute(new ValidationTask(delayMillis));
            }
        } catch (Exception e) {
            TapADLogger.e("Failed to submit exposure task", e);
        }
    }

    // 清除追踪状态和监听器
    public synchronized void resetTracking() {
        // 关闭校验线程
        if (this.executor != null && !this.executor.isShutdown()) {
            // When posted by validateExposure, this interrupts the worker thread after its check
            // has finished.
            this.executor.shutdownNow();
        }
        // 上报曝光无效的情形
        if (!this.exposureDone && lastFailure != null) {
            ExposureTrackerObject tracker = this.exposureTracker;
            ExposureCondition condition = lastFailure.first;
            Object value = lastFailure.second;
            try {
                AdEventTracker reporter = AdEventTracker.getInstance();
                // 按未通过的条件取对应的阈值
                int threshold;
                // The thresholds are matched by ordinal, so reordering the ExposureCondition
                // constants changes which threshold is reported. For example, a failed
                // AD_AREA_PERCENT (ordinal 1) with value 40 is reported alongside
                // minAdAreaPercent.
                switch (condition.ordinal()) {
                    case 0:
                        threshold = tracker.minScreenAreaPercent;
                        break;
                    case 1:
                        threshold = tracker.minAdAreaPercent;
                        break;
                    case 2:
                        threshold = tracker.minAdWidthPixel;
                        break;
                    case 3:
                        threshold = tracker.minImageDisplayMillis;
                        break;
                    case 4:
                        threshold = tracker.minAdDisplayMillis;
                        break;
                    case 5:
                        threshold = tracker.minVideoPlayMillis;
                        break;
                    default:
                        threshold = 0;
                        break;
                }
                reporter.trackStandardExposureInvalid(tracker.requestId, tracker.adId, tracker.spaceId,
                        condition.name(), value, threshold, null);
                condition.name();
                Objects.toString(value);
                condition.ordinal();
            } catch (Exception e) {
                TapADLogger.e("ExposureTrackerObject: Error tracking exposure_invalid", e);
            }
        }
        // 移除监听器，停止
        View view = this.viewRef.get();
        if (view != null) {
            try {
                // The attach listener is removed here too, so after a reset caused by detaching, a
                // later re-attach no longer calls registerListeners through this handler.
                view.removeOnAttachStateChangeListener(this);
            } catch (Exception e) {
                TapADLogger.e("Failed to remove attach state listener", e);
            }
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                if (this.layoutListenerAdded) {
                    try {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                        this.layoutListenerAdded = false;
                    } catch (Exception e) {
                        TapADLogger.e("Failed to remove layout listener", e);
                    }
                }
                if (this.scrollListenerAdded) {
                    try {
                        viewTreeObserver.removeOnScrollChangedListener(this);
                        this.scrollListenerAdded = false;
                    } catch (Exception e) {
                        TapADLogger.e("Failed to remove scroll listener", e);
                    }
                }
            }
        }

        // 重置曝光条件相关的状态
        if (this.exposureTracker != null) {
            // Clearing the start times means a later check fails the image and video conditions
            // with -1 until the tracker marks them again.
            this.exposureTracker.adDisplayStartTime = 0L;
            this.exposureTracker.imageDisplayStartTime = 0L;
            this.exposureTracker.videoPlayStartTime = 0L;
            this.exposureTracker.invalidReasons.clear();
        }
    }

    public static void validateExposure(ExposureHandler handler, Rect rect) {
        synchronized (handler) {
            View view = handler.viewRef.get();
            // getGlobalVisibleRect returns false when no part of the view is visible, and
            // otherwise fills rect with the visible part.
            if (view == null || !handler.attached || !view.getGlobalVisibleRect(rect)) {
                return;
            }
            // 与可显示区域求交集
            Rect displayRect = new Rect();
            // intersect narrows rect in place. If the display rectangle cannot be obtained, the
            // window-visible rectangle is used as it is.
            if (ViewRectHelper.getDisplayRect(view.getContext(), displayRect)) {
                if (!rect.intersect(displayRect)) {
                    return;
                }
            }
            // For example, a visible rectangle of 1080 by 300 px gives an area of 324,000 and a
            // width of 1080.
            handler.visibleArea = rect.width() * rect.height();
            handler.visibleWidth = rect.width();
            // 条件检查执行
            if (!handler.checkExposureConditions()) {
                // The empty-queue guard in scheduleValidation means this retry is skipped when
                // checkExposureConditions has already queued a longer wait.
                handler.scheduleValidation(handler.exposureTracker.checkIntervalMillis);
            } else {
                // 回调视图曝光完成
                if (handler.callback != null) {
                    // The callback is posted as a task rather than called directly, so the app
                    // receives it on the main thread.
                    handler.mainHandler.post(
                            new ExposureCallbackTask(handler)
                    );
                }
                // exposureDone is already true, so the reset sends no invalid report. It runs on
                // the main thread, which owns the view's listener lists.
                handler.mainHandler.post(handler::resetTracking);
            }
        }
    }

    /**
     * 检查所有配置的曝光条件是否满足。
     * @return 如果所有条件都满足，则返回 true，否则返回 false。
     */
    public synchronized boolean checkExposureConditions() {
        View view = this.viewRef.get();
        if (view == null) {
            return false;
        }
        // One timestamp is used for every duration below, so all time checks in a pass measure
        // against the same instant.
        long exposureValidTimestamp = System.currentTimeMillis();
        Map<String, String> invalidReason = new HashMap<>();
        // 1. 检查屏幕面积百分比
        if (this.exposureTracker.screenAreaEnabled) {
            int screenArea = 0;
            Context context = view.getContext();
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;
                screenArea = screenWidth * screenHeight;
            } catch (Exception e) {
            }
            // The division truncates, and a screen area of 0 (for example when the metrics lookup
            // failed) counts as 100%. For example, 324,000 visible px on a 1080 by 2400 screen
            // (2,592,000 px) gives 12%, which passes a minimum of 10.
            int percentage = (screenArea == 0) ? 100 : ((visibleArea * 100) / screenArea);
            if (percentage < this.exposureTracker.minScreenAreaPercent) {
                invalidReason.put("screen_area_percent", String.valueOf(percentage));
                this.exposureTracker.recordInvalidReasons(invalidReason);
                lastFailure = new Pair<>(ExposureCondition.SCREEN_AREA_PERCENT, percentage);
                return false;
            }
        }
        // 2. 检查广告自身面积百分比
        if (this.exposureTracker.adAreaEnabled) {
            int adArea = view.getWidth() * view.getHeight();
            // This uses the view's laid-out size, so an unmeasured view with area 0 counts as 100%
            // visible.
            int percentage = (adArea == 0) ? 100 : ((visibleArea * 100) / adArea);
            if (percentage < this.exposureTracker.minAdAreaPercent) {
                invalidReason.put("ad_area_percent", String.valueOf(percentage));
                this.exposureTracker.recordInvalidReasons(invalidReason);
                lastFailure = new Pair<>(ExposureCondition.AD_AREA_PERCENT, percentage);
                return false;
            }
        }
        // 3. 检查广告控件的最小可视宽度
        if (this.exposureTracker.adWidthEnabled && this.visibleWidth < this.exposureTracker.minAdWidthPixel) {
            invalidReason.put("ad_width_pixel", String.valueOf(this.visibleWidth));
            this.exposureTracker.recordInvalidReasons(invalidReason);
            lastFailure = new Pair<>(ExposureCondition.AD_WIDTH_PIXEL, this.visibleWidth);
            return false;
        }
        // 4. 检查图片广告的最小显示时长
        if (this.exposureTracker.imageDisplayEnabled) {
            long showDuration = exposureValidTimestamp - this.exposureTracker.imageDisplayStartTime;
            // A start time of 0 means the image was never marked as shown; this always fails and
            // is reported as -1. For example, a start of 1000 with now at 1800 and a minimum of
            // 1000 gives 800, which fails.
            if ((0L == this.exposureTracker.imageDisplayStartTime) || showDuration < this.exposureTracker.minImageDisplayMillis) {
                invalidReason.put("image_display_milliseconds", String.valueOf((0L != this.exposureTracker.imageDisplayStartTime) ? showDuration : -1));
                this.exposureTracker.recordInvalidReasons(invalidReason);
                lastFailure = new Pair<>(ExposureCondition.IMAGE_DISPLAY_MILLISECONDS, (0L != this.exposureTracker.imageDisplayStartTime) ? showDuration : -1L);
                return false;
            }
        }
        // 5. 检查视频广告的最小播放时长
        if (this.exposureTracker.videoPlayEnabled) {
            long playDuration = exposureValidTimestamp - this.exposureTracker.videoPlayStartTime;
            // This follows the image rule: a start time of 0 means playback never started, which
            // fails and is reported as -1.
            if ((0L == this.exposureTracker.videoPlayStartTime) || playDuration < this.exposureTracker.minVideoPlayMillis) {
                invalidReason.put("video_play_milliseconds", String.valueOf((0L != this.exposureTracker.videoPlayStartTime) ? playDuration : -1));
                this.exposureTracker.recordInvalidReasons(invalidReason);
                lastFailure = new Pair<>(ExposureCondition.VIDEO_PLAY_MILLISECONDS, (0L != this.exposureTracker.videoPlayStartTime) ? playDuration : -1L);
                return false;
            }
        }
        // 6. 检查广告的最小总可见时长
        if (this.exposureTracker.adDisplayEnabled) {
            long displayDuration = exposureValidTimestamp - this.exposureTracker.adDisplayStartTime;
            long minDisplayMillis = this.exposureTracker.minAdDisplayMillis;
            if (displayDuration < minDisplayMillis) {
                // The retry waits the full minimum, not the time remaining. For example, a minimum
                // of 1000 with 400 ms shown gives the next check 1000 ms later. Because a task is
                // now queued, the caller's interval retry is skipped.
                scheduleValidation(minDisplayMillis);
                invalidReason.put("ad_display_milliseconds", String.valueOf(displayDuration));
                this.exposureTracker.recordInvalidReasons(invalidReason);
                lastFailure = new Pair<>(ExposureCondition.AD_DISPLAY_MILLISECONDS, displayDuration);
                return false;
            }
        }
        // 7. 只在首次曝光时上报
        if (!this.exposureDone) {
            View renderView = this.viewRef.get();
            this.exposureTracker.exposureValid = true;
            this.exposureTracker.track(this.exposureTracker.exposureValidEvent, null,
                    ExposureTrackerObject.getViewInfo(renderView));
        }
        this.exposureDone = true;
        return true;
    }

    @Override
    public final void onGlobalLayout() {
        this.onViewMoved();
    }

    @Override
    public final void onScrollChanged() {
        this.onViewMoved();
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // Attaching only restarts listener registration; tracking state cleared by an earlier
        // reset is not restored.
        this.attached = true;
        registerListeners();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        this.attached = false;
        // A detach before success sends the invalid report for the last failure, and then removes
        // every listener.
        this.resetTracking();
    }

    public void checkShowDelay() {
        // Scheduling happens only when markImageShown returns true on a tracker with validation
        // enabled.
        if (this.exposureTracker != null
                && this.exposureTracker.validationEnabled
                && this.exposureTracker.markImageShown()) {
            // With a zero minimum, the interval check is scheduled first. The second call is still
            // made and is skipped only if the first task is already waiting in the queue.
            if (exposureTracker.minImageDisplayMillis == 0) {
                this.scheduleValidation(exposureTracker.checkIntervalMillis);
            }
            this.scheduleValidation(this.exposureTracker.minImageDisplayMillis);
        }
    }

    public void checkPlayDelay() {
        if (this.exposureTracker != null
                && this.exposureTracker.validationEnabled
                && this.exposureTracker.markVideoStarted()) {
            // This mirrors checkShowDelay for video playback, using minVideoPlayMillis instead of
            // the image minimum.
            if (this.exposureTracker.minVideoPlayMillis == 0) {
                this.scheduleValidation(this.exposureTracker.checkIntervalMillis);
            }
            this.scheduleValidation(this.exposureTracker.minVideoPlayMillis);
        }
    }

}
