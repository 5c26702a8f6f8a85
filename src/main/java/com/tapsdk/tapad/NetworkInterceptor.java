/*
 * Opens the HTTP connection for a download chain. It checks the task and availability first. Under
 * the chain's lock it then aborts if the call has terminated, and it creates the chain's
 * HttpRequestCall once, from the call's tag or else the request URL.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.URL;

public final class NetworkInterceptor implements Interceptor2 {
    @Override // com.tapsdk.tapad.Interceptor2
    @NonNull
    public final HttpResponse intercept(InterceptorChain chain) throws IOException {
        DownloadComponents.getInstance().fetchConfig.validateTask(chain.task);
        DownloadComponents.getInstance().fetchConfig.ensureAvailable();

        HttpRequestCall httpRequestCall;
        // The lock makes the terminated check and the lazy creation atomic, so repeated intercepts
        // on one chain reuse one request call.
        synchronized (chain) {
            if (chain.httpCall.isTerminated()) {
                throw CanceledError.SIGNAL;
            }
            if (chain.requestCall == null) {
                String str = chain.httpCall.tag;
                if (str == null) {
                    str = chain.info.url;
                }
                HttpRequestCall.HttpCallFactory httpCallFactory = (HttpRequestCall.HttpCallFactory) DownloadComponents.getInstance().connectionFactory;
                httpCallFactory.getClass();
                chain.requestCall = new HttpRequestCall(new URL(str));
            }
            httpRequestCall = chain.requestCall;
        }
        // Runs after the lock is released, so the lock is not held during network I/O.
        return httpRequestCall.execute();
    }
}
