package com.taptap.sdk.leaderboard.ui

/** Where a page is shown: the UI toolkit's manager (an androidx FragmentManager for the androidx page). */
data class Target(val manager: Any)
