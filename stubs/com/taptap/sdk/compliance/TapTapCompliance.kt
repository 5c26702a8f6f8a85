// Stand-in for TapTap age-rating compliance (a sign-in service, not rebuilt): a startup for a
// signed-in user passes (500); one for no user answers 1001, as a switched-off account would.
package com.taptap.sdk.compliance

import android.app.Activity
import java.util.concurrent.CopyOnWriteArrayList

object TapTapCompliance {
    private val callbacks = CopyOnWriteArrayList<TapTapComplianceCallback>()

    @JvmStatic
    var userId: String? = null
        private set

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        callbacks.add(callback)
    }

    @JvmStatic
    fun startup(activity: Activity, userId: String?) {
        this.userId = userId
        val code = if (userId.isNullOrEmpty()) 1001 else 500
        activity.runOnUiThread { callbacks.forEach { it.onComplianceResult(code, null) } }
    }

    @JvmStatic
    fun exit() {
        userId = null
    }
}
