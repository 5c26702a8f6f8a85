package com.taptap.sdk.cloudsave.internal

/**
 * Hears the module's status codes that belong to no single request, e.g. 300001 when a request
 * is made without a login.
 */
interface TapCloudSaveCallback {
    fun onResult(code: Int)
}
