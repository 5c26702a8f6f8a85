package com.tapsdk.tapad.internal.ui.views.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tapsdk.tapad.AdNavigator;

/**
 * The web view of the ad pages: the playable ad's page, which talks to the app through the
 * "TapAdPlayable" bridge, and the landing page, whose loading a Listener follows.
 */
public final class ADWebView extends WebView {
    public static final String BRIDGE_NAME = "TapAdPlayable";

    /** How the page loads: a main page that fails (network error or HTTP 400 and up) is a load error. */
    public interface Listener {
        void onReady();

        void onPageStarted(String url);

        void onLoadError(String url);

        void onPageFinished(String url);
    }

    public ADWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public ADWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /** The object whose @JavascriptInterface methods the page calls as TapAdPlayable.x(). */
    @SuppressLint("JavascriptInterface")
    public void setBridge(Object bridge) {
        addJavascriptInterface(bridge, BRIDGE_NAME);
    }

    public void releaseBridge() {
        removeJavascriptInterface(BRIDGE_NAME);
    }

    /** Follows the page's loading; links to other apps (not http or https) open those apps. */
    public void setListener(final Listener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onLoadError(failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                if (request.isForMainFrame() && response.getStatusCode() >= 400) {
                    listener.onLoadError(request.getUrl().toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                AdNavigator.openDeepLink(getContext(), null, request.getUrl().toString());
                return true;
            }
        });
        listener.onReady();
    }
}
