// Stand-in for the TapTap SDK kit's logger (outside code): writes to Android's log.
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    fun logi(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message ?: "", throwable)
    }
}

fun logInfo(message: String) = TapLogger.logi("TapSDK", message)
