/*
 * Runs cloud-save requests for the current account and reports each outcome to a callback passed
 * in with that request. The requests create, update, delete and list archives, and read an
 * archive's data or cover. Each request method runs its body inside runAsync, opens a tracker
 * session, checks the login, calls TapCloudSaveRemote and parses the reply. Create, update, delete
 * and list get a JSON BaseResponse; the two reads get a status byte followed by a payload. onInit
 * must run first so that loginCallback passes the remote layer its token when the login status
 * changes. Registered listeners, kept apart from the request callbacks, receive bare status codes
 * through notifyResult.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.cloudsave.internal.model.ArchiveListResponse
import com.taptap.sdk.cloudsave.internal.model.CloudSaveError
import com.taptap.sdk.cloudsave.internal.model.CloudSaveToken
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.toByteArray
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One shared instance holds the login-service link, the listener list and the login callback;
 * every request method reads the same state.
 */
internal object TapCloudSaveInternal {

    /**
     * Resolved on first access. If ServiceManager has no LoginService, this stays null, so every
     * login lookup below yields null and checkLogin fails.
     */
    private val loginService: LoginService? by lazy {
        ServiceManager.getService(LoginService::class.java)
    }

    /**
     * Holds the listeners that notifyResult reaches. A copy-on-write list lets register and
     * unregister run while notifyResult is looping.
     */
    private val cloudSaveCallbacks = CopyOnWriteArrayList<TapCloudSaveCallback>()

    /**
     * Treats a null service, account, access token or kid, or an empty kid, as not logged in. In
     * that case only the registered listeners get code 300001; the request callback of the calling
     * method is never invoked.
     */
    private fun checkLogin(): Boolean{
        if (loginService?.currentTapAccount?.accessToken?.kid.isNullOrEmpty()) {
            // 未登录
            notifyResult(300001)
            logInfo("未登录，请先登录")
            return false
        }
        return true
    }

    // region callbacks
    private val loginCallback = object : TapTapLoginCallback {
        // Keeps the remote layer's token in step with the login state. On status 200001 it pushes
        // a new token, on 200004 it clears it, and it ignores every other status.
        override fun onLoginStatusChange(status: Int) {
            logInfo("onLoginStatusChange: status=$status")
            when(status) {
                200001 -> {
                    val sdkToken = loginService?.currentTapAccount?.sdkToken
                    if (sdkToken != null) {
                        // Only kid and macKey are taken from the SDK token. If serialization
                        // returns null, the literal fallback text is sent as the token string.
                        val cloudSaveToken = CloudSaveToken(sdkToken.kid, sdkToken.macKey)
                        val tokenString = TapJson.toJsonString(cloudSaveToken) ?: "json convert error"
                        TapCloudSaveRemote.updateSdkToken(tokenString)
                    }
                }
                200004 -> {
                    // Passing null removes the stored token, so later remote calls run without it.
                    TapCloudSaveRemote.updateSdkToken(null)
                }
            }
        }
    }
    // endregion

    fun onInit() {
        // Without this registration loginCallback never fires, and TapCloudSaveRemote never
        // receives a token.
        loginService?.registerTapLoginCallback(loginCallback)
    }

