/*
 * Keeps one process-wide manager that init fills with the media id and config, builds the Tap
 * media config, starts the Tap adapter init and registers callbacks and space-config loading with
 * AdConfigManager. Each of the six Async methods hands its request to ThreadManager.syncExecute,
 * where a private loader pairs a fresh AdCache and a type-specific load callback with an AdLoader
 * and runs it. Per-network SDK and adapter versions live in a concurrent map. Up to five custom
 * key/value pairs sit in a list whose writer and readers all synchronize on the instance. The
 * config and coordinator fields stay null until init runs.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdLoadCallback;
import com.tapsdk.tapad.ReportManager;
import com.tapsdk.tapad.ContextInitializer;
import com.tapsdk.tapad.LuaRuntimeHolder;
import com.tapsdk.tapad.ServiceRegistry;
import com.tapsdk.tapad.ScriptRequestCallback;
import com.tapsdk.tapad.AnalyticsTracker;
import com.tapsdk.tapad.UserAgentProvider;
import com.tapsdk.tapad.group.AdLoader;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.ads.AdCache;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Process-wide holder for the media config, per-network SDK/adapter version pairs and up to five
 * custom key/value pairs, and the entry point for every ad type's load request.
 */
public final class DirichletAdManager2 {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * object to other threads.
     */
    public static volatile DirichletAdManager2 instance;

    /**
     * Set from adConfig.mMediaId on each init call.
     */
    public volatile long mediaId;
    public boolean initialized = false;

    /**
     * Null until init runs. After that it holds the adConfig from the most recent init.
     */
    public volatile DirichletAdConfig config = null;
    public AdConfigManager coordinator;

    public static long lastMinaId;

    /**
     * Raw map keyed by AdNetworkType whose values are Pair(sdkVersion, adapterVersion); the
     * getters cast entries back to Pair<String, String>.
     */
    public final ConcurrentHashMap networkVersions = new ConcurrentHashMap<>();

    /**
     * Ordered oldest first, holds at most five entries, and has no two entries with the same key,
     * as enforced by addCustomData.
     */
    public final LinkedList<Pair<String, String>> customData = new LinkedList<>();


