// Stand-in for the TapTap SDK web view component's default URL interceptor (outside code): web links
// stay in the web view; other schemes (market:, tapsdk:, intent apps) go to the system.
package com.taptap.sdk.components.androidx.webview.inteceptor

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.taptap.sdk.kit.internal.TapLogger

class DefaultInterceptor : Interceptor {
    override fun intercept(chain: RealChain, view: WebView, uri: Uri): Boolean {
        if (uri.scheme == "http" || uri.scheme == "https") return chain.proceed(view, uri)
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            TapLogger.loge("DefaultInterceptor", "no app for $uri", e)
        }
        return true
    }
}
