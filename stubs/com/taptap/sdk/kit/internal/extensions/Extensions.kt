// Stand-in for the TapTap SDK kit's small helpers (outside code): session ids and file bytes.
package com.taptap.sdk.kit.internal.extensions

import java.io.File
import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString()

fun File.toByteArray(): ByteArray = readBytes()
