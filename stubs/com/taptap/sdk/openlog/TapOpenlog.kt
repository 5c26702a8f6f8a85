// Stand-in for the TapTap SDK's open-log module and its log server (outside code and service): it
// offers OpenLogService to the other modules once loaded; each business log is kept in order, as
// "project/version action params", and written to the log instead of being sent.
package com.taptap.sdk.openlog

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.concurrent.LinkedBlockingQueue

object TapOpenlog : OpenLogService {
    @JvmField
    val logged = LinkedBlockingQueue<String>()

    init {
        ServiceManager.addService(OpenLogService::class.java, this)
    }

    override fun obtainOpenlog(project: String, version: String): ITapOpenlog = object : ITapOpenlog {
        override fun reportBusinessLog(action: String, params: Map<String, String>) {
            val entry = "$project/$version $action $params"
            logged.add(entry)
            TapLogger.logi("TapOpenlog", entry)
        }
    }
}
