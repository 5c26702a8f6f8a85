package com.taptap.sdk.leaderboard

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions

/** Started by TapTapSdk.init: keeps the SDK options that the leaderboard page reads. */
object LeaderboardInitializeTask {
    lateinit var sdkOptions: TapTapSdkOptions
        private set

    val isInitialized: Boolean
        get() = ::sdkOptions.isInitialized

    fun init(context: Context, sdkOptions: TapTapSdkOptions) {
        this.sdkOptions = sdkOptions
    }
}
