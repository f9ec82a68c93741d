package im.weshine.gif.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own HTTP API (no server of it can be had here): a small working server
 * on 127.0.0.1 that keeps its state in memory, seeded from stubs/data/seed.json, and answers every
 * request from that state in the app's envelope ({@code meta.status} 200, or an error status with
 * its message).
 */
public class ApiServer {
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer server;
    private final JsonObject state;
    private final Map<String, String> pushTokens = new LinkedHashMap<>();

    public ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** The port from the setting {@code gif.api.port}, else {@link #DEFAULT_PORT}. */
    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer(Integer.getInteger("gif.api.port", DEFAULT_PORT));
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    /** The state the answers come from, for a run or a test to look at or change. */
    public JsonObject state() {
        return state;
    }

    public Map<String, String> pushTokens() {
        return pushTokens;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            synchronized (this) {
                route(exchange, path, params);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        switch (path) {
            case "/v1/app/update":
                sendJson(exchange, state.get("update"));
                return;
            case "/v1/app/ads":
                sendJson(exchange, ok(ads(exchange)));
                return;
            case "/v1/push/token":
                String uid = params.get("uid");
                if (!isUserToken(params.get("token"))) {
                    sendJson(exchange, error(70107, "登录已失效"));
                    return;
                }
                pushTokens.put(params.get("token"), uid == null ? "" : uid);
                sendJson(exchange, ok(null));
                return;
            default:
                if (path.startsWith("/files/ads/")) {
                    sendAdImage(exchange, path.substring("/files/ads/".length()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    private JsonArray ads(HttpExchange exchange) {
        JsonArray list = new JsonArray();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        for (JsonElement element : state.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject().deepCopy();
            String id = ad.get("id").getAsString();
            JsonObject imgurl = new JsonObject();
            imgurl.addProperty("1280_720", host + "/files/ads/" + id + "?size=1280x720");
            imgurl.addProperty("1920_1080", host + "/files/ads/" + id + "?size=1920x1080");
            imgurl.addProperty("2560_1440", host + "/files/ads/" + id + "?size=2560x1440");
            ad.add("imgurl", imgurl);
            ad.remove("color");
            list.add(ad);
        }
        return list;
    }

    /** The ad's image: a PNG filled with the ad's colour, at a small size for the screen class asked. */
    private void sendAdImage(HttpExchange exchange, String id) throws IOException {
        for (JsonElement element : state.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            if (ad.get("id").getAsString().equals(id)) {
                BufferedImage image = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(Color.decode(ad.get("color").getAsString()));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                send(exchange, 200, "image/png", out.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", "no such ad".getBytes(StandardCharsets.UTF_8));
    }

    private boolean isUserToken(String token) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("token").getAsString().equals(token)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject body = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("status", 200);
        meta.addProperty("msg", "ok");
        body.add("meta", meta);
        body.add("data", data);
        return body;
    }

    static JsonObject error(int status, String message) {
        JsonObject body = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("msg", message);
        body.add("meta", meta);
        body.addProperty("code", status);
        body.addProperty("message", message);
        return body;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
