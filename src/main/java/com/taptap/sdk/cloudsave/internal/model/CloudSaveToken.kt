package com.taptap.sdk.cloudsave.internal.model

import kotlinx.serialization.Serializable

/**
 * The login's sdk token as the cloud-save client takes it.
 */
@Serializable
internal data class CloudSaveToken(
    val kid: String,
    val macKey: String,
)