    /**
     * The unlocked check skips the lock once the instance exists. The second check inside the lock
     * stops two racing threads from each building an instance.
     */
    public static DirichletAdManager2 getInstance() {
        if (instance == null) {
            synchronized (DirichletAdManager2.class) {
                if (instance == null) {
                    instance = new DirichletAdManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the config from the last init, or null if init has not run yet.
     */
    public final DirichletAdConfig getConfig() {
        return this.config;
    }

    /**
     * Keys are unique in customData, so no put overwrites another pair. A pair that put rejects is
     * skipped without aborting the rest. Holding the instance lock keeps addCustomData from
     * changing the list during the loop.
     */
    public final synchronized JSONObject toJson() {
        JSONObject result = new JSONObject();
        for (Pair<String, String> pair : this.customData) {
            try {
                result.put(pair.first, pair.second);
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * Same snapshot as toJson but as a new raw HashMap, which needs no exception handling. It is
     * empty when no custom data has been added.
     */
    public final synchronized HashMap toMap() {
        HashMap result = new HashMap();
        for (Pair<String, String> pair : this.customData) {
            result.put(pair.first, pair.second);
        }
        return result;
    }

    /**
     * Returns the adapter version stored by putNetworkVersions, or "" (never null) when the network
     * has no entry.
     */
    public final String getAdapterVersion(AdNetworkType network) {
        Pair<String, String> value = null;
        if (networkVersions.containsKey(network)) {
            value = (Pair<String, String>) networkVersions.get(network);
        }

        if (value == null) {
            return "";
        }

        return value.second;
    }

    /**
     * Returns the SDK version stored by putNetworkVersions, or "" (never null) when the network has
     * no entry.
     */
    public final String getSdkVersion(AdNetworkType network) {
        Pair<String, String> value = null;
        if (networkVersions.containsKey(network)) {
            value = (Pair<String, String>) networkVersions.get(network);
        }

        if (value == null) {
            return "";
        }

        return value.first;
    }

    /**
     * Runs on whatever thread syncExecute uses. It builds one AdLoader per request, and the
     * listener hears the outcome only through BannerLoadCallback.
     */
    private void loadBannerAd(Context context, DirichletAdRequest request, DirichletAdNative.BannerAdListener listener) {
        // A null context ends the request silently, so the listener gets neither onError nor a
        // load callback. The same holds for every private loader below.
        if (context == null) {
            return;
        }
        // A new AdCache is created for every call, so nothing cached here is shared with another
        // load request.
        AdCache<DirichletBannerInnerAd, DirichletBannerInnerAd.Builder> cache = new AdCache<>();
        AdLoadCallback<DirichletBannerInnerAd> adLoadListener = new BannerLoadCallback(listener);
        // AdType selects the kind of ad requested. The callback converts the resulting inner ads
        // into the public ad type before they reach the listener.
        AdLoader<DirichletBannerInnerAd, DirichletBannerInnerAd.Builder> adLoader = new AdLoader<>(context, AdType.Banner, request, adLoadListener, cache);
        adLoader.run();
    }

    private void loadInterstitialAd(Context context, DirichletAdRequest request, DirichletAdNative.InterstitialAdListener listener) {
        if (context == null) {
            return;
        }
        AdCache<DirichletInterstitialInnerAd, DirichletInterstitialInnerAd.Builder> cache = new AdCache<>();
        AdLoadCallback<DirichletInterstitialInnerAd> adLoadListener = new InterstitialLoadCallback(listener);
        // Same flow as loadBannerAd, with AdType.InterstitialAd and an InterstitialLoadCallback.
        AdLoader<DirichletInterstitialInnerAd, DirichletInterstitialInnerAd.Builder> adLoader = new AdLoader<>(context, AdType.InterstitialAd, request, adLoadListener, cache);
        adLoader.run();
    }

    private void loadSplashAd(Context context, DirichletAdRequest request, DirichletAdNative.SplashAdListener listener) {
        if (context == null) {
            return;
        }
        AdCache<DirichletSplashInnerAd, DirichletSplashInnerAd.Builder> cache = new AdCache<>();
        AdLoadCallback<DirichletSplashInnerAd> adLoadListener = new SplashLoadCallback(listener);
        // Same flow as loadBannerAd, with AdType.SplashAd and a SplashLoadCallback.
        AdLoader<DirichletSplashInnerAd, DirichletSplashInnerAd.Builder> adLoader = new AdLoader<>(context, AdType.SplashAd, request, adLoadListener, cache);
        adLoader.run();
    }

    private void loadRewardVideoAd(Context context, DirichletAdRequest request, DirichletAdNative.RewardVideoAdListener listener) {
        if (context == null) {
            return;
        }
        AdCache<DirichletRewardVideoInnerAd, DirichletRewardVideoInnerAd.Builder> cache = new AdCache<>();
        AdLoadCallback<DirichletRewardVideoInnerAd> adLoadListener = new RewardVideoLoadCallback(listener);
        // Same flow as loadBannerAd, with AdType.RewardedAd and a RewardVideoLoadCallback.
        AdLoader<DirichletRewardVideoInnerAd, DirichletRewardVideoInnerAd.Builder> adLoader = new AdLoader<>(context, AdType.RewardedAd, request, adLoadListener, cache);
        adLoader.run();
    }

    private void loadNativeExpressAd(Context context, DirichletAdRequest request, DirichletAdNative.NativeExpressAdListener listener) {
        if (context == null) {
            return;
        }
        AdCache<DirichletExpressFeedInnerAd, DirichletExpressFeedInnerAd.Builder> cache = new AdCache<>();
        // Feed callbacks pass every loaded ad to the listener, whereas the single-ad types keep
        // only the first.
        AdLoadCallback<DirichletExpressFeedInnerAd> adLoadListener = new ExpressFeedLoadCallback(listener);
        AdLoader<DirichletExpressFeedInnerAd, DirichletExpressFeedInnerAd.Builder> adLoader = new AdLoader<>(context, AdType.ExpressFeedAd, request, adLoadListener, cache);
        adLoader.run();
    }

    private void loadNativeFeedAd(Context context, DirichletAdRequest request, DirichletAdNative.NativeFeedAdListener listener) {
        if (context == null) {
            return;
        }
        AdCache<DirichletNativeFeedInnerAd, DirichletNativeFeedInnerAd.Builder> cache = new AdCache<>();
        AdLoadCallback<DirichletNativeFeedInnerAd> adLoadListener = new NativeFeedLoadCallback(listener);
        AdLoader<DirichletNativeFeedInnerAd, DirichletNativeFeedInnerAd.Builder> adLoader = new AdLoader<>(context, AdType.NativeFeedAd, request, adLoadListener, cache);
        adLoader.run();
    }

    public final void loadBannerAdAsync(Context context, DirichletAdRequest request, DirichletAdNative.BannerAdListener listener) {
        // The lambda captures context, request and listener exactly as given, and the null-context
        // check happens only when ThreadManager runs it. The other Async methods follow this same
        // pattern.
        ThreadManager.syncExecute(() -> this.loadBannerAd(context, request, listener));
    }

    public final void loadInterstitialAdAsync(Context context, DirichletAdRequest request, DirichletAdNative.InterstitialAdListener listener) {
        ThreadManager.syncExecute(() -> this.loadInterstitialAd(context, request, listener));
    }

    public final void loadSplashAdAsync(Context context, DirichletAdRequest request, DirichletAdNative.SplashAdListener listener) {
        ThreadManager.syncExecute(() -> this.loadSplashAd(context, request, listener));
    }

    public final void loadRewardVideoAdAsync(Context context, DirichletAdRequest request, DirichletAdNative.RewardVideoAdListener listener) {
        ThreadManager.syncExecute(() -> this.loadRewardVideoAd(context, request, listener));
    }

    public final void loadNativeExpressAdAsync(Context context, DirichletAdRequest request, DirichletAdNative.NativeExpressAdListener listener) {
        ThreadManager.syncExecute(() -> this.loadNativeExpressAd(context, request, listener));
    }

    public final void loadNativeFeedAdAsync(Context context, DirichletAdRequest request, DirichletAdNative.NativeFeedAdListener listener) {
        ThreadManager.syncExecute(() -> this.loadNativeFeedAd(context, request, listener));
    }

    /**
     * Stored as (sdkVersion, adapterVersion). A later call for the same network replaces the earlier
     * pair.
     */
    public final void putNetworkVersions(AdNetworkType network, String sdkVersion, String adapterVersion) {
        // ConcurrentHashMap rejects null keys, so a null network throws NullPointerException here.
        this.networkVersions.put(network, new Pair<>(sdkVersion, adapterVersion));
    }

    /**
     * Ignores a null or empty key or value without any error.
     */
    public final synchronized void addCustomData(String key, String value) {
        if (key == null || TextUtils.isEmpty(key) || value == null || TextUtils.isEmpty(value)) {
            return;
        }
        // Over-long entries are dropped, not truncated. A 33-character key or a 65-character value
        // is rejected, while exactly 32 and 64 are accepted.
        if (key.length() > 32 || value.length() > 64) {
            return;
        }
        // Iterates a snapshot so removing from customData inside the loop cannot disturb the
        // iteration. Only the first match is removed, since keys are unique.
        for (Pair<String, String> pair : new ArrayList<>(this.customData)) {
            if (pair.first.equals(key)) {
                customData.remove(pair);
                break;
            }
        }
        // Example: with a,b,c,d,e stored, adding b moves it to the end as a,c,d,e,b and drops
        // nothing. Adding f then gives six entries, so the oldest, a, is removed.
        customData.addLast(new Pair<>(key, value));
        if (customData.size() > 5){
            customData.removeFirst();
        }
    }

    /**
     * adConfig and its mCustomController are dereferenced without checks, so both must be
     * non-null. Being synchronized, two init calls run one after the other. Each call overwrites
     * mediaId, config and the Tap media config, and registers its callbacks again.
     */
    public final synchronized void init(@NonNull final Context context, @NonNull final DirichletAdConfig adConfig, @Nullable DirichletSdk.InitListener listener) {
        // Debug logging is only ever switched on here, so a later init with mIsDebug false does
        // not turn it off.
        if (adConfig.mIsDebug) {
            DirichletADLogger.setIsDebug(true);
        }

        ContextInitializer.init(context);

        // mediaId and config are assigned before the coordinator, adapter init and callbacks are
        // set up.
        mediaId = adConfig.mMediaId;
        this.config = adConfig;

        // 初始化广告配置管理器
        coordinator = AdConfigManager.getInstance();
        ServiceRegistry.Holder.INSTANCE.register(context);

        UserAgentProvider userAgentProvider = UserAgentProvider.SingletonHolder.INSTANCE;
        // Held weakly so this long-lived holder does not keep the caller's context, which may be
        // an Activity, from being collected.
        userAgentProvider.contextRef = new WeakReference<>(context);
        try {
            // Cleared and rebuilt from knownDomains on each init, skipping null or empty entries,
            // so hosts from an earlier call are not carried over.
            UserAgentProvider.hostWhitelist.clear();
            for (String host : UserAgentProvider.knownDomains) {
                if (!TextUtils.isEmpty(host)) {
                    UserAgentProvider.hostWhitelist.add(host);
                }
            }
        } catch (Exception e) {
            // fall back to the built-in host
            try {
                URI uri = new URI("https://api.example");
                // If this also throws, the whitelist stays as it was when the first exception hit,
                // which may be empty.
                UserAgentProvider.hostWhitelist.add(uri.getHost());
            } catch (Exception ignore) {
            }
        }
        // Runs after contextRef is set and the whitelist is rebuilt.
        UserAgentProvider.SingletonHolder.INSTANCE.refreshUserAgent();

        AnalyticsTracker.getInstance().init(context);

        coordinator.adConfig = adConfig;
        // Identity and permission switches are copied from adConfig. Every field from
        // isCanUseRecordAudio down gets a fixed value that adConfig cannot change.
        MediaConfig mediaConfig = new MediaConfig();
        mediaConfig.mediaId = String.valueOf(adConfig.mMediaId);
        mediaConfig.mediaName = adConfig.mMediaName;
        mediaConfig.type = AdNetworkType.AD_TAP;
        mediaConfig.mediaKey = adConfig.mMediaKey;
        mediaConfig.isCanUseLocation = adConfig.mCustomController.isCanUseLocation();
        mediaConfig.isDebug = adConfig.mIsDebug;
        mediaConfig.tapClientId = adConfig.mTapClientId;
        mediaConfig.isCanUsePhoneState = adConfig.mCustomController.isCanUsePhoneState();
        mediaConfig.isCanUseWifiState = adConfig.mCustomController.isCanUseWifiState();
        mediaConfig.isCanUseWriteExternal = adConfig.mCustomController.isCanUseWriteExternal();
        mediaConfig.isCanGetInstallList = adConfig.mCustomController.alist();
        mediaConfig.isCanUseAndroidId = adConfig.mCustomController.isCanUseAndroidId();
        mediaConfig.enableShake = adConfig.shakeEnabled;
        mediaConfig.isCanUseRecordAudio = true;
        mediaConfig.directDownloadNetworkType = 4;
        mediaConfig.theme = 0;
        mediaConfig.isSupportMultiProcess = false;
        mediaConfig.isAllowShowNotify = true;
        mediaConfig.data = "";
        mediaConfig.channel = 999L;
        mediaConfig.isPreLoad = true;
        mediaConfig.isSoate = true;
        // Stored under AD_TAP, the same network type passed to initAdapterAsync just below.
        coordinator.mediaConfigs.put(AdNetworkType.AD_TAP, mediaConfig);

        // These three counters are shared by initAdapterAsync and SdkRegisterCallback to track
        // adapter init progress.
        AtomicBoolean result = new AtomicBoolean(false);

        AtomicInteger count = new AtomicInteger(0);
        AtomicInteger adapterInitSuccessCount = new AtomicInteger(0);

        // count is raised to 1 before the counters are handed to initAdapterAsync, so the AD_TAP
        // adapter is already counted when it receives them.
        count.addAndGet(1);
        coordinator.initAdapterAsync(count, result, adapterInitSuccessCount, context, AdNetworkType.AD_TAP, mediaConfig, listener);

        AnalyticsTracker.getInstance().recordEvent(3, Collections.emptyMap());

        // SdkRegisterCallback gets the same three counters and listener as initAdapterAsync, so
        // both report into one shared progress state.
        coordinator.requestHelper.register(adConfig.mMediaId, new SdkRegisterCallback(coordinator, count, result, adapterInitSuccessCount, listener, adConfig, context));

        AnalyticsTracker.getInstance().recordEvent(60, Collections.emptyMap());

        // A second callback is registered under the same mMediaId, after the SdkRegisterCallback.
        coordinator.requestHelper.register(adConfig.mMediaId, new ScriptRequestCallback());

        //广告位配置加载
        coordinator.loadSpaceConfig(context, adConfig);
        // The Lua runtime and ReportManager are set up last, after space-config loading has been
        // started.
        LuaRuntimeHolder.init();
        ReportManager.getInstance().init(context);
    }
}
