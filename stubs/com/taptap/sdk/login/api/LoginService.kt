// Stand-in for the TapTap login module's service interface that other modules look up (outside code).
package com.taptap.sdk.login.api

import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLoginCallback

interface LoginService {
    val currentTapAccount: TapTapAccount?
    fun registerTapLoginCallback(callback: TapTapLoginCallback)
}
