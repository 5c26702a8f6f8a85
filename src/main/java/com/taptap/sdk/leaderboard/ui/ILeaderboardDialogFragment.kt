/*
 * Shows the board's page through a Target's manager, and hides it.
 */
package com.taptap.sdk.leaderboard.ui

interface ILeaderboardDialogFragment {
    fun hide()
    fun show(target: Target)
}
