// Stand-in for the TapTap SDK web view component's common parameters bridge handler (outside code):
// gives the page the request parameters of the SDK (client, app, device, the signed-in token).
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import android.os.Build
import com.taptap.sdk.components.androidx.webview.jsbridge.JSBridgeHandler
import com.taptap.sdk.core.TapTapSdkOptions
import org.json.JSONObject

class TapSdkCommonParamsHandler(
    name: String,
    context: Context,
    private val sdkOptions: TapTapSdkOptions,
    private val accessToken: String?
) : JSBridgeHandler(name, context) {
    override fun handle(data: String?): String = JSONObject()
        .put("client_id", sdkOptions.clientId)
        .put("package_name", context.packageName)
        .put("platform", "android")
        .put("os_version", Build.VERSION.RELEASE)
        .put("device_model", Build.MODEL)
        .put("access_token", accessToken?.let { JSONObject(it) } ?: JSONObject.NULL)
        .toString()
}
