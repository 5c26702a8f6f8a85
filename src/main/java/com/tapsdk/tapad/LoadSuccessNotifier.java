/*
 * A Runnable that, when run, hands the stored ads list to the loader listener's onLoadSuccess, on
 * whatever thread runs it.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.AdLoader;

import java.util.ArrayList;
import java.util.List;

public final class  LoadSuccessNotifier implements Runnable {
    public final AdLoader loader;
    public final List ads;

    public LoadSuccessNotifier(AdLoader loader, ArrayList ads) {
        this.loader = loader;
        this.ads = ads;
    }

    @Override
    public final void run() {
        loader.listener.onLoadSuccess(ads);
    }
}
