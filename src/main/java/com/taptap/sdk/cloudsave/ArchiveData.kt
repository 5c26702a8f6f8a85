package com.taptap.sdk.cloudsave

import kotlinx.serialization.Serializable

/**
 * One cloud archive as the server describes it: its ids, the metadata it was saved with (extra
 * holds whatever text the game put there), the sizes of its file and cover in bytes, and its
 * creation and last change times in milliseconds.
 */
@Serializable
data class ArchiveData(
    val uuid: String = "",
    val fileId: String = "",
    val name: String = "",
    val summary: String = "",
    val extra: String = "",
    val playtime: Int = 0,
    val saveSize: Int = 0,
    val coverSize: Int = 0,
    val createdTime: Long = 0,
    val modifiedTime: Long = 0,
)
