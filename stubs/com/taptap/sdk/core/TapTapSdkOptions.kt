// Stand-in for the TapTap SDK core's options (outside code).
package com.taptap.sdk.core

import kotlinx.serialization.Serializable

@Serializable
data class TapTapSdkOptions @JvmOverloads constructor(
    val clientId: String,
    val clientToken: String,
    val region: Int,
    var screenOrientation: Int = 0,
    var enableLog: Boolean = false,
)
