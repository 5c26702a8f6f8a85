/*
 * Holds the shared ad configuration state: per-network media configs, per-space configs, and
 * per-space lists of code-level configs, each in a concurrent map. Network adapters are loaded by
 * reflection on their own threads. Every adapter reports back through shared counters, so the
 * listener gets one combined success or failure once all have answered and initialization is
 * flagged. Space configuration starts from a bundled asset that lists the space IDs for the
 * current media. Those IDs are sent with their cached versions in a protobuf POST, and the
 * response is parsed into space and code configs with defaults filled in. A space's stored configs
 * are replaced only when its version changes.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.ShakeConfig;
import com.tapsdk.tapad.DeviceInfo;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc$IInitListener;
import com.tapsdk.tapad.group.entities.DirichletSdk$AdCodeBitConfig;
import com.tapsdk.tapad.group.entities.DirichletSdk$AdSpaceBitConfig;
import com.tapsdk.tapad.group.entities.DirichletSdk$AppObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$DeviceObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$SdkObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;
import com.tapsdk.tapad.group.entities.SdkCommon$AdnDevice;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.SpaceConfigCallback;
import com.tapsdk.tapad.HttpUtil;
import com.tapsdk.tapad.protobuf.AbstractMessageLite;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import com.tapsdk.tapad.RequestContext;
import com.tapsdk.tapad.InitCallback;
import com.tapsdk.tapad.BidType;
import com.tapsdk.tapad.DeviceHardwareInfo;
import com.tapsdk.tapad.AnalyticsTracker;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdConfigManager {
    /**
     * Volatile is required for the double-checked locking in getInstance; without it another
     * thread could see a non-null reference before the constructor's writes are visible.
     */
    public static volatile AdConfigManager instance;
    public final RequestContext requestHelper = new RequestContext();
    /**
     * Keyed by network type. parseSpaceConfigResponse drops any code config whose network has no
     * entry here.
     */
    public final ConcurrentHashMap<AdNetworkType, MediaConfig> mediaConfigs = new ConcurrentHashMap<>();
    /**
     * Keyed by space ID. requestSpaceConfig sends each cached entry's version so the server can
     * compare it, and putSpaceConfig uses it to skip unchanged versions.
     */
    public final ConcurrentHashMap<Long, AdSpaceConfig> spaceConfigs = new ConcurrentHashMap<>();
    /**
     * Holds the code-level configs parsed for each space, written together with spaceConfigs in
     * putSpaceConfig.
     */
    public final ConcurrentHashMap<Long, List<AdCodeBitConfig>> spaceCodeConfigs = new ConcurrentHashMap<>();
    /**
     * Filled only by the constructor and read by initAdapter, which appends a class suffix to the
     * stored package prefix.
     */
    public final HashMap<AdNetworkType, String> adapterClassNames = new HashMap<>();
    /**
     * Nothing in this class assigns it, yet requestSpaceConfig reads mMediaId from it, so it must
     * be set before any space config request.
     */
    public DirichletAdConfig adConfig;

    /**
     * Lazy singleton: the unsynchronized check avoids locking once created, and the second check
     * inside the lock stops two racing threads from each building an instance.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * Registers the adapter package prefix for each of the three supported networks. A network
     * without an entry is skipped by initAdapter before any analytics event is recorded.
     */
    public AdConfigManager() {
        this.adapterClassNames.put(AdNetworkType.AD_TT, "com.tapsdk.tapad.lib_csjadapter");
        this.adapterClassNames.put(AdNetworkType.AD_GDT, "com.tapsdk.tapad.lib_gdtadapter");
        this.adapterClassNames.put(AdNetworkType.AD_TAP, "com.tapsdk.tapad.lib_tapadadapter");
    }

    /**
     * Starts a new thread per network. The counters and flag are passed straight through, so calls
     * for several networks share them and their results combine in notifyInitResult.
     */
    public final void initAdapterAsync(AtomicInteger initCount, @NonNull AtomicBoolean initialized, @NonNull AtomicInteger successCount,
                                  @NonNull Context context, @NonNull AdNetworkType networkType, @NonNull MediaConfig mediaConfig, @Nullable DirichletSdk.InitListener initListener) {
        Thread thread = new Thread(() -> this.initAdapter(initCount, initialized, successCount, context, networkType, mediaConfig, initListener));
        thread.start();
    }

    private void initAdapter(AtomicInteger initCount, AtomicBoolean initialized, AtomicInteger successCount,
                             Context context, AdNetworkType networkType, MediaConfig mediaConfig, DirichletSdk.InitListener initListener) {
        String className = this.adapterClassNames.get(networkType);

        // Returns immediately for networks with no registered prefix, so nothing is loaded or
        // reported for them.
        if (TextUtils.isEmpty(className)) {
            return;
        }

        // For a network whose getName() returns N, the class becomes the registered prefix
        // followed by ".TapNManagerHolder".
        className = className + ".Tap" + networkType.getName() + "ManagerHolder";
        // Passed to InitCallback together with the counters, so timing and the final result are
        // handled there rather than here.
        long startTime = System.currentTimeMillis();
        // This one map carries the network fields into every event recorded below; the catch
        // blocks add error fields to it before the failure event.
        HashMap map = new HashMap<>();
        map.put("ad_network_type", networkType.getValue());
        map.put("ad_network_media_id", mediaConfig.getMediaId());

        // Only the two networks with separately versioned SDKs add their SDK and adapter versions
        // to the event.
        if (networkType == AdNetworkType.AD_TT) {
            map.put("csj_sdk_version", DirichletAdManager2.getInstance().getSdkVersion(AdNetworkType.AD_TT));
            map.put("csj_sdk_adapter_version", DirichletAdManager2.getInstance().getAdapterVersion(AdNetworkType.AD_TT));
        }

        if (networkType == AdNetworkType.AD_GDT) {
            map.put("gdt_sdk_version", DirichletAdManager2.getInstance().getSdkVersion(AdNetworkType.AD_GDT));
            map.put("gdt_sdk_adapter_version", DirichletAdManager2.getInstance().getAdapterVersion(AdNetworkType.AD_GDT));
        }

        AnalyticsTracker.getInstance().recordEvent(8, map);

        // 通过反射创建广告网络适配器并调用其 init 方法
        try {
            Class clz = Class.forName(className);
            Object mediaObject = clz.getDeclaredConstructor().newInstance();
            // getMethod matches parameter types exactly. The adapter must therefore declare init
            // with the runtime class of mediaConfig as its second parameter, or
            // NoSuchMethodException is raised.
            Method initMethod = clz.getMethod("init", Context.class, mediaConfig.getClass(), IAdIpc$IInitListener.class);
            // Success is not decided here. The InitCallback gets the counters, flag and listener
            // and reports once the adapter answers.
            initMethod.invoke(mediaObject, context, mediaConfig, new InitCallback(this, networkType,
                    mediaConfig, startTime, initCount, successCount, initialized, initListener));
            // Recorded as soon as invoke returns, which only shows that init was called.
            AnalyticsTracker.getInstance().recordEvent(6, map);
        } catch (ClassNotFoundException e) {
            DirichletADLogger.e("广告网络初始化错误，找不到类：" + className);
            map.put("error_code", 3001);
            map.put("error_msg", e.getMessage());
            // Under the lock, like InitCallback's answers, so only the last decrement sees 0.
            synchronized (this) {
                initCount.decrementAndGet();
                this.notifyInitResult(initCount, initialized, successCount, initListener);
            }
            AnalyticsTracker.getInstance().recordEvent(7, map);
        } catch (NoSuchMethodException e) {
            DirichletADLogger.e("广告网络初始化错误，找不到方法");
            e.printStackTrace();
            map.put("error_code", 3001);
            map.put("error_msg", e.getMessage());
            synchronized (this) {
                initCount.decrementAndGet();
                this.notifyInitResult(initCount, initialized, successCount, initListener);
            }
            AnalyticsTracker.getInstance().recordEvent(7, map);
        } catch (Exception e) {
            DirichletADLogger.e("广告网络初始化错误：" + e.getMessage());
            e.printStackTrace();
            map.put("error_code", 3001);
            map.put("error_msg", e.getMessage());
            synchronized (this) {
                initCount.decrementAndGet();
                this.notifyInitResult(initCount, initialized, successCount, initListener);
            }
            AnalyticsTracker.getInstance().recordEvent(7, map);
        }
    }

    /**
     * Uses the same monitor as the synchronized blocks in initAdapter, so the zero check cannot
     * interleave with another decrement. It does nothing until every network has answered and
     * initialized is set. Example: three networks, two failing and one succeeding, leave
     * successCount at 1, so onInitSuccess is called. If all three fail, onInitFail(-1) is called
     * instead.
     */
    public final synchronized void notifyInitResult(@NonNull AtomicInteger initCount,
                                               @NonNull AtomicBoolean initialized,
                                               @NonNull AtomicInteger successCount,
                                               @Nullable DirichletSdk.InitListener initListener) {
        if (initListener != null && initCount.get() == 0 && initialized.get()) {
            if (successCount.get() > 0) {
                initListener.onInitSuccess();
            } else {
                initListener.onInitFail(-1, "无媒体初始化成功");
            }
        }

    }

    /**
     * Reads the bundled asset, finds the entry for the configured media ID, and requests configs
     * for its spaces. The result is delivered asynchronously to the listener below.
     */
    public final void loadSpaceConfig(@NonNull Context context, @NonNull DirichletAdConfig config) {
        String json;
        try {
            InputStream is = context.getAssets().open("dirichlet_ad_sdk_config.json");
            // The buffer size comes from available() and the asset is read with a single read
            // call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.getMessage();
            return;
        }

        // 从配置文件中找到当前媒体的广告位ID列表，并请求这些广告位的配置
        try {
            // Expects an object whose "media_config" array holds items that each have "media_id"
            // and "space_id_list".
            JSONObject jsonObject = new JSONObject(json);
            JSONArray mediaConfig = jsonObject.getJSONArray("media_config");

            for(int i = 0; i < mediaConfig.length(); ++i) {
                JSONObject jsonItem = mediaConfig.getJSONObject(i);
                // Object.equals against a String matches only when media_id is stored as a JSON
                // string. A numeric media_id never matches, so no request is sent.
                if (jsonItem.get("media_id").equals(String.valueOf(config.mMediaId))) {
                    JSONArray spaceIds = jsonItem.getJSONArray("space_id_list");
                    ArrayList spaceIdList = new ArrayList<>();

                    for(int j = 0; j < spaceIds.length(); ++j) {
                        // getString also returns numeric entries as text. A non-numeric entry
                        // throws, the outer catch handles it, and no request is sent.
                        spaceIdList.add(Long.valueOf(spaceIds.getString(j)));
                    }

                    // Version 0 is passed as the request-level version; cached per-space versions
                    // are still sent by requestSpaceConfig.
                    requestSpaceConfig(spaceIdList, 0L, new SpaceConfigCallback.SpaceConfigListener() {
                        // Captured when the listener is built, before the request is assembled, so
                        // the reported delay also covers request building and the network round
                        // trip.
                        final long startTime = System.currentTimeMillis();
                        final HashMap params = new HashMap<String, Object>();

                        {
                            this.params.put("ad_space_id", spaceIdList.toString());
                        }

                        @Override
                        public void onSuccess(DirichletSdk$SpaceConfigResponse response) {
                            params.put("delay", System.currentTimeMillis() - startTime);
                            AnalyticsTracker.getInstance().recordEvent(13, params);
                            // Parsed configs from this path get timestamp 0 and expect the UNKOWN
                            // ad type.
                            AdConfigManager.this.parseSpaceConfigResponse(response, 0L, AdType.UNKOWN);
                        }

                        @Override
                        public void onFail(Exception e) {
                            params.put("error_code", 3006);
                            params.put("error_msg", e.getMessage());
                            params.put("error_stack_trace", Arrays.toString(e.getStackTrace()));
                            params.put("delay", System.currentTimeMillis() - startTime);
                            AnalyticsTracker.getInstance().recordEvent(14, params);
                            e.getMessage();
                        }
                    });
                    // Only the first entry with a matching media ID is used.
                    break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Builds a protobuf space config request from the cached versions, device, app, SDK and global
     * settings, and posts it asynchronously. The listener is called later through
     * SpaceConfigCallback.
     */
    public final void requestSpaceConfig(List<Long> spaceIds, long version, SpaceConfigCallback.SpaceConfigListener listener) {
        HashMap spaceVersions = new HashMap<>();
        Iterator<Long> iterator = spaceIds.iterator();

        AdSpaceConfig adSpaceConfig;
        long cachedVersion;
        while (iterator.hasNext()) {
            Long spaceId = iterator.next();
            // A space with no cached config reports version 0. Example: ids [101, 202] with 101
            // cached at version 7 give {101=7, 202=0}.
            cachedVersion = 0L;

            if (this.spaceConfigs.containsKey(spaceId)) {
                adSpaceConfig = this.spaceConfigs.get(spaceId);
                cachedVersion = adSpaceConfig.version;
            }

            spaceVersions.put(spaceId, cachedVersion);
        }

        RequestContext requestContext = this.requestHelper;
        long mediaId = this.adConfig.mMediaId;
        JSONObject settingsJson = new JSONObject();
        String globalSettings = null;
        try {
            // The global settings are wrapped under "media_global_settings". If serialization
            // fails, globalSettings stays null and an empty string is sent below.
            settingsJson.put("media_global_settings", DirichletAdManager2.getInstance().toJson());
            globalSettings = settingsJson.toString();
        } catch (Exception ignored) {
        }

        // Each copyOnWrite call gives the builder its own mutable copy before builder.instance is
        // changed directly through the static setters.
        GeneratedMessageLite.Builder requestBuilder = DirichletSdk$SpaceConfigRequest.newBuilder();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setMediaId((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, mediaId);
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.getMutableSpaceVersions((DirichletSdk$SpaceConfigRequest) requestBuilder.instance).putAll(spaceVersions);
        DirichletSdk$DeviceObject deviceObject = requestContext.deviceInfo.buildDeviceObject();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setDevice((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, deviceObject);
        DirichletSdk$AppObject appObject = requestContext.appInfo.buildAppObject();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setApp((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, appObject);
        DirichletSdk$SdkObject sdkObject = RequestContext.buildSdkObject();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setSdk((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, sdkObject);
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setVersion((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, version);

        DeviceInfo deviceInfo = requestContext.deviceInfo;
        // A nested device message combining the primary ID from the request context with the
        // hardware install ID as the secondary ID.
        GeneratedMessageLite.Builder deviceBuilder = SdkCommon$AdnDevice.newBuilder();
        String primaryId = deviceInfo.primaryId;
        deviceBuilder.copyOnWrite();
        SdkCommon$AdnDevice.setPrimaryId((SdkCommon$AdnDevice) deviceBuilder.instance, primaryId);
        String secondaryId = DeviceHardwareInfo.getInstance().installId;
        deviceBuilder.copyOnWrite();
        SdkCommon$AdnDevice.setSecondaryId((SdkCommon$AdnDevice) deviceBuilder.instance, secondaryId);
        SdkCommon$AdnDevice adnDevice = (SdkCommon$AdnDevice) deviceBuilder.build();
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setAdnDevice((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, adnDevice);

        String extra = globalSettings == null ? "" : globalSettings;
        requestBuilder.copyOnWrite();
        DirichletSdk$SpaceConfigRequest.setGlobalSettings((DirichletSdk$SpaceConfigRequest) requestBuilder.instance, extra);
        AbstractMessageLite request = requestBuilder.build();

        // No query parameters are added to the endpoint.
        String url = HttpUtil.buildUrl("https://config-api.example/sdk-config/sdk_space_config", new HashMap<>());
        Request.Builder okreq = new Request.Builder().url(url);
        // The headers are computed from the final URL, so they must be added after the URL is
        // built.
        RequestContext.addHeaders(url, okreq);
        MediaType mediaType = MediaType.parse("application/x-protobuf");
        // MediaType.parse returns null for a malformed type string; this fails fast instead of
        // sending a body with no type.
        Objects.requireNonNull(mediaType);
        // The body is the serialized protobuf request.
        okreq.method("POST", RequestBody.create(mediaType, request.toByteArray()));

        // The call is queued on the shared client, and this method returns before any response
        // arrives.
        requestContext.httpClient.newCall(okreq.build()).enqueue(new SpaceConfigCallback(listener));
    }

    /**
     * Builds a fresh AdSpaceConfig and code list for each space in the response and hands both to
     * putSpaceConfig. It is synchronized on the manager, like putSpaceConfig.
     */
    public final synchronized void parseSpaceConfigResponse(DirichletSdk$SpaceConfigResponse response, long timestamp, AdType expectAdType) {
        Iterator<DirichletSdk$AdSpaceBitConfig> iterator = response.getAdSpaceConfigsList().iterator();

        while (iterator.hasNext()) {
            DirichletSdk$AdSpaceBitConfig spaceConfig = iterator.next();
            ArrayList codeConfigs = new ArrayList();
            AdSpaceConfig adSpaceConfig = new AdSpaceConfig();
            // A non-numeric space ID throws here, and every space after it in the response is left
            // unprocessed.
            adSpaceConfig.spaceId = Long.parseLong(spaceConfig.getSpaceId());
            int cacheSize = spaceConfig.getCacheSize();
            // Server values of zero or below fall back to defaults: cache size 5, parallel count
            // 1, request timeout 20000 ms, total timeout 30000 ms.
            if (cacheSize <= 0L) {
                cacheSize = 5;
            }

            adSpaceConfig.enabled = spaceConfig.getEnabled();
            adSpaceConfig.version = spaceConfig.getVersion();
            adSpaceConfig.extraInfo = spaceConfig.getExtraInfo();
            adSpaceConfig.timestamp = timestamp;
            adSpaceConfig.cacheSize = cacheSize;
            // cacheSize is reused here to hold the parallel count.
            cacheSize = spaceConfig.getParallelCount();
            if (cacheSize <= 0) {
                cacheSize = 1;
            }

            adSpaceConfig.parallelCount = cacheSize;
            long timeout = spaceConfig.getRequestTimeout();
            if (timeout <= 0L) {
                timeout = 20000L;
            }

            adSpaceConfig.requestTimeout = timeout;
            timeout = spaceConfig.getTotalTimeout();
            if (timeout <= 0L) {
                timeout = 30000L;
            }

            adSpaceConfig.totalTimeout = timeout;
            adSpaceConfig.loadMode = spaceConfig.getLoadMode();
            adSpaceConfig.preload = spaceConfig.getPreload();

            Iterator<DirichletSdk$AdCodeBitConfig> spaceIterator = spaceConfig.getAdCodeConfigsList().iterator();

            while (spaceIterator.hasNext()) {
                DirichletSdk$AdCodeBitConfig codeConfig = spaceIterator.next();
                // Code configs for a network with no MediaConfig registered are skipped entirely,
                // so a space can end up with an empty list.
                AdNetworkType networkType = AdNetworkType.getAdNetworkForValue(codeConfig.getAdnType().getNumber());
                MediaConfig mediaConfig = this.mediaConfigs.get(networkType);

                if (mediaConfig != null) {
                    String adSpaceId = codeConfig.getNetworkSpaceId();
                    long price = codeConfig.getPrice();
                    int bidType = codeConfig.getBidType();
                    BidType[] bidTypeArr = BidType.values();

                    // 未匹配到时默认为 RTB
                    BidType matchedBidType = BidType.RTB;
                    int count = bidTypeArr.length;
                    // Linear search over all BidType constants for the one whose value equals the
                    // server's number.
                    for (int i = 0; i < count; ++i) {
                        BidType bidTypeValue = bidTypeArr[i];
                        if (bidType == bidTypeValue.value) {
                            matchedBidType = bidTypeValue;
                            break;
                        }
                    }

                    int frequency = codeConfig.getFrequency();
                    long cacheTimeMs = codeConfig.getCacheTime();
                    // A cache time of zero or below becomes 1000 ms.
                    if (cacheTimeMs <= 0L) {
                        cacheTimeMs = 1000L;
                    }

                    // This is the same lookup as networkType above, repeated for the field
                    // assignment.
                    AdNetworkType adnType = AdNetworkType.getAdNetworkForValue(codeConfig.getAdnType().getNumber());
                    long ts = codeConfig.getTimestamp();
                    int frequencyInSpace = codeConfig.getFrequencyInSpace();
                    AdType adType = AdType.getAdTypeForValue(codeConfig.getAdType());
                    boolean loadEmptyFlag = codeConfig.getLoadEmpty();
                    long adIntervalConfig = codeConfig.getAdInterval();
                    String adAnimationConfig = codeConfig.getAdAnimationConfig();
                    ShakeConfig shakeConfig = null;

                    try {
                        // Expects {"is_shake":..., "shake_params":{...}} with all six enable flags
                        // and all six integer values. Malformed JSON or any missing key discards
                        // the partial result and uses the fallback below.
                        JSONObject shakeConfigJson = new JSONObject(adAnimationConfig);
                        boolean isShake = shakeConfigJson.getBoolean("is_shake");
                        JSONObject param = shakeConfigJson.getJSONObject("shake_params");
                        boolean xDegreeEnable = param.getBoolean("x_degree_enable");
                        boolean yDegreeEnable = param.getBoolean("y_degree_enable");
                        boolean zDegreeEnable = param.getBoolean("z_degree_enable");
                        boolean xSpeedEnable = param.getBoolean("x_speed_enable");
                        boolean ySpeedEnable = param.getBoolean("y_speed_enable");
                        boolean zSpeedEnable = param.getBoolean("z_speed_enable");
                        int xDegree = param.getInt("x_degree");
                        int yDegree = param.getInt("y_degree");
                        int zDegree = param.getInt("z_degree");
                        int xSpeed = param.getInt("x_speed");
                        int ySpeed = param.getInt("y_speed");
                        int zSpeed = param.getInt("z_speed");
                        shakeConfig = new ShakeConfig();
                        shakeConfig.xSpeed = xSpeed;
                        shakeConfig.isShake = isShake;
                        shakeConfig.ySpeedEnable = ySpeedEnable;
                        shakeConfig.zSpeedEnable = zSpeedEnable;
                        shakeConfig.zDegreeEnable = zDegreeEnable;
                        shakeConfig.xSpeedEnable = xSpeedEnable;
                        shakeConfig.xDegreeEnable = xDegreeEnable;
                        shakeConfig.zDegree = zDegree;
                        shakeConfig.yDegree = yDegree;
                        shakeConfig.xDegree = xDegree;
                        shakeConfig.ySpeed = ySpeed;
                        shakeConfig.zSpeed = zSpeed;
                        shakeConfig.yDegreeEnable = yDegreeEnable;
                    } catch (Exception ignored) {
                    }

                    // 解析失败时使用默认摇一摇配置
                    if (shakeConfig == null) {
                        // Fallback: shaking off, every axis disabled, degrees 30, speeds 150.
                        shakeConfig = new ShakeConfig();
                        shakeConfig.xSpeed = 150;
                        shakeConfig.isShake = false;
                        shakeConfig.ySpeedEnable = false;
                        shakeConfig.zSpeedEnable = false;
                        shakeConfig.zDegreeEnable = false;
                        shakeConfig.xSpeedEnable = false;
                        shakeConfig.xDegreeEnable = false;
                        shakeConfig.zDegree = 30;
                        shakeConfig.yDegree = 30;
                        shakeConfig.xDegree = 30;
                        shakeConfig.ySpeed = 150;
                        shakeConfig.zSpeed = 150;
                        shakeConfig.yDegreeEnable = false;
                    }

                    // Taken from the space rather than the code config, so every code config in a
                    // space gets the same render engine.
                    int renderEngine = spaceConfig.getRenderEngine();

                    AdCodeBitConfig adBitCodeConfig = new AdCodeBitConfig();
                    adBitCodeConfig.networkType = adnType;
                    adBitCodeConfig.price = price;
                    adBitCodeConfig.networkSpaceId = adSpaceId;
                    adBitCodeConfig.timestamp = ts;
                    adBitCodeConfig.cacheTimeMs = cacheTimeMs;
                    adBitCodeConfig.frequency = frequency;
                    adBitCodeConfig.bidType = matchedBidType;
                    adBitCodeConfig.mediaConfig = mediaConfig;
                    // All code configs built for one space share this same AdSpaceConfig object.
                    adBitCodeConfig.spaceConfig = adSpaceConfig;
                    adBitCodeConfig.frequencyInSpace = frequencyInSpace;
                    adBitCodeConfig.loadEmpty = loadEmptyFlag;
                    adBitCodeConfig.adInterval = adIntervalConfig;
                    adBitCodeConfig.adType = adType;
                    adBitCodeConfig.shakeConfig = shakeConfig;
                    adBitCodeConfig.renderEngine = renderEngine;
                    adBitCodeConfig.expectAdType = expectAdType;
                    codeConfigs.add(adBitCodeConfig);
                }
            }

            // Called even when no code config survived the network filter, which stores an empty
            // list.
            this.putSpaceConfig(adSpaceConfig, codeConfigs);
        }
    }

    /**
     * Replaces both the space config and its code list unless a config with the same version is
     * already cached. Example: cached version 7 with incoming 7 keeps the old objects, including
     * their timestamp and code list; incoming 8 replaces both.
     */
    public final synchronized void putSpaceConfig(AdSpaceConfig spaceConfig, ArrayList codeConfig) {
        // 版本未变化时保留已有配置
        if (this.spaceConfigs.containsKey(spaceConfig.spaceId)) {
            AdSpaceConfig localSpaceConfig = this.spaceConfigs.get(spaceConfig.spaceId);
            if (localSpaceConfig.version == spaceConfig.version) {
                return;
            }
        }

        this.spaceConfigs.put(spaceConfig.spaceId, spaceConfig);
        this.spaceCodeConfigs.put(spaceConfig.spaceId, codeConfig);
    }
}