    /**
     * Reads the archive file and optional cover into memory, uploads them with the metadata as
     * JSON, and reports the created archive. A failure at any step ends in exactly one
     * onRequestError.
     */
    fun createArchive(
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("createArchive", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("createArchive", sessionId, null, "not login")
            return@runAsync
        }
        try {
            // 获取存档文件
            val archiveFile = File(archiveFilePath).toByteArray()
            // A null or empty cover path sends no cover; any other path must point to a readable
            // file.
            val coverFile = if (archiveCoverPath.isNullOrEmpty()) {
                null
            } else {
                File(archiveCoverPath).toByteArray()
            }
            val result = TapCloudSaveRemote.createSave(
                TapJson.toJsonString(archiveMetadata) ?: "json convert error",
                archiveFile,
                coverFile
            )
            // Stays null when the remote returns null or an empty string, or when parsing yields
            // null; the else branch below handles that case.
            var baseResponse: BaseResponse? = null
            if (!result.isNullOrEmpty()) {
                baseResponse = TapJson.fromJson(result)
            }
            if (baseResponse != null) {
                if (baseResponse.success) {
                    // An unparsable or missing data field throws IllegalStateException, which the
                    // catch below turns into code -1.
                    val archiveData =
                        baseResponse.data?.let { TapJson.fromJson<ArchiveData>(it) }
                    if (archiveData != null) {
                        CloudSaveTracker.trackSuccess("createArchive", sessionId)
                        // The caller's name, summary, extra and playtime replace those fields in
                        // the server's reply before it is handed back. Other fields keep the
                        // server's values.
                        callback.onArchiveCreated(
                            archiveData.copy(
                                name = archiveMetadata.name,
                                summary = archiveMetadata.summary,
                                extra = archiveMetadata.extra,
                                playtime = archiveMetadata.playtime
                            )
                        )
                    } else throw IllegalStateException("数据解析异常")
                } else {
                    // On a server failure, data is expected to hold a CloudSaveError. Its code
                    // goes to the callback unchanged, and its msg goes to the tracker without the
                    // prefix.
                    val error = baseResponse.data?.let { TapJson.fromJson<CloudSaveError>(it) }
                    if (error != null) {
                        val errorMessage = "创建存档失败: ${error.msg}"
                        CloudSaveTracker.trackFail("createArchive", sessionId, error.code, error.msg)
                        callback.onRequestError(error.code, errorMessage)
                    } else throw IllegalStateException("数据解析异常")
                }
            } else {
                // Code -1 marks failures that the server reply does not describe.
                val errorMessage = "创建存档失败: 数据解析异常"
                CloudSaveTracker.trackFail("createArchive", sessionId, null, errorMessage)
                callback.onRequestError(
                    -1,
                    errorMessage
                )
            }
            // Reached only when nothing was thrown; the catch path does not log the raw result.
            logInfo("createArchive result: $result")
        } catch (e: Throwable) {
            // Catches the parse errors thrown above as well as I/O and network errors. Each failed
            // request is therefore tracked and reported once, with code -1.
            val errorMessage = "创建存档失败: ${e.message}"
            CloudSaveTracker.trackFail("createArchive", sessionId, null, errorMessage)
            callback.onRequestError(
                -1,
                errorMessage
            )
        }
    }

    /**
     * The list is cleared before the add, so each call replaces any earlier listener and at most
     * one listener is kept.
     */
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {
        cloudSaveCallbacks.clear()
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("registerCloudSaveCallback", sessionId)
        if (!cloudSaveCallbacks.contains(callback)) {
            CloudSaveTracker.trackSuccess("registerCloudSaveCallback", sessionId)
            cloudSaveCallbacks.add(callback)
        } else {
            CloudSaveTracker.trackFail("registerCloudSaveCallback", sessionId, null, "callback has already registered")
        }
    }

    /**
     * Tracks success whether or not the callback was in the list; removing an absent callback
     * changes nothing.
     */
    fun unregisterCloudSaveCallback(callback: TapCloudSaveCallback) {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("unregisterCloudSaveCallback", sessionId)
        CloudSaveTracker.trackSuccess("unregisterCloudSaveCallback", sessionId)
        cloudSaveCallbacks.remove(callback)
    }

    /**
     * Same flow as createArchive, plus the archive UUID. Here the server's ArchiveData reaches
     * onArchiveUpdated without metadata fields copied in.
     */
    fun updateArchive(
        archiveUUID: String,
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("updateArchive", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("updateArchive", sessionId, null, "not login")
            return@runAsync
        }
        try {
            // 获取存档文件
            val archiveFile = File(archiveFilePath).toByteArray()
            val coverFile = if (archiveCoverPath.isNullOrEmpty()) {
                null
            } else {
                File(archiveCoverPath).toByteArray()
            }
            val result = TapCloudSaveRemote.updateSave(
                archiveUUID,
                TapJson.toJsonString(archiveMetadata) ?: "json convert error",
                archiveFile,
                coverFile
            )
            // Null covers both an empty or null reply and a parse that yields null.
            val baseResponse = if (!result.isNullOrEmpty()) {
                TapJson.fromJson<BaseResponse>(result)
            } else null
            if (baseResponse != null) {
                if (baseResponse.success) {
                    val archiveData =
                        baseResponse.data?.let { TapJson.fromJson<ArchiveData>(it) }
                    if (archiveData != null) {
                        CloudSaveTracker.trackSuccess("updateArchive", sessionId)
                        callback.onArchiveUpdated(archiveData)
                    } else throw IllegalStateException("数据解析异常")
                } else {
                    val error = baseResponse.data?.let { TapJson.fromJson<CloudSaveError>(it) }
                    if (error != null) {
                        val errorMessage = "更新存档失败: ${error.msg}"
                        // The tracker gets the prefixed message here, unlike createArchive, which
                        // passes only error.msg.
                        CloudSaveTracker.trackFail("updateArchive", sessionId, error.code, errorMessage)
                        callback.onRequestError(error.code, errorMessage)
                    } else throw IllegalStateException("数据解析异常")
                }
            } else {
                val errorMessage = "更新存档失败: 数据解析异常"
                CloudSaveTracker.trackFail("updateArchive", sessionId, null, errorMessage)
                callback.onRequestError(
                    -1,
                    errorMessage
                )
            }
            logInfo("updateArchive result: $result")
        } catch (e: Throwable) {
            val errorMessage = "更新存档失败: ${e.message}"
            CloudSaveTracker.trackFail("updateArchive", sessionId, null, errorMessage)
            callback.onRequestError(
                -1,
                errorMessage
            )
        }
    }

