package com.taptap.sdk.cloudsave.internal

import android.content.Context
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.core.TapTapSdkOptions

/**
 * Started by the SDK core on TapTapSdk.init: listens to login changes, so the sdk token reaches
 * TapCloudSaveRemote, and reports the module's init.
 */
object CloudSaveInitializeTask {
    fun init(context: Context, sdkOptions: TapTapSdkOptions) {
        TapCloudSaveInternal.onInit()
        CloudSaveTracker.trackInit()
    }
}
