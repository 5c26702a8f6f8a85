/*
 * Holds six atomic cache counters, each updated on its own, and formats them with a derived hit
 * rate and average load time.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 缓存统计信息
 */
public final class CacheStats {
    public final AtomicLong hits = new AtomicLong(0);
    public final AtomicLong misses = new AtomicLong(0);
    public final AtomicLong loadSuccess = new AtomicLong(0);
    public final AtomicLong loadFailure = new AtomicLong(0);
    public final AtomicLong evictions = new AtomicLong(0);
    public final AtomicLong totalLoadTime = new AtomicLong(0);

    @NonNull
    @Override
    public final String toString() {
        // Hit rate is hits over hits plus misses as a percentage, so 3 hits and 1 miss give
        // 75.00%, and it is 0.00% when both are zero. Average load time divides totalLoadTime by
        // all loads in long arithmetic, then scales by a million: 9,000,000 over 2 loads prints
        // 4.50ms. The counters are read one at a time, not as a single snapshot.
        return String.format(
                "CacheStats{hits=%d, misses=%d, hitRate=%.2f%%, loadSuccess=%d, loadFailure=%d, evictions=%d, avgLoadTime=%.2fms}",
                hits.get(),
                misses.get(),
                (hits.get() + misses.get() == 0L ? 0.0 : (double) hits.get() / (hits.get() + misses.get())) * 100.0,
                loadSuccess.get(),
                loadFailure.get(),
                evictions.get(),
                loadSuccess.get() + loadFailure.get() != 0L ? (totalLoadTime.get() / (loadSuccess.get() + loadFailure.get()) / 1000000.0) : 0.0
        );
    }
}
