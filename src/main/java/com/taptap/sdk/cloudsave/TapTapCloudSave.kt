/*
 * Each method is @JvmStatic, so Java code calls it on the class as well as Kotlin does. The object
 * keeps no state of its own, and every argument passes through unchanged, callbacks included.
 */
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveInternal
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback

/**
 * The cloud-save module's entry. Each call is handed to TapCloudSaveInternal, which runs the
 * request off the caller's thread and answers through the given callback; a missing login is
 * reported to the callback registered with registerCloudSaveCallback instead.
 */
object TapTapCloudSave {

    @JvmStatic
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {
        TapCloudSaveInternal.registerCloudSaveCallback(callback)
    }

    @JvmStatic
    fun unregisterCloudSaveCallback(callback: TapCloudSaveCallback) {
        TapCloudSaveInternal.unregisterCloudSaveCallback(callback)
    }

    /**
     * The file path is required, but the cover path is nullable in Kotlin, so an archive can be
     * created without a cover.
     */
    @JvmStatic
    fun createArchive(
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) {
        TapCloudSaveInternal.createArchive(metadata, archiveFilePath, archiveCoverPath, callback)
    }

    /**
     * archiveUUID names the archive to replace; the metadata, file and cover are passed as for
     * createArchive.
     */
    @JvmStatic
    fun updateArchive(
        archiveUUID: String,
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) {
        TapCloudSaveInternal.updateArchive(archiveUUID, metadata, archiveFilePath, archiveCoverPath, callback)
    }

    /**
     * Only the archive's uuid is needed here, while reading its data or cover also takes its file
     * id.
     */
    @JvmStatic
    fun deleteArchive(archiveUUID: String, callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.deleteArchive(archiveUUID, callback)
    }

    @JvmStatic
    fun getArchiveList(callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.getArchiveList(callback)
    }

    /**
     * Both ids are needed, and they are the uuid and fileId that ArchiveData holds for each
     * archive.
     */
    @JvmStatic
    fun getArchiveData(archiveUUID: String, archiveFileID: String, callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.getArchiveData(archiveUUID, archiveFileID, callback)
    }

    /**
     * Takes the same two ids as getArchiveData, but asks for the archive's cover instead of its
     * file.
     */
    @JvmStatic
    fun getArchiveCover(archiveUUID: String, archiveFileID: String, callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.getArchiveCover(archiveUUID, archiveFileID, callback)
    }
}
