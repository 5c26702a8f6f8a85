// Stand-in for the TapTap SDK web view component's URL interceptor chain (outside code): each link
// the page opens is offered to the interceptors in order.
package com.taptap.sdk.components.androidx.webview.inteceptor

import android.net.Uri
import android.webkit.WebView

interface Interceptor {
    /** True when the link is taken; otherwise chain.proceed hands it on. */
    fun intercept(chain: RealChain, view: WebView, uri: Uri): Boolean
}

class RealChain(private val interceptors: List<Interceptor>, private val index: Int = 0) {
    /** True when an interceptor took the link, false when the web view is to load it. */
    fun proceed(view: WebView, uri: Uri): Boolean =
        interceptors.getOrNull(index)?.intercept(RealChain(interceptors, index + 1), view, uri) ?: false
}
