// Stand-in for the TapTap SDK web view component's JS bridge handler (outside code): a handler is put
// into the page under its name, and the page calls window[name].invoke(data) with a JSON string;
// the handler's answer (or null) is returned to the page.
package com.taptap.sdk.components.androidx.webview.jsbridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.taptap.sdk.kit.internal.TapLogger
import org.json.JSONObject

abstract class JSBridgeHandler(val name: String, protected val context: Context) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Called on the web view's bridge thread. */
    @JavascriptInterface
    fun invoke(data: String?): String? = try {
        handle(data)
    } catch (e: Exception) {
        TapLogger.loge("JSBridge", "$name($data)", e)
        null
    }

    protected abstract fun handle(data: String?): String?

    protected fun json(data: String?) = if (data.isNullOrBlank()) JSONObject() else JSONObject(data)

    protected fun onMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }
}
