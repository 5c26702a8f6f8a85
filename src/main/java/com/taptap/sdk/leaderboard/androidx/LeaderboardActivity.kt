/*
 * Reads the board's id and collection from the starting intent as JSON and shows the board's page
 * as a fragment in this activity's own fragment manager. If there are no arguments, the activity
 * closes itself.
 */
package com.taptap.sdk.leaderboard.androidx

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardDialogFragment
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.ui.Target

/** Hosts the board's page; the page's hide() finishes it. */
class LeaderboardActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its page back from the fragment manager.
        if (savedInstanceState != null) return
        // When the extra is absent, or fromJson gives null, arguments is null and the activity
        // finishes with no page shown.
        val arguments = intent.getStringExtra(EXTRA_ARGUMENTS)?.let { TapJson.fromJson<LeaderboardDialogArguments>(it) }
        if (arguments == null) {
            finish()
            return
        }
        // Target wraps the supportFragmentManager, the manager the androidx page is shown in.
        AndroidxLeaderboardDialogFragment.newInstance(arguments).show(Target(supportFragmentManager))
    }

    companion object {
        /**
         * Key under which TapTapLeaderboard.openLeaderboard puts the JSON-encoded
         * LeaderboardDialogArguments.
         */
        internal const val EXTRA_ARGUMENTS = "com.taptap.sdk.leaderboard.arguments"
    }
}
