/*
 * Hears a message when a share succeeds, or the throwable when it fails.
 */
package com.taptap.sdk.leaderboard.callback

interface TapTapLeaderboardShareCallback {
    fun onShareSuccess(message: String)
    fun onShareFailed(throwable: Throwable)
}
