package com.taptap.sdk.leaderboard.callback

/** Hears whether a board could be opened (see TapTapLeaderboard's CODE_ constants). */
interface TapTapLeaderboardCallback {
    fun onLeaderboardResult(code: Int, message: String)
}
