// Stand-in for the TapTap SDK web view component's user card bridge handler (outside code): the
// page asks for a player's profile, {"openId": ".."}.
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.androidx.webview.jsbridge.JSBridgeHandler

class OpenUserProfileDialogHandler(
    name: String,
    context: Context,
    private val onOpenUserProfileDialog: (String) -> Unit
) : JSBridgeHandler(name, context) {
    override fun handle(data: String?): String? {
        val openId = json(data).getString("openId")
        onMainThread { onOpenUserProfileDialog(openId) }
        return null
    }
}
