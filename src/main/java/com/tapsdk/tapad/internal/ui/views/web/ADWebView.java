package com.tapsdk.tapad.internal.ui.views.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The playable ad's page. The page talks to the app through the "TapAdPlayable" bridge.
 */
public final class ADWebView extends WebView {
    public static final String BRIDGE_NAME = "TapAdPlayable";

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
}
