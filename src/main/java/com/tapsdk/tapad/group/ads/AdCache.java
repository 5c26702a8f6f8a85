package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdSpaceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The ads loaded for one request: ads in arrival order, adQueue the same ads by bid price,
 * highest first.
 */
public final class AdCache<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
    public final PriorityBlockingQueue<T> adQueue = new PriorityBlockingQueue<>(11, (a, b) -> Long.compare(b.getBp(), a.getBp()));
    public final List<T> ads = Collections.synchronizedList(new ArrayList<>());

    /**
     * Lets the bidding script re-price the ads, then takes the best getAdsCount() of them out of
     * the queue for delivery. The taken ads' listeners hear they won, the others' that they lost
     * to the first taken ad's network.
     */
    public synchronized List<T> fillAds(AdRequest request, AdSpaceConfig spaceConfig, List<AdCodeBitConfig> codeBitConfigs) {
        LuaBidReporter.reportBidResults(request, this, spaceConfig, codeBitConfigs);
        // the script may have changed bp: order the queue again
        List<T> pooled = new ArrayList<>(adQueue);
        adQueue.clear();
        adQueue.addAll(pooled);
        List<T> fill = new ArrayList<>();
        while (fill.size() < spaceConfig.getAdsCount() && !adQueue.isEmpty()) {
            fill.add(adQueue.poll());
        }
        for (T ad : fill) {
            if (ad.listener != null) ad.listener.innerWin(ad);
        }
        for (T ad : adQueue) {
            if (ad.listener != null) ad.listener.innerLoss(ad, "low_price", fill.isEmpty() ? null : fill.get(0).config.networkType);
        }
        return fill;
    }
}
