package com.tapsdk.tapad;

import com.tapsdk.tapad.group.AdLoadRunnable;
import com.tapsdk.tapad.group.AdLoader;
import com.tapsdk.tapad.group.ads.DirichletAd;

/**
 * Runs the waterfall channel of a load: its loaders one after another, highest price first,
 * until the channel completes (tryOffer closes it once the pool beats the next price).
 */
public final class WaterfallLoadTask<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> implements Runnable {
    public final AdLoader<T, B> loader;

    public WaterfallLoadTask(AdLoader<T, B> loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.waterfallState.begin();
        for (AdLoadRunnable<T, B> runnable : loader.waterfallLoaders) {
            if (loader.waterfallState.completed.get()) {
                break;
            }
            runnable.run();
        }
    }
}
