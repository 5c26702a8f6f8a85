/*
 * Fetches the SDK's global configuration from the server as a protobuf request. The request
 * carries the media id, SDK and platform data, device details and ids. The parsed result is
 * cached, and parts of it are passed to other stores. requestConfig builds and posts the request,
 * keeps the result in configuration, persists event endpoint settings, experiment values and a
 * host whitelist, and counts server errors; fetchConfigAsync runs the same work on TaskRunner.
 * Callers share Holder.INSTANCE, and requestConfig is synchronized, so one fetch runs at a time.
 * After three counted server failures it stops calling the network and returns the last stored
 * configuration.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.TapAdReq$AdnDevice;
import com.tapsdk.tapad.model.entities.TapAdReq$DeviceIds;
import com.tapsdk.tapad.model.entities.TapAdReq$DeviceObject;
import com.tapsdk.tapad.model.entities.TapAdReq$GlobalConfigRequest;
import com.tapsdk.tapad.model.entities.TapAdResp$GlobalConfigResponse;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public final class ConfigManager {
    private static final String ENDPOINT = "/sdk-config/global_config_v2";
    /**
     * Counts 5xx failures. It is reset to 0 after any successful or null response, and reaching 3
     * sets configUnavailable.
     */
    public final AtomicInteger failureCount = new AtomicInteger(0);
    /**
     * Once true it is not cleared in this class, so every later requestConfig returns the cached
     * configuration, possibly null, without sending a request.
     */
    public volatile boolean configUnavailable = false;
    /**
     * Last parsed configuration; null until the first successful fetch.
     */
    public volatile TapAdConfiguration configuration = null;
    /**
     * Created lazily by getDeviceIdentifier with double-checked locking; volatile so the unlocked
     * first read sees a fully built provider.
     */
    public volatile DeviceIdProvider deviceIdProvider;


    public static final class Holder {
        public static final ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * Returns a handle at once; the fetch, including any exception it throws, happens inside the
     * submitted task rather than on the caller's thread.
     */
    public final TaskRunner.TaskHandle<TapAdConfiguration> fetchConfigAsync(TapAdConfig tapAdConfig, boolean isAsync) {
        return TaskRunner.submit(() -> requestConfigInternal(tapAdConfig, isAsync));
    }

    private TapAdConfiguration requestConfigInternal(TapAdConfig tapAdConfig, boolean isAsync) throws IOException, JSONException {
        return requestConfig(tapAdConfig, isAsync);
    }

    /**
     * A non-async call reuses a cached configuration, while an async call always goes to the
     * network and replaces the cache. The lock also covers the network post, so concurrent callers
     * wait for each other.
     */
    public synchronized TapAdConfiguration requestConfig(TapAdConfig tapAdConfig, boolean isAsync) throws IOException, JSONException {
        if (configUnavailable) {
            TapADLogger.e("configuration api is abnormal");
            return configuration;
        }

        // For example, with a cached configuration, isAsync=false returns it at once, while
        // isAsync=true falls through to a new request.
        if (configuration != null && !isAsync) {
            return configuration;
        }

        CacheHub cacheHub = CacheHub.Holder.INSTANCE;
        ApiClient client = cacheHub.getClient("TapAdSDK");
        HashMap<String, String> headers = new HashMap<String, String>();
        HashMap<String, String> params = new HashMap<String, String>();

        // 构建GlobalConfigRequest protobuf对象
        GeneratedMessageLite.Builder requestBuilder = TapAdReq$GlobalConfigRequest.newBuilder();
        long mediaId = tapAdConfig.mMediaId;
        // Each direct setter is preceded by copyOnWrite, so the builder's instance is writable
        // before it is changed.
        requestBuilder.copyOnWrite();
        TapAdReq$GlobalConfigRequest.setMediaId((TapAdReq$GlobalConfigRequest) requestBuilder.instance, mediaId);
        requestBuilder.copyOnWrite();
        TapAdReq$GlobalConfigRequest.setSdkVersion((TapAdReq$GlobalConfigRequest) requestBuilder.instance);
        requestBuilder.copyOnWrite();
        TapAdReq$GlobalConfigRequest.setPlatform((TapAdReq$GlobalConfigRequest) requestBuilder.instance);
        // Wx SDK state is 1 when all three probed classes are on the classpath and stays 2 when
        // any lookup throws.
        int isWxAvailable = 2;
        try {
            Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            isWxAvailable =1;
        } catch (Throwable t) {
        }
        requestBuilder.copyOnWrite();
        TapAdReq$GlobalConfigRequest.setWxSdkState((TapAdReq$GlobalConfigRequest) requestBuilder.instance, isWxAvailable);

        // 设置设备信息
        TapAdReq$DeviceObject deviceObject = null;
        // Any exception while collecting device details drops the whole device object, and the
        // request is still sent without it.
        try {
            Context context = AppContextInitializer.appContext;
            if (context != null) {
                GeneratedMessageLite.Builder deviceBuilder = TapAdReq$DeviceObject.newBuilder();

                // 清除 ifa，设备 ID 通过 ids 传输
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.clearIfa((TapAdReq$DeviceObject) deviceBuilder.instance);

                String osVersion = Build.VERSION.RELEASE;
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setOsVersion((TapAdReq$DeviceObject) deviceBuilder.instance, osVersion != null ? osVersion : "unknown");

                String model = Build.MODEL;
                if (model != null && model.length() > 0) {
                    // Model names are cut to their first 40 characters; a null or empty model
                    // becomes "".
                    if (model.length() > 40) {
                        model = model.substring(0, 40);
                    }
                } else {
                    model = "";
                }
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setModel((TapAdReq$DeviceObject) deviceBuilder.instance, model);

                String brand = DeviceInfoUtil.getBrand();
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setBrand((TapAdReq$DeviceObject) deviceBuilder.instance, brand);

                // 设置其他设备信息
                String buildFinger = Build.FINGERPRINT;
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setBuildFingerprint((TapAdReq$DeviceObject) deviceBuilder.instance, buildFinger != null ? buildFinger : "");

                String product = Build.PRODUCT;
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setProduct((TapAdReq$DeviceObject) deviceBuilder.instance, product != null ? product : "");

                String manufacturer = Build.MANUFACTURER;
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setManufacturer((TapAdReq$DeviceObject) deviceBuilder.instance, manufacturer != null ? manufacturer : "");

                String device = Build.DEVICE;
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setDeviceName((TapAdReq$DeviceObject) deviceBuilder.instance, device != null ? device : "");

                String hardware = Build.HARDWARE;
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setHardware((TapAdReq$DeviceObject) deviceBuilder.instance, hardware != null ? hardware : "");

                Resources res = context.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                int wh[] = new int[2];
                wh[0] = dm.widthPixels;
                wh[1] = dm.heightPixels;
                // Sides are ordered so that width is the longer one whatever the orientation. For
                // example, a 1080x2400 portrait screen is sent as width 2400 and height 1080.
                if (wh[1] > wh[0]) {
                    int temp = wh[1];
                    wh[1] = wh[0];
                    wh[0] = temp;
                }
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setScreenWidth((TapAdReq$DeviceObject) deviceBuilder.instance, wh[0]);
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setScreenHeight((TapAdReq$DeviceObject) deviceBuilder.instance, wh[1]);

                DeviceType deviceType = DeviceType.DeviceType_mobile;
                if (DeviceInfoUtil.isTablet(context)) {
                    deviceType = DeviceType.DeviceType_pad;
                }
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setDeviceType((TapAdReq$DeviceObject) deviceBuilder.instance, deviceType);

                // Index 1 is treated as total and index 0 as free. Total is sent only when
                // positive; free is also sent when it is zero.
                long[] memories = DeviceInfoUtil.getMemoryInfo();
                if (memories[1] > 0) { // total
                    deviceBuilder.copyOnWrite();
                    TapAdReq$DeviceObject.setTotalMemory((TapAdReq$DeviceObject) deviceBuilder.instance, memories[1]);
                }
                if (memories[0] >= 0) { // free
                    deviceBuilder.copyOnWrite();
                    TapAdReq$DeviceObject.setFreeMemory((TapAdReq$DeviceObject) deviceBuilder.instance, memories[0]);
                }
                long rom = DeviceInfoUtil.getRomSize();
                if (rom > 0) { // 存储为字节，外部单位KB
                    deviceBuilder.copyOnWrite();
                    // Converts the KB value to bytes, so 64 becomes 65536.
                    TapAdReq$DeviceObject.setRomSize((TapAdReq$DeviceObject) deviceBuilder.instance, rom * 1024);
                }

                // 添加设备ID信息（含transitions）
                String trStr = DeviceInfoUtil.getTransitionIds(context, tapAdConfig);
                // The ids message is attached only when the transition string is non-empty.
                if (!TextUtils.isEmpty(trStr)) {
                    GeneratedMessageLite.Builder idsBuilder = TapAdReq$DeviceIds.newBuilder();
                    idsBuilder.copyOnWrite();
                    TapAdReq$DeviceIds.setTransitionIds((TapAdReq$DeviceIds) idsBuilder.instance, trStr);
                    TapAdReq$DeviceIds deviceIds = (TapAdReq$DeviceIds) idsBuilder.build();
                    deviceBuilder.copyOnWrite();
                    TapAdReq$DeviceObject.setIds((TapAdReq$DeviceObject) deviceBuilder.instance, deviceIds);
                }

                deviceObject = (TapAdReq$DeviceObject) deviceBuilder.build();
            }
        } catch (Exception e) {
            TapADLogger.e("Error building DeviceObject", e);
        }

        if (deviceObject != null) {
            requestBuilder.copyOnWrite();
            TapAdReq$GlobalConfigRequest.setDevice((TapAdReq$GlobalConfigRequest) requestBuilder.instance, deviceObject);
        }

        // An empty id, which getDeviceIdentifier returns on any failure, leaves device_id unset.
        String deviceId = getDeviceIdentifier();
        if (!TextUtils.isEmpty(deviceId)) {
            requestBuilder.copyOnWrite();
            TapAdReq$GlobalConfigRequest.setDeviceId((TapAdReq$GlobalConfigRequest) requestBuilder.instance, deviceId);
        }

        // 添加AdnDevice信息
        try {
            // A failure to build the AdnDevice is only logged, and the request goes out without
            // it.
            AdnDeviceStore adnStore = AdnDeviceStore.getInstance(AppContextInitializer.appContext);
            TapAdReq$AdnDevice adnDevice = adnStore.buildAdnDevice();
            if (adnDevice != null) {
                requestBuilder.copyOnWrite();
                TapAdReq$GlobalConfigRequest.setAdnDevice((TapAdReq$GlobalConfigRequest) requestBuilder.instance, adnDevice);
            }
        } catch (Throwable t) {
            TapADLogger.e("Failed to build AdnDevice for GlobalConfigRequest: " + t.getMessage());
        }

        TapAdReq$GlobalConfigRequest request = (TapAdReq$GlobalConfigRequest) requestBuilder.build();

        try {
            // Only ConfigFetchException is caught below. Other exceptions from the post or later
            // steps propagate without touching failureCount.
            TapAdResp$GlobalConfigResponse response = (TapAdResp$GlobalConfigResponse) client.post(ENDPOINT, headers, params, request, TapAdResp$GlobalConfigResponse.getDefaultInstance());
            // A null response resets the failure counter and returns the previous configuration
            // unchanged.
            if (response == null) {
                failureCount.set(0);
                return configuration;
            }

            // 从GlobalConfigResponse中提取并保存adn_did
            try {
                // A non-empty adn_did in the response is handed to AdnDeviceStore; errors here are
                // logged and do not stop the update.
                if (response.hasAdnDevice()) {
                    TapAdReq$AdnDevice adnDeviceResponse = response.getAdnDevice();
                    if (adnDeviceResponse != null && !TextUtils.isEmpty(adnDeviceResponse.getAdnDid())) {
                        AdnDeviceStore adnStore = AdnDeviceStore.getInstance(AppContextInitializer.appContext);
                        adnStore.saveAdnDid(adnDeviceResponse.getAdnDid());
                    }
                }
            } catch (Throwable t) {
                TapADLogger.e("Failed to save adn_did from GlobalConfigResponse: " + t.getMessage());
            }

            // 解析结果保存
            configuration = new TapAdConfiguration(response);
            // 持久化 Compass 配置到存储
            try {
                // The new configuration is stored before this point, so a failure while persisting
                // or in later steps leaves it in place.
                if (configuration != null && AppContextInitializer.appContext != null) {
                    CompassConfigStore store = new CompassConfigStore(AppContextInitializer.appContext);
                    String epRaw = null;
                    java.util.List<String> epList = configuration.compassEndpoints;
                    if (epList != null && !epList.isEmpty()) {
                        for (String it : epList) {
                            if (!CompassConfigStore.isInvalidEndpoint(it)) {
                                epRaw = it.trim();
                                break;
                            }
                        }
                    }
                    // When no listed endpoint is usable, the built-in default is saved instead.
                    if (epRaw == null) {
                        epRaw = "https://ad-events.example/event/i";
                    }
                    java.util.List<String> eventHosts = CompassConfigStore.toHostList(configuration.compassEventHosts);
                    // The TTL is at least one minute: 0 or a negative value becomes 1, and 15
                    // stays 15.
                    int ttlMin = configuration.compassTtlMinutes > 0 ? configuration.compassTtlMinutes : 1;
                    store.save(epRaw, eventHosts, ttlMin);
                }
            } catch (Throwable tt) {
                TapADLogger.e("ConfigurationModel: persistCompassConfiguration error", tt);
            }

            // 保存实验分组
            if (null != configuration.experimentConfig && !configuration.experimentConfig.experiments.isEmpty()) {
                saveExperiments(configuration.experimentConfig.experiments);
            }

            // 保存白名单
            RemoteConfig remoteConfig = RemoteConfig.RemoteConfigHolder.INSTANCE;
                // getClass() only dereferences the singleton, and it throws NullPointerException
                // if the singleton is null.
                remoteConfig.getClass();
                // The whitelist comes from RemoteConfig, not from this response; none is an empty
                // array.
                String netWhite = (String) RemoteConfig.getValue("net_host_whitelist", String.class, "[]");
                // Malformed JSON throws JSONException out of requestConfig, after configuration
                // has been replaced but before failureCount is reset.
                JSONArray jsonArray = new JSONArray(netWhite);
                NetHostWhitelist instance = NetHostWhitelist.Holder.INSTANCE;
                instance.getClass();
                // An empty array keeps the current whitelist; otherwise the list is replaced as a
                // whole.
                if (jsonArray.length() > 0) {
                    List<String> hostList = new ArrayList<>();
                    try{
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Empty entries are skipped, so ["a.com","","b.com"] yields two hosts.
                            if(!TextUtils.isEmpty(jsonArray.getString(i))){
                                hostList.add(jsonArray.getString(i));
                            }
                        }
                        // The shared list is cleared only after every entry has been read, so an
                        // exception in the loop leaves the old hosts untouched.
                        List<String> originEventHost = NetHostWhitelist.hosts;
                        originEventHost.clear();
                        originEventHost.addAll(hostList);
                    }catch (Exception ex){

                    }
                }

            failureCount.set(0);
            return configuration;

        } catch (ConfigFetchException e) {
            TapADLogger.e("configuration fetched from network fail status code:" + e.statusCode);
            // Only 5xx codes count. Three 503s with no success between them set configUnavailable,
            // while a 404 is logged and rethrown without counting.
            if (e.statusCode >= 500 && e.statusCode < 600 && failureCount.addAndGet(1) >= 3) {
                configUnavailable = true;
            }
            throw e;
        }
    }

    // 获取设备标识的统一方法
    public final String getDeviceIdentifier() {
        // Returns "" when there is no application context yet or when anything throws.
        try {
            DeviceIdProvider provider = deviceIdProvider;
            if (provider == null) {
                Context context = AppContextInitializer.appContext;
                if (context != null) {
                    // The second check under the lock stops two threads from each creating a
                    // provider.
                    synchronized (this) {
                        provider = deviceIdProvider;
                        if (provider == null) {
                            deviceIdProvider = provider = new DeviceIdProvider(context);
                        }
                    }
                }
            }
            if (provider != null) {
                return provider.getDeviceId();
            }
        } catch (Throwable t) {
            t.getMessage();
        }
        return "";
    }

    /**
     * Stores each experiment under "exp_" plus its key, in both application and persistent cache
     * storage. Entries with an empty key or value are skipped.
     */
    public static void saveExperiments(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            ExperimentEntry entry = (ExperimentEntry) list.get(i);
            if (entry.key.isEmpty() || entry.value.isEmpty()) {
                continue;
            }
            try {
                // 值为整数字符串时按数字存储，否则按字符串存储
                Integer value = Integer.parseInt(entry.value);
                RemoteConfig remoteConfig = RemoteConfig.RemoteConfigHolder.INSTANCE;
                remoteConfig.getClass();
                // Nothing is stored before init has set the application context. Cache errors are
                // swallowed per entry, so one failure does not stop the rest.
                if (AppContextInitializer.appContext != null && entry.key != null && entry.key.length() != 0) {
                    try {
                        String storeKey = "exp_".concat(entry.key);
                        CacheManager.getInstance().put(storeKey, value, StorageType.APPLICATION);
                        CacheManager.getInstance().put(storeKey, value, StorageType.PERSISTENT);
                    } catch (IllegalStateException ex) {
                        ex.getMessage();
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception e) {
                RemoteConfig remoteConfig = RemoteConfig.RemoteConfigHolder.INSTANCE;
                remoteConfig.getClass();
                if (AppContextInitializer.appContext != null && entry.key != null && entry.key.length() != 0) {
                    try {
                        String storeKey = "exp_".concat(entry.key);
                        CacheManager.getInstance().put(storeKey, entry.value, StorageType.APPLICATION);
                        CacheManager.getInstance().put(storeKey, entry.value, StorageType.PERSISTENT);
                    } catch (IllegalStateException ex) {
                        ex.getMessage();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }
}
