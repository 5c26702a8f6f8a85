// Stand-in for the TapTap SDK web view component's "native close" bridge handler (outside code): the
// page says whether the native close button is shown, {"visible": true|false} (shown by default).
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.androidx.webview.jsbridge.JSBridgeHandler

class NativeCloseHandler(
    name: String,
    context: Context,
    private val onNativeClose: (Boolean) -> Unit
) : JSBridgeHandler(name, context) {
    override fun handle(data: String?): String? {
        val visible = json(data).optBoolean("visible", true)
        onMainThread { onNativeClose(visible) }
        return null
    }
}
