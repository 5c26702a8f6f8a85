/*
 * Board id and collection, carried as JSON in LeaderboardActivity's starting intent.
 */
package com.taptap.sdk.leaderboard.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardDialogArguments(
    val leaderboardId: String,
    val collection: String,
)
