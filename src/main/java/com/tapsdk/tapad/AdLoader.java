/*
 * Builds and sends ad bid requests and turns the responses into AdInfo objects, recording
 * analytics events along the way. fetchAds is the entry point: it records the request and parse
 * start, then calls requestBid. It wraps each returned ad object with a TrackBackData carrying the
 * space, request and trace ids, and on failure reports the error and returns an empty list.
 * requestBid first primes shared singletons (user agent, location, installed-app list, remote
 * configuration), then assembles nested protobuf messages from app, SDK, identifier, network,
 * device, location and impression data, posts them, and saves the device id echoed back.
 * preLoadAds separately filters already-fetched ads by expiry and by a server pre-load check,
 * recording splash cache keys in the AdStore when nothing is usable.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdReq$AdnDevice;
import com.tapsdk.tapad.model.entities.TapAdReq$AppObject;
import com.tapsdk.tapad.model.entities.TapAdReq$BidRequest;
import com.tapsdk.tapad.model.entities.TapAdReq$DeviceIds;
import com.tapsdk.tapad.model.entities.TapAdReq$DeviceObject;
import com.tapsdk.tapad.model.entities.TapAdReq$GeoObject;
import com.tapsdk.tapad.model.entities.TapAdReq$ImpressionObject;
import com.tapsdk.tapad.model.entities.TapAdReq$MediaObject;
import com.tapsdk.tapad.model.entities.TapAdReq$NetworkObject;
import com.tapsdk.tapad.model.entities.TapAdReq$SdkObject;
import com.tapsdk.tapad.model.entities.TapAdReq$TapIds;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;
import com.tapsdk.tapad.model.entities.TapAdResp$BidResponse;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdLoader {
    public final ReservedHolder lock;
    /**
     * Store into which preLoadAds records the splash material and map keys when the ads for a
     * space cannot be used.
     */
    public final AdStore adStore;
    public final ArrayList pendingAds;
    /**
     * Process-wide flag set by the first requestBid call that has a custom controller. Once it
     * flips, the location set-up branch is skipped for every later request, so a controller's
     * location settings are read only once per process.
     */
    public static volatile boolean locationInitialized = false;

    public AdLoader(Context context) {
        this.lock = new ReservedHolder();
        this.adStore = new AdStore(context);
        this.pendingAds = new ArrayList();
    }

    /**
     * Concatenates the decimal media id, the decimal space id and a fixed suffix with no
     * separator, so mediaId 12 and spaceId 345 give "12345splashmaterial". preLoadAds passes the
     * result to AdStore.record.
     */
    public static String splashMaterialKey(long mediaId, long spaceId) {
        String key = "";
        key = key + mediaId;
        key = key + spaceId;
        return key + "splashmaterial";
    }

    /**
     * Same layout as splashMaterialKey with a different suffix, so mediaId 12 and spaceId 345 give
     * "12345splashmap". In preLoadAds the two keys for one space are always recorded together.
     */
    public static String splashMapKey(long mediaId, long spaceId) {
        String key = "";
        key = key + mediaId;
        key = key + spaceId;
        return key + "splashmap";
    }

    /**
     * Keeps the ads that are both unexpired and confirmed by the server's pre-load endpoint, in
     * the order of the input list. An expired ad or an empty server answer records both splash
     * keys for the space and throws "no ad". A non-empty answer that matches none of the ads
     * throws without recording. Each returned AdInfo carries the bid response's request and trace
     * ids.
     */
    public final ArrayList preLoadAds(List ads, AdRequest request, TapAdConfig config, TapAdResp$BidResponse bidResponse) {
        List list = new ArrayList();

        for(int index = 0; index < ads.size(); ++index) {
            TapAdResp$AdObject adObject = (TapAdResp$AdObject)ads.get(index);
            // Expire time is compared in whole seconds. With now at 1000 s and expireTime 1200,
            // 1000 - 1200 = -200, so the id is kept. With expireTime 900 the difference is 100 and
            // the whole call fails at that ad, even when other ads in the list are still valid.
            if (System.currentTimeMillis() / 1000L - adObject.getExpireTime() <= 0L) {
                list.add(adObject.getId());
            } else {
                String materialKey = splashMaterialKey(config.mMediaId, request.spaceId);
                this.adStore.record(materialKey);
                String mapKey = splashMapKey(config.mMediaId, request.spaceId);
                this.adStore.record(mapKey);
                throw new RuntimeException("no ad");
            }
        }

        // The body sent to the pre-load endpoint holds the device guid, the media id and, under
        // track_id, the ids of all ads that passed the expiry check.
        ApiClient apiClient = CacheHub.Holder.INSTANCE.getClient("TapAdSDK");
        Map query = new HashMap<>();
        Map body = new HashMap<>();
        JSONObject object = new JSONObject();

        try {
            object.put("device_id", GuidStore.INSTANCE.getGuid());
            object.put("media_id", config.mMediaId);
            JSONArray array = new JSONArray();

            for(int i = 0; i < list.size(); ++i) {
                array.put((String)list.get(i));
            }

            object.put("track_id", array);
        } catch (JSONException e) {
            TapADLogger.e(e.getMessage(), e);
        }

        List ids = apiClient.request(new PreloadParser(), "/ad-config/pre_load", query, body, object);
        // Ids returned by the server go into a set, so duplicates collapse and each membership
        // check below is a hash lookup.
        HashSet set = new HashSet(ids);

        if (set.size() != 0) {
            ArrayList list2 = new ArrayList<>();
            // Walks the original ads, not the server ids, so output order follows the input and
            // any returned id that matches no ad is ignored.
            for (int i = 0; i < ads.size(); i++) {
                final TapAdResp$AdObject adObject = (TapAdResp$AdObject) ads.get(i);
                if (set.contains(adObject.getId())) {
                    TrackBackData trackBackData = new TrackBackData(request.spaceId, bidResponse.getRequestId(), bidResponse.getTraceId());
                    AdInfo pendingAd = new AdInfo(adObject, trackBackData);
                    list2.add(pendingAd);
                }
            }
            // Reached when the server confirmed ids but none of them belongs to these ads. Unlike
            // the empty-answer branch, this path records no keys.
            if (list2.size() == 0) {
                throw new RuntimeException("no ad");
            }
            return list2;

        } else {
            String materialKey = splashMaterialKey(config.mMediaId, request.spaceId);
            this.adStore.record(materialKey);
            String mapKey = splashMapKey(config.mMediaId, request.spaceId);
            this.adStore.record(mapKey);
            throw new RuntimeException("no ad");
        }
    }

    /**
     * Entry point for one ad request. Failures in the bid and parse steps do not escape: any
     * Throwable from requestBid or from unpacking its ads, including a null response, is tracked
     * as a parse error, passed to ErrorReporter and turned into an empty list. Callers therefore
     * see no ads rather than an exception.
     */
    public static ArrayList fetchAds(final AdRequest request, TapAdConfig config, TapAdType type) {
        // Track ad_request event
        trackAdRequest(request, type);

        // Track ad_parse_start event
        try {
            Map<String, Object> parseData = new HashMap<>();
            parseData.put("timestamp", System.currentTimeMillis());
            parseData.put("request_id", request.requestId);
            Map<String, Object> parseEventData = new HashMap<>(parseData);
            AdEventTracker.getInstance().trackStandardEvent("3102deb2", parseEventData);
        } catch (Exception e) {
            TapADLogger.e("Error tracking ad_parse_start", e);
        }

        // Started after the request and parse-start events, so the reported parse_time covers the
        // whole bid round trip plus unpacking but not those tracking calls.
        long parseStartTime = System.currentTimeMillis();

        try {
            TapAdResp$BidResponse bidResponse = requestBid(request, config);
            ArrayList adsList = new ArrayList<>();

            for (TapAdResp$AdObject adObject : (List<TapAdResp$AdObject>) bidResponse.getAdsList()) {
                // One TrackBackData per ad, all built from the same space, request and trace ids,
                // so every ad from a response can be traced back to that bid.
                TrackBackData trackBackData = new TrackBackData(request.spaceId, bidResponse.getRequestId(), bidResponse.getTraceId());
                AdInfo info = new AdInfo(adObject, trackBackData);
                adsList.add(info);
                // Links the wrapper to its raw ad object through weak references on both sides, so
                // the registry entry holds neither object in memory.
                AdObjectRegistry.adObjects.put(new WeakReference<>(info), new WeakReference<>(adObject));
            }

            // Track ad_parse_success event
            long parseTime = System.currentTimeMillis() - parseStartTime;
            trackParseSuccess(request.requestId, adsList.size(), parseTime);

            return adsList;
        } catch (final Throwable tr) {
            // Track ad_parse_error event
            long parseTime = System.currentTimeMillis() - parseStartTime;
            try {
                // error_code is fixed at -1 here whatever the failure. The cause only appears
                // through error_message, which is null for a Throwable that has no message.
                Map<String, Object> errorData = new HashMap<>();
                errorData.put("timestamp", System.currentTimeMillis());
                errorData.put("request_id", request.requestId);
                errorData.put("error_code", -1);
                errorData.put("error_message", tr.getMessage());
                errorData.put("parse_time", parseTime);

                Map<String, Object> errorEventData = new HashMap<>(errorData);
                AdEventTracker.getInstance().trackStandardEvent("5716f0fa", errorEventData);
            } catch (Exception e) {
                TapADLogger.e("Error tracking ad_parse_error", e);
            }

            ErrorReporter.report(ErrorCode.FAIL_TO_GET_AD_INFO, tr, Collections.EMPTY_MAP);
            return new ArrayList<AdInfo>();
        }
    }

    /**
     * Sends the request event with only the optional fields that are set: strings when non-null,
     * rewardAmount and mina_id when above zero. A request with rewardAmount 0 therefore sends no
     * rewardAmount key. Any exception is logged and swallowed so tracking cannot stop the request.
     */
    public static void trackAdRequest(AdRequest request, TapAdType adType) {
        try {
            HashMap<String, Object> extParams = new HashMap<>();
            if (request.extra1 != null) {
                extParams.put("extra1", request.extra1);
            }
            if (request.userId != null) {
                extParams.put("userId", request.userId);
            }
            if (request.rewardName != null) {
                extParams.put("rewardName", request.rewardName);
            }
            if (request.rewardAmount > 0) {
                extParams.put("rewardAmount", request.rewardAmount);
            }
            if (request.query != null) {
                extParams.put("query", request.query);
            }
            if (request.minaId > 0) {
                extParams.put("mina_id", request.minaId);
            }

            AdEventTracker.getInstance().trackStandardAdRequest(
                    request.requestId,
                    request.spaceId,
                    adType,
                    extParams
            );
        } catch (Exception e) {
            TapADLogger.e("Error tracking ad_request with type", e);
        }
    }

    /**
     * Records a successful network round trip. response_code and response_size are the fixed
     * values 200 and 0 rather than values read from the response; only the request id and the
     * measured latency vary.
     */
    public static void trackNetworkSuccess(String requestId, long networkLatency) {
        try {
            Map<String, Object> networkData = new HashMap<>();
            networkData.put("timestamp", System.currentTimeMillis());
            networkData.put("request_id", requestId);
            networkData.put("response_code", 200);
            networkData.put("network_latency", networkLatency);
            networkData.put("response_size", 0L);

            Map<String, Object> networkEventData = new HashMap<>(networkData);
            AdEventTracker.getInstance().trackStandardEvent("bbf13651", networkEventData);
        } catch (Exception e) {
            TapADLogger.e("Error tracking ad_network_success", e);
        }
    }

    /**
     * Records how many ads were unpacked and the time since parse start; exceptions are logged,
     * not thrown.
     */
    public static void trackParseSuccess(String requestId, int adCount, long parseTime) {
        try {
            Map<String, Object> parseData = new HashMap<>();
            parseData.put("timestamp", System.currentTimeMillis());
            parseData.put("request_id", requestId);
            parseData.put("ad_count", adCount);
            parseData.put("parse_time", parseTime);

            Map<String, Object> parseEventData = new HashMap<>(parseData);
            AdEventTracker.getInstance().trackStandardEvent("75da1ce4", parseEventData);
        } catch (Exception e) {
            TapADLogger.e("Error tracking ad_parse_success", e);
        }
    }

    /**
     * Builds the full bid request and posts it. Set-up steps at the top and several optional
     * fields are wrapped so their failures are ignored. A failure in the post itself is tracked
     * and rethrown wrapped in RuntimeException, which fetchAds catches. The method returns
     * whatever the client returns, which fetchAds also handles when null.
     */
    public static TapAdResp$BidResponse requestBid(AdRequest request, TapAdConfig config) {

        try {
            // Prepares the user-agent provider before getUserAgent is read further down. Any
            // failure is ignored, and the later fallback covers a missing value.
            AdnUserAgentProvider.Holder.INSTANCE.init();
        } catch (Throwable ignore) {

        }

        if (config != null){
            if (config.mCustomController != null) {
                //配置用户授权的 地理位置信息
                if(!locationInitialized){
                    // The flag is set before either branch runs, so a failing location call is not
                    // retried on later requests.
                    locationInitialized = true;
                    if(config.mCustomController.isCanUseLocation()){
                        LocationProvider.Holder.INSTANCE.requestLocation();
                    }else{
                        // Without location permission, the controller's own location is stored as
                        // customLocation and the location time is set to 0. Further down,
                        // customLocation is sent only when no live location exists.
                        LocationProvider provider = LocationProvider.Holder.INSTANCE;
                        provider.customLocation = config.mCustomController.getTapAdLocation();
                        provider.locationTime = 0L;
                    }
                }
                //配置用户授权的 安装列表
                InstalledAppsRegistry.Holder.INSTANCE.refresh(config.mCustomController.alist(), new ListResultCallback());
            }
        }

        try {
            ConfigManager configMgr = ConfigManager.Holder.INSTANCE;
            TapAdConfiguration configuration;
            // Locks the shared manager so concurrent requests do not fetch configuration at the
            // same time while it is still null; a cached configuration is reused. The request
            // carries on whether or not this yields a configuration, and any throwable here is
            // swallowed.
            synchronized (configMgr) {
                configuration = configMgr.configuration != null ? configMgr.configuration : configMgr.requestConfig(config, false);
            }
            if (configuration == null) {
                TapADLogger.e("configuration is null");
            }
        } catch (Throwable tr) {
        }

        // 构造请求参数
        GeneratedMessageLite.Builder appBuilder = TapAdReq$AppObject.newBuilder();

        // 必填参数
        String androidId = DeviceInfoUtil.getAndroidId(AppContextInitializer.appContext);
        appBuilder.copyOnWrite();
        // Every setter below is preceded by copyOnWrite() on the same builder. Keep that pairing when adding
        // fields.
        TapAdReq$AppObject.setAndroidId((TapAdReq$AppObject) appBuilder.instance, androidId);
        String gaid = DeviceInfoUtil.getGaid(AppContextInitializer.appContext);
        appBuilder.copyOnWrite();
        TapAdReq$AppObject.setGaid((TapAdReq$AppObject) appBuilder.instance, gaid);
        String packageName = AppContextInitializer.appContext.getPackageName();
        appBuilder.copyOnWrite();
        TapAdReq$AppObject.setPackageName((TapAdReq$AppObject) appBuilder.instance, packageName);

        // 可选参数
        if (!TextUtils.isEmpty(config.gameChannel)) {
            String gameChannel = config.gameChannel;
            appBuilder.copyOnWrite();
            TapAdReq$AppObject.setGameChannel((TapAdReq$AppObject) appBuilder.instance, gameChannel);
        }

        if (!TextUtils.isEmpty(config.aggregationChannel)) {
            String aggregationChannel = config.aggregationChannel;
            appBuilder.copyOnWrite();
            TapAdReq$AppObject.setAggregationChannel((TapAdReq$AppObject) appBuilder.instance, aggregationChannel);
        }

        // The app and SDK objects are built first because the media object below embeds both.
        TapAdReq$AppObject appObj = (TapAdReq$AppObject) appBuilder.build();

        GeneratedMessageLite.Builder sdkBuilder = TapAdReq$SdkObject.newBuilder();
        sdkBuilder.copyOnWrite();
        TapAdReq$SdkObject.setDefaultVersion((TapAdReq$SdkObject) sdkBuilder.instance);
        sdkBuilder.copyOnWrite();
        TapAdReq$SdkObject.setDefaultVersionCode((TapAdReq$SdkObject) sdkBuilder.instance);
        TapAdReq$SdkObject sdkObj = (TapAdReq$SdkObject) sdkBuilder.build();

        GeneratedMessageLite.Builder mediaBuilder = TapAdReq$MediaObject.newBuilder();
        long mediaId = config.mMediaId;
        mediaBuilder.copyOnWrite();
        TapAdReq$MediaObject.setMediaId((TapAdReq$MediaObject) mediaBuilder.instance, mediaId);
        mediaBuilder.copyOnWrite();
        TapAdReq$MediaObject.setApp((TapAdReq$MediaObject) mediaBuilder.instance, appObj);
        mediaBuilder.copyOnWrite();
        TapAdReq$MediaObject.setSdk((TapAdReq$MediaObject) mediaBuilder.instance, sdkObj);
        TapAdReq$MediaObject mediaObj = (TapAdReq$MediaObject) mediaBuilder.build();

        String guid = GuidStore.INSTANCE.getGuid();

        GeneratedMessageLite.Builder tapIdsBuilder = TapAdReq$TapIds.newBuilder();
        // The guid is set only when present; the tap ids object is still built and attached even
        // if it holds no ids.
        if (guid != null) {
            tapIdsBuilder.copyOnWrite();
            TapAdReq$TapIds.setGuid((TapAdReq$TapIds) tapIdsBuilder.instance, guid);
        }

        String openId = "";
        try {
            // The open id comes from the stored account JSON first. Only a JSONException is caught
            // here, which leaves openId as the empty string.
            JSONObject taptapAccount = new JSONObject(AccountStorage.getAccountJson());
            openId = taptapAccount.has("openid") ? taptapAccount.getString("openid") : "";
        } catch (JSONException e) {

        }
        // Fallback that reads the account JSON kept in shared preferences. A missing or malformed
        // value throws and is swallowed, leaving openId as it was.
        if (openId == null || openId.length() == 0) {
            try {
                SharedPreferences sp = AppContextInitializer.appContext.getSharedPreferences("taptap_sharepreference", Context.MODE_PRIVATE);
                String value = sp.getString("taptap_account", "");
                openId = new JSONObject(value).optString("openid");
            } catch (Throwable tr) {
            }
        }
        if (!TextUtils.isEmpty(openId)) {
            tapIdsBuilder.copyOnWrite();
            TapAdReq$TapIds.setOpenId((TapAdReq$TapIds) tapIdsBuilder.instance, openId);
        }
        String clientId = config.mTapClientId;
        if (!TextUtils.isEmpty(clientId)) {
            tapIdsBuilder.copyOnWrite();
            TapAdReq$TapIds.setClientId((TapAdReq$TapIds) tapIdsBuilder.instance, clientId);
        }
        TapAdReq$TapIds tapIdsObj = (TapAdReq$TapIds) tapIdsBuilder.build();

        GeneratedMessageLite.Builder deviceIdsBuilder = TapAdReq$DeviceIds.newBuilder();
        deviceIdsBuilder.copyOnWrite();
        TapAdReq$DeviceIds.setTapIds((TapAdReq$DeviceIds) deviceIdsBuilder.instance, tapIdsObj);

        DisplayMetrics displayMetrics = AppContextInitializer.appContext.getResources().getDisplayMetrics();
        int[] screen = new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
        // Sizes are stored longer side first: width 1080 and height 2340 become {2340, 1080}.
        // screen[0] is therefore always the longer side, whatever the current orientation.
        if (screen[1] > screen[0]) {
            screen = new int[]{screen[1], screen[0]};
        }

        // Starts from the IMEI the controller supplies and replaces it with the device's own value
        // only when the controller allows phone-state access. If the chosen value is empty, no
        // IMEI field is sent.
        String imei = config.mCustomController.getDevImei();
        if (config.mCustomController.isCanUsePhoneState()){
            imei = DeviceInfoUtil.getImei(AppContextInitializer.appContext);
        }
        if (!TextUtils.isEmpty(imei)) {
            deviceIdsBuilder.copyOnWrite();
            TapAdReq$DeviceIds.setImei((TapAdReq$DeviceIds) deviceIdsBuilder.instance, imei);
            // Each present identifier is sent twice, raw and as the lowercased output of
            // TextHelper.encrypt. An empty identifier sends neither.
            String encryptedImei = TextHelper.encrypt(imei).toLowerCase();
            deviceIdsBuilder.copyOnWrite();
            TapAdReq$DeviceIds.setEncryptedImei((TapAdReq$DeviceIds) deviceIdsBuilder.instance, encryptedImei);
        }

        String oaid = DeviceInfoUtil.getOaid(AppContextInitializer.appContext, config);
        if (!TextUtils.isEmpty(oaid)) {
            deviceIdsBuilder.copyOnWrite();
            TapAdReq$DeviceIds.setOaid((TapAdReq$DeviceIds) deviceIdsBuilder.instance, oaid);
            String encryptedOaid = TextHelper.encrypt(oaid).toLowerCase();
            deviceIdsBuilder.copyOnWrite();
            TapAdReq$DeviceIds.setEncryptedOaid((TapAdReq$DeviceIds) deviceIdsBuilder.instance, encryptedOaid);
        }

        String aaid = ServiceRegistry.Holder.INSTANCE.getAaid();
        if (!TextUtils.isEmpty(aaid)) {
            deviceIdsBuilder.copyOnWrite();
            TapAdReq$DeviceIds.setAaid((TapAdReq$DeviceIds) deviceIdsBuilder.instance, aaid);
            String encryptedAaid = TextHelper.encrypt(aaid).toLowerCase();
            deviceIdsBuilder.copyOnWrite();
            TapAdReq$DeviceIds.setEncryptedAaid((TapAdReq$DeviceIds) deviceIdsBuilder.instance, encryptedAaid);
        }

        // Unlike the identifiers above, vaid is set without an emptiness check.
        String vaid = ServiceRegistry.Holder.INSTANCE.idProvider.getVaid();
        deviceIdsBuilder.copyOnWrite();
        TapAdReq$DeviceIds.setVaid((TapAdReq$DeviceIds) deviceIdsBuilder.instance, vaid);

        // The network code arrives as a string, and a parse failure keeps 0. The switch maps 0 to
        // 7 onto connection types, and any other number also falls back to unknown.
        int connType = 0;
        try { connType = Integer.parseInt(NetworkTypeUtils.getNetworkCode(AppContextInitializer.appContext)); } catch (Exception ignore) { }

        GeneratedMessageLite.Builder networkBuilder = TapAdReq$NetworkObject.newBuilder();
        ConnectType connTypeObj = ConnectType.ConnectType_unknown;
        switch (connType) {
            case 0:
                connTypeObj = ConnectType.ConnectType_unknown;
                break;
            case 1:
                connTypeObj = ConnectType.ConnectType_ethernet;
                break;
            case 2:
                connTypeObj = ConnectType.ConnectType_wifi;
                break;
            case 3:
                connTypeObj = ConnectType.ConnectType_mobile;
                break;
            case 4:
                connTypeObj = ConnectType.ConnectType_2G;
                break;
            case 5:
                connTypeObj = ConnectType.ConnectType_3G;
                break;
            case 6:
                connTypeObj = ConnectType.ConnectType_4G;
                break;
            case 7:
                connTypeObj = ConnectType.ConnectType_5G;
                break;
        }
        networkBuilder.copyOnWrite();
        TapAdReq$NetworkObject.setConnectType((TapAdReq$NetworkObject) networkBuilder.instance, connTypeObj);
        TapAdReq$NetworkObject networkObj = (TapAdReq$NetworkObject) networkBuilder.build();

        GeneratedMessageLite.Builder deviceBuilder = TapAdReq$DeviceObject.newBuilder();
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setDefaultOsType((TapAdReq$DeviceObject) deviceBuilder.instance);

        // A null release string is sent as "unknown".
        String osv = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "unknown";
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setOsVersion((TapAdReq$DeviceObject) deviceBuilder.instance, osv);

        String model = Build.MODEL;
        model = model == null || model.length() == 0 ? "" : model;
        // Model names longer than 40 characters are cut to their first 40. Shorter names pass
        // unchanged, and null becomes the empty string.
        if (model.length() > 40) {
            model = model.substring(0, 40);
        }
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setModel((TapAdReq$DeviceObject) deviceBuilder.instance, model);

        String otherInfo = DeviceInfoUtil.getOtherInfo();
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setOtherInfo((TapAdReq$DeviceObject) deviceBuilder.instance, otherInfo);

        String fingerprint = Build.FINGERPRINT;
        // This and the following Build fields are sent as an empty string when null.
        fingerprint = fingerprint == null ? "" : fingerprint;
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setBuildFingerprint((TapAdReq$DeviceObject) deviceBuilder.instance, fingerprint);

        String product = Build.PRODUCT;
        product = product == null ? "" : product;
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setProduct((TapAdReq$DeviceObject) deviceBuilder.instance, product);

        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer == null ? "" : manufacturer;
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setManufacturer((TapAdReq$DeviceObject) deviceBuilder.instance, manufacturer);

        String device = Build.DEVICE;
        device = device == null ? "" : device;
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setDeviceName((TapAdReq$DeviceObject) deviceBuilder.instance, device);

        String hardware = Build.HARDWARE;
        hardware = hardware == null ? "" : hardware;
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setHardware((TapAdReq$DeviceObject) deviceBuilder.instance, hardware);

        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setScreenWidth((TapAdReq$DeviceObject) deviceBuilder.instance, screen[0]);

        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setScreenHeight((TapAdReq$DeviceObject) deviceBuilder.instance, screen[1]);

        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setNetwork((TapAdReq$DeviceObject) deviceBuilder.instance, networkObj);

        // The device ids object is built only here, so every identifier must be set on
        // deviceIdsBuilder above this point. A setter placed after this line would not reach the
        // request.
        TapAdReq$DeviceIds deviceIdsObj = (TapAdReq$DeviceIds) deviceIdsBuilder.build();
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setIds((TapAdReq$DeviceObject) deviceBuilder.instance, deviceIdsObj);

        String userDataJsonArrayString = config.data;
        boolean allow_personal_ads = true;
        // User data is parsed only when it is 1 to 500 characters long; longer or empty data keeps
        // personal ads on. Each array item named personal_ads_type overrides the flag, so the last
        // one wins: value "0" turns personal ads off and any other value turns them back on. For
        // example, [{"name":"personal_ads_type","value":"0"}] yields the off model. A malformed
        // item is logged and leaves the flag reached before the failure.
        if (userDataJsonArrayString != null
                && userDataJsonArrayString.length() > 0
                && config.data.length() <= 500) {
            try {
                JSONArray userDataJsonArray = new JSONArray(config.data);

                for(int i = 0; i < userDataJsonArray.length(); ++i) {
                    JSONObject userDataItem = userDataJsonArray.getJSONObject(i);
                    if (userDataItem.has("name") && userDataItem.has("value")
                            && "personal_ads_type".equals(userDataItem.optString("name"))) {
                        allow_personal_ads = !"0".equals(userDataItem.optString("value"));
                    }
                }
            } catch (Exception e){
                TapADLogger.e("extractEnabledCustomRecommend fail");
            }
        }

        // Only two model values are used: the default when personal ads are allowed, otherwise the
        // model that turns intelligent advertising off.
        AdModel allow_personal_ads_proto = allow_personal_ads ? AdModel.ADmodel_default : AdModel.ADModel_intelligence_advertisement_Off;
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setAdModel((TapAdReq$DeviceObject) deviceBuilder.instance, allow_personal_ads_proto);

        DeviceType deviceType = DeviceInfoUtil.isTablet(AppContextInitializer.appContext)? DeviceType.DeviceType_pad : DeviceType.DeviceType_mobile;
        deviceBuilder.copyOnWrite();
        TapAdReq$DeviceObject.setDeviceType((TapAdReq$DeviceObject) deviceBuilder.instance, deviceType);

        LocationProvider locationProvider = LocationProvider.Holder.INSTANCE;
        TapAdLocation currentLocation = locationProvider.location;
        // The live location wins, and the controller-supplied customLocation is used only when
        // there is none. The geo object is omitted when both are null.
        Pair location = Pair.create(currentLocation == null ? locationProvider.customLocation : currentLocation, locationProvider.locationTime);
        if (location != null && location.first != null) {
            GeneratedMessageLite.Builder geoBuilder = TapAdReq$GeoObject.newBuilder();
            double latitude = ((TapAdLocation) location.first).latitude;
            geoBuilder.copyOnWrite();
            TapAdReq$GeoObject.setLatitude((TapAdReq$GeoObject) geoBuilder.instance, latitude);
            double longitude = ((TapAdLocation) location.first).longitude;
            geoBuilder.copyOnWrite();
            TapAdReq$GeoObject.setLongitude((TapAdReq$GeoObject) geoBuilder.instance, longitude);
            TapAdReq$GeoObject geoObj = (TapAdReq$GeoObject) geoBuilder.build();
            deviceBuilder.copyOnWrite();
            TapAdReq$DeviceObject.setGeo((TapAdReq$DeviceObject) deviceBuilder.instance, geoObj);
        }

        // Installed apps are sent only when the controller's alist() is true and the registry
        // holds at least one entry. A null or empty registry list adds nothing.
        if (config.mCustomController.alist()){
            InstalledAppsRegistry registry = InstalledAppsRegistry.Holder.INSTANCE;
            String[] installedApps;
            if (registry.installedApps != null && !registry.installedApps.isEmpty()) {
                installedApps = new String[registry.installedApps.size()];
                registry.installedApps.toArray(installedApps);
            } else {
                installedApps = new String[0];
            }
            if (installedApps.length > 0) {
                List<String> installedAppsList = Arrays.asList(installedApps);
                deviceBuilder.copyOnWrite();
                TapAdReq$DeviceObject.setInstalledApps((TapAdReq$DeviceObject) deviceBuilder.instance, installedAppsList);
            }
        }

        String adnUserAgent = AdnUserAgentProvider.Holder.INSTANCE.getUserAgent("https://api.adnetwork.example");
        // When the provider has no user agent, a fixed SDK string is used if the endpoint is
        // supported; otherwise the user agent stays empty and the field is left out.
        if (TextUtils.isEmpty(adnUserAgent)) {
            if (TextUtils.isEmpty("https://api.adnetwork.example") || !AdnUserAgentProvider.isSupported("https://api.adnetwork.example")) {
                adnUserAgent = "";
            } else {
                adnUserAgent = "TapADNSdk/4.2.0.8";
            }
        }
        if (!TextUtils.isEmpty(adnUserAgent)){
            deviceBuilder.copyOnWrite();
            TapAdReq$DeviceObject.setUserAgent((TapAdReq$DeviceObject) deviceBuilder.instance, adnUserAgent);
        }

        TapAdReq$DeviceObject deviceObj = (TapAdReq$DeviceObject) deviceBuilder.build();

        /**
         *  获取沙箱配置:
         *  1: 沙箱环境;
         *  0： 非沙箱环境;
         */
        JSONObject sandboxEnvironment = new JSONObject();
        // Builds the small JSON sent as sandbox_environment. runtime_environment is 1 when the
        // system property flag_running_in_sandbox exists with any value, else 0.
        try {
            Properties properties = System.getProperties();
            boolean enableSandboxResolver = properties.get("flag_running_in_sandbox") != null;
            if(enableSandboxResolver) {
                sandboxEnvironment.put("runtime_environment", 1);
            } else {
                sandboxEnvironment.put("runtime_environment", 0);
            }
            // 检查微信是否已安装（校验签名）
            Context context = AppContextInitializer.appContext;
            boolean wxInstalled;
            // Nested catches make every failure, checked or not, count as not installed; only the
            // outer catch logs.
            try {
                try {
                    // GET_SIGNATURES asks for the signing certificates. The package counts as
                    // installed only if they pass the signature check, and any lookup failure
                    // counts as not installed.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
                    if (packageInfo != null) {
                        wxInstalled = WxSignatureChecker.isValid(packageInfo.signatures);
                    } else {
                        wxInstalled = false;
                    }
                } catch (Exception e) {
                    e.getMessage();
                    wxInstalled = false;
                }
            } catch (Throwable e) {
                TapADLogger.e("WXUtil isWXInstalledThroughOpenSDK error:" + e.getMessage());
                wxInstalled = false;
            }
            if (wxInstalled){
                sandboxEnvironment.put("installed_wx", 1);
            } else {
                sandboxEnvironment.put("installed_wx", 0);
            }
        } catch (JSONException e) {
            // A JSON error drops the whole object, which leaves the sandbox string empty, so the
            // field is not added to the bid request.
            sandboxEnvironment = null;
            TapADLogger.e("Get sandbox Environment Error");
        }

        // 构造impression对象
        GeneratedMessageLite.Builder impressionBuilder = TapAdReq$ImpressionObject.newBuilder();
        long spaceId = request.spaceId;
        impressionBuilder.copyOnWrite();
        TapAdReq$ImpressionObject.setSpaceId((TapAdReq$ImpressionObject) impressionBuilder.instance, spaceId);

        // The query is optional, and the mina id goes into the impression only when positive.
        if (!TextUtils.isEmpty(request.query)) {
            String query = request.query;
            impressionBuilder.copyOnWrite();
            TapAdReq$ImpressionObject.setQuery((TapAdReq$ImpressionObject) impressionBuilder.instance, query);
        }

        //添加小程序 ID
        if (request.minaId > 0) {
            impressionBuilder.copyOnWrite();
            TapAdReq$ImpressionObject.setMinaId((TapAdReq$ImpressionObject) impressionBuilder.instance, request.minaId);
        }

        TapAdReq$ImpressionObject impression = (TapAdReq$ImpressionObject) impressionBuilder.build();

        // 构造完整的bid请求
        String sandbox_environment = "";
        if (sandboxEnvironment != null) {
            sandbox_environment = sandboxEnvironment.toString();
        }
        GeneratedMessageLite.Builder bidRequestBuilder = TapAdReq$BidRequest.newBuilder();
        bidRequestBuilder.copyOnWrite();
        TapAdReq$BidRequest.setDefaultApiVersion((TapAdReq$BidRequest) bidRequestBuilder.instance);
        bidRequestBuilder.copyOnWrite();
        TapAdReq$BidRequest.setMedia((TapAdReq$BidRequest) bidRequestBuilder.instance, mediaObj);
        String reqId = request.requestId;
        bidRequestBuilder.copyOnWrite();
        TapAdReq$BidRequest.setRequestId((TapAdReq$BidRequest) bidRequestBuilder.instance, reqId);
        bidRequestBuilder.copyOnWrite();
        TapAdReq$BidRequest.setDevice((TapAdReq$BidRequest) bidRequestBuilder.instance, deviceObj);
        // mediaUin always takes the mina id, so it is sent even when 0, while the impression
        // carries the mina id only when positive.
        long mediaUin = request.minaId;
        bidRequestBuilder.copyOnWrite();
        TapAdReq$BidRequest.setMediaUin((TapAdReq$BidRequest) bidRequestBuilder.instance, mediaUin);
        bidRequestBuilder.copyOnWrite();
        TapAdReq$BidRequest.setImpression((TapAdReq$BidRequest) bidRequestBuilder.instance, impression);
        if (sandbox_environment.length() > 0) {
            bidRequestBuilder.copyOnWrite();
            TapAdReq$BidRequest.setSandboxEnvironment((TapAdReq$BidRequest) bidRequestBuilder.instance, sandbox_environment);
        }

        // 添加 adn_device 字段
        try {
            // A null result or any failure here just leaves the adn device field unset; the bid
            // request is still sent.
            TapAdReq$AdnDevice adnDevice = AdnDeviceStore.getInstance(AppContextInitializer.appContext).buildAdnDevice();
            if (adnDevice != null) {
                bidRequestBuilder.copyOnWrite();
                TapAdReq$BidRequest.setAdnDevice((TapAdReq$BidRequest) bidRequestBuilder.instance, adnDevice);
            }
        } catch (Throwable e) {
            TapADLogger.e("Failed to build AdnDevice: " + e.getMessage());
        }

        TapAdReq$BidRequest bidRequest = (TapAdReq$BidRequest) bidRequestBuilder.build();
        // 发送请求并解析响应
        ApiClient apiClient = CacheHub.Holder.INSTANCE.getClient("TapAdSDK");
        // Empty query and body maps; all request data travels in the protobuf bid request.
        Map query = new HashMap<String, String>();
        Map body = new HashMap<String, String>();

        // Track ad_network_request event
        try {
            Map<String, Object> requestData = new HashMap<>();
            requestData.put("timestamp", System.currentTimeMillis());
            requestData.put("request_id", request.requestId);
            requestData.put("endpoint", "/bid/adn_sdk/api_v2");
            requestData.put("method", "POST");
            Map<String, Object> requestEventData = new HashMap<>(requestData);
            AdEventTracker.getInstance().trackStandardEvent("566ea026", requestEventData);
        } catch (Exception e) {
            TapADLogger.e("Error tracking ad_network_request", e);
        }

        // Latency is measured around the post only, after the network-request event has been sent.
        long networkStartTime = System.currentTimeMillis();
        try {
            TapAdResp$BidResponse bidResponse = apiClient.postBidRequest(query, body, bidRequest);
            long networkLatency = System.currentTimeMillis() - networkStartTime;

            // Track ad_network_success event
            trackNetworkSuccess(request.requestId, networkLatency);

            // 保存 adn_device 中的 adn_did（从 BidResponse 中提取）
            if (bidResponse != null && bidResponse.isSuccess()) {
                try {
                    TapAdReq$AdnDevice deviceFromResponse = bidResponse.getAdnDevice();
                    if (deviceFromResponse != null && !TextUtils.isEmpty(deviceFromResponse.getAdnDid())) {
                        AdnDeviceStore.getInstance(AppContextInitializer.appContext).saveAdnDid(deviceFromResponse.getAdnDid());
                    }
                } catch (Throwable e) {
                    TapADLogger.e("Failed to save adn_did from BidResponse: " + e.getMessage());
                }
            }

            return bidResponse;
        } catch (Exception e) {
            long networkLatency = System.currentTimeMillis() - networkStartTime;

            // Track ad_network_error event
            try {
                Map<String, Object> errorData = new HashMap<>();
                errorData.put("timestamp", System.currentTimeMillis());
                errorData.put("request_id", request.requestId);
                errorData.put("error_code", -1);
                errorData.put("error_type", "network_exception");
                errorData.put("error_message", e.getMessage());
                errorData.put("network_latency", networkLatency);

                Map<String, Object> errorEventData = new HashMap<>(errorData);
                AdEventTracker.getInstance().trackStandardEvent("52bbe12d", errorEventData);
            } catch (Exception trackError) {
                TapADLogger.e("Error tracking ad_network_error", trackError);
            }

            // Wrapped in RuntimeException so the checked cause can leave a method with no throws
            // clause; fetchAds catches it and returns an empty list.
            throw new RuntimeException(e);
        }
    }
}
