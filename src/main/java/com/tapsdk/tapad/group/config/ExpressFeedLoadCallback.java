/*
 * Adapts the generic AdLoadCallback for express feed loads to NativeExpressAdListener. Failures
 * pass straight to onError. On success every inner ad is wrapped in a DirichletExpressFeedAd, and
 * the listener receives the whole list.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.AdLoadCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExpressFeedLoadCallback implements AdLoadCallback<DirichletExpressFeedInnerAd> {

    public final DirichletAdNative.NativeExpressAdListener listener;

    public ExpressFeedLoadCallback(DirichletAdNative.NativeExpressAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLoadFail(int code, String message) {
        this.listener.onError(code, message);
    }

    @Override
    public final void onLoadSuccess(List<DirichletExpressFeedInnerAd> result) {
        // Builds a new list, so the listener never holds the loader's own list. Wrapping keeps the
        // source order.
        List<DirichletExpressFeedAd> list = new ArrayList<>();
        Iterator<DirichletExpressFeedInnerAd> iterator = result.iterator();

        while (iterator.hasNext()) {
            DirichletExpressFeedInnerAd innerAd = iterator.next();
            list.add(new DirichletExpressFeedAd(innerAd));
        }
        // Called even when the result is empty, in which case the listener receives an empty list
        // and no error.
        this.listener.onExpressFeedAdLoad(list);
    }
}
