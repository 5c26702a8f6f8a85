package com.taptap.sdk.leaderboard.callback

/** The answer to one request, on the main thread. */
interface TapTapLeaderboardResponseCallback<T> {
    fun onSuccess(data: T)
    fun onFailure(code: Int, message: String)
}
