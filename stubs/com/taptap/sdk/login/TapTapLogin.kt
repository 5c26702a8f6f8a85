// Stand-in for TapTap sign-in (a sign-in service, not rebuilt): a login after the SDK's init gives a
// local account, kept until logout; registered callbacks hear 200001 on login and 200004 on logout.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object TapTapLogin {
    private val callbacks = CopyOnWriteArrayList<TapTapLoginCallback>()

    @Volatile
    private var currentTapAccount: TapTapAccount? = null

    init {
        ServiceManager.addService(LoginService::class.java, object : LoginService {
            override val currentTapAccount get() = TapTapLogin.currentTapAccount
            override fun registerTapLoginCallback(callback: TapTapLoginCallback) {
                callbacks.add(callback)
            }
        })
    }

    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = currentTapAccount

    /**
     * Unlike TapTap's sign-in, which shows an authorization screen the player can cancel, this one
     * asks nothing and never calls onCancel; each call after init makes a new account with random
     * ids.
     */
    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        if (TapTapSdk.sdkOptions == null) {
            callback.onFail(TapTapException(-1, "TapTapSdk is not initialized"))
            return
        }
        val id = UUID.randomUUID().toString().replace("-", "")
        fun token() = AccessToken(kid = UUID.randomUUID().toString(), macKey = UUID.randomUUID().toString(), scopeSet = scopes.toSet())
        val account = TapTapAccount("open$id", "union$id", "player" + id.take(6), token(), token())
        currentTapAccount = account
        callbacks.forEach { it.onLoginStatusChange(200001) }
        callback.onSuccess(account)
    }

    @JvmStatic
    fun logout() {
        if (currentTapAccount == null) return
        currentTapAccount = null
        callbacks.forEach { it.onLoginStatusChange(200004) }
    }
}
