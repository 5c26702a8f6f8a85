// Stand-in for the TapTap SDK core's event options and their builder (outside code).
package com.taptap.sdk.core

import org.json.JSONObject

class TapTapEventOptions private constructor(
    val channel: String?,
    val autoIAPEventEnabled: Boolean,
    val overrideBuiltInParameters: Boolean,
    val properties: JSONObject?,
    val disableAutoLogDeviceLogin: Boolean,
) {
    class Builder {
        private var channel: String? = null
        private var autoIAPEventEnabled = true
        private var overrideBuiltInParameters = false
        private var properties: JSONObject? = null
        private var disableAutoLogDeviceLogin = false

        fun channel(channel: String) = apply { this.channel = channel }
        fun autoIAPEventEnabled(enabled: Boolean) = apply { autoIAPEventEnabled = enabled }
        fun overrideBuiltInParameters(enabled: Boolean) = apply { overrideBuiltInParameters = enabled }
        fun properties(properties: JSONObject) = apply { this.properties = properties }
        fun disableAutoLogDeviceLogin(disabled: Boolean) = apply { disableAutoLogDeviceLogin = disabled }
        fun build() = TapTapEventOptions(
            channel, autoIAPEventEnabled, overrideBuiltInParameters, properties, disableAutoLogDeviceLogin
        )
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
