// Stand-in for the TapTap login module's status listener (outside code).
package com.taptap.sdk.login

interface TapTapLoginCallback {
    fun onLoginStatusChange(status: Int)
}
