package com.taptap.sdk.cloudsave.internal.extensions

import android.os.Handler
import android.os.HandlerThread
import com.taptap.sdk.kit.internal.TapLogger

/**
 * Cloud-save work runs in order on one background thread. It has a Looper, so callbacks made
 * from there may use Looper-bound APIs such as Toast.
 */
private val handler by lazy {
    Handler(HandlerThread("TapCloudSave").apply { isDaemon = true; start() }.looper)
}

/**
 * Runs the block on the cloud-save thread. A throwable that escapes it is logged and does not end
 * the thread.
 */
internal fun runAsync(block: () -> Unit) {
    handler.post {
        try {
            block()
        } catch (e: Throwable) {
            TapLogger.loge("TapCloudSave", "async task failed", e)
        }
    }
}
