package com.tapsdk.tapad;

import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.ArrayDeque;

/**
 * Keeps the fills of the mediation's loads (request, space, number of ads) for the fill report.
 */
public final class AdEventReporter2 {
    private static final AdEventReporter2 instance = new AdEventReporter2();
    /** The latest fills, oldest first; at most 50 are kept. */
    public final ArrayDeque<AdRequest> fills = new ArrayDeque<>();

    public static AdEventReporter2 getInstance() {
        return instance;
    }

    public synchronized void recordFill(AdRequest request, int adsCount, String extra) {
        DirichletADLogger.i("填充：" + request.requestId + ", 广告位 " + request.spaceId + ", " + adsCount + " 个, " + extra);
        fills.addLast(request);
        if (fills.size() > 50) {
            fills.removeFirst();
        }
    }
}