    /**
     * Sends only the UUID; no files are read. The reply is parsed like the others, and a
     * successful reply must still carry ArchiveData in its data field.
     */
    fun deleteArchive(
        archiveUUID: String,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("deleteArchive", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("deleteArchive", sessionId, null, "not login")
            return@runAsync
        }
        try {
            val result = TapCloudSaveRemote.deleteSave(
                archiveUUID
            )
            var baseResponse: BaseResponse? = null
            if (!result.isNullOrEmpty()) {
                baseResponse = TapJson.fromJson(result)
            }
            if (baseResponse != null) {
                if (baseResponse.success) {
                    val archiveData =
                        baseResponse.data?.let { TapJson.fromJson<ArchiveData>(it) }
                    if (archiveData != null) {
                        CloudSaveTracker.trackSuccess("deleteArchive", sessionId)
                        callback.onArchiveDeleted(archiveData)
                    } else throw IllegalStateException("数据解析异常")
                } else {
                    val error = baseResponse.data?.let { TapJson.fromJson<CloudSaveError>(it) }
                    if (error != null) {
                        val errorMessage = "删除存档失败: ${error.msg}"
                        CloudSaveTracker.trackFail("deleteArchive", sessionId, error.code, errorMessage)
                        callback.onRequestError(error.code, errorMessage)
                    } else throw IllegalStateException("数据解析异常")
                }
            } else {
                val errorMessage = "删除存档失败: 数据解析异常"
                CloudSaveTracker.trackFail("deleteArchive", sessionId, null, errorMessage)
                callback.onRequestError(
                    -1,
                    errorMessage
                )
            }
            logInfo("deleteArchive result: $result")
        } catch (e: Throwable) {
            val errorMessage = "删除存档失败: ${e.message}"
            CloudSaveTracker.trackFail("deleteArchive", sessionId, null, errorMessage)
            callback.onRequestError(
                -1,
                errorMessage
            )
        }
    }

