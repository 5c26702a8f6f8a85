// Stand-in for the CSJ (Pangle) ad network's server: the feed ads of its apps' code ids, the
// reports of their shows, clicks, completions and bidding results, and their files (video, cover,
// icon; a download ad's app, its permissions and privacy pages). Added to the StandInServer beside
// AdRoutes.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class CsjRoutes {
    /** A code id's ad: its video length in seconds and its bid price in cents. */
    public record Ad(String title, String description, String buttonText, int videoSeconds, int price) {
    }

    /** CSJ app id -> its code ids -> the ad each serves. Public, so tests can add theirs. */
    public static final Map<String, Map<String, Ad>> APPS = new ConcurrentHashMap<>();

    /** The app a download ad advertises: its compliance data; its APK is the demo app of AdRoutes. */
    public record App(String name, String version, String developer) {
    }

    /** Code id -> the app its ads download; the ads of the other code ids download none. */
    public static final Map<String, App> DOWNLOADS = new ConcurrentHashMap<>();

    static {
        Map<String, Ad> codes = new ConcurrentHashMap<>();
        codes.put("901001", new Ad("孤城守卫", "守住最后一座城", "立即下载", 6, 600));
        codes.put("901004", new Ad("孤城商店", "限时礼包今日上架", "查看详情", 6, 500));
        APPS.put("5000001", codes);
        codes.put("901010", new Ad("孤城外传", "下载领取新手礼包", "立即下载", 6, 500));
        DOWNLOADS.put("901010", new App("孤城外传", "1.0", "孤城示例工作室"));
    }

    private static final AtomicInteger served = new AtomicInteger();

    public static void register(StandInServer server) {
        server.route("/csj/feed", (method, query, body) -> feed(query));
        server.route("/csj/report", (method, query, body) -> report(query));
        server.route("/csj/material/video.mp4", (method, query, body) -> new StandInServer.Reply(200, "video/mp4", video()));
        server.route("/csj/material/cover.png", (method, query, body) -> new StandInServer.Reply(200, "image/png", png(360, 640, new Color(0x2B4A6F))));
        server.route("/csj/material/icon.png", (method, query, body) -> new StandInServer.Reply(200, "image/png", png(96, 96, new Color(0xE0A030))));
        server.file("/csj/app/app.apk", "application/vnd.android.package-archive", Paths.get(AdRoutes.APK));
        server.route("/csj/app/permissions.html", (method, query, body) -> page("应用权限", "网络访问；读写存储"));
        server.route("/csj/app/privacy.html", (method, query, body) -> page("隐私政策", "本应用只收集运行所需的设备信息。"));
    }

    /** Errors are in the body, HTTP 200: 40001 unknown app, 40006 unknown code id. */
    private static StandInServer.Reply feed(Map<String, String> query) throws Exception {
        String appId = query.getOrDefault("app_id", "");
        String codeId = query.getOrDefault("code_id", "");
        Map<String, Ad> codes = APPS.get(appId);
        JSONObject answer = new JSONObject();
        if (codes == null) {
            answer.put("code", 40001).put("message", "app id " + appId + " 不存在");
        } else if (!codes.containsKey(codeId)) {
            answer.put("code", 40006).put("message", "code id " + codeId + " 不存在");
        } else {
            Ad ad = codes.get(codeId);
            JSONArray ads = new JSONArray();
            int count = Math.max(1, Integer.parseInt(query.getOrDefault("count", "1")));
            for (int i = 0; i < count; i++) {
                JSONObject item = new JSONObject()
                        .put("id", "csj-" + codeId + "-" + served.incrementAndGet())
                        .put("title", ad.title()).put("description", ad.description()).put("button_text", ad.buttonText())
                        .put("icon_url", "/csj/material/icon.png").put("cover_url", "/csj/material/cover.png")
                        .put("video_url", "/csj/material/video.mp4").put("video_duration", ad.videoSeconds())
                        .put("price", ad.price());
                App app = DOWNLOADS.get(codeId);
                if (app != null) {
                    item.put("app_size", new File(AdRoutes.APK).length()).put("download", new JSONObject()
                            .put("app_name", app.name()).put("package_name", AdRoutes.DEMO_PACKAGE).put("app_version", app.version())
                            .put("developer_name", app.developer()).put("download_url", "/csj/app/app.apk")
                            .put("permission_url", "/csj/app/permissions.html").put("privacy_url", "/csj/app/privacy.html"));
                }
                ads.put(item);
            }
            answer.put("code", 0).put("message", "ok").put("ads", ads);
        }
        System.out.println("server: csj feed app " + appId + " code " + codeId + " -> "
                + (answer.getInt("code") == 0 ? answer.getJSONArray("ads").length() + " ad(s)" : "error " + answer.getInt("code")));
        return StandInServer.Reply.json(200, answer.toString());
    }

    private static StandInServer.Reply report(Map<String, String> query) {
        System.out.println("server: csj " + query.getOrDefault("event", "?") + " ad " + query.getOrDefault("ad_id", "")
                + (query.containsKey("price") ? " price " + query.get("price") : ""));
        return StandInServer.Reply.json(200, "{\"code\":0}");
    }

    private static StandInServer.Reply page(String title, String text) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A placeholder: the MP4 file-type box only. */
    private static byte[] video() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    /** A placeholder picture: one colour with a lighter band. */
    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(color.brighter());
        g.fillRect(0, height / 3, width, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
