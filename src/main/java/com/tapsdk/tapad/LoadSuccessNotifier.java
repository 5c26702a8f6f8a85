package com.tapsdk.tapad;

import com.tapsdk.tapad.group.AdLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers the loaded list to the loader's listener on whichever thread runs this. The list
 * reference is passed unchanged.
 */
public final class  LoadSuccessNotifier implements Runnable {
    public final AdLoader callback;
    public final List ads;

    public LoadSuccessNotifier(AdLoader callback, ArrayList ads) {
        this.callback = callback;
        this.ads = ads;
    }

    @Override
    public final void run() {
        callback.listener.onLoadSuccess(ads);
    }
}
