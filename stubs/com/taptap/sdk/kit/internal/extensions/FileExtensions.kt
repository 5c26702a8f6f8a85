// Stand-in for the TapTap SDK kit's file helper (outside code): a file's whole content.
package com.taptap.sdk.kit.internal.extensions

import java.io.File

fun File.toByteArray(): ByteArray = readBytes()
