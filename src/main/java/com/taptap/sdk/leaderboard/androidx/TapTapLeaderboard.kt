/*
 * The leaderboard's public entry point. It keeps the registered result callbacks and the share
 * callback, and starts LeaderboardActivity with the board's id and collection as JSON. It opens
 * profile addresses with ACTION_VIEW and hands score submissions to LeaderboardApi.
 * openLeaderboard depends on LeaderboardInitializeTask.init having run first; until then, each
 * open only reports CODE_NOT_INITIALIZED.
 */
package com.taptap.sdk.leaderboard.androidx

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.data.remote.LeaderboardApi
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import java.util.concurrent.CopyOnWriteArrayList

object TapTapLeaderboard {
    /** The board's page was started. */
    const val CODE_OPENED = 0
    /** The board was not opened: TapTapSdk.init has not run. */
    const val CODE_NOT_INITIALIZED = 1

    /**
     * Copy-on-write, so a callback may register or unregister during a dispatch; each forEach
     * walks a snapshot of the list.
     */
    private val callbacks = CopyOnWriteArrayList<TapTapLeaderboardCallback>()

    /** Told about shares made from the board's page; the page offers sharing only when one is set. */
    @JvmStatic
    var shareCallback: TapTapLeaderboardShareCallback? = null

    @JvmStatic
    fun registerLeaderboardCallback(callback: TapTapLeaderboardCallback) {
        // addIfAbsent keeps one entry per callback, so registering twice still gives one result
        // per open.
        callbacks.addIfAbsent(callback)
    }

    @JvmStatic
    fun unregisterLeaderboardCallback(callback: TapTapLeaderboardCallback) {
        // Removing a callback that was never registered does nothing.
        callbacks.remove(callback)
    }

    /** Starts the board's page in its own activity; the registered callbacks hear the result. */
    @JvmStatic
    fun openLeaderboard(activity: Activity, leaderboardId: String, collection: String) {
        // The check, the start and both dispatches run on the UI thread, so callbacks hear results
        // there, after this method returns when it is called from another thread.
        activity.runOnUiThread {
            if (!LeaderboardInitializeTask.isInitialized) {
                // Nothing is started in this case; each registered callback hears code 1.
                callbacks.forEach { it.onLeaderboardResult(CODE_NOT_INITIALIZED, "TapTapSdk is not initialized") }
                return@runOnUiThread
            }
            val arguments = TapJson.toJsonString(LeaderboardDialogArguments(leaderboardId, collection))
            activity.startActivity(
                Intent(activity, LeaderboardActivity::class.java).putExtra(LeaderboardActivity.EXTRA_ARGUMENTS, arguments)
            )
            // Sent right after startActivity, so CODE_OPENED means the activity was asked to
            // start, not that the page has loaded.
            callbacks.forEach { it.onLeaderboardResult(CODE_OPENED, "leaderboard $leaderboardId opened") }
        }
    }

    /** Opens the player's profile page. */
    @JvmStatic
    fun showTapUserProfile(activity: Activity, openId: String) {
        // The address is built by LeaderboardApi.profileUrl, so the sdk.server property redirects
        // it too.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LeaderboardApi.profileUrl(openId))))
    }

    @JvmStatic
    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: TapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) {
        // The callback hears the outcome on the main thread through LeaderboardApi's handler.
        LeaderboardApi.submitScores(SubmitScoresRequest(scores), callback)
    }
}
