// Stand-in for the TapTap SDK common module's open-log service interface that modules look up
// (outside code); com.taptap.sdk.openlog.TapOpenlog offers it.
package com.taptap.sdk.common.services

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

interface OpenLogService {
    fun obtainOpenlog(project: String, version: String): ITapOpenlog?
}
