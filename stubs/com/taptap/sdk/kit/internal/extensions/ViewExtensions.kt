// Stand-in for the TapTap SDK kit's view extensions (outside code).
package com.taptap.sdk.kit.internal.extensions

import android.os.SystemClock
import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** A click within intervalMs of the last one taken is ignored. */
fun View.setDebounceClickListener(intervalMs: Long = 500, onClick: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= intervalMs) {
            last = now
            onClick(it)
        }
    }
}
