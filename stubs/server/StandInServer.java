// Stand-in for the servers the SDKs talk to (the leaderboard's now; the ad, mediation and event
// servers add their routes here): one HTTP server on loopback, pointed at by -Dsdk.server=<base URL>.
// Each request it serves is printed as "server: METHOD path body"; it also serves files (an ad's APK).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** One route's answer to a request. */
    public interface Route {
        Reply serve(String method, Map<String, String> query, String body) throws Exception;
    }

    public record Reply(int status, String contentType, byte[] body) {
        public static Reply json(int status, String json) {
            return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        /** The error body the SDKs read: {"code": status, "message": ..}. */
        public static Reply error(int status, String message) {
            return json(status, new JSONObject(Map.of("code", status, "message", message)).toString());
        }
    }

    /** Every request served, "METHOD path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Path -> route; an exact path match. */
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Path -> a file served as it is, in parts when asked (Range), slowly (see serveFile). */
    private final Map<String, Path> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    /** Leaderboard id -> every score submitted to it. */
    private final Map<String, List<Long>> boards = new HashMap<>();
    private HttpServer http;

    public StandInServer() {
        routes.put("/leaderboard/v1/scores", (method, query, body) -> submitScores(body));
        routes.put("/leaderboard/page", (method, query, body) -> leaderboardPage(query.getOrDefault("leaderboard_id", "")));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves the file at the path (GET and HEAD, with byte ranges). */
    public void file(String path, String contentType, Path file) {
        files.put(path, file);
        fileTypes.put(path, contentType);
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base URL, e.g. http://127.0.0.1:8080. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // a slow file download must not hold up the other requests
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public synchronized List<Long> scores(String leaderboardId) {
        return new ArrayList<>(boards.getOrDefault(leaderboardId, Collections.emptyList()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // A protobuf body is passed on as ISO-8859-1, one char per byte: body.getBytes(ISO_8859_1) gives the bytes back.
        boolean binary = "application/x-protobuf".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), binary ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        String summary = binary ? "(" + body.length() + " bytes protobuf)" : body.length() > 120 ? body.substring(0, 120) + "..." : body;
        System.out.println("server: " + exchange.getRequestMethod() + " " + path + " " + summary);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        if (files.containsKey(path)) {
            serveFile(exchange, path);
            return;
        }
        Route route = routes.get(path);
        Reply reply;
        try {
            reply = route == null ? Reply.error(404, "no route " + path)
                    : route.serve(exchange.getRequestMethod(), query(exchange.getRequestURI().getRawQuery()), body);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /**
     * The file, whole (200) or the range asked for (206, Content-Range), with its length, an ETag
     * and Accept-Ranges; sent 8 KiB at a time 20 ms apart, like a slow network, so that a download's
     * progress can be followed.
     */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] file = Files.readAllBytes(files.get(path));
        int from = 0;
        int to = file.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        boolean partial = m != null && m.matches();
        if (partial) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        System.out.println("server: file " + path + " bytes " + from + "-" + to + " of " + file.length);
        exchange.getResponseHeaders().set("Content-Type", fileTypes.get(path));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(file)) + "\"");
        int length = to - from + 1;
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        exchange.sendResponseHeaders(partial ? 206 : 200, head ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; !head && at <= to; at += 8192) {
                out.write(file, at, Math.min(8192, to + 1 - at));
                out.flush();
                if (length > 8192) Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client stopped reading (a paused download)
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** {"scores":[{"id":"board","score":N}]} -> each board's best score and the submitted score's rank. */
    private synchronized Reply submitScores(String body) {
        JSONArray items;
        try {
            items = new JSONObject(body).getJSONArray("scores");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.optString("id").isEmpty()) throw new JSONException("score " + i + " has no board id");
                if (item.getLong("score") < 0) throw new JSONException("score " + i + " is negative");
            }
        } catch (JSONException e) {
            return Reply.error(400, "malformed submission: " + e.getMessage());
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String id = item.optString("id");
            long score = item.optLong("score");
            List<Long> board = boards.computeIfAbsent(id, k -> new ArrayList<>());
            board.add(score);
            long best = Collections.max(board);
            int rank = 1 + (int) board.stream().filter(s -> s > score).count();
            System.out.println("server: board " + id + " records " + score + " (best " + best + ", rank " + rank + " of " + board.size() + ")");
            answer.put(new JSONObject(Map.of("id", id, "score", score, "best_score", best, "rank", rank)));
        }
        return Reply.json(200, new JSONObject(Map.of("items", answer)).toString());
    }

    /** The board's page: its scores, best first; it asks the app for the native close button. */
    private synchronized Reply leaderboardPage(String id) {
        StringBuilder html = new StringBuilder("<!doctype html><html><body><h3>")
                .append(id.replace("&", "&amp;").replace("<", "&lt;")).append("</h3><ol>");
        List<Long> board = scores(id);
        board.sort(Collections.reverseOrder());
        for (long score : board) html.append("<li>").append(score).append("</li>");
        html.append("</ol><script>window.showNativeClose && showNativeClose.invoke('{\"visible\":true}')</script></body></html>");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
