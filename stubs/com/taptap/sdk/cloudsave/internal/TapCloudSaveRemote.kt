// Stand-in for the cloud-save client library and its server (outside code and service). Each
// account's archives are kept on the app's storage under files/cloudsave/<kid of the sdk token>/
// <uuid>/: the archive's record (JSON), its file and its cover, both named by the file id, which
// changes on every update. Writes and lists answer JSON {"success":..,"data":..}, data being the
// record(s) or an error {code, msg}; reads answer a status byte, 0 followed by the bytes or 1
// followed by such an error JSON. Without an sdk token every call is refused.
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.internal.model.CloudSaveError
import com.taptap.sdk.cloudsave.internal.model.CloudSaveToken
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.json.TapJson
import java.io.File
import java.util.UUID

internal object TapCloudSaveRemote {
    private const val NOT_LOGIN = 300001
    private const val BAD_REQUEST = 400000
    private const val NOT_FOUND = 400002
    private const val RECORD = "archive.json"
    private val safeName = Regex("[A-Za-z0-9_-]+")

    @Volatile
    private var token: CloudSaveToken? = null

    fun updateSdkToken(token: String?) {
        this.token = token?.let { TapJson.fromJson<CloudSaveToken>(it) }
    }

    @Synchronized
    fun createSave(metadata: String, file: ByteArray, cover: ByteArray?): String {
        val account = accountDir() ?: return fail(NOT_LOGIN, "未登录")
        val meta = parseMetadata(metadata) ?: return fail(BAD_REQUEST, "存档信息无效")
        val now = System.currentTimeMillis()
        return ok(store(File(account, newId()), meta, file, cover, now, now))
    }

    @Synchronized
    fun updateSave(uuid: String, metadata: String, file: ByteArray, cover: ByteArray?): String {
        val account = accountDir() ?: return fail(NOT_LOGIN, "未登录")
        val old = recordFile(account, uuid)?.let { TapJson.fromJson<ArchiveData>(it.readText()) }
            ?: return fail(NOT_FOUND, "存档不存在")
        val meta = parseMetadata(metadata) ?: return fail(BAD_REQUEST, "存档信息无效")
        val dir = File(account, uuid)
        File(dir, old.fileId).delete()
        File(dir, "${old.fileId}.cover").delete()
        return ok(store(dir, meta, file, cover, old.createdTime, System.currentTimeMillis()))
    }

    @Synchronized
    fun deleteSave(uuid: String): String {
        val account = accountDir() ?: return fail(NOT_LOGIN, "未登录")
        val record = recordFile(account, uuid) ?: return fail(NOT_FOUND, "存档不存在")
        val text = record.readText()
        File(account, uuid).deleteRecursively()
        return ok(text)
    }

    /** The stored records are sent as they are kept, in the order of their uuids. */
    @Synchronized
    fun listSaves(): String {
        val account = accountDir() ?: return fail(NOT_LOGIN, "未登录")
        val records = account.listFiles().orEmpty().sortedBy { it.name }
            .map { File(it, RECORD) }.filter { it.isFile }.map { it.readText() }
        return ok("""{"saves":[${records.joinToString(",")}]}""")
    }

    @Synchronized
    fun readSave(uuid: String, fileId: String): ByteArray = read(uuid, fileId, "", "存档文件不存在")

    @Synchronized
    fun readCover(uuid: String, fileId: String): ByteArray = read(uuid, fileId, ".cover", "存档封面不存在")

    private fun read(uuid: String, fileId: String, suffix: String, missing: String): ByteArray {
        val account = accountDir() ?: return failBytes(NOT_LOGIN, "未登录")
        val record = recordFile(account, uuid)?.let { TapJson.fromJson<ArchiveData>(it.readText()) }
            ?: return failBytes(NOT_FOUND, "存档不存在")
        val file = File(account, "$uuid/$fileId$suffix")
        if (record.fileId != fileId || !file.isFile) return failBytes(NOT_FOUND, missing)
        return byteArrayOf(0) + file.readBytes()
    }

    private fun store(
        dir: File, meta: ArchiveMetadata, file: ByteArray, cover: ByteArray?, created: Long, modified: Long
    ): String {
        val data = ArchiveData(
            dir.name, newId(), meta.name, meta.summary, meta.extra, meta.playtime,
            file.size, cover?.size ?: 0, created, modified
        )
        dir.mkdirs()
        File(dir, data.fileId).writeBytes(file)
        cover?.let { File(dir, "${data.fileId}.cover").writeBytes(it) }
        val text = TapJson.toJsonString(data)!!
        File(dir, RECORD).writeText(text)
        return text
    }

    private fun parseMetadata(metadata: String) =
        TapJson.fromJson<ArchiveMetadata>(metadata)?.takeIf { it.name.isNotEmpty() }

    private fun accountDir(): File? {
        val kid = token?.kid?.takeIf { safeName.matches(it) } ?: return null
        return File(TapTapSdk.context?.filesDir ?: return null, "cloudsave/$kid")
    }

    private fun recordFile(account: File, uuid: String) =
        File(account, "$uuid/$RECORD").takeIf { safeName.matches(uuid) && it.isFile }

    private fun newId() = UUID.randomUUID().toString().replace("-", "")

    private fun ok(data: String) = """{"success":true,"data":$data}"""

    private fun fail(code: Int, msg: String) =
        """{"success":false,"data":${TapJson.toJsonString(CloudSaveError(code, msg))}}"""

    private fun failBytes(code: Int, msg: String) = byteArrayOf(1) + fail(code, msg).toByteArray()
}
