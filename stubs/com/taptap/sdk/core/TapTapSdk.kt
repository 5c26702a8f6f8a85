// Stand-in for the TapTap SDK core module (outside code): it keeps the options and context it is
// initialised with and starts the modules that are on the class path, as the core does.
package com.taptap.sdk.core

import android.content.Context

object TapTapSdk {
    /** The modules the core knows; one that is absent is skipped, one with an init is started. */
    private val modules = listOf(
        "com.taptap.sdk.login.TapTapLogin",
        "com.taptap.sdk.openlog.TapOpenlog",
        "com.taptap.sdk.cloudsave.internal.CloudSaveInitializeTask",
        "com.taptap.sdk.leaderboard.LeaderboardInitializeTask",
    )

    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    var sdkOptions: TapTapSdkOptions? = null
        private set

    @JvmStatic
    fun init(context: Context, sdkOptions: TapTapSdkOptions, vararg options: Any?) {
        this.context = context.applicationContext
        this.sdkOptions = sdkOptions
        for (name in modules) {
            val module = try {
                Class.forName(name).getDeclaredField("INSTANCE").get(null)
            } catch (e: ReflectiveOperationException) {
                continue
            }
            module.javaClass.methods.firstOrNull {
                it.name == "init" && it.parameterTypes.contentEquals(arrayOf(Context::class.java, TapTapSdkOptions::class.java))
            }?.invoke(module, context.applicationContext, sdkOptions)
        }
    }
}
