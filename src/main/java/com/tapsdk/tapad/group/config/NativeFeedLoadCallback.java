/*
 * Adapts the generic AdLoadCallback for native feed loads to NativeFeedAdListener. Failures pass
 * straight to onError. On success every inner ad is wrapped in a DirichletNativeFeedAd, and the
 * listener receives the whole list.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.AdLoadCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NativeFeedLoadCallback implements AdLoadCallback<DirichletNativeFeedInnerAd> {

    public final DirichletAdNative.NativeFeedAdListener listener;

    public NativeFeedLoadCallback(DirichletAdNative.NativeFeedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLoadFail(int code, String message) {
        this.listener.onError(code, message);
    }

    @Override
    public final void onLoadSuccess(List<DirichletNativeFeedInnerAd> result) {
        // Builds a new list, so the listener never holds the loader's own list. Wrapping keeps the
        // source order.
        List<DirichletNativeFeedAd> list = new ArrayList<>();
        Iterator<DirichletNativeFeedInnerAd> iterator = result.iterator();

        while (iterator.hasNext()) {
            DirichletNativeFeedInnerAd source = iterator.next();
            list.add(new DirichletNativeFeedAd(source));
        }
        // Called even when the result is empty, in which case the listener receives an empty list
        // and no error.
        this.listener.onNativeFeedAdLoad(list);
    }
}
