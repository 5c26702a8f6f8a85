// Stand-in for the ad SDK's servers (mediation config, TapAd config, Compass events): the routes
// they answer, added to the StandInServer. Answers are built with the SDK's own message classes.
package server;

import com.tapsdk.tapad.group.entities.DirichletSdk$LuaScriptResponse;
import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigResponse;
import com.tapsdk.tapad.group.entities.DirichletSdk$NetworkConfig;
import com.tapsdk.tapad.model.entities.TapAdReq$AdnDevice;
import com.tapsdk.tapad.model.entities.TapAdReq$GlobalConfigRequest;
import com.tapsdk.tapad.model.entities.TapAdResp$GlobalConfigResponse;
import com.tapsdk.tapad.model.entities.TapAdResp$KeyValue;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import org.json.JSONArray;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class AdRoutes {
    /** The bidding script, beside this file. */
    public static final String SCRIPT = "stubs/server/bid.lua";

    /** Media id -> its other ad networks: adn_type, the media's id and name there (AD_TT 2: a CSJ app of CsjRoutes). */
    public static final Map<Long, String[][]> NETWORKS = Map.of(1000L, new String[][]{{"2", "5000001", "孤城余生"}});

    public static void register(StandInServer server) {
        server.route("/sdk-config/media_config", (method, query, body) -> registerMedia(bytes(body)));
        server.route("/sdk-config/lua_script", (method, query, body) -> luaScript());
        server.route("/sdk-config/global_config_v2", (method, query, body) -> globalConfig(bytes(body)));
        server.route("/event/i", (method, query, body) -> events(body));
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
        GeneratedMessageLite.Builder device = TapAdReq$AdnDevice.newBuilder();
        TapAdReq$AdnDevice.setAdnDid((TapAdReq$AdnDevice) device.instance, "adn-" + request.getMediaId());
        TapAdResp$GlobalConfigResponse.setAdnDevice(response, (TapAdReq$AdnDevice) device.build());
        return protobuf(builder.build());
    }

    /** A Compass upload: form fields with the events as a JSON array. */
    private static StandInServer.Reply events(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JSONArray events = new JSONArray(form.getOrDefault("events", "[]"));
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            keys.append(i == 0 ? "" : ", ").append(events.getJSONObject(i).optString("key"));
        }
        System.out.println("server: " + form.get("instance") + " events: " + keys);
        return StandInServer.Reply.json(200, "{\"result\":\"Success\"}");
    }
}
