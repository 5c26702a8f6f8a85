/*
 * Builds one protobuf request describing the media, device, app and SDK, and posts it to either of
 * two endpoints through NetworkClient.post, so the register handshake and the script fetch carry
 * identical bodies. The client and the device and app holders are taken from their singletons when
 * an instance is created. addHeaders and generateRequestId serve the mediation's other requests
 * and share no state with the rest.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.group.config.DirichletAdManager2;
import com.tapsdk.tapad.group.config.SdkRegisterCallback;
import com.tapsdk.tapad.group.entities.DirichletSdk$LuaScriptResponse;
import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigResponse;
import com.tapsdk.tapad.group.entities.DirichletSdk$SdkObject;
import com.tapsdk.tapad.group.entities.SdkCommon$AdnDevice;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * What the mediation's requests share: the HTTP client, the device and app descriptions, the
 * headers, and the two requests init makes with the media id (the register handshake and the
 * bidding script).
 */
public final class RequestContext {
    public static final String REGISTER_URL = "https://config-api.example/sdk-config/media_config";
    public static final String SCRIPT_URL = "https://config-api.example/sdk-config/lua_script";

    /**
     * These three references are read once, when the instance is built, so a client that
     * NetworkManager gets later is not seen by this instance.
     */
    public final OkHttpClient httpClient = NetworkManager.getInstance().okHttpClient;
    public final DeviceInfo deviceInfo = DeviceInfo.getInstance();
    public final AppInfo appInfo = AppInfo.getInstance();

    public static DirichletSdk$SdkObject buildSdkObject() {
        // The static setters write straight into the builder's instance, so build() returns a
        // message holding the version, version code and platform set here.
        GeneratedMessageLite.Builder builder = DirichletSdk$SdkObject.newBuilder();
        DirichletSdk$SdkObject.setSdkVersion((DirichletSdk$SdkObject) builder.instance, "4.2.0.8");
        DirichletSdk$SdkObject.setSdkVersionCode((DirichletSdk$SdkObject) builder.instance, 40200008);
        DirichletSdk$SdkObject.setPlatform((DirichletSdk$SdkObject) builder.instance, "android");
        return (DirichletSdk$SdkObject) builder.build();
    }

    /** The user agent, with the SDK's tag for the SDK's own hosts, once one is loaded. */
    public static void addHeaders(String url, Request.Builder builder) {
        String userAgent = UserAgentProvider.SingletonHolder.INSTANCE.getUserAgent(url);
        // TextUtils.isEmpty also covers null, so a URL with no user agent leaves whatever
        // User-Agent the builder already had.
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
    }

    /** The register handshake: the server accepts (code 0) or refuses the media. */
    public void register(long mediaId, SdkRegisterCallback callback) {
        // Both overloads send the same body; only the URL, the response message's default instance
        // and the callback type differ, so the compiler picks the overload from the callback's
        // type.
        NetworkClient.post(httpClient, REGISTER_URL, buildMediaConfigRequest(mediaId), DirichletSdk$MediaConfigResponse.getDefaultInstance(), callback);
    }

    /** Fetches the media's bidding script with the same request. */
    public void register(long mediaId, ScriptRequestCallback callback) {
        NetworkClient.post(httpClient, SCRIPT_URL, buildMediaConfigRequest(mediaId), DirichletSdk$LuaScriptResponse.getDefaultInstance(), callback);
    }

    public DirichletSdk$MediaConfigRequest buildMediaConfigRequest(long mediaId) {
        GeneratedMessageLite.Builder builder = DirichletSdk$MediaConfigRequest.newBuilder();
        // Fields are set on the builder's instance in place; build() at the end returns that same
        // message.
        DirichletSdk$MediaConfigRequest request = (DirichletSdk$MediaConfigRequest) builder.instance;
        DirichletSdk$MediaConfigRequest.setMediaId(request, mediaId);
        DirichletAdManager2 manager = DirichletAdManager2.getInstance();
        // Before the manager has a config, the media name is left unset rather than sent empty.
        if (manager.config != null) {
            DirichletSdk$MediaConfigRequest.setMediaName(request, manager.config.mMediaName);
        }
        DirichletSdk$MediaConfigRequest.setDevice(request, deviceInfo.buildDeviceObject());
        DirichletSdk$MediaConfigRequest.setApp(request, appInfo.buildAppObject());
        DirichletSdk$MediaConfigRequest.setSdk(request, buildSdkObject());
        // The ad-network device pairs DeviceInfo's primary id with the hardware install id as its
        // secondary id.
        GeneratedMessageLite.Builder deviceBuilder = SdkCommon$AdnDevice.newBuilder();
        SdkCommon$AdnDevice.setPrimaryId((SdkCommon$AdnDevice) deviceBuilder.instance, deviceInfo.primaryId);
        SdkCommon$AdnDevice.setSecondaryId((SdkCommon$AdnDevice) deviceBuilder.instance, DeviceHardwareInfo.getInstance().installId);
        DirichletSdk$MediaConfigRequest.setAdnDevice(request, (SdkCommon$AdnDevice) deviceBuilder.build());
        try {
            // The settings travel as JSON text shaped {"media_global_settings": ...}; any failure,
            // including one thrown by toJson, is swallowed and the request goes out without them.
            DirichletSdk$MediaConfigRequest.setGlobalSettings(request, new JSONObject().put("media_global_settings", manager.toJson()).toString());
        } catch (Exception ignored) {
        }
        return (DirichletSdk$MediaConfigRequest) builder.build();
    }

    /** A new id for each load: 32 hex digits from the media, the space, the time and a random UUID. */
    public String generateRequestId(String spaceId, long mediaId) {
        // The time and a fresh UUID make two calls for the same media and space give different
        // seeds.
        String seed = mediaId + "_" + spaceId + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Formatter prints a negative byte as its unsigned value, so every byte yields
                // exactly two digits; for example, -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // The fallback is a dash-free UUID, also 32 hex digits, so callers get an id of the
            // same shape.
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}
