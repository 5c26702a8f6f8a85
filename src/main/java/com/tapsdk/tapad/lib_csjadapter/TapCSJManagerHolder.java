package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.IAdIpc$IInitListener;
import com.tapsdk.tapad.group.config.DirichletAdManager2;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

/**
 * The mediation's adapter for the CSJ network (AdConfigManager finds it by name). Its init starts
 * the CSJ SDK for the media's CSJ app (the MediaConfig's media id and name); an SDK already started
 * for that app is not started again. It records the CSJ SDK's version and its own (the mediation's)
 * for the mediation's init events.
 */
public final class TapCSJManagerHolder {
    private static final String ADAPTER_VERSION = "4.2.0.8";

    public void init(Context context, MediaConfig mediaConfig, IAdIpc$IInitListener listener) {
        DirichletAdManager2.getInstance().putNetworkVersions(AdNetworkType.AD_TT, TTAdSdk.getAdManager().getSDKVersion(), ADAPTER_VERSION);
        if (TextUtils.isEmpty(mediaConfig.mediaId)) {
            listener.onInitFail(-1, "缺少穿山甲应用 id");
            return;
        }
        if (TTAdSdk.isInitSuccess() && mediaConfig.mediaId.equals(Utils.getAppId())) {
            listener.onInitSuccess();
            return;
        }
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(mediaConfig.mediaId)
                .appName(mediaConfig.mediaName)
                .debug(mediaConfig.isDebug)
                .build();
        try {
            TTAdSdk.init(context.getApplicationContext(), config, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    DirichletADLogger.i("穿山甲初始化成功：" + mediaConfig.mediaId);
                    listener.onInitSuccess();
                }

                @Override
                public void fail(int code, String message) {
                    listener.onInitFail(code, "穿山甲初始化失败：" + message);
                }
            });
        } catch (Exception e) {
            listener.onInitFail(-1, "穿山甲初始化失败：" + e.getMessage());
        }
    }
}
