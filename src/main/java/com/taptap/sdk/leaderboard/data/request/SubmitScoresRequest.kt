/*
 * JSON body of a submission; each item pairs a board id with a score.
 */
package com.taptap.sdk.leaderboard.data.request

import kotlinx.serialization.Serializable

@Serializable
data class SubmitScoresRequest(val scores: List<ScoreItem>) {
    @Serializable
    data class ScoreItem(val id: String, val score: Long)
}