    /**
     * A successful reply carries an ArchiveListResponse. Only its saves field reaches the
     * callback.
     */
    fun getArchiveList(callback: TapCloudSaveRequestCallback) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("getArchiveList", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("getArchiveList", sessionId, null, "not login")
            return@runAsync
        }
        try {
            val result = TapCloudSaveRemote.listSaves()
            val baseResponse = if (!result.isNullOrEmpty()) {
                TapJson.fromJson<BaseResponse>(result)
            } else null
            if (baseResponse != null) {
                if (baseResponse.success) {
                    val archiveList =
                        baseResponse.data?.let { TapJson.fromJson<ArchiveListResponse>(it) }
                    if (archiveList != null) {
                        CloudSaveTracker.trackSuccess("getArchiveList", sessionId)
                        callback.onArchiveListResult(archiveList.saves)
                    } else throw IllegalStateException("数据解析异常")
                } else {
                    val error = baseResponse.data?.let { TapJson.fromJson<CloudSaveError>(it) }
                    if (error != null) {
                        val errorMessage = "获取存档列表失败: ${error.msg}"
                        CloudSaveTracker.trackFail("getArchiveList", sessionId, error.code, errorMessage)
                        callback.onRequestError(error.code, errorMessage)
                    } else throw IllegalStateException("数据解析异常")
                }
            } else {
                val errorMessage = "获取存档列表失败: 数据解析异常"
                CloudSaveTracker.trackFail("getArchiveList", sessionId, null, errorMessage)
                callback.onRequestError(
                    -1,
                    errorMessage
                )
            }
            logInfo("getArchiveList result: $result")
        } catch (e: Throwable) {
            val errorMessage = "获取存档列表失败: ${e.message}"
            CloudSaveTracker.trackFail("getArchiveList", sessionId, null, errorMessage)
            callback.onRequestError(
                -1,
                errorMessage
            )
        }
    }

    /**
     * Reads the raw archive bytes. Unlike the JSON calls, the reply is a byte array whose first
     * byte selects the branch.
     */
    fun getArchiveData(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("getArchiveData", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("getArchiveData", sessionId, null, "not login")
            return@runAsync
        }
        try {
            // An empty array makes the index check below throw, and that case is reported as -1
            // through the catch.
            val result = TapCloudSaveRemote.readSave(
                archiveUUID,
                archiveFileID
            )
            // The first byte marks success (0) or an error payload
            if (result[0] == 0.toByte()) {
                CloudSaveTracker.trackSuccess("getArchiveData", sessionId)
                // The status byte is dropped; for example, [0, 5, 6] delivers [5, 6] to the
                // callback.
                callback.onArchiveDataResult(result.copyOfRange(1, result.size))
            } else {
                // The bytes after the status byte are decoded with the platform default charset.
                // For example, [1] yields an empty string.
                val resultString = String(result.copyOfRange(1, result.size))
                // If only the status byte arrived, the string is empty: a parse failure, as code -1.
                val baseResponse = if (resultString.isNotEmpty()) {
                    TapJson.fromJson<BaseResponse>(resultString)
                } else null
                if (baseResponse != null) {
                    val error = baseResponse.data?.let { TapJson.fromJson<CloudSaveError>(it) }
                    if (error != null) {
                        val errorMessage = "获取存档失败: ${error.msg}"
                        CloudSaveTracker.trackFail("getArchiveData", sessionId, error.code, errorMessage)
                        callback.onRequestError(error.code, errorMessage)
                    } else throw IllegalStateException("数据解析异常")
                } else throw IllegalStateException("数据解析异常")
            }

        } catch (e: Throwable) {
            val errorMessage = "获取存档失败: ${e.message}"
            CloudSaveTracker.trackFail("getArchiveData", sessionId, null, errorMessage)
            callback.onRequestError(
                -1,
                errorMessage
            )
        }
    }

    /**
     * Same byte-protocol flow as getArchiveData, but reads the cover and delivers it to
     * onArchiveCoverResult.
     */
    fun getArchiveCover(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("getArchiveCover", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("getArchiveCover", sessionId, null, "not login")
            return@runAsync
        }
        try {
            val result = TapCloudSaveRemote.readCover(
                archiveUUID,
                archiveFileID
            )
            // The first byte marks success (0) or an error payload
            if (result[0] == 0.toByte()) {
                // A reply of just [0] delivers an empty byte array as the cover.
                CloudSaveTracker.trackSuccess("getArchiveCover", sessionId)
                callback.onArchiveCoverResult(result.copyOfRange(1, result.size))
            } else {
                val resultString = String(result.copyOfRange(1, result.size))
                // An empty payload after a nonzero status byte, like [1], throws and is reported
                // as -1.
                val baseResponse = if (resultString.isNotEmpty()) {
                    TapJson.fromJson<BaseResponse>(resultString)
                } else null
                if (baseResponse != null) {
                    val error = baseResponse.data?.let { TapJson.fromJson<CloudSaveError>(it) }
                    if (error != null) {
                        val errorMessage = "获取封面失败: ${error.msg}"
                        CloudSaveTracker.trackFail("getArchiveCover", sessionId, error.code, errorMessage)
                        callback.onRequestError(error.code, errorMessage)
                    } else throw IllegalStateException("数据解析异常")
                } else throw IllegalStateException("数据解析异常")
            }
        } catch (e: Throwable) {
            val errorMessage = "获取封面失败: ${e.message}"
            CloudSaveTracker.trackFail("getArchiveCover", sessionId, null, errorMessage)
            callback.onRequestError(
                -1,
                errorMessage
            )
        }
    }

    /**
     * Loops over an array snapshot, so a listener added or removed during delivery does not change
     * this round. With no listeners, nothing happens.
     */
    fun notifyResult(code: Int) {
        for (callback in cloudSaveCallbacks.toTypedArray()) {
            callback.onResult(code)
        }
    }
}
