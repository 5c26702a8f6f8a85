// Stand-in for the TapTap SDK web view component's "share image" bridge handler (outside code): the
// page hands a base64 image, which is put into the gallery and offered to the system's share sheet.
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import android.content.Intent
import com.taptap.sdk.components.androidx.webview.jsbridge.JSBridgeHandler

class ShareImageHandler(
    name: String,
    context: Context,
    private val onShareSuccess: (String) -> Unit,
    private val onShareError: (Throwable) -> Unit
) : JSBridgeHandler(name, context) {
    override fun handle(data: String?): String? {
        try {
            val uri = SaveImageHandler.saveToGallery(context, SaveImageHandler.decodeImage(data))
            val send = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            onMainThread { onShareSuccess(uri.toString()) }
        } catch (e: Exception) {
            onMainThread { onShareError(e) }
        }
        return null
    }
}
