package com.taptap.sdk.leaderboard.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One item per submitted score: the board's best score and the submitted score's rank on it. */
@Serializable
data class SubmitScoresResponse(val items: List<Item>) {
    @Serializable
    data class Item(
        val id: String,
        val score: Long,
        @SerialName("best_score") val bestScore: Long,
        val rank: Int,
    )
}
