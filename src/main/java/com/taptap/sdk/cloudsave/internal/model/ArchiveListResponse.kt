/*
 * Serializable list of archives; a body without a saves field decodes to an empty list.
 */
package com.taptap.sdk.cloudsave.internal.model

import com.taptap.sdk.cloudsave.ArchiveData
import kotlinx.serialization.Serializable

@Serializable
internal data class ArchiveListResponse(
    val saves: List<ArchiveData> = emptyList(),
)
