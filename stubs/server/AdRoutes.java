// Stand-in for the ad SDK's servers (mediation config and events, TapAd config and ad server, the
// ads' material files and monitor URLs, Compass events): the routes they answer, added to the
// StandInServer. Answers are built with the SDK's own message classes.
package server;

import com.tapsdk.tapad.AdEventType;
import com.tapsdk.tapad.BidType;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.entities.DirichletSdk$AdCodeBitConfig;
import com.tapsdk.tapad.group.entities.DirichletSdk$AdSpaceBitConfig;
import com.tapsdk.tapad.group.entities.DirichletSdk$EventObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$LuaScriptResponse;
import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigResponse;
import com.tapsdk.tapad.group.entities.DirichletSdk$NetworkConfig;
import com.tapsdk.tapad.group.entities.DirichletSdk$SdkEventsRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;
import com.tapsdk.tapad.group.entities.SdkCommon$AdnDevice;
import com.tapsdk.tapad.model.entities.TapAdReq$AdnDevice;
import com.tapsdk.tapad.model.entities.TapAdReq$BidRequest;
import com.tapsdk.tapad.model.entities.TapAdReq$GlobalConfigRequest;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;
import com.tapsdk.tapad.model.entities.TapAdResp$AppObject;
import com.tapsdk.tapad.model.entities.TapAdResp$BidResponse;
import com.tapsdk.tapad.model.entities.TapAdResp$DefaultImageObject;
import com.tapsdk.tapad.model.entities.TapAdResp$ExposureConfig;
import com.tapsdk.tapad.model.entities.TapAdResp$GlobalConfigResponse;
import com.tapsdk.tapad.model.entities.TapAdResp$ImageObject;
import com.tapsdk.tapad.model.entities.TapAdResp$InteractionObject;
import com.tapsdk.tapad.model.entities.TapAdResp$KeyValue;
import com.tapsdk.tapad.model.entities.TapAdResp$MaterialObject;
import com.tapsdk.tapad.model.entities.TapAdResp$RewardConfig;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdRoutes {
    /** The bidding script, beside this file. */
    public static final String SCRIPT = "stubs/server/bid.lua";
    /**
     * The APK the download ads advertise, beside this file: a zip holding a manifest that names
     * DEMO_PACKAGE and filler bytes for its code (128 KiB, so a download takes a moment); only the
     * start's stand-in installer ever gets it.
     */
    public static final String APK = "stubs/server/demo.apk";
    public static final String DEMO_PACKAGE = "com.example.demo";

    /** Media id -> its other ad networks: adn_type, the media's id and name there (AD_TT 2: a CSJ app of CsjRoutes). */
    public static final Map<Long, String[][]> NETWORKS = Map.of(1000L, new String[][]{{"2", "5000001", "孤城余生"}});

    /**
     * A code bit of a space: its network (AdNetworkType value), its id there, price (fen), BidType
     * value and ad type (group AdType value; reward video unless given).
     */
    public record CodeBit(int network, String id, long price, int bidType, int adType) {
        public CodeBit(int network, String id, long price, int bidType) {
            this(network, id, price, bidType, AdType.RewardedAd.getValue());
        }
    }

    /** An ad the TapAd server fills a code bit with: a video, a playable page or a banner; its bid in fen. */
    public record TapAd(boolean playable, long bidPrice, boolean banner) {
        public TapAd(boolean playable, long bidPrice) {
            this(playable, bidPrice, false);
        }
    }

    /**
     * The mediation's configured spaces (space id -> code bits), answered by the space config.
     * 1001 (video) has two TapAd real-time code bits, so the bidding script ranks two ads; 1002
     * (playable) one; 1003 one the TapAd server never fills; 1004 (banner) one TapAd banner code
     * bit; 1005 and 1006 (video) one each, whose ads lead to a landing page and a deep link
     * (BUTTONS); 1101 one CSJ code bit (of CsjRoutes' app 5000001). Other spaces are not configured.
     * 1007: one TapAd splash code bit (SPLASH_ADS).
     */
    public static final Map<Long, List<CodeBit>> SPACES = new LinkedHashMap<>();
    /** The TapAd server's fill per code bit id; a code bit not listed gets no ad. */
    public static final Map<String, TapAd> TAP_ADS = new LinkedHashMap<>();
    /**
     * What a tap on the button of the ad of a code bit does (the ad's interaction type): 1 downloads
     * the demo app (DEMO_PACKAGE, from APK), 2 opens the landing page, 3 the deep link
     * "demogame://open" (which no app answers, so the landing page opens instead). Not listed: none.
     */
    public static final Map<String, Integer> BUTTONS = new LinkedHashMap<>();
    /** A space's ads per load (its parallel count), 1 unless listed: 1104 (native feed, one CSJ code bit) delivers two. */
    public static final Map<Long, Integer> PARALLEL = new LinkedHashMap<>();
    /**
     * The code bits whose video ad is an interstitial's (material type 5, portrait, with the demo
     * app's icon): 2015, the one code bit of space 1015, whose ad leads to the landing page.
     */
    public static final java.util.Set<String> INTERSTITIALS = new java.util.HashSet<>();
    /** The user-action reports received (the JSON bodies), in order. */
    public static final List<JSONObject> USER_ACTION_REPORTS = java.util.Collections.synchronizedList(new ArrayList<>());
    /** The close style of the ad of a code bit (1 a close button when not listed): 2 a skip button (space 1014's ad). */
    public static final Map<String, Integer> CLOSE_STYLES = new LinkedHashMap<>();
    /**
     * The TapAd server's splash fill per code bit id (its bid in fen): a picture for each screen
     * orientation, a tap anywhere opens the landing page.
     */
    public static final Map<String, Long> SPLASH_ADS = new LinkedHashMap<>();

    static {
        int tap = AdNetworkType.AD_TAP.getValue();
        SPACES.put(1001L, List.of(new CodeBit(tap, "2001", 100, BidType.RTB.value), new CodeBit(tap, "2011", 100, BidType.RTB.value)));
        SPACES.put(1002L, List.of(new CodeBit(tap, "2002", 100, BidType.RTB.value)));
        SPACES.put(1003L, List.of(new CodeBit(tap, "2003", 100, BidType.RTB.value)));
        SPACES.put(1004L, List.of(new CodeBit(tap, "2004", 300, BidType.RTB.value, AdType.Banner.getValue())));
        SPACES.put(1101L, List.of(new CodeBit(AdNetworkType.AD_TT.getValue(), "901001", 100, BidType.RTB.value)));
        TAP_ADS.put("2001", new TapAd(false, 500));
        TAP_ADS.put("2011", new TapAd(false, 300));
        TAP_ADS.put("2002", new TapAd(true, 400));
        TAP_ADS.put("2004", new TapAd(false, 300, true));
        SPACES.put(1005L, List.of(new CodeBit(tap, "2005", 100, BidType.RTB.value)));
        SPACES.put(1006L, List.of(new CodeBit(tap, "2006", 100, BidType.RTB.value)));
        TAP_ADS.put("2005", new TapAd(false, 300));
        TAP_ADS.put("2006", new TapAd(false, 300));
        BUTTONS.put("2001", 1);
        BUTTONS.put("2011", 1);
        BUTTONS.put("2002", 1);
        BUTTONS.put("2005", 2);
        BUTTONS.put("2006", 3);
        SPACES.put(1104L, List.of(new CodeBit(AdNetworkType.AD_TT.getValue(), "901004", 100, BidType.RTB.value, AdType.NativeFeedAd.getValue())));
        PARALLEL.put(1104L, 2);
        SPACES.put(1015L, List.of(new CodeBit(tap, "2015", 100, BidType.RTB.value, AdType.InterstitialAd.getValue())));
        TAP_ADS.put("2015", new TapAd(false, 300));
        BUTTONS.put("2015", 2);
        INTERSTITIALS.add("2015");
        SPACES.put(1014L, List.of(new CodeBit(tap, "2014", 100, BidType.RTB.value)));
        TAP_ADS.put("2014", new TapAd(false, 300));
        CLOSE_STYLES.put("2014", 2);
        SPACES.put(1007L, List.of(new CodeBit(tap, "2007", 200, BidType.RTB.value, AdType.SplashAd.getValue())));
        SPLASH_ADS.put("2007", 200L);
        // 1110: one CSJ code bit whose ad downloads an app (CsjRoutes.DOWNLOADS)
        SPACES.put(1110L, List.of(new CodeBit(AdNetworkType.AD_TT.getValue(), "901010", 100, BidType.RTB.value)));
        // 1016: one TapAd express feed code bit, filled with a video ad of the demo app
        SPACES.put(1016L, List.of(new CodeBit(tap, "2016", 100, BidType.RTB.value, AdType.ExpressFeedAd.getValue())));
        TAP_ADS.put("2016", new TapAd(false, 300));
        BUTTONS.put("2016", 1);
    }

    public static void register(StandInServer server) {
        server.route("/sdk-config/media_config", (method, query, body) -> registerMedia(bytes(body)));
        server.route("/sdk-config/lua_script", (method, query, body) -> luaScript());
        server.route("/sdk-config/global_config_v2", (method, query, body) -> globalConfig(bytes(body)));
        server.route("/sdk-config/sdk_space_config", (method, query, body) -> spaceConfig(bytes(body)));
        server.route("/sdk-config/sdk_events", (method, query, body) -> mediationEvents(bytes(body)));
        server.route("/bid/adn_sdk/api_v2", (method, query, body) -> bid(bytes(body)));
        server.route("/material/video.mp4", (method, query, body) -> new StandInServer.Reply(200, "video/mp4", video()));
        server.route("/material/playable.html", (method, query, body) -> playablePage());
        server.file("/material/demo.apk", "application/vnd.android.package-archive", Paths.get(APK));
        server.route("/material/landing.html", (method, query, body) -> landingPage());
        server.route("/material/icon.png", (method, query, body) -> new StandInServer.Reply(200, "image/png", icon()));
        server.route("/material/splash_v.png", (method, query, body) -> new StandInServer.Reply(200, "image/png", splashImage(360, 640)));
        server.route("/material/splash_h.png", (method, query, body) -> new StandInServer.Reply(200, "image/png", splashImage(640, 360)));
        for (String monitor : new String[]{"view", "video_view", "exposure", "click", "install_start", "installed", "reminder"}) {
            server.route("/monitor/" + monitor, (method, query, body) -> {
                System.out.println("server: monitor " + monitor + " " + new java.util.TreeMap<>(query));
                return new StandInServer.Reply(204, "text/plain", new byte[0]);
            });
        }
        server.route("/event/i", (method, query, body) -> events(body));
        server.route("/user_activities/report", (method, query, body) -> userActions(body));
    }

    private static byte[] bytes(String body) {
        return body.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static StandInServer.Reply protobuf(GeneratedMessageLite message) {
        return new StandInServer.Reply(200, "application/x-protobuf", message.toByteArray());
    }

    /** Media ids are positive: any other is refused with code 40001. An accepted one gets its NETWORKS. */
    private static StandInServer.Reply registerMedia(byte[] body) throws Exception {
        DirichletSdk$MediaConfigRequest request = DirichletSdk$MediaConfigRequest.parseFrom(body);
        GeneratedMessageLite.Builder builder = DirichletSdk$MediaConfigResponse.newBuilder();
        DirichletSdk$MediaConfigResponse response = (DirichletSdk$MediaConfigResponse) builder.instance;
        if (request.getMediaId() <= 0) {
            DirichletSdk$MediaConfigResponse.setCode(response, 40001);
            DirichletSdk$MediaConfigResponse.setMsg(response, "unknown media " + request.getMediaId());
        } else {
            for (String[] network : NETWORKS.getOrDefault(request.getMediaId(), new String[0][])) {
                GeneratedMessageLite.Builder config = DirichletSdk$NetworkConfig.newBuilder();
                DirichletSdk$NetworkConfig.setAdnType((DirichletSdk$NetworkConfig) config.instance, Integer.parseInt(network[0]));
                DirichletSdk$NetworkConfig.setMediaId((DirichletSdk$NetworkConfig) config.instance, network[1]);
                DirichletSdk$NetworkConfig.setMediaName((DirichletSdk$NetworkConfig) config.instance, network[2]);
                DirichletSdk$MediaConfigResponse.addNetworkConfigs(response, (DirichletSdk$NetworkConfig) config.build());
            }
        }
        System.out.println("server: media " + request.getMediaId() + (request.getMediaId() > 0 ? " registered" : " refused"));
        return protobuf(builder.build());
    }

    private static StandInServer.Reply luaScript() throws IOException {
        GeneratedMessageLite.Builder builder = DirichletSdk$LuaScriptResponse.newBuilder();
        DirichletSdk$LuaScriptResponse response = (DirichletSdk$LuaScriptResponse) builder.instance;
        DirichletSdk$LuaScriptResponse.setScript(response, new String(Files.readAllBytes(Paths.get(SCRIPT)), StandardCharsets.UTF_8));
        DirichletSdk$LuaScriptResponse.setEntry(response, "bid");
        DirichletSdk$LuaScriptResponse.setCacheTtl(response, 86400);
        DirichletSdk$LuaScriptResponse.setTimeout(response, 100);
        return protobuf(builder.build());
    }

    /**
     * Events go to the Compass endpoint, kept for 30 minutes; the device's adn_did is made from
     * the media id.
     */
    private static StandInServer.Reply globalConfig(byte[] body) throws Exception {
        TapAdReq$GlobalConfigRequest request = TapAdReq$GlobalConfigRequest.parseFrom(body);
        GeneratedMessageLite.Builder builder = TapAdResp$GlobalConfigResponse.newBuilder();
        TapAdResp$GlobalConfigResponse response = (TapAdResp$GlobalConfigResponse) builder.instance;
        TapAdResp$GlobalConfigResponse.addCompassEndpoints(response, "https://ad-events.example/event/i");
        TapAdResp$GlobalConfigResponse.setCompassTtlMinutes(response, 30);
        GeneratedMessageLite.Builder whitelist = TapAdResp$KeyValue.newBuilder();
        TapAdResp$KeyValue.setKey((TapAdResp$KeyValue) whitelist.instance, "net_host_whitelist");
        TapAdResp$KeyValue.setValue((TapAdResp$KeyValue) whitelist.instance, new JSONArray().put("127.0.0.1").toString());
        TapAdResp$GlobalConfigResponse.addRemoteConfig(response, (TapAdResp$KeyValue) whitelist.build());
        // the downloaded apps install through a PackageInstaller session
        GeneratedMessageLite.Builder installSwitch = TapAdResp$KeyValue.newBuilder();
        TapAdResp$KeyValue.setKey((TapAdResp$KeyValue) installSwitch.instance, "package_installer_install_switch");
        TapAdResp$KeyValue.setValue((TapAdResp$KeyValue) installSwitch.instance, "1");
        TapAdResp$GlobalConfigResponse.addRemoteConfig(response, (TapAdResp$KeyValue) installSwitch.build());
        GeneratedMessageLite.Builder device = TapAdReq$AdnDevice.newBuilder();
        TapAdReq$AdnDevice.setAdnDid((TapAdReq$AdnDevice) device.instance, "adn-" + request.getMediaId());
        TapAdResp$GlobalConfigResponse.setAdnDevice(response, (TapAdReq$AdnDevice) device.build());
        return protobuf(builder.build());
    }

    /** Keeps the report and answers {code, msg, data: {count}}: how many actions it holds. */
    private static StandInServer.Reply userActions(String body) throws Exception {
        JSONObject report = new JSONObject(body);
        USER_ACTION_REPORTS.add(report);
        int count = report.getJSONArray("user_action").length();
        System.out.println("server: media " + report.getJSONObject("media").opt("media_id") + " reports " + count + " user actions");
        return StandInServer.Reply.json(200, new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject().put("count", count)).toString());
    }

    /** A Compass upload: form fields with the events as a JSON array; an event's error code is shown with it. */
    private static StandInServer.Reply events(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JSONArray events = new JSONArray(form.getOrDefault("events", "[]"));
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            keys.append(i == 0 ? "" : ", ").append(event.optString("key"));
            for (String part : new String[]{"segmentation", "sum", "custom"}) {
                JSONObject values = event.optJSONObject(part);
                if (values != null && values.has("error_code")) {
                    keys.append("(error_code=").append(values.opt("error_code")).append(')');
                    break;
                }
            }
        }
        System.out.println("server: " + form.get("instance") + " events: " + keys);
        return StandInServer.Reply.json(200, "{\"result\":\"Success\"}");
    }

    /** The configured spaces among those asked for, each with its code bits; the device id made from the media id. */
    private static StandInServer.Reply spaceConfig(byte[] body) {
        DirichletSdk$SpaceConfigRequest request = DirichletSdk$SpaceConfigRequest.parseFrom(body);
        GeneratedMessageLite.Builder builder = DirichletSdk$SpaceConfigResponse.newBuilder();
        DirichletSdk$SpaceConfigResponse response = (DirichletSdk$SpaceConfigResponse) builder.instance;
        List<Long> answered = new ArrayList<>();
        for (Long spaceId : request.getSpaceVersions().keySet()) {
            List<CodeBit> codeBits = SPACES.get(spaceId);
            if (codeBits == null) continue;
            GeneratedMessageLite.Builder space = DirichletSdk$AdSpaceBitConfig.newBuilder();
            DirichletSdk$AdSpaceBitConfig config = (DirichletSdk$AdSpaceBitConfig) space.instance;
            DirichletSdk$AdSpaceBitConfig.setSpaceId(config, String.valueOf(spaceId));
            DirichletSdk$AdSpaceBitConfig.setEnabled(config, true);
            DirichletSdk$AdSpaceBitConfig.setVersion(config, 1);
            DirichletSdk$AdSpaceBitConfig.setParallelCount(config, PARALLEL.getOrDefault(spaceId, 1));
            DirichletSdk$AdSpaceBitConfig.setRequestTimeout(config, 5000);
            DirichletSdk$AdSpaceBitConfig.setTotalTimeout(config, 10000);
            for (CodeBit codeBit : codeBits) {
                GeneratedMessageLite.Builder code = DirichletSdk$AdCodeBitConfig.newBuilder();
                DirichletSdk$AdCodeBitConfig codeConfig = (DirichletSdk$AdCodeBitConfig) code.instance;
                DirichletSdk$AdCodeBitConfig.setAdnType(codeConfig, codeBit.network());
                DirichletSdk$AdCodeBitConfig.setNetworkSpaceId(codeConfig, codeBit.id());
                DirichletSdk$AdCodeBitConfig.setPrice(codeConfig, codeBit.price());
                DirichletSdk$AdCodeBitConfig.setBidType(codeConfig, codeBit.bidType());
                DirichletSdk$AdCodeBitConfig.setAdType(codeConfig, codeBit.adType());
                DirichletSdk$AdSpaceBitConfig.addAdCodeConfigs(config, (DirichletSdk$AdCodeBitConfig) code.build());
            }
            DirichletSdk$SpaceConfigResponse.addAdSpaceConfigs(response, (DirichletSdk$AdSpaceBitConfig) space.build());
            answered.add(spaceId);
        }
        GeneratedMessageLite.Builder device = SdkCommon$AdnDevice.newBuilder();
        SdkCommon$AdnDevice.setDeviceId((SdkCommon$AdnDevice) device.instance, "dev-" + request.getMediaId());
        DirichletSdk$SpaceConfigResponse.setDevice(response, (SdkCommon$AdnDevice) device.build());
        System.out.println("server: space config media " + request.getMediaId() + " spaces " + request.getSpaceVersions().keySet() + " -> " + answered);
        return protobuf(builder.build());
    }

    /** The TapAd server's answer for the code bit asked for: its ad (TAP_ADS), or none. */
    private static StandInServer.Reply bid(byte[] body) {
        // Unlike a real ad server's auction, the fill here depends only on the code bit id: the
        // same id always gets the same ad and bid price, from TAP_ADS, else SPLASH_ADS, whatever
        // the device or request.
        TapAdReq$BidRequest request = TapAdReq$BidRequest.parseFrom(body);
        String requestId = request.getRequestId();
        long mediaId = request.getMedia() == null ? 0 : request.getMedia().getMediaId();
        String space = String.valueOf(request.getImpression() == null ? 0 : request.getImpression().getSpaceId());
        GeneratedMessageLite.Builder builder = TapAdResp$BidResponse.newBuilder();
        TapAdResp$BidResponse response = (TapAdResp$BidResponse) builder.instance;
        TapAdResp$BidResponse.setRequestId(response, requestId);
        TapAdResp$BidResponse.setTraceId(response, "trace-" + requestId);
        GeneratedMessageLite.Builder device = TapAdReq$AdnDevice.newBuilder();
        TapAdReq$AdnDevice.setAdnDid((TapAdReq$AdnDevice) device.instance, "adn-" + mediaId);
        TapAdResp$BidResponse.setAdnDevice(response, (TapAdReq$AdnDevice) device.build());
        TapAd ad = TAP_ADS.get(space);
        if (ad != null) {
            TapAdResp$BidResponse.addAds(response, ad.banner() ? bannerObject(ad, requestId, space, mediaId) : adObject(ad, requestId, space, mediaId));
        } else if (SPLASH_ADS.containsKey(space)) {
            TapAdResp$BidResponse.addAds(response, splashObject(SPLASH_ADS.get(space), requestId, space, mediaId));
        }
        System.out.println("server: bid req " + requestId + " media " + mediaId + " space " + space + " -> " + (ad == null && !SPLASH_ADS.containsKey(space) ? 0 : 1) + " ad(s)");
        return protobuf(builder.build());
    }

    private static TapAdResp$AdObject adObject(TapAd ad, String requestId, String space, long mediaId) {
        String ids = "?req=" + requestId + "&space=" + space + "&media=" + mediaId;
        GeneratedMessageLite.Builder builder = TapAdResp$AdObject.newBuilder();
        TapAdResp$AdObject object = (TapAdResp$AdObject) builder.instance;
        TapAdResp$AdObject.setId(object, "ad-" + requestId + "-" + space);
        TapAdResp$AdObject.setExpireTime(object, System.currentTimeMillis() / 1000 + 3600);
        TapAdResp$AdObject.setBidPrice(object, ad.bidPrice());
        TapAdResp$AdObject.setIncentiveTime(object, 5);
        TapAdResp$AdObject.setBtnName(object, "立即下载");
        GeneratedMessageLite.Builder app = TapAdResp$AppObject.newBuilder();
        TapAdResp$AppObject.setAppName((TapAdResp$AppObject) app.instance, "演示游戏");
        String monitor = "https://ad-monitor.example/monitor/";
        int button = BUTTONS.getOrDefault(space, 0);
        if (button != 0) {
            GeneratedMessageLite.Builder interaction = TapAdResp$InteractionObject.newBuilder();
            TapAdResp$InteractionObject i = (TapAdResp$InteractionObject) interaction.instance;
            TapAdResp$InteractionObject.setInteractionType(i, button);
            if (button != 1) {
                TapAdResp$InteractionObject.setLandingUrl(i, "https://ad-material.example/material/landing.html?req=" + requestId);
            }
            if (button == 3) {
                TapAdResp$InteractionObject.setDeeplinkUrl(i, "demogame://open?req=" + requestId);
            }
            TapAdResp$AdObject.setInteraction(object, (TapAdResp$InteractionObject) interaction.build());
        }
        if (button == 1) {
            TapAdResp$AppObject a = (TapAdResp$AppObject) app.instance;
            TapAdResp$AppObject.setPackageName(a, DEMO_PACKAGE);
            TapAdResp$AppObject.setIconUrl(a, "https://ad-material.example/material/icon.png");
            TapAdResp$AppObject.setCdnAppPackage(a, "https://ad-material.example/material/demo.apk");
            TapAdResp$AppObject.setApkSize(a, new java.io.File(APK).length());
            TapAdResp$AdObject.addInstallStartMonitorUrls(object, monitor + "install_start" + ids);
            TapAdResp$AdObject.addInstalledMonitorUrls(object, monitor + "installed" + ids);
            TapAdResp$AdObject.addReminderActivationMonitorUrls(object, monitor + "reminder" + ids + "&action=__REMINDER_ACTIVATION_ACTION__");
            TapAdResp$AdObject.setSampleRatioInstall(object, 100);
        }
        if (INTERSTITIALS.contains(space)) {
            TapAdResp$AppObject.setIconUrl((TapAdResp$AppObject) app.instance, "https://ad-material.example/material/icon.png");
        }
        TapAdResp$AdObject.setApp(object, (TapAdResp$AppObject) app.build());
        TapAdResp$AdObject.addClickMonitorUrls(object, monitor + "click" + ids);
        GeneratedMessageLite.Builder material = TapAdResp$MaterialObject.newBuilder();
        TapAdResp$MaterialObject m = (TapAdResp$MaterialObject) material.instance;
        TapAdResp$MaterialObject.setDescription(m, "代码位 " + space + " 的演示广告");
        if (ad.playable()) {
            TapAdResp$MaterialObject.setMaterialType(m, 3);
            TapAdResp$MaterialObject.setTitle(m, "试玩广告");
            TapAdResp$MaterialObject.setPlayableUrl(m, "https://ad-material.example/material/playable.html?req=" + requestId);
            TapAdResp$AdObject.setOrientation(object, 1);
        } else if (INTERSTITIALS.contains(space)) {
            TapAdResp$MaterialObject.setMaterialType(m, 5);
            TapAdResp$MaterialObject.setTitle(m, "插屏广告");
            TapAdResp$MaterialObject.setVideoUrl(m, "https://ad-material.example/material/video.mp4");
            TapAdResp$MaterialObject.setVideoDuration(m, 8);
            TapAdResp$AdObject.setOrientation(object, 1);
        } else {
            TapAdResp$MaterialObject.setMaterialType(m, 1);
            TapAdResp$MaterialObject.setTitle(m, "视频广告");
            TapAdResp$MaterialObject.setVideoUrl(m, "https://ad-material.example/material/video.mp4");
            TapAdResp$MaterialObject.setVideoDuration(m, 8);
            TapAdResp$AdObject.setOrientation(object, 2);
        }
        TapAdResp$AdObject.setMaterial(object, (TapAdResp$MaterialObject) material.build());
        GeneratedMessageLite.Builder reward = TapAdResp$RewardConfig.newBuilder();
        TapAdResp$RewardConfig.setCloseStyle((TapAdResp$RewardConfig) reward.instance, CLOSE_STYLES.getOrDefault(space, 1));
        TapAdResp$RewardConfig.setChangeAdEnabled((TapAdResp$RewardConfig) reward.instance, !ad.playable());
        TapAdResp$AdObject.setRewardConfig(object, (TapAdResp$RewardConfig) reward.build());
        TapAdResp$AdObject.addViewMonitorUrls(object, monitor + "view" + ids);
        TapAdResp$AdObject.addVideoViewMonitorUrls(object, monitor + "video_view" + ids + "&duration=__DURATION__&finished=__FINISHED__");
        GeneratedMessageLite.Builder header = TapAdResp$KeyValue.newBuilder();
        TapAdResp$KeyValue.setKey((TapAdResp$KeyValue) header.instance, "X-Ad-Req");
        TapAdResp$KeyValue.setValue((TapAdResp$KeyValue) header.instance, requestId);
        TapAdResp$AdObject.addMonitorHeaders(object, (TapAdResp$KeyValue) header.build());
        GeneratedMessageLite.Builder exposure = TapAdResp$ExposureConfig.newBuilder();
        TapAdResp$ExposureConfig e = (TapAdResp$ExposureConfig) exposure.instance;
        TapAdResp$ExposureConfig.setValidationEnabled(e, true);
        TapAdResp$ExposureConfig.setCheckIntervalMs(e, 500);
        TapAdResp$ExposureConfig.setVideoPlayEnabled(e, true);
        TapAdResp$ExposureConfig.setMinVideoPlayMs(e, 1000);
        TapAdResp$ExposureConfig.addValidMonitorUrls(e, monitor + "exposure" + ids);
        TapAdResp$AdObject.setExposure(object, (TapAdResp$ExposureConfig) exposure.build());
        GeneratedMessageLite.Builder extra = TapAdResp$KeyValue.newBuilder();
        TapAdResp$KeyValue.setKey((TapAdResp$KeyValue) extra.instance, "media_id");
        TapAdResp$KeyValue.setValue((TapAdResp$KeyValue) extra.instance, String.valueOf(mediaId));
        TapAdResp$AdObject.addMediaExtraInfo(object, (TapAdResp$KeyValue) extra.build());
        return (TapAdResp$AdObject) builder.build();
    }

    /**
     * A banner: the template banner, vertical (full width with a close button), for an app
     * download started by its button; its icon, view/click monitors and valid-exposure monitor.
     */
    private static TapAdResp$AdObject bannerObject(TapAd ad, String requestId, String space, long mediaId) {
        String ids = "?req=" + requestId + "&space=" + space + "&media=" + mediaId;
        GeneratedMessageLite.Builder builder = TapAdResp$AdObject.newBuilder();
        TapAdResp$AdObject object = (TapAdResp$AdObject) builder.instance;
        TapAdResp$AdObject.setId(object, "ad-" + requestId + "-" + space);
        TapAdResp$AdObject.setExpireTime(object, System.currentTimeMillis() / 1000 + 3600);
        TapAdResp$AdObject.setBidPrice(object, ad.bidPrice());
        TapAdResp$AdObject.setBtnName(object, "立即下载");
        TapAdResp$AdObject.setBannerStyle(object, 0);
        TapAdResp$AdObject.setTemplateStyle(object, 2);
        GeneratedMessageLite.Builder interaction = TapAdResp$InteractionObject.newBuilder();
        TapAdResp$InteractionObject.setInteractionType((TapAdResp$InteractionObject) interaction.instance, 1);
        TapAdResp$AdObject.setInteraction(object, (TapAdResp$InteractionObject) interaction.build());
        GeneratedMessageLite.Builder app = TapAdResp$AppObject.newBuilder();
        TapAdResp$AppObject a = (TapAdResp$AppObject) app.instance;
        TapAdResp$AppObject.setAppName(a, "Demo Game");
        TapAdResp$AppObject.setPackageName(a, "com.example.demo");
        TapAdResp$AppObject.setIconUrl(a, "https://ad-material.example/material/icon.png");
        TapAdResp$AppObject.setApkSize(a, 52428800);
        TapAdResp$AppObject.setCdnAppPackage(a, "https://ad-material.example/material/demo.apk");
        TapAdResp$AdObject.setApp(object, (TapAdResp$AppObject) app.build());
        GeneratedMessageLite.Builder material = TapAdResp$MaterialObject.newBuilder();
        TapAdResp$MaterialObject m = (TapAdResp$MaterialObject) material.instance;
        TapAdResp$MaterialObject.setMaterialType(m, 2);
        TapAdResp$MaterialObject.setTitle(m, "Demo Game");
        TapAdResp$MaterialObject.setDescription(m, "一起来玩演示游戏");
        TapAdResp$AdObject.setMaterial(object, (TapAdResp$MaterialObject) material.build());
        String monitor = "https://ad-monitor.example/monitor/";
        TapAdResp$AdObject.addViewMonitorUrls(object, monitor + "view" + ids + "&w=__VIEW_WIDTH__&h=__VIEW_HEIGHT__");
        TapAdResp$AdObject.addClickMonitorUrls(object, monitor + "click" + ids);
        GeneratedMessageLite.Builder header = TapAdResp$KeyValue.newBuilder();
        TapAdResp$KeyValue.setKey((TapAdResp$KeyValue) header.instance, "X-Ad-Req");
        TapAdResp$KeyValue.setValue((TapAdResp$KeyValue) header.instance, requestId);
        TapAdResp$AdObject.addMonitorHeaders(object, (TapAdResp$KeyValue) header.build());
        GeneratedMessageLite.Builder exposure = TapAdResp$ExposureConfig.newBuilder();
        TapAdResp$ExposureConfig e = (TapAdResp$ExposureConfig) exposure.instance;
        TapAdResp$ExposureConfig.setValidationEnabled(e, true);
        TapAdResp$ExposureConfig.addValidMonitorUrls(e, monitor + "exposure" + ids);
        TapAdResp$AdObject.setExposure(object, (TapAdResp$ExposureConfig) exposure.build());
        return (TapAdResp$AdObject) builder.build();
    }

    /**
     * A splash: its pictures (portrait and landscape), a tap anywhere (trigger style 1) opens the
     * landing page; view, click and valid-exposure monitors, the exposure valid once the picture
     * has shown for a second.
     */
    private static TapAdResp$AdObject splashObject(long bidPrice, String requestId, String space, long mediaId) {
        String ids = "?req=" + requestId + "&space=" + space + "&media=" + mediaId;
        GeneratedMessageLite.Builder builder = TapAdResp$AdObject.newBuilder();
        TapAdResp$AdObject object = (TapAdResp$AdObject) builder.instance;
        TapAdResp$AdObject.setId(object, "ad-" + requestId + "-" + space);
        TapAdResp$AdObject.setExpireTime(object, System.currentTimeMillis() / 1000 + 3600);
        TapAdResp$AdObject.setBidPrice(object, bidPrice);
        GeneratedMessageLite.Builder interaction = TapAdResp$InteractionObject.newBuilder();
        TapAdResp$InteractionObject i = (TapAdResp$InteractionObject) interaction.instance;
        TapAdResp$InteractionObject.setInteractionType(i, 2);
        TapAdResp$InteractionObject.setTriggerStyle(i, 1);
        TapAdResp$InteractionObject.setLandingUrl(i, "https://ad-material.example/material/landing.html?req=" + requestId);
        TapAdResp$AdObject.setInteraction(object, (TapAdResp$InteractionObject) interaction.build());
        GeneratedMessageLite.Builder material = TapAdResp$MaterialObject.newBuilder();
        TapAdResp$MaterialObject m = (TapAdResp$MaterialObject) material.instance;
        TapAdResp$MaterialObject.setTitle(m, "演示游戏");
        GeneratedMessageLite.Builder images = TapAdResp$DefaultImageObject.newBuilder();
        for (String orientation : new String[]{"h", "v"}) {
            GeneratedMessageLite.Builder image = TapAdResp$ImageObject.newBuilder();
            TapAdResp$ImageObject.setImageUrl((TapAdResp$ImageObject) image.instance, "https://ad-material.example/material/splash_" + orientation + ".png");
            if (orientation.equals("h")) {
                TapAdResp$DefaultImageObject.setHorizontalImage((TapAdResp$DefaultImageObject) images.instance, (TapAdResp$ImageObject) image.build());
            } else {
                TapAdResp$DefaultImageObject.setVerticalImage((TapAdResp$DefaultImageObject) images.instance, (TapAdResp$ImageObject) image.build());
            }
        }
        TapAdResp$MaterialObject.setDefaultImages(m, (TapAdResp$DefaultImageObject) images.build());
        TapAdResp$AdObject.setMaterial(object, (TapAdResp$MaterialObject) material.build());
        String monitor = "https://ad-monitor.example/monitor/";
        TapAdResp$AdObject.addViewMonitorUrls(object, monitor + "view" + ids);
        TapAdResp$AdObject.addClickMonitorUrls(object, monitor + "click" + ids);
        GeneratedMessageLite.Builder exposure = TapAdResp$ExposureConfig.newBuilder();
        TapAdResp$ExposureConfig e = (TapAdResp$ExposureConfig) exposure.instance;
        TapAdResp$ExposureConfig.setValidationEnabled(e, true);
        TapAdResp$ExposureConfig.setCheckIntervalMs(e, 500);
        TapAdResp$ExposureConfig.setImageDisplayEnabled(e, true);
        TapAdResp$ExposureConfig.setMinImageDisplayMs(e, 1000);
        TapAdResp$ExposureConfig.addValidMonitorUrls(e, monitor + "exposure" + ids);
        TapAdResp$AdObject.setExposure(object, (TapAdResp$ExposureConfig) exposure.build());
        return (TapAdResp$AdObject) builder.build();
    }

    /** The splash's picture: a plain indigo area of the size asked for. */
    private static byte[] splashImage(int width, int height) throws IOException {
        // The picture is one flat colour, not a designed creative as a real ad server would serve.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3949AB));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The mediation's ad events: logged by type and code bit. */
    private static StandInServer.Reply mediationEvents(byte[] body) {
        DirichletSdk$SdkEventsRequest request = DirichletSdk$SdkEventsRequest.parseFrom(body);
        StringBuilder events = new StringBuilder();
        for (DirichletSdk$EventObject event : request.getEventsList()) {
            String type = "type " + event.getEventType();
            for (AdEventType known : AdEventType.values()) {
                if (known.value == event.getEventType()) type = known.name().replace("EventType_", "");
            }
            events.append(events.length() == 0 ? "" : ", ").append(type).append(' ').append(event.getNetworkSpaceId());
        }
        System.out.println("server: mediation events media " + request.getMediaId() + ": " + events);
        return new StandInServer.Reply(200, "application/x-protobuf", new byte[0]);
    }

    /** A short MP4 file's header boxes (ftyp, an empty mdat): what the ad page's video is given. */
    private static byte[] video() {
        // Unlike the video a real ad server hands out, this file has no frames, so a player has
        // nothing to show.
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        byte[] mdat = {0, 0, 0, 8, 'm', 'd', 'a', 't'};
        byte[] file = new byte[ftyp.length + mdat.length];
        System.arraycopy(ftyp, 0, file, 0, ftyp.length);
        System.arraycopy(mdat, 0, file, ftyp.length, mdat.length);
        return file;
    }

    /** The landing page of the ads: the demo game's page, with a link to its APK. */
    private static StandInServer.Reply landingPage() {
        String html = "<!doctype html><html><head><title>演示游戏</title></head><body style=\"text-align:center\">"
                + "<h2>演示游戏</h2><p>一起来玩演示游戏</p>"
                + "<a href=\"/material/demo.apk\">下载</a></body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The demo app's icon: a 64 px orange square with a white dot. */
    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFB8C00));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(20, 20, 24, 24);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The playable ad's page: a tap game whose download button calls the app's TapAdPlayable.click(). */
    private static StandInServer.Reply playablePage() {
        String html = "<!doctype html><html><body style=\"background:#263238;color:#fff;text-align:center\">"
                + "<h2>点一点</h2><p id=\"n\">0</p>"
                + "<button onclick=\"n.textContent=+n.textContent+1\">点我</button> "
                + "<button onclick=\"window.TapAdPlayable &amp;&amp; TapAdPlayable.click()\">下载</button>"
                + "</body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
