// Stand-in for the TapTap SDK web view component's factory (outside code): builds a real WebView
// step by step (settings, clients, cookies, JS bridge handlers).
package com.taptap.sdk.components.androidx.webview

import android.content.Context
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.taptap.sdk.components.androidx.webview.inteceptor.RealChain
import com.taptap.sdk.components.androidx.webview.jsbridge.JSBridgeHandler
import com.taptap.sdk.kit.internal.TapLogger

object TapSDKWebViewFactory {
    fun create(context: Context) = Builder(WebView(context))

    class Builder(private val webView: WebView) {
        fun applyTapSDKBasicSettings() = apply {
            webView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                userAgentString = "$userAgentString TapSDK"
            }
        }

        /** Links the page opens go through the chain; an interceptor that takes one keeps the web view from loading it. */
        fun withDefaultWebViewClient(chain: RealChain) = apply {
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                    chain.proceed(view, request.url)
            }
        }

        fun withDefaultWebChromeClient() = apply { webView.webChromeClient = TapSDKWebChromeClient() }

        fun withCookies(origin: String, cookies: Map<String, String>) = apply {
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(webView, true)
                cookies.forEach { (name, value) -> setCookie(origin, "$name=$value") }
                flush()
            }
        }

        fun withWebContentsDebuggingEnabled(enabled: Boolean) = apply { WebView.setWebContentsDebuggingEnabled(enabled) }

        /** The page reaches the handler as window[handler.name].invoke(data). */
        fun registerJSBridgeHandler(handler: JSBridgeHandler) = apply { webView.addJavascriptInterface(handler, handler.name) }

        fun build() = webView
    }
}

/** Passes the page's console to the log. */
open class TapSDKWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        TapLogger.logi("TapSDKWebView", "${message.sourceId()}:${message.lineNumber()} ${message.message()}")
        return true
    }
}
