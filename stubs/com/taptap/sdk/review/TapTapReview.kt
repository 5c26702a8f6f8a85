// Stand-in for the TapTap review module (an outside service): it opens the app's store page
// through the system, as a market link.
package com.taptap.sdk.review

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.core.TapTapSdk

object TapTapReview {
    @JvmStatic
    fun openReview() {
        val context = TapTapSdk.context ?: return
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
