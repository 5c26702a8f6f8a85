package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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

/**
 * Builds TapAd bid requests from the SDK configuration and device state, and turns bid responses
 * into AdInfo lists. Only requestBid does network I/O for bids.
 */
public final class AdLoader {
    public final ReservedHolder lock;
    public final AdStore adStore;
    public final ArrayList pendingAds;
    public static volatile boolean locationInitialized = false;

    public AdLoader(Context context) {
        this.lock = new ReservedHolder();
        this.adStore = new AdStore(context);
        this.pendingAds = new ArrayList();
    }

    /**
     * The ids are joined with no separator. For example, mediaId 12 and spaceId 345 give
     * "12345splashmaterial". preLoadAds records this key when it gives up on a splash batch.
     */
    public static String splashMaterialKey(long mediaId, long spaceId) {
        String key = "";
        key = key + mediaId;
        key = key + spaceId;
        return key + "splashmaterial";
    }

    /**
     * Same layout as splashMaterialKey with a "splashmap" suffix. For example, 12 and 345 give
     * "12345splashmap".
     */
    public static String splashMapKey(long mediaId, long spaceId) {
        String key = "";
        key = key + mediaId;
        key = key + spaceId;
        return key + "splashmap";
    }

    /**
     * Throws RuntimeException("no ad") instead of returning an empty list. Callers must treat that
     * exception as the no-fill outcome.
     */
    public final ArrayList preLoadAds(com.tapsdk.tapad.protobuf.q_2.e_2 ads, AdRequest request, TapAdConfig config, TapAdResp$BidResponse bidResponse) {
        List list = new ArrayList();

        for(int index = 0; index < ads.size(); ++index) {
            TapAdResp$AdObject adObject = (TapAdResp$AdObject)ads.get(index);
            // Expire time is compared in seconds. With now = 1000 s, an expire time of 1000 is
            // still valid and 999 is expired.
            if (System.currentTimeMillis() / 1000L - adObject.getExpireTime() <= 0L) {
                list.add(adObject.getId());
            } else {
                // One expired ad aborts the whole batch, even if other ads in it are valid. Both
                // splash keys are recorded before throwing.
                String materialKey = splashMaterialKey(config.mMediaId, request.spaceId);
                this.adStore.record(materialKey);
                String mapKey = splashMapKey(config.mMediaId, request.spaceId);
                this.adStore.record(mapKey);
                throw new RuntimeException("no ad");
            }
        }

        HashSet set;
        ApiClient apiClient = SdkContainer.Holder.INSTANCE.getApiClient("TapAdSDK");
        set = new HashSet();
        Map query = new HashMap<>();
        Map body = new HashMap<>();
        JSONObject object = new JSONObject();

        try {
            // If a JSON put fails, the error is only logged and the pre_load call is still sent
            // with whatever fields were set.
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

        apiClient.request(new PreloadParser(), "/ad-config/pre_load", query, body, object);
        set = new HashSet(set);

        // Only ads whose id is in set are wrapped. An empty set records both splash keys and
        // throws.
        if (set.size() != 0) {
            ArrayList list2 = new ArrayList<>();
            for (int i_3 = 0; i_3 < ads.size(); i_3++) {
                final TapAdResp$AdObject adObject = (TapAdResp$AdObject) ads.get(i_3);
                if (set.contains(adObject.getId())) {
                    TrackBackData trackBackData = new TrackBackData(request.spaceId, bidResponse.getRequestId(), bidResponse.getTraceId());
                    AdInfo pendingAd = new AdInfo(adObject, trackBackData);
                    list2.add(pendingAd);
                }
            }
            // If the set has ids but none match this batch, it throws without recording the splash
            // keys.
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
     * Never throws. Any failure while bidding or wrapping is reported as FAIL_TO_GET_AD_INFO and
     * returns an empty list, so an empty result can mean either no fill or an error.
     */
    public static ArrayList fetchAds(final AdRequest request, TapAdConfig config, AdType2 type) {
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

        long parseStartTime = System.currentTimeMillis();

        try {
            // requestBid wraps network failures in RuntimeException. Those exceptions land in the
            // Throwable catch below.
            TapAdResp$BidResponse bidResponse = requestBid(request, config);
            ArrayList adsList = new ArrayList<>();

            for (TapAdResp$AdObject adObject : (com.tapsdk.tapad.protobuf.q_2.e_2<TapAdResp$AdObject>) bidResponse.getAdsList()) {
                TrackBackData trackBackData = new TrackBackData(request.spaceId, bidResponse.getRequestId(), bidResponse.getTraceId());
                AdInfo info = new AdInfo(adObject, trackBackData);
                adsList.add(info);
                // Both key and value are weak, so the registry does not keep an AdInfo or its
                // AdObject alive after the caller drops them.
                AdObjectRegistry.adObjects.put(new WeakReference<>(info), new WeakReference<>(adObject));
            }

            // Track ad_parse_success event
            long parseTime = System.currentTimeMillis() - parseStartTime;
            // parseTime covers the whole bid round trip plus wrapping, not only parsing, because
            // the timer starts before requestBid.
            trackParseSuccess(request.requestId, adsList.size(), parseTime);

            return adsList;
        } catch (final Throwable tr) {
            // Track ad_parse_error event
            long parseTime = System.currentTimeMillis() - parseStartTime;
            try {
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
     * Null strings and non-positive rewardAmount or minaId are left out of extParams. The receiver
     * cannot tell 0 from absent.
     */
    public static void trackAdRequest(AdRequest request, AdType2 adType2) {
        try {
            Map<String, Object> extParams = new HashMap<>();
            if (request.extra1 != null) {
                extParams.put("extra1", request.extra1);
            }
            if (request.userId != null) {
                extParams.put("userId", request.userId);
            }
            if (request.rewardName != null) {
                extParams.put("rewardName", request.rewardName);
            }
            // rewardAmount 0 and negative values are both omitted.
            if (request.rewardAmount > 0) {
                extParams.put("rewardAmount", request.rewardAmount);
            }
            if (request.query != null) {
                extParams.put("query", request.query);
            }
            if (request.minaId > 0) {
                extParams.put("mina_id", request.minaId);
            }

            AdEventTracker.getInstance().trackStandardUserClick(
                    request.requestId,
                    request.spaceId,
                    adType2,
                    extParams
            );
        } catch (Exception e) {
            TapADLogger.e("Error tracking ad_request with type", e);
        }
    }

    /**
     * response_code and response_size are fixed values and are not read from the response. This
     * event is sent before the response's own success flag is checked.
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
     * Builds the full protobuf bid request and posts it. On success it also persists the adn_did
     * from the response, so later requests carry it in adn_device.
     */
    public static TapAdResp$BidResponse requestBid(AdRequest request, TapAdConfig config) {

        try {
            // Init failures are ignored. The user-agent lookup below then falls back to the fixed
            // agent string or to none.
            AdnUserAgentProvider.Holder.INSTANCE.init();
        } catch (Throwable ignore) {

        }

        if (config != null){
            if (config.mCustomController != null) {
                //配置用户授权的 地理位置信息
                if(!locationInitialized){
                    locationInitialized = true;
                    // Without location permission, the controller's custom location is used, with
                    // locationTime 0.
                    if(config.mCustomController.isCanUseLocation()){
                        LocationProvider.Holder.INSTANCE.requestLocation();
                    }else{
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
            AdConfiguration configuration;
            synchronized (configMgr) {
                // The singleton ConfigManager is locked while reading. A null configuration or any
                // exception is only logged or ignored, and the bid request is still built.
                configuration = configMgr.getConfiguration(config, false);
            }
            if (configuration == null) {
                TapADLogger.e("configuration is null");
            }
        } catch (Throwable tr) {
        }

        // 构造请求参数
        GeneratedMessageLite.a_2 appBuilder = TapAdReq$AppObject.newBuilder();

        // 必填参数
        String androidId = DeviceInfoUtils.getAndroidId(AdSdkInitializer.appContext);
        appBuilder.i();
        // Every setter below is preceded by i() on the same builder. Keep that pairing when adding
        // fields.
        TapAdReq$AppObject.setAndroidId((TapAdReq$AppObject) appBuilder.b, androidId);
        String gaid = DeviceInfoUtils.getGaid(AdSdkInitializer.appContext);
        appBuilder.i();
        TapAdReq$AppObject.setGaid((TapAdReq$AppObject) appBuilder.b, gaid);
        String packageName = PackageUtils.getPackageName(AdSdkInitializer.appContext);
        appBuilder.i();
        TapAdReq$AppObject.setPackageName((TapAdReq$AppObject) appBuilder.b, packageName);

        // 可选参数
        if (!TextUtils.isEmpty(config.gameChannel)) {
            String gameChannel = config.gameChannel;
            appBuilder.i();
            TapAdReq$AppObject.setGameChannel((TapAdReq$AppObject) appBuilder.b, gameChannel);
        }

        if (!TextUtils.isEmpty(config.aggregationChannel)) {
            String aggregationChannel = config.aggregationChannel;
            appBuilder.i();
            TapAdReq$AppObject.setAggregationChannel((TapAdReq$AppObject) appBuilder.b, aggregationChannel);
        }

        TapAdReq$AppObject appObj = (TapAdReq$AppObject) appBuilder.h();

        GeneratedMessageLite.a_2 sdkBuilder = TapAdReq$SdkObject.newBuilder();
        sdkBuilder.i();
        TapAdReq$SdkObject.setDefaultVersion((TapAdReq$SdkObject) sdkBuilder.b);
        sdkBuilder.i();
        TapAdReq$SdkObject.setDefaultVersionCode((TapAdReq$SdkObject) sdkBuilder.b);
        TapAdReq$SdkObject sdkObj = (TapAdReq$SdkObject) sdkBuilder.h();

        GeneratedMessageLite.a_2 mediaBuilder = TapAdReq$MediaObject.newBuilder();
        long mediaId = config.mMediaId;
        mediaBuilder.i();
        TapAdReq$MediaObject.setMediaId((TapAdReq$MediaObject) mediaBuilder.b, mediaId);
        mediaBuilder.i();
        TapAdReq$MediaObject.setApp((TapAdReq$MediaObject) mediaBuilder.b, appObj);
        mediaBuilder.i();
        TapAdReq$MediaObject.setSdk((TapAdReq$MediaObject) mediaBuilder.b, sdkObj);
        TapAdReq$MediaObject mediaObj = (TapAdReq$MediaObject) mediaBuilder.h();

        String guid = GuidStore.INSTANCE.getGuid();

        GeneratedMessageLite.a_2 tapIdsBuilder = TapAdReq$TapIds.newBuilder();
        // With a null guid, TapIds carries no guid field.
        if (guid != null) {
            tapIdsBuilder.i();
            TapAdReq$TapIds.setGuid((TapAdReq$TapIds) tapIdsBuilder.b, guid);
        }

        String openId = "";
        try {
            // The openid comes from AccountStorage first. If it is missing or empty, the account
            // JSON in shared preferences is used instead.
            JSONObject taptapAccount = new JSONObject(AccountStorage.getAccountJson());
            openId = taptapAccount.has("openid") ? taptapAccount.getString("openid") : "";
        } catch (JSONException e) {

        }
        if (openId == null || openId.length() == 0) {
            try {
                SharedPreferences sp = AdSdkInitializer.appContext.getSharedPreferences("taptap_sharepreference", Context.MODE_PRIVATE);
                String value = sp.getString("taptap_account", "");
                // optString returns "" when "openid" is absent. Any parse failure leaves openId
                // unchanged, and the isEmpty check below then skips it.
                openId = new JSONObject(value).optString("openid");
            } catch (Throwable tr) {
            }
        }
        if (!TextUtils.isEmpty(openId)) {
            tapIdsBuilder.i();
            TapAdReq$TapIds.setOpenId((TapAdReq$TapIds) tapIdsBuilder.b, openId);
        }
        String clientId = config.mTapClientId;
        if (!TextUtils.isEmpty(clientId)) {
            tapIdsBuilder.i();
            TapAdReq$TapIds.setClientId((TapAdReq$TapIds) tapIdsBuilder.b, clientId);
        }
        TapAdReq$TapIds tapIdsObj = (TapAdReq$TapIds) tapIdsBuilder.h();

        GeneratedMessageLite.a_2 deviceIdsBuilder = TapAdReq$DeviceIds.newBuilder();
        deviceIdsBuilder.i();
        TapAdReq$DeviceIds.setTapIds((TapAdReq$DeviceIds) deviceIdsBuilder.b, tapIdsObj);

        DisplayMetrics displayMetrics = AdSdkInitializer.appContext.getResources().getDisplayMetrics();
        int[] screen = new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
        // The larger side always goes first. For example, 1080x2400 is sent as width 2400 and
        // height 1080.
        if (screen[1] > screen[0]) {
            screen = new int[]{screen[1], screen[0]};
        }

        // The controller-supplied IMEI is used unless phone state may be read. In that case the
        // device value replaces it, even when the device value is empty.
        String imei = config.mCustomController.getDevImei();
        if (config.mCustomController.isCanUsePhoneState()){
            imei = DeviceInfoUtils.getImei(AdSdkInitializer.appContext);
        }
        if (!TextUtils.isEmpty(imei)) {
            deviceIdsBuilder.i();
            TapAdReq$DeviceIds.setImei((TapAdReq$DeviceIds) deviceIdsBuilder.b, imei);
            // The plain and encrypted forms are sent together. The encrypted form is lowercased.
            String encryptedImei = TextHelper.encrypt(imei).toLowerCase();
            deviceIdsBuilder.i();
            TapAdReq$DeviceIds.setEncryptedImei((TapAdReq$DeviceIds) deviceIdsBuilder.b, encryptedImei);
        }

        String oaid = DeviceInfoUtils.getOaid(AdSdkInitializer.appContext, config);
        if (!TextUtils.isEmpty(oaid)) {
            deviceIdsBuilder.i();
            TapAdReq$DeviceIds.setOaid((TapAdReq$DeviceIds) deviceIdsBuilder.b, oaid);
            String encryptedOaid = TextHelper.encrypt(oaid).toLowerCase();
            deviceIdsBuilder.i();
            TapAdReq$DeviceIds.setEncryptedOaid((TapAdReq$DeviceIds) deviceIdsBuilder.b, encryptedOaid);
        }

        String aaid = ServiceRegistry.Holder.INSTANCE.getAaid();
        if (!TextUtils.isEmpty(aaid)) {
            deviceIdsBuilder.i();
            TapAdReq$DeviceIds.setAaid((TapAdReq$DeviceIds) deviceIdsBuilder.b, aaid);
            String encryptedAaid = TextHelper.encrypt(aaid).toLowerCase();
            deviceIdsBuilder.i();
            TapAdReq$DeviceIds.setEncryptedAaid((TapAdReq$DeviceIds) deviceIdsBuilder.b, encryptedAaid);
        }

        String vaid = ServiceRegistry.Holder.INSTANCE.idProvider.getVaid();
        deviceIdsBuilder.i();
        TapAdReq$DeviceIds.setVaid((TapAdReq$DeviceIds) deviceIdsBuilder.b, vaid);

        int connType = 0;
        // An unparsable network code falls back to 0. Codes outside 0-7 also stay
        // ConnectType_unknown.
        try { connType = Integer.parseInt(NetworkTypeUtils.getNetworkCode(AdSdkInitializer.appContext)); } catch (Exception ignore) { }

        GeneratedMessageLite.a_2 networkBuilder = TapAdReq$NetworkObject.newBuilder();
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
        networkBuilder.i();
        TapAdReq$NetworkObject.setConnectType((TapAdReq$NetworkObject) networkBuilder.b, connTypeObj);
        TapAdReq$NetworkObject networkObj = (TapAdReq$NetworkObject) networkBuilder.h();

        GeneratedMessageLite.a_2 deviceBuilder = TapAdReq$DeviceObject.newBuilder();
        deviceBuilder.i();
        TapAdReq$DeviceObject.setDefaultOsType((TapAdReq$DeviceObject) deviceBuilder.b);

        String osv = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "unknown";
        deviceBuilder.i();
        TapAdReq$DeviceObject.setOsVersion((TapAdReq$DeviceObject) deviceBuilder.b, osv);

        String model = Build.MODEL;
        // Null and empty both become "". Longer names are cut to their first 40 characters.
        model = model == null || model.length() == 0 ? "" : model;
        if (model.length() > 40) {
            model = model.substring(0, 40);
        }
        deviceBuilder.i();
        TapAdReq$DeviceObject.setModel((TapAdReq$DeviceObject) deviceBuilder.b, model);

        String otherInfo = DeviceInfoUtils.getOtherInfo();
        deviceBuilder.i();
        TapAdReq$DeviceObject.setOtherInfo((TapAdReq$DeviceObject) deviceBuilder.b, otherInfo);

        String fingerprint = Build.FINGERPRINT;
        // Null Build fields are sent as "" so the setters never receive null.
        fingerprint = fingerprint == null ? "" : fingerprint;
        deviceBuilder.i();
        TapAdReq$DeviceObject.setFingerprint((TapAdReq$DeviceObject) deviceBuilder.b, fingerprint);

        String brand = Build.PRODUCT;
        brand = brand == null ? "" : brand;
        deviceBuilder.i();
        TapAdReq$DeviceObject.setProduct((TapAdReq$DeviceObject) deviceBuilder.b, brand);

        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer == null ? "" : manufacturer;
        deviceBuilder.i();
        TapAdReq$DeviceObject.setManufacturer((TapAdReq$DeviceObject) deviceBuilder.b, manufacturer);

        String device = Build.DEVICE;
        device = device == null ? "" : device;
        deviceBuilder.i();
        TapAdReq$DeviceObject.setDevice((TapAdReq$DeviceObject) deviceBuilder.b, device);

        String hardware = Build.HARDWARE;
        hardware = hardware == null ? "" : hardware;
        deviceBuilder.i();
        TapAdReq$DeviceObject.setHardware((TapAdReq$DeviceObject) deviceBuilder.b, hardware);

        deviceBuilder.i();
        TapAdReq$DeviceObject.setScreenWidth((TapAdReq$DeviceObject) deviceBuilder.b, screen[0]);

        deviceBuilder.i();
        TapAdReq$DeviceObject.setScreenHeight((TapAdReq$DeviceObject) deviceBuilder.b, screen[1]);

        deviceBuilder.i();
        TapAdReq$DeviceObject.setNetwork((TapAdReq$DeviceObject) deviceBuilder.b, networkObj);

        TapAdReq$DeviceIds deviceIdsObj = (TapAdReq$DeviceIds) deviceIdsBuilder.h();
        deviceBuilder.i();
        TapAdReq$DeviceObject.setDeviceIds((TapAdReq$DeviceObject) deviceBuilder.b, deviceIdsObj);

        String userDataJsonArrayString = config.data;
        boolean allow_personal_ads = true;
        // Only a non-empty value of at most 500 characters is parsed. Longer data is ignored and
        // personal ads stay allowed.
        if (userDataJsonArrayString != null
                && userDataJsonArrayString.length() > 0
                && config.data.length() <= 500) {
            try {
                JSONArray userDataJsonArray = new JSONArray(config.data);

                for(int i = 0; i < userDataJsonArray.length(); ++i) {
                    JSONObject userDataItem = userDataJsonArray.getJSONObject(i);
                    if (userDataItem.has("name") && userDataItem.has("value")
                            && "personal_ads_type".equals(userDataItem.optString("name"))) {
                        // Only the value "0" turns personal ads off. If the item appears more than
                        // once, the last one wins.
                        allow_personal_ads = !"0".equals(userDataItem.optString("value"));
                    }
                }
            } catch (Exception e){
                // A parse error keeps whatever was decided for the items read before it.
                TapADLogger.e("extractEnabledCustomRecommend fail");
            }
        }

        AdModel allow_personal_ads_proto = allow_personal_ads ? AdModel.ADmodel_default : AdModel.ADModel_intelligence_advertisement_Off;
        deviceBuilder.i();
        TapAdReq$DeviceObject.setAdModel((TapAdReq$DeviceObject) deviceBuilder.b, allow_personal_ads_proto);

        DeviceType deviceType = DeviceInfoUtils.isPad(AdSdkInitializer.appContext)? DeviceType.DeviceType_pad : DeviceType.DeviceType_mobile;
        deviceBuilder.i();
        TapAdReq$DeviceObject.setDeviceType((TapAdReq$DeviceObject) deviceBuilder.b, deviceType);

        LocationProvider locationProvider = LocationProvider.Holder.INSTANCE;
        TapAdLocation currentLocation = locationProvider.location;
        // The live location takes precedence over the custom one. Only the coordinates are sent,
        // and locationTime is not used here.
        Pair location = Pair.create(currentLocation == null ? locationProvider.customLocation : currentLocation, locationProvider.locationTime);
        if (location != null && location.first != null) {
            GeneratedMessageLite.a_2 geoBuilder = TapAdReq$GeoObject.newBuilder();
            double latitude = ((TapAdLocation) location.first).latitude;
            geoBuilder.i();
            TapAdReq$GeoObject.setLatitude((TapAdReq$GeoObject) geoBuilder.b, latitude);
            double longitude = ((TapAdLocation) location.first).longitude;
            geoBuilder.i();
            TapAdReq$GeoObject.setLongitude((TapAdReq$GeoObject) geoBuilder.b, longitude);
            TapAdReq$GeoObject geoObj = (TapAdReq$GeoObject) geoBuilder.h();
            deviceBuilder.i();
            TapAdReq$DeviceObject.setGeo((TapAdReq$DeviceObject) deviceBuilder.b, geoObj);
        }

        // Installed apps are sent only when the controller allows it and the registry is
        // non-empty. The array is a snapshot of the registry at this moment.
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
                deviceBuilder.i();
                TapAdReq$DeviceObject.setInstalledApps((TapAdReq$DeviceObject) deviceBuilder.b, installedAppsList);
            }
        }

        String adnUserAgent = AdnUserAgentProvider.Holder.INSTANCE.getUserAgent("https://api.adnetwork.example");
        // When the provider has no agent, a fixed SDK agent is used, but only if the endpoint is
        // supported. Otherwise no user agent is sent.
        if (TextUtils.isEmpty(adnUserAgent)) {
            if (TextUtils.isEmpty("https://api.adnetwork.example") || !AdnUserAgentProvider.isSupported("https://api.adnetwork.example")) {
                adnUserAgent = "";
            } else {
                adnUserAgent = "TapADNSdk/4.2.0.8";
            }
        }
        if (!TextUtils.isEmpty(adnUserAgent)){
            deviceBuilder.i();
            TapAdReq$DeviceObject.setUserAgent((TapAdReq$DeviceObject) deviceBuilder.b, adnUserAgent);
        }

        TapAdReq$DeviceObject deviceObj = (TapAdReq$DeviceObject) deviceBuilder.h();

        /**
         *  获取沙箱配置:
         *  1: 沙箱环境;
         *  0： 非沙箱环境;
         */
        JSONObject sandboxEnvironment = new JSONObject();
        try {
            Properties properties = System.getProperties();
            // Presence of the property is enough, whatever its value.
            boolean enableSandboxResolver = properties.get("flag_running_in_sandbox") != null;
            if(enableSandboxResolver) {
                sandboxEnvironment.put("runtime_environment", 1);
            } else {
                sandboxEnvironment.put("runtime_environment", 0);
            }
            // 检查微信是否已安装（校验签名）
            Context context = AdSdkInitializer.appContext;
            boolean wxInstalled;
            try {
                try {
                    // 64 asks for the signing certificates. The package counts as installed only
                    // if they pass the signature check, and any lookup failure counts as not
                    // installed.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 64);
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
            // On a JSON error the whole sandbox field is dropped, because an empty string is not
            // set on the request below.
            sandboxEnvironment = null;
            TapADLogger.e("Get sandbox Environment Error");
        }

        // 构造impression对象
        GeneratedMessageLite.a_2 impressionBuilder = TapAdReq$ImpressionObject.newBuilder();
        long spaceId = request.spaceId;
        impressionBuilder.i();
        TapAdReq$ImpressionObject.setSpaceId((TapAdReq$ImpressionObject) impressionBuilder.b, spaceId);

        if (!TextUtils.isEmpty(request.query)) {
            String query = request.query;
            impressionBuilder.i();
            TapAdReq$ImpressionObject.setQuery((TapAdReq$ImpressionObject) impressionBuilder.b, query);
        }

        //添加小程序 ID
        if (request.minaId > 0) {
            impressionBuilder.i();
            TapAdReq$ImpressionObject.setMinaId((TapAdReq$ImpressionObject) impressionBuilder.b, request.minaId);
        }

        TapAdReq$ImpressionObject impression = (TapAdReq$ImpressionObject) impressionBuilder.h();

        // 构造完整的bid请求
        String sandbox_environment = "";
        if (sandboxEnvironment != null) {
            sandbox_environment = sandboxEnvironment.toString();
        }
        GeneratedMessageLite.a_2 bidRequestBuilder = TapAdReq$BidRequest.newBuilder();
        bidRequestBuilder.i();
        TapAdReq$BidRequest.setDefaultApiVersion((TapAdReq$BidRequest) bidRequestBuilder.b);
        bidRequestBuilder.i();
        TapAdReq$BidRequest.setMedia((TapAdReq$BidRequest) bidRequestBuilder.b, mediaObj);
        String reqId = request.requestId;
        bidRequestBuilder.i();
        TapAdReq$BidRequest.setRequestId((TapAdReq$BidRequest) bidRequestBuilder.b, reqId);
        bidRequestBuilder.i();
        TapAdReq$BidRequest.setDevice((TapAdReq$BidRequest) bidRequestBuilder.b, deviceObj);
        long mediaUin = request.minaId;
        bidRequestBuilder.i();
        TapAdReq$BidRequest.setMediaUin((TapAdReq$BidRequest) bidRequestBuilder.b, mediaUin);
        bidRequestBuilder.i();
        TapAdReq$BidRequest.setImpression((TapAdReq$BidRequest) bidRequestBuilder.b, (TapAdReq$ImpressionObject) impression);
        if (sandbox_environment.length() > 0) {
            bidRequestBuilder.i();
            TapAdReq$BidRequest.setSandboxEnvironment((TapAdReq$BidRequest) bidRequestBuilder.b, sandbox_environment);
        }

        // 添加 adn_device 字段
        try {
            TapAdReq$AdnDevice adnDevice = AdnDeviceStore.getInstance(AdSdkInitializer.appContext).getDevice();
            // adn_device is optional. Store failures are logged and never block the bid.
            if (adnDevice != null) {
                bidRequestBuilder.i();
                TapAdReq$BidRequest.setAdnDevice((TapAdReq$BidRequest) bidRequestBuilder.b, adnDevice);
            }
        } catch (Throwable e) {
            TapADLogger.e("Failed to build AdnDevice: " + e.getMessage());
        }

        TapAdReq$BidRequest bidRequest = (TapAdReq$BidRequest) bidRequestBuilder.h();
        // 发送请求并解析响应
        ApiClient apiClient = SdkContainer.Holder.INSTANCE.getApiClient("TapAdSDK");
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

        long networkStartTime = System.currentTimeMillis();
        try {
            // Any exception here is reported as a network error and rethrown wrapped in
            // RuntimeException. fetchAds converts that into an empty list.
            TapAdResp$BidResponse bidResponse = apiClient.postBidRequest(query, body, bidRequest);
            long networkLatency = System.currentTimeMillis() - networkStartTime;

            // Track ad_network_success event
            trackNetworkSuccess(request.requestId, networkLatency);

            // 保存 adn_device 中的 adn_did（从 BidResponse 中提取）
            if (bidResponse != null && bidResponse.isSuccess()) {
                try {
                    TapAdReq$AdnDevice deviceFromResponse = bidResponse.getAdnDevice();
                    if (deviceFromResponse != null && !TextUtils.isEmpty(deviceFromResponse.getAdnDid())) {
                        AdnDeviceStore.getInstance(AdSdkInitializer.appContext).save(deviceFromResponse.getAdnDid());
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

            throw new RuntimeException(e);
        }
    }
}
