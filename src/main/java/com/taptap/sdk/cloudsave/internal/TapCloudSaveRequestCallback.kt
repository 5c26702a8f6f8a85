package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData

/**
 * The answer to one request: the method of the request's kind on success, else onRequestError.
 */
interface TapCloudSaveRequestCallback {
    fun onArchiveCreated(archiveData: ArchiveData)
    fun onArchiveUpdated(archiveData: ArchiveData)
    fun onArchiveDeleted(archiveData: ArchiveData)
    fun onArchiveListResult(archiveDataList: List<ArchiveData>)
    fun onArchiveDataResult(archiveData: ByteArray)
    fun onArchiveCoverResult(cover: ByteArray)
    fun onRequestError(errorCode: Int, errorMessage: String)
}
