package com.tapsdk.tapad;

import com.tapsdk.tapad.group.AdLoadRunnable;
import com.tapsdk.tapad.group.AdLoader;
import com.tapsdk.tapad.group.ads.DirichletAd;

/**
 * Starts the real-time bidding channel of a load: every RTB loader runs at once.
 */
public final class RtbLoadTask<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> implements Runnable {
    public final AdLoader<T, B> loader;

    public RtbLoadTask(AdLoader<T, B> loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.rtbState.begin();
        int offset = 0;
        for (AdLoadRunnable<T, B> runnable : loader.rtbLoaders) {
            // a loader that cannot start made no offer: it only leaves the count of those to wait for
            if (loader.submitTask(loader.rtbExecutor, runnable, "加载实时竞价广告", offset++)
                    && loader.rtbState.remainingCount.decrementAndGet() == 0) {
                loader.rtbState.complete();
            }
        }
    }
}
