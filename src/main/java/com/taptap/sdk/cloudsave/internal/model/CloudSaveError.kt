/*
 * Serializable error body with a numeric code and a message; both fields must be present.
 */
package com.taptap.sdk.cloudsave.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class CloudSaveError(
    val code: Int,
    val msg: String,
)
