package com.taptap.sdk.cloudsave

import kotlinx.serialization.Serializable

/**
 * What the game says about an archive when it creates or updates one; sent to the server as JSON.
 */
@Serializable
data class ArchiveMetadata(
    val name: String,
    val summary: String,
    val extra: String,
    val playtime: Int,
) {
    class Builder {
        private var name = ""
        private var summary = ""
        private var extra = ""
        private var playtime = 0

        fun setName(name: String) = apply { this.name = name }
        fun setSummary(summary: String) = apply { this.summary = summary }
        fun setExtra(extra: String) = apply { this.extra = extra }
        fun setPlaytime(playtime: Int) = apply { this.playtime = playtime }
        fun build() = ArchiveMetadata(name, summary, extra, playtime)
    }
}
