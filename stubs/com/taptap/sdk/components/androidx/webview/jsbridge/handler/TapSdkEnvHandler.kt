// Stand-in for the TapTap SDK web view component's environment bridge handler (outside code): tells
// the page the SDK's client, region, orientation, language and whether sharing is offered.
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.androidx.webview.jsbridge.JSBridgeHandler
import com.taptap.sdk.core.TapTapSdkOptions
import org.json.JSONObject
import java.util.Locale

class TapSdkEnvHandler(
    name: String,
    context: Context,
    private val sdkOptions: TapTapSdkOptions,
    private val isCheckBox: Boolean
) : JSBridgeHandler(name, context) {
    override fun handle(data: String?): String = JSONObject()
        .put("clientId", sdkOptions.clientId)
        .put("region", sdkOptions.region)
        .put("screenOrientation", sdkOptions.screenOrientation)
        .put("lang", Locale.getDefault().toLanguageTag())
        .put("isCheckBox", isCheckBox)
        .toString()
}
