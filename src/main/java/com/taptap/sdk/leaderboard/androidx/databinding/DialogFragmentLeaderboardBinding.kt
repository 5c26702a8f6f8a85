/*
 * Inflates the leaderboard dialog layout and holds its root FrameLayout, its close view and the
 * container that takes the web view.
 */
package com.taptap.sdk.leaderboard.androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.taptap.sdk.leaderboard.androidx.R

/** View binding of layout/dialog_fragment_leaderboard.xml. */
class DialogFragmentLeaderboardBinding private constructor(
    val root: FrameLayout,
    val leaderboardWebClose: View,
    val webViewContainer: FrameLayout,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogFragmentLeaderboardBinding {
            // The root is inflated unattached and added by hand below, so the returned view stays
            // the FrameLayout itself. If the root were attached here, inflate would return the
            // parent instead.
            val root = inflater.inflate(R.layout.dialog_fragment_leaderboard, parent, false) as FrameLayout
            if (attachToParent) parent?.addView(root)
            // The !! make a layout that lacks either id fail here with a NullPointerException
            // rather than later on first use.
            return DialogFragmentLeaderboardBinding(
                root,
                root.findViewById<View>(R.id.leaderboard_web_close)!!,
                root.findViewById<FrameLayout>(R.id.web_view_container)!!,
            )
        }
    }
}
