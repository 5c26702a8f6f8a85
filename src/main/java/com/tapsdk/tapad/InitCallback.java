/*
 * Handles one network adapter's answer to its init within a shared init round. Every callback of
 * the round gets the same counters, flag and listener. Each answer updates the counters under the
 * coordinator's lock and then asks the coordinator to decide whether to report. Only the first
 * answer of each callback has any effect.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc$IInitListener;
import com.tapsdk.tapad.group.config.AdConfigManager;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One network adapter's answer to its init. It counts the adapter as done (and, on success, as
 * succeeded) and lets the coordinator report once every adapter and the register have answered.
 */
public final class InitCallback implements IAdIpc$IInitListener {
    public final AdConfigManager coordinator;
    public final AdNetworkType networkType;
    public final MediaConfig mediaConfig;
    public final long startTime;
    public final AtomicInteger initCount;
    public final AtomicInteger successCount;
    public final AtomicBoolean initialized;
    public final DirichletSdk.InitListener listener;
    /**
     * Belongs to this callback alone, so a repeated answer or a later opposite answer from the
     * same adapter is ignored.
     */
    private final AtomicBoolean answered = new AtomicBoolean(false);

    public InitCallback(AdConfigManager coordinator, AdNetworkType networkType, MediaConfig mediaConfig, long startTime,
                        AtomicInteger initCount, AtomicInteger successCount, AtomicBoolean initialized, DirichletSdk.InitListener listener) {
        this.coordinator = coordinator;
        this.networkType = networkType;
        this.mediaConfig = mediaConfig;
        this.startTime = startTime;
        this.initCount = initCount;
        this.successCount = successCount;
        this.initialized = initialized;
        this.listener = listener;
    }

    /** Only an adapter's first answer counts. */
    @Override
    public void onInitSuccess() {
        // compareAndSet lets only one caller through, even when success and failure arrive on
        // different threads at once.
        if (!answered.compareAndSet(false, true)) return;
        DirichletADLogger.i(networkType.getName() + " 初始化成功，耗时 " + (System.currentTimeMillis() - startTime) + "ms");
        // The lock keeps the counter changes and notifyInitResult together as one step against
        // other callbacks of the same coordinator, so its decision sees counts no other answer has
        // half-updated.
        synchronized (coordinator) {
            successCount.incrementAndGet();
            // initCount counts the answers still awaited. If it held 2, this success leaves 1 and
            // raises successCount by one.
            initCount.decrementAndGet();
            coordinator.notifyInitResult(initCount, initialized, successCount, listener);
        }
    }

    @Override
    public void onInitFail(int code, String message) {
        if (!answered.compareAndSet(false, true)) return;
        DirichletADLogger.e(networkType.getName() + " 初始化失败：" + code + ", " + message);
        synchronized (coordinator) {
            // A failure only lowers initCount, so successCount keeps counting successes alone.
            initCount.decrementAndGet();
            coordinator.notifyInitResult(initCount, initialized, successCount, listener);
        }
    }
}
