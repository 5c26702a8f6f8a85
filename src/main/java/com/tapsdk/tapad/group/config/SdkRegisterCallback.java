package com.tapsdk.tapad.group.config;

import android.content.Context;

import com.tapsdk.tapad.NetworkClient;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigResponse;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The answer to the register handshake. Code 0 sets the register flag that notifyInitResult
 * waits for; a refusal or a failed request fails the init at once with the server's code.
 */
public final class SdkRegisterCallback implements NetworkClient.NetworkCallback<DirichletSdk$MediaConfigResponse> {
    public final AdConfigManager coordinator;
    public final AtomicInteger count;
    public final AtomicBoolean result;
    public final AtomicInteger successCount;
    public final DirichletSdk.InitListener listener;
    public final DirichletAdConfig adConfig;
    public final Context context;

    public SdkRegisterCallback(AdConfigManager coordinator, AtomicInteger count, AtomicBoolean result, AtomicInteger successCount,
                               DirichletSdk.InitListener listener, DirichletAdConfig adConfig, Context context) {
        this.coordinator = coordinator;
        this.count = count;
        this.result = result;
        this.successCount = successCount;
        this.listener = listener;
        this.adConfig = adConfig;
        this.context = context;
    }

    @Override
    public void onSuccess(DirichletSdk$MediaConfigResponse response) {
        if (response.getCode() != 0) {
            onError(response.getCode(), null, response.getMsg());
            return;
        }
        DirichletADLogger.i("媒体注册成功：" + adConfig.mMediaId);
        DirichletAdManager2.getInstance().initialized = true;
        // Under the coordinator's monitor, like the adapters' answers, so the listener is told
        // once even when both arrive together.
        synchronized (coordinator) {
            result.set(true);
            coordinator.notifyInitResult(count, result, successCount, listener);
        }
    }

    /** The register flag stays unset, so notifyInitResult never reports afterwards. */
    @Override
    public void onError(int code, Exception e, String msg) {
        DirichletADLogger.e("媒体注册失败：" + code + ", " + msg);
        if (listener != null) {
            listener.onInitFail(code, msg);
        }
    }
}
