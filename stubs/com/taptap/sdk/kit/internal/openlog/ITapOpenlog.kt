// Stand-in for the TapTap SDK kit's open-log handle (outside code): one module's business log.
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(action: String, params: Map<String, String>)
}
