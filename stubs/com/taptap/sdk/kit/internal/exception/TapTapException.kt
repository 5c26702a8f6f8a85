// Stand-in for the TapTap SDK kit's exception (outside code).
package com.taptap.sdk.kit.internal.exception

class TapTapException(val code: Int, message: String) : Exception(message)
