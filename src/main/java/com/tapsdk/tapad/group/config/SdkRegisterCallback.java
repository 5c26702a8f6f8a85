package com.tapsdk.tapad.group.config;

import android.content.Context;

import com.tapsdk.tapad.NetworkClient;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigResponse;
import com.tapsdk.tapad.group.entities.DirichletSdk$NetworkConfig;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The answer to the register handshake. Code 0 starts the adapters of the media's other networks
 * that the answer names and then sets the register flag that notifyInitResult waits for, so the
 * init reports once those adapters have answered too; a refusal or a failed request fails the
 * init at once with the server's code.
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
        for (DirichletSdk$NetworkConfig network : response.getNetworkConfigsList()) {
            initNetwork(network);
        }
        // Under the coordinator's monitor, like the adapters' answers, so the listener is told
        // once even when both arrive together.
        synchronized (coordinator) {
            result.set(true);
            coordinator.notifyInitResult(count, result, successCount, listener);
        }
    }

    /**
     * The network's MediaConfig takes its ids from the answer and what the media allows from the
     * TapAd one; it is kept for the space configs, and the count is raised before its adapter
     * starts. TapAd (started by init itself) and networks without an adapter package are skipped.
     */
    private void initNetwork(DirichletSdk$NetworkConfig network) {
        AdNetworkType type = AdNetworkType.getAdNetworkForValue(network.getAdnType());
        MediaConfig base = coordinator.mediaConfigs.get(AdNetworkType.AD_TAP);
        if (type == AdNetworkType.AD_TAP || !coordinator.adapterClassNames.containsKey(type) || base == null) {
            DirichletADLogger.e("忽略广告网络：" + network.getAdnType());
            return;
        }
        MediaConfig config = new MediaConfig();
        config.mediaId = network.getMediaId();
        config.mediaName = network.getMediaName();
        config.type = type;
        config.isCanUseLocation = base.isCanUseLocation;
        config.isDebug = base.isDebug;
        config.isCanUsePhoneState = base.isCanUsePhoneState;
        config.isCanUseWifiState = base.isCanUseWifiState;
        config.isCanUseWriteExternal = base.isCanUseWriteExternal;
        config.isCanGetInstallList = base.isCanGetInstallList;
        config.isCanUseAndroidId = base.isCanUseAndroidId;
        config.enableShake = base.enableShake;
        config.isCanUseRecordAudio = base.isCanUseRecordAudio;
        config.directDownloadNetworkType = base.directDownloadNetworkType;
        config.theme = base.theme;
        config.isSupportMultiProcess = base.isSupportMultiProcess;
        config.isAllowShowNotify = base.isAllowShowNotify;
        config.channel = base.channel;
        config.isPreLoad = base.isPreLoad;
        config.isSoate = base.isSoate;
        coordinator.mediaConfigs.put(type, config);
        count.incrementAndGet();
        coordinator.initAdapterAsync(count, result, successCount, context, type, config, listener);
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
