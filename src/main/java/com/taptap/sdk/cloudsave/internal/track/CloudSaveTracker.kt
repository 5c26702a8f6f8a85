/*
 * Reports cloud-save lifecycle events (init, start, success, fail) as business logs through an
 * openlog instance obtained lazily from the service manager. Each track call builds a flat string
 * map, encodes it to JSON under a single "args" key, and passes it to reportBizLog inside
 * runAsync. The open log service and logger are resolved on the first report, after the object's
 * init has touched ServiceManagerComponent.
 */
package com.taptap.sdk.cloudsave.internal.track

import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.encodeToString

object CloudSaveTracker {

    init {
        // Loads ServiceManagerComponent before any service is looked up
        ServiceManagerComponent
    }

    /**
     * Looked up once, on the first access to loggerHelper.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * Nullable: when obtainOpenlog returns null, reportBizLog still writes the local info log but
     * sends no business log.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapCloudSave", "4.9.4")
    }

    internal fun reportBizLog(action: String, params: Map<String, String> = emptyMap()) {
        logInfo("reportBizLog: action=$action, params=$params")
        loggerHelper?.reportBusinessLog(action = action, params = params)
    }

    // Serializes the map with TapJson; null when serialization fails
    private fun Map<String, String>.encodeToJson(): String? {
        return try {
            TapJson.json.encodeToString(this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    /**
     * Emits action "init" with args {"func_name":"init"}, or the literal "json convert error" when
     * encoding returns null.
     */
    fun trackInit() = runAsync {
        reportBizLog(
            "init", mapOf(
                "args" to (mapOf(
                    "func_name" to "init"
                ).encodeToJson() ?: "json convert error")
            )
        )
    }

    fun trackStart(
        funcName: String,
        sessionId: String,
    ) = runAsync {
        // start and success build the same args shape; only the action name differs.
        reportBizLog(
            "start", mapOf(
                "args" to (mapOf(
                    "func_name" to funcName,
                    "session_id" to sessionId,
                ).encodeToJson() ?: "json convert error")
            )
        )
    }

    fun trackSuccess(
        funcName: String,
        sessionId: String,
    ) = runAsync {
        reportBizLog(
            "success", mapOf(
                "args" to (mapOf(
                    "func_name" to funcName,
                    "session_id" to sessionId,
                ).encodeToJson() ?: "json convert error")
            )
        )
    }

    fun trackFail(
        funcName: String,
        sessionId: String,
        errorCode: Int? = null,
        errorMessage: String? = null,
    ) = runAsync {
        val params = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        // Optional fields are added only when non-null, so trackFail("save", "s1", 404) gives
        // {"func_name":"save","session_id":"s1","error_code":"404"} with no error_msg key.
        errorCode?.let { params["error_code"] = it.toString() }
        errorMessage?.let { params["error_msg"] = it }
        reportBizLog(
            "fail", mapOf(
                "args" to (params.encodeToJson() ?: "json convert error")
            )
        )
    }
}
