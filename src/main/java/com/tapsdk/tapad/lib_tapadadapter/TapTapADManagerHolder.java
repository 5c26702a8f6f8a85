/*
 * Starts the TapAd core for the mediation from its MediaConfig and reports the outcome through the
 * init listener. init first checks the media id and key, then starts the core's parts in a fixed
 * order and finally publishes a TapAdConfig and starts a global config fetch whose result is only
 * logged. startEventTracking sets the event tracker up once per process and flushes events that
 * were queued before it had providers.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.ActivityProvider;
import com.tapsdk.tapad.AdEventTracker;
import com.tapsdk.tapad.AdSdkInitializer;
import com.tapsdk.tapad.AppContextInitializer;
import com.tapsdk.tapad.ApplicationHolder;
import com.tapsdk.tapad.CacheHub;
import com.tapsdk.tapad.CacheManager;
import com.tapsdk.tapad.CacheMigrationHelper;
import com.tapsdk.tapad.CallbackDelegate;
import com.tapsdk.tapad.CompassAnalyticsProvider;
import com.tapsdk.tapad.ConfigManager;
import com.tapsdk.tapad.DeviceIdProvider;
import com.tapsdk.tapad.GuidStore;
import com.tapsdk.tapad.NetworkManager;
import com.tapsdk.tapad.NotificationHelper;
import com.tapsdk.tapad.SdkHttpConfig;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdConfiguration;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.group.IAdIpc$IInitListener;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.internal.install.PendingInstallChecker;

/**
 * The mediation's adapter for the TapAd network (AdConfigManager finds it by name). Its init
 * starts the TapAd core: app context and notification receiver (with the download notification's
 * actions), HTTP clients, GUID, cache, event tracking with the Compass provider, the check for an
 * install that finished while the app was away, and the global config fetch, whose result arrives
 * later and is not waited for.
 */
public final class TapTapADManagerHolder {
    /** Events the Compass provider sends per upload. */
    private static final int EVENT_BATCH = 10;

    public void init(Context context, MediaConfig mediaConfig, IAdIpc$IInitListener listener) {
        long mediaId;
        try {
            // The id must parse as a long, e.g. "12345"; a null or non-numeric id ends init with
            // onInitFail before any core state is touched.
            mediaId = Long.parseLong(mediaConfig.mediaId);
        } catch (NumberFormatException e) {
            listener.onInitFail(-1, "媒体 id 有误：" + mediaConfig.mediaId);
            return;
        }
        // TextUtils.isEmpty treats null and an empty key alike; either fails init here, still
        // before any core state is touched.
        if (TextUtils.isEmpty(mediaConfig.mediaKey)) {
            listener.onInitFail(-1, "缺少媒体 key");
            return;
        }
        try {
            Context app = context.getApplicationContext();
            AppContextInitializer.init(app);
            // ApplicationHolder and ActivityProvider are set only when the context really is an
            // Application; otherwise they keep whatever they held before.
            if (app instanceof Application) {
                ApplicationHolder.application = (Application) app;
                ActivityProvider.init((Application) app);
            }
            NotificationHelper.registerActions();
            AdSdkInitializer.init();
            // The HTTP config reuses NetworkManager's OkHttpClient, so TapAd requests share that
            // client's settings.
            SdkHttpConfig.SdkHttpConfigBuilder builder = new SdkHttpConfig.SdkHttpConfigBuilder();
            builder.okHttpClient = NetworkManager.getInstance().okHttpClient;
            builder.baseUrl = SdkHttpConfig.TAPAD_BASE_URL;
            builder.userAgent = "TapADNSdk/4.2.0.8";
            CacheHub.Holder.INSTANCE.configs.put("TapAdSDK", new SdkHttpConfig(builder));
            GuidStore.INSTANCE.init(app);
            CacheManager.getInstance().initialize(app);
            // Migration runs after CacheManager is initialized, on the same application context.
            CacheMigrationHelper.migrateCache(app);
            // Guarded inside, so a repeated init does not add a second Compass provider.
            startEventTracking(app, mediaConfig);
            PendingInstallChecker.checkPendingInstallAsync(app);

            // The privacy switches from MediaConfig are copied into the core's custom controller
            // one by one; a switch not copied here keeps TapAdConfig's default.
            TapAdConfig config = new TapAdConfig();
            config.mMediaId = mediaId;
            config.mMediaKey = mediaConfig.mediaKey;
            config.mTapClientId = mediaConfig.tapClientId;
            config.isCanUseAndroidId = mediaConfig.isCanUseAndroidId;
            config.data = mediaConfig.data;
            config.mCustomController.canUseLocation = mediaConfig.isCanUseLocation;
            config.mCustomController.canUsePhoneState = mediaConfig.isCanUsePhoneState;
            config.mCustomController.canReadInstalledApps = mediaConfig.isCanGetInstallList;
            // TapAdManager.config is set before the fetch below, so the core sees this media's
            // settings even while that fetch is still running.
            TapAdManager.config = config;
            // The fetch is enqueued and not awaited: success or failure is only logged, and init
            // reports success either way.
            ConfigManager.Holder.INSTANCE.fetchConfigAsync(config, true).enqueue(new CallbackDelegate(new TapAdManager.ConfigCallback() {
                @Override
                public void onSuccess(TapAdConfiguration result) {
                    DirichletADLogger.i("TapAD 全局配置已更新");
                }

                @Override
                public void onError(Exception e) {
                    DirichletADLogger.e("TapAD 全局配置拉取失败：" + e.getMessage());
                }
            }));
        } catch (Exception e) {
            // Any exception from the startup steps ends in onInitFail; steps that already ran are
            // not undone.
            listener.onInitFail(-1, "TapAD 初始化失败：" + e.getMessage());
            return;
        }
        // Reached only when every step above returned without throwing.
        listener.onInitSuccess();
    }

    /** Once per process: the tracker gets its device info and the Compass provider, then sends what it queued. */
    private static synchronized void startEventTracking(Context app, MediaConfig mediaConfig) {
        AdEventTracker tracker = AdEventTracker.getInstance();
        // providersReady makes the rest run once per process, and synchronized keeps two
        // concurrent inits from both passing this check.
        if (tracker.providersReady) return;
        tracker.context = app;
        tracker.debugMode = mediaConfig.isDebug;
        tracker.deviceInfoProvider = new DeviceIdProvider(app);
        tracker.analyticsProviders.add(new CompassAnalyticsProvider(app, mediaConfig.mediaKey, null, EVENT_BATCH, mediaConfig.isDebug));
        tracker.providersReady = true;
        // Drains the events queued before providers were ready, sending each to the provider just
        // added, until poll returns null.
        for (AdEventTracker.QueuedEvent event; (event = tracker.pendingEvents.poll()) != null; ) {
            tracker.sendToAnalyticsProviders(event.eventName, event.properties);
        }
    }
}
