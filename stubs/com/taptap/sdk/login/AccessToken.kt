// Stand-in for the TapTap login module's token (outside code).
package com.taptap.sdk.login

import kotlinx.serialization.Serializable

@Serializable
data class AccessToken(
    val kid: String,
    val tokenType: String = "mac",
    val macKey: String,
    val macAlgorithm: String = "hmac-sha-1",
    val scopeSet: Set<String> = emptySet(),
)
