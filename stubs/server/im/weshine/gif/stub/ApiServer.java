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
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own HTTP API (no server of it can be had here): a small working server
 * on 127.0.0.1 that keeps its state in memory, seeded from stubs/data/seed.json, and answers every
 * request from that state in the app's envelope: {@code meta.status} 200 with {@code data} and,
 * for lists, {@code pagination} (paged by {@code offset}/{@code limit}); or an error status with
 * its message ({@code 70107} for a missing or unknown token).
 */
public class ApiServer {
    public static final int DEFAULT_PORT = 18080;
    static final int AUTH_FAILED = 70107;

    private final HttpServer server;
    private final JsonObject state;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<String, String> phoneCodes = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    public ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** On the port from the setting {@code gif.api.port}, else {@link #DEFAULT_PORT}. */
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

    /** The verification code last sent to the phone. */
    public String codeSentTo(String phone) {
        return phoneCodes.get(phone);
    }

    public Map<String, byte[]> uploads() {
        return uploads;
    }

    /** One request: its path, method, parameters and body, and the user its token names. */
    private static final class Call {
        HttpExchange exchange;
        String path;
        String method;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body = new byte[0];
        JsonObject user;
        boolean badToken;

        String param(String key) {
            return params.get(key);
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String host() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = read(exchange);
            synchronized (this) {
                String token = call.param("token");
                if (token != null) {
                    call.user = userByToken(token);
                    call.badToken = call.user == null;
                }
                route(call);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(Call c) throws IOException {
        String p = c.path;
        if (p.startsWith("/files/")) {
            sendFile(c, p.substring("/files/".length()));
            return;
        }
        if (p.endsWith(".do")) {
            oldApi(c, p.substring(1, p.length() - 3));
            return;
        }
        if (p.startsWith("/h5/")) {
            String html = "<html><head><title>" + p.substring(4) + "</title></head><body>" + p + "</body></html>";
            send(c.exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (p.startsWith("/v1/upload/oss/") || p.startsWith("/v1/upload/vod/")) {
            upload(c);
            return;
        }
        if (c.badToken) {
            sendJson(c, error(AUTH_FAILED, "登录已失效"));
            return;
        }
        switch (p) {
            case "/v1/app/update":
                JsonObject update = state.getAsJsonObject("update").deepCopy();
                update.addProperty("apk", c.host() + str(update, "apk"));
                sendJson(c, update);
                return;
            case "/v1/app/ads":
                sendJson(c, ok(ads(c)));
                return;
            case "/v1/push/token":
                if (requireUser(c)) {
                    pushTokens.put(c.param("token"), str(c.user, "uid"));
                    sendJson(c, ok(new JsonObject()));
                }
                return;
            case "/v1/feed/surprise":
                sendRound(c, posts(c, null, null), Math.max(0, c.intParam("offset", 0)));
                return;
            case "/v1/feed/follows":
                if (requireUser(c)) {
                    sendPage(c, followedPosts(c));
                }
                return;
            case "/v1/feed/posts":
                sendAround(c, posts(c, null, null));
                return;
            case "/v1/feed/author":
                sendAround(c, posts(c, c.param("author_id"), null));
                return;
            case "/v1/template/posts":
                sendPage(c, posts(c, null, c.param("id")));
                return;
            case "/v1/topic/posts":
                sendPage(c, topicPosts(c, c.param("id")));
                return;
            case "/v1/post/like":
                if (requireUser(c)) {
                    like(c);
                }
                return;
            case "/v1/post/share":
                JsonObject shared = find("posts", c.param("post_id"));
                if (shared != null) {
                    shared.addProperty("count_share", shared.get("count_share").getAsInt() + 1);
                }
                sendJson(c, ok(new JsonObject()));
                return;
            case "/v1/post/report":
                if (requireUser(c)) {
                    if (!state.has("reports")) {
                        state.add("reports", new JsonArray());
                    }
                    JsonObject report = new JsonObject();
                    report.addProperty("id", c.param("id"));
                    report.addProperty("uid", str(c.user, "uid"));
                    state.getAsJsonArray("reports").add(report);
                    sendJson(c, ok(report));
                }
                return;
            case "/v1/post/delete":
                if (requireUser(c)) {
                    JsonObject own = find("posts", c.param("id"));
                    if (own == null || !str(own, "author_id").equals(str(c.user, "uid"))) {
                        sendJson(c, error(403, "只能删除自己的作品"));
                        return;
                    }
                    state.getAsJsonArray("posts").remove(own);
                    sendJson(c, ok(new JsonObject()));
                }
                return;
            case "/v1/user/follow":
                if (requireUser(c)) {
                    follow(c);
                }
                return;
            case "/v1/activities":
                sendJson(c, ok(activities()));
                return;
            case "/v1/message/num":
                if (requireUser(c)) {
                    JsonObject unread = state.getAsJsonObject("unread").getAsJsonObject(str(c.user, "uid"));
                    sendJson(c, ok(unread == null ? new JsonObject() : unread));
                }
                return;
            case "/v1/message/list":
                if (requireUser(c)) {
                    JsonArray messages = state.getAsJsonObject("messages").getAsJsonArray(str(c.user, "uid"));
                    sendPage(c, messages == null ? new JsonArray() : messages);
                }
                return;
            case "/v1/user/login":
                login(c);
                return;
            case "/v1/user/info":
            case "/v1/user/me":
                if (requireUser(c)) {
                    sendJson(c, ok(userInfo(c.user)));
                }
                return;
            case "/v1/user/profile":
                if (requireUser(c)) {
                    c.user.addProperty(c.param("field"), c.param("profile"));
                    sendJson(c, ok(userInfo(c.user)));
                }
                return;
            case "/v1/user/avatar":
                if (requireUser(c)) {
                    String name = "avatar-" + str(c.user, "uid") + "-" + (nextId++) + ".png";
                    uploads.put(name, c.files.getOrDefault("file", new byte[0]));
                    c.user.addProperty("avatar", c.host() + "/files/upload/" + name);
                    JsonObject up = new JsonObject();
                    up.addProperty("avatar", str(c.user, "avatar"));
                    sendJson(c, ok(up));
                }
                return;
            case "/v1/upload/image":
                if (requireUser(c)) {
                    String name = "image/" + (nextId++) + ".png";
                    uploads.put(name, c.files.getOrDefault("file", new byte[0]));
                    JsonObject stored = new JsonObject();
                    stored.addProperty("url", c.host() + "/files/upload/" + name);
                    sendJson(c, ok(stored));
                }
                return;
            case "/v1/post/create":
                if (requireUser(c)) {
                    JsonObject post = newPost(c.user, c.param("content"), null);
                    post.addProperty("imgs", c.param("imgs"));
                    sendJson(c, ok(post));
                }
                return;
            case "/v1/search/hot":
                // the offset counts pages of limit words
                sendRound(c, state.getAsJsonArray("hot"), Math.max(0, c.intParam("offset", 0)) * Math.max(1, c.intParam("limit", 10)));
                return;
            case "/v1/search/suggest":
                sendJson(c, ok(suggestions(c.param("kw"))));
                return;
            case "/v1/phone/code":
                if (requireUser(c)) {
                    String code = String.format("%06d", random.nextInt(1_000_000));
                    phoneCodes.put(decode(c.param("phone")), code);
                    JsonObject sent = new JsonObject();
                    sent.addProperty("sent", true);
                    sendJson(c, ok(sent));
                }
                return;
            case "/v1/phone/bind":
                if (requireUser(c)) {
                    String phone = decode(c.param("phone"));
                    if (c.param("code") == null || !c.param("code").equals(phoneCodes.get(phone))) {
                        sendJson(c, error(400, "验证码错误"));
                        return;
                    }
                    phoneCodes.remove(phone);
                    c.user.addProperty("phone", phone);
                    c.user.addProperty("allow_bind", 0);
                    sendJson(c, ok(userInfo(c.user)));
                }
                return;
            case "/v1/certification":
                if (requireUser(c)) {
                    JsonObject data = JsonParser.parseString(decode(c.param("data"))).getAsJsonObject();
                    c.user.addProperty("pending_real_name", str(data, "real_name"));
                    c.user.addProperty("pending_certify_id", "c" + nextId++);
                    JsonObject cert = new JsonObject();
                    cert.addProperty("request_url", c.host() + "/h5/certify?uid=" + str(c.user, "uid")
                            + "&certify_id=" + str(c.user, "pending_certify_id"));
                    sendJson(c, ok(cert));
                }
                return;
            case "/v1/certification/callback":
                if (requireUser(c)) {
                    if (c.user.get("pending_real_name") == null) {
                        sendJson(c, error(400, "未提交认证"));
                        return;
                    }
                    // only the submission whose id the content carries
                    String certifyId;
                    try {
                        certifyId = str(JsonParser.parseString(c.param("biz_content")).getAsJsonObject(), "certify_id");
                    } catch (RuntimeException e) {
                        certifyId = "";
                    }
                    if (!certifyId.equals(str(c.user, "pending_certify_id"))) {
                        sendJson(c, error(400, "认证信息不符"));
                        return;
                    }
                    c.user.addProperty("real_name", encode(str(c.user, "pending_real_name")));
                    c.user.remove("pending_real_name");
                    c.user.remove("pending_certify_id");
                    c.user.addProperty("identity", 1);
                    sendJson(c, ok(userInfo(c.user)));
                }
                return;
            case "/v1/withdrawal":
                if (requireUser(c)) {
                    if (c.user.get("identity").getAsInt() != 1) {
                        sendJson(c, error(403, "请先实名认证"));
                        return;
                    }
                    if (Double.parseDouble(str(c.user, "amount_money")) <= 0) {
                        sendJson(c, error(400, "余额不足"));
                        return;
                    }
                    c.user.addProperty("amount_money", "0.00");
                    sendJson(c, ok(userInfo(c.user)));
                }
                return;
            case "/v1/music":
                sendPage(c, withHost(c, state.getAsJsonArray("music"), "url"));
                return;
            case "/v1/paster":
                sendPage(c, withHost(c, state.getAsJsonArray("pasters"), "url"));
                return;
            case "/v1/template/list":
                sendPage(c, templates(c));
                return;
            case "/v1/template/detail":
                JsonObject template = find("templates", c.param("id"));
                sendJson(c, template == null ? error(404, "模板不存在") : ok(template(c, template)));
                return;
            case "/v1/template/categories":
                sendJson(c, ok(state.getAsJsonArray("categories")));
                return;
            case "/v1/upload/video-token":
                if (requireUser(c)) {
                    sendJson(c, uploadToken(c));
                }
                return;
            case "/v1/post/video":
                if (requireUser(c)) {
                    createVideoPost(c);
                }
                return;
            default:
                send(c.exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- users

    private JsonObject userByToken(String token) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (str(user.getAsJsonObject(), "token").equals(token)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userById(String uid) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (str(user.getAsJsonObject(), "uid").equals(uid)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Signs in with a platform account: the user it belongs to, or a new one, with a new token. */
    private void login(Call c) throws IOException {
        String account = c.param("platform") + ":" + c.param("openid");
        if (c.param("openid") == null || c.param("openid").isEmpty()) {
            sendJson(c, error(400, "缺少账号"));
            return;
        }
        JsonObject user = null;
        for (JsonElement element : state.getAsJsonArray("users")) {
            if (account.equals(str(element.getAsJsonObject(), "account"))) {
                user = element.getAsJsonObject();
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("uid", "u" + (2000 + nextId++));
            user.addProperty("account", account);
            user.addProperty("nickname", c.param("name"));
            user.addProperty("avatar", c.param("avatar"));
            user.addProperty("gender", 0);
            user.addProperty("introduce", "");
            user.addProperty("phone", "");
            user.addProperty("identity", 0);
            user.addProperty("allow_bind", 1);
            user.addProperty("amount_money", "0.00");
            user.addProperty("total_money", "0.00");
            state.getAsJsonArray("users").add(user);
        }
        user.addProperty("token", "token-" + str(user, "uid") + "-" + (nextId++));
        JsonObject login = new JsonObject();
        login.addProperty("token", str(user, "token"));
        login.addProperty("uid", str(user, "uid"));
        login.addProperty("expired", System.currentTimeMillis() / 1000 + 30 * 24 * 3600);
        login.add("detail", userInfo(user));
        sendJson(c, ok(login));
    }

    private boolean requireUser(Call c) throws IOException {
        if (c.user == null) {
            sendJson(c, error(AUTH_FAILED, "请先登录"));
            return false;
        }
        return true;
    }

    private Set<String> followsOf(String uid) {
        Set<String> set = new HashSet<>();
        JsonArray follows = state.getAsJsonObject("follows").getAsJsonArray(uid);
        if (follows != null) {
            follows.forEach(e -> set.add(e.getAsString()));
        }
        return set;
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("token");
        String uid = str(user, "uid");
        int posts = 0;
        for (JsonElement post : state.getAsJsonArray("posts")) {
            if (str(post.getAsJsonObject(), "author_id").equals(uid)) {
                posts++;
            }
        }
        int fans = 0;
        for (Map.Entry<String, JsonElement> entry : state.getAsJsonObject("follows").entrySet()) {
            if (followsOf(entry.getKey()).contains(uid)) {
                fans++;
            }
        }
        info.addProperty("post_num", posts);
        info.addProperty("follow_num", followsOf(uid).size());
        info.addProperty("fans_num", fans);
        return info;
    }

    private void follow(Call c) throws IOException {
        String uid = str(c.user, "uid");
        String target = c.param("follow_uid");
        if (userById(target) == null || target.equals(uid)) {
            sendJson(c, error(400, "无法关注"));
            return;
        }
        JsonObject follows = state.getAsJsonObject("follows");
        JsonArray list = follows.getAsJsonArray(uid);
        if (list == null) {
            list = new JsonArray();
            follows.add(uid, list);
        }
        JsonElement value = new com.google.gson.JsonPrimitive(target);
        if (list.contains(value)) {
            list.remove(value);
        } else {
            list.add(value);
        }
        sendJson(c, ok(new JsonObject()));
    }

    // ---- posts

    /** The posts as PostData, newest first, of one author or one template when given. */
    private JsonArray posts(Call c, String authorId, String templateId) {
        JsonArray list = new JsonArray();
        JsonArray all = state.getAsJsonArray("posts");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject post = all.get(i).getAsJsonObject();
            if ((authorId == null || authorId.equals(str(post, "author_id")))
                    && (templateId == null || templateId.equals(str(post, "tpl_id")))) {
                list.add(postData(c, post));
            }
        }
        return list;
    }

    private JsonArray followedPosts(Call c) {
        Set<String> follows = followsOf(str(c.user, "uid"));
        JsonArray list = new JsonArray();
        for (JsonElement post : posts(c, null, null)) {
            if (follows.contains(str(post.getAsJsonObject(), "author_id"))) {
                list.add(post);
            }
        }
        return list;
    }

    private JsonArray topicPosts(Call c, String topic) {
        JsonArray list = new JsonArray();
        for (JsonElement post : posts(c, null, null)) {
            JsonObject tpl = post.getAsJsonObject().getAsJsonObject("tpl");
            if (tpl != null && topic != null && topic.equals(str(tpl, "topic"))) {
                list.add(post);
            }
        }
        return list;
    }

    private JsonObject postData(Call c, JsonObject post) {
        JsonObject data = new JsonObject();
        String id = str(post, "id");
        data.addProperty("id", id);
        data.addProperty("content", str(post, "content"));
        data.addProperty("type", "video");
        data.addProperty("datetime", str(post, "datetime"));
        data.addProperty("author_id", str(post, "author_id"));
        data.addProperty("count_like", post.get("count_like").getAsInt());
        data.addProperty("count_comment", post.get("count_comment").getAsInt());
        data.addProperty("count_share", post.get("count_share").getAsInt());
        String uid = c.user == null ? null : str(c.user, "uid");
        data.addProperty("like", uid != null && likes.contains(uid + ":" + id) ? 1 : 0);
        data.addProperty("relation", uid != null && followsOf(uid).contains(str(post, "author_id")) ? 1 : 0);
        data.addProperty("video_dl_url", c.host() + "/files/video/" + id + ".mp4");
        JsonObject author = userById(str(post, "author_id"));
        JsonObject user = new JsonObject();
        user.addProperty("uid", str(post, "author_id"));
        user.addProperty("name", author == null ? "" : str(author, "nickname"));
        user.addProperty("avatar", author == null ? "" : str(author, "avatar"));
        data.add("author", user);
        JsonObject template = find("templates", str(post, "tpl_id"));
        if (template != null) {
            JsonObject tpl = new JsonObject();
            tpl.addProperty("id", str(template, "id"));
            tpl.addProperty("status", template.get("status").getAsInt());
            tpl.addProperty("url", c.host() + str(template, "url"));
            tpl.addProperty("width", template.get("width").getAsInt());
            tpl.addProperty("height", template.get("height").getAsInt());
            tpl.addProperty("topic", str(template, "topic"));
            data.add("tpl", tpl);
        }
        JsonObject activity = find("activities", str(post, "activity_id"));
        if (activity != null) {
            data.add("activity", activity(activity));
        }
        JsonObject media = new JsonObject();
        media.addProperty("id", id);
        media.addProperty("type", "video");
        media.addProperty("url", c.host() + "/files/video/" + id + ".mp4");
        media.addProperty("thumb", c.host() + "/files/thumb/" + id + ".png");
        media.addProperty("thumb_w_fixed", c.host() + "/files/thumb/" + id + ".png");
        media.addProperty("width", post.get("width").getAsInt());
        media.addProperty("height", post.get("height").getAsInt());
        media.addProperty("duration", post.get("duration").getAsLong());
        JsonArray imgs = new JsonArray();
        imgs.add(media);
        data.add("imgs", imgs);
        JsonObject share = new JsonObject();
        share.addProperty("title", str(post, "content"));
        share.addProperty("summary", str(post, "content"));
        share.addProperty("url", c.host() + "/h5/post/" + id);
        data.add("share", share);
        return data;
    }

    private void like(Call c) throws IOException {
        JsonObject post = find("posts", c.param("id"));
        if (post == null) {
            sendJson(c, error(404, "内容不存在"));
            return;
        }
        String key = str(c.user, "uid") + ":" + str(post, "id");
        int count = post.get("count_like").getAsInt();
        if ("cancel".equals(c.param("operation"))) {
            if (likes.remove(key)) {
                count--;
            }
        } else if (likes.add(key)) {
            count++;
        }
        post.addProperty("count_like", count);
        JsonObject num = new JsonObject();
        num.addProperty("likenum", count);
        sendJson(c, ok(num));
    }

    private JsonObject newPost(JsonObject user, String content, String templateId) {
        JsonObject post = new JsonObject();
        post.addProperty("id", "v" + (100 + nextId++));
        post.addProperty("tpl_id", templateId == null ? "" : templateId);
        post.addProperty("content", content == null ? "" : content);
        post.addProperty("author_id", str(user, "uid"));
        post.addProperty("count_like", 0);
        post.addProperty("count_comment", 0);
        post.addProperty("count_share", 0);
        post.addProperty("datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        post.addProperty("width", 0);
        post.addProperty("height", 0);
        post.addProperty("duration", 0);
        state.getAsJsonArray("posts").add(post);
        return post;
    }

    private void createVideoPost(Call c) throws IOException {
        String videoId = c.param("video_id");
        if (videoId == null || !uploads.containsKey("vod/" + videoId)) {
            sendJson(c, error(400, "视频未上传"));
            return;
        }
        JsonObject post = newPost(c.user, c.param("desc") != null ? c.param("desc") : c.param("title"), c.param("tpl_id"));
        post.addProperty("title", c.param("title"));
        post.addProperty("video_id", videoId);
        post.addProperty("metadata", c.param("metadata"));
        post.addProperty("original_sound", c.intParam("original_sound", 0));
        post.addProperty("activity_id", c.param("activity_id"));
        post.addProperty("lng", c.param("lng"));
        post.addProperty("lat", c.param("lat"));
        JsonObject result = postData(c, post);
        result.addProperty("activity_id", c.param("activity_id"));
        sendJson(c, ok(result));
    }

    private JsonObject uploadToken(Call c) {
        String videoId = "vid" + (nextId++);
        JsonObject vod = new JsonObject();
        vod.addProperty("UploadAddress", c.host() + "/v1/upload/vod/" + videoId);
        vod.addProperty("VideoId", videoId);
        vod.addProperty("RequestId", "req" + videoId);
        vod.addProperty("UploadAuth", "auth-" + videoId);
        JsonObject oss = new JsonObject();
        oss.addProperty("AccessKeyId", "key-" + str(c.user, "uid"));
        oss.addProperty("AccessKeySecret", "secret");
        oss.addProperty("Expiration", "2099-12-31T00:00:00Z");
        oss.addProperty("SecurityToken", "sts-" + videoId);
        JsonObject token = new JsonObject();
        token.add("vod", vod);
        token.add("oss", oss);
        return token;
    }

    private void upload(Call c) throws IOException {
        boolean vod = c.path.startsWith("/v1/upload/vod/");
        String name = c.path.substring(vod ? "/v1/upload/vod/".length() : "/v1/upload/oss/".length());
        String auth = c.exchange.getRequestHeaders().getFirst(vod ? "x-upload-auth" : "x-oss-security-token");
        if (auth == null || (vod && !auth.equals("auth-" + name)) || (!vod && !auth.startsWith("sts-"))) {
            send(c.exchange, 403, "text/plain", "bad upload grant".getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploads.put((vod ? "vod/" : "oss/") + name, c.body);
        JsonObject stored = new JsonObject();
        stored.addProperty("url", c.host() + "/files/upload/" + (vod ? "vod/" : "oss/") + name);
        sendJson(c, stored);
    }

    // ---- activities, templates, search, ads

    /** The activities sorted by the time now: under way, waiting, ended. */
    private JsonObject activities() {
        long now = System.currentTimeMillis() / 1000;
        JsonArray underway = new JsonArray();
        JsonArray wait = new JsonArray();
        JsonArray end = new JsonArray();
        for (JsonElement element : state.getAsJsonArray("activities")) {
            JsonObject info = activity(element.getAsJsonObject());
            long start = info.get("start_datetime").getAsLong();
            long finish = info.get("end_datetime").getAsLong();
            (now < start ? wait : now < finish ? underway : end).add(info);
        }
        JsonObject data = new JsonObject();
        data.add("underway", underway);
        data.add("wait", wait);
        data.add("end", end);
        return data;
    }

    /** A seeded activity with its times, counted in hours from the server's start. */
    private JsonObject activity(JsonObject seed) {
        JsonObject info = seed.deepCopy();
        info.remove("start_in_hours");
        info.remove("end_in_hours");
        info.addProperty("start_datetime", startSeconds + seed.get("start_in_hours").getAsLong() * 3600);
        info.addProperty("end_datetime", startSeconds + seed.get("end_in_hours").getAsLong() * 3600);
        return info;
    }

    private JsonArray templates(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement template : state.getAsJsonArray("templates")) {
            list.add(template(c, template.getAsJsonObject()));
        }
        return list;
    }

    private JsonObject template(Call c, JsonObject seed) {
        JsonObject template = seed.deepCopy();
        for (String key : new String[]{"url", "url_150", "datafile"}) {
            template.addProperty(key, c.host() + str(seed, key));
        }
        for (String key : new String[]{"sticker", "music"}) {
            if (template.has(key)) {
                template.getAsJsonObject(key).addProperty("url", c.host() + str(seed.getAsJsonObject(key), "url"));
            }
        }
        return template;
    }

    private JsonArray suggestions(String keyword) {
        JsonArray list = new JsonArray();
        if (keyword == null || keyword.isEmpty()) {
            return list;
        }
        Set<String> seen = new HashSet<>();
        for (JsonElement hot : state.getAsJsonArray("hot")) {
            addSuggestion(list, seen, str(hot.getAsJsonObject(), "word"), keyword);
        }
        for (JsonElement post : state.getAsJsonArray("posts")) {
            addSuggestion(list, seen, str(post.getAsJsonObject(), "content"), keyword);
        }
        return list;
    }

    private static void addSuggestion(JsonArray list, Set<String> seen, String text, String keyword) {
        if (text.contains(keyword) && seen.add(text)) {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("name", text);
            suggestion.addProperty("weight", keyword.length() * 100 / text.length());
            list.add(suggestion);
        }
    }

    private JsonArray ads(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement element : state.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject().deepCopy();
            String id = ad.get("id").getAsString();
            JsonObject imgurl = new JsonObject();
            imgurl.addProperty("1280_720", c.host() + "/files/ads/" + id + "?size=1280x720");
            imgurl.addProperty("1920_1080", c.host() + "/files/ads/" + id + "?size=1920x1080");
            imgurl.addProperty("2560_1440", c.host() + "/files/ads/" + id + "?size=2560x1440");
            ad.add("imgurl", imgurl);
            ad.remove("color");
            list.add(ad);
        }
        return list;
    }

    // ---- the older GIF browser's API: {data, pagination:{total_count}}

    private void oldApi(Call c, String name) throws IOException {
        JsonObject body = new JsonObject();
        switch (name) {
            case "cates":
                body.add("data", state.getAsJsonArray("cates"));
                break;
            case "tags":
                JsonArray tags = new JsonArray();
                for (JsonElement element : state.getAsJsonArray("gif_tags")) {
                    JsonObject tag = element.getAsJsonObject();
                    if (c.param("cid") == null || c.param("cid").equals(str(tag, "cid"))) {
                        JsonObject item = tag.deepCopy();
                        item.remove("cid");
                        item.addProperty("imgurl", c.host() + "/files/gif/tag" + str(tag, "id") + ".gif");
                        tags.add(item);
                    }
                }
                body.add("data", tags);
                break;
            case "list":
            case "search":
                JsonArray matches = new JsonArray();
                for (JsonElement element : state.getAsJsonArray("gifs")) {
                    JsonObject gif = element.getAsJsonObject();
                    if (gifMatches(gif, c)) {
                        matches.add(gifItem(c, gif));
                    }
                }
                int offset = Math.max(0, c.intParam("offset", 0));
                int limit = Math.max(1, c.intParam("limit", 30));
                JsonArray page = new JsonArray();
                for (int i = offset; i < Math.min(matches.size(), offset + limit); i++) {
                    page.add(matches.get(i));
                }
                body.add("data", page);
                JsonObject pagination = new JsonObject();
                pagination.addProperty("total_count", matches.size());
                body.add("pagination", pagination);
                break;
            case "detail":
                JsonObject gif = find("gifs", c.param("id"));
                if (gif == null) {
                    send(c.exchange, 404, "application/json", "{\"data\":null}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject detail = new JsonObject();
                JsonObject image = new JsonObject();
                image.addProperty("url", c.host() + "/files/gif/" + str(gif, "id") + ".gif");
                image.addProperty("w", gif.get("w").getAsInt());
                image.addProperty("h", gif.get("h").getAsInt());
                detail.add("image", image);
                JsonArray gifTags = new JsonArray();
                JsonArray related = new JsonArray();
                for (JsonElement tagId : gif.getAsJsonArray("tags")) {
                    for (JsonElement tag : state.getAsJsonArray("gif_tags")) {
                        if (tag.getAsJsonObject().get("id").getAsInt() == tagId.getAsInt()) {
                            JsonObject t = new JsonObject();
                            t.addProperty("id", String.valueOf(tagId.getAsInt()));
                            t.addProperty("name", str(tag.getAsJsonObject(), "name"));
                            gifTags.add(t);
                        }
                    }
                }
                for (JsonElement element : state.getAsJsonArray("gifs")) {
                    JsonObject other = element.getAsJsonObject();
                    if (related.size() < 10 && !other.equals(gif) && other.getAsJsonArray("tags").get(0).equals(gif.getAsJsonArray("tags").get(0))) {
                        related.add(gifItem(c, other));
                    }
                }
                detail.add("tags", gifTags);
                detail.add("related", related);
                body.add("data", detail);
                break;
            case "update":
                body.add("data", state.get("update"));
                break;
            default:
                send(c.exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        sendJson(c, body);
    }

    private static boolean gifMatches(JsonObject gif, Call c) {
        if (c.param("tag_id") != null) {
            for (JsonElement tag : gif.getAsJsonArray("tags")) {
                if (String.valueOf(tag.getAsInt()).equals(c.param("tag_id"))) {
                    return true;
                }
            }
            return false;
        }
        if (c.param("kw") != null) {
            return !c.param("kw").isEmpty() && str(gif, "title").contains(c.param("kw"));
        }
        return c.param("cid") == null || c.param("cid").equals(str(gif, "cid"));
    }

    private static JsonObject gifItem(Call c, JsonObject gif) {
        JsonObject fixed = new JsonObject();
        fixed.addProperty("url", c.host() + "/files/gif/" + str(gif, "id") + ".gif");
        fixed.addProperty("w", String.valueOf(gif.get("w").getAsInt()));
        fixed.addProperty("h", String.valueOf(gif.get("h").getAsInt()));
        JsonObject still = new JsonObject();
        still.addProperty("url", c.host() + "/files/gif/" + str(gif, "id") + ".png");
        JsonObject images = new JsonObject();
        images.add("fixed_w", fixed);
        images.add("fixed_w_still", still);
        JsonObject item = new JsonObject();
        item.addProperty("id", str(gif, "id"));
        item.add("images", images);
        return item;
    }

    // ---- files

    /** Ad and thumbnail images, music, sticker and template archives, uploads. */
    private void sendFile(Call c, String name) throws IOException {
        if (name.startsWith("upload/")) {
            byte[] data = uploads.get(name.substring("upload/".length()));
            if (data != null) {
                send(c.exchange, 200, "application/octet-stream", data);
                return;
            }
        } else if (name.startsWith("ads/")) {
            JsonObject ad = find("ads", name.substring(4));
            if (ad != null) {
                send(c.exchange, 200, "image/png", png(Color.decode(str(ad, "color"))));
                return;
            }
        } else if (name.startsWith("gif/")) {
            Color color = new Color(name.substring(0, name.lastIndexOf('.')).hashCode() & 0xFFFFFF);
            send(c.exchange, 200, name.endsWith(".gif") ? "image/gif" : "image/png", image(color, name.endsWith(".gif") ? "gif" : "png"));
            return;
        } else if (name.startsWith("thumb/") || name.startsWith("template/") && name.endsWith(".gif")) {
            send(c.exchange, 200, "image/png", png(new Color(name.hashCode() & 0xFFFFFF)));
            return;
        } else if (name.startsWith("video/")) {
            send(c.exchange, 200, "video/mp4", video(name));
            return;
        } else if (name.startsWith("music/")) {
            byte[] data = new byte[4096];
            new Random(name.hashCode()).nextBytes(data);
            send(c.exchange, 200, "audio/mpeg", data);
            return;
        } else if (name.equals("app.apk")) {
            send(c.exchange, 200, "application/vnd.android.package-archive", zip(name));
            return;
        } else if (name.startsWith("paster/") || name.startsWith("template/")) {
            send(c.exchange, 200, "application/zip", zip(name));
            return;
        }
        send(c.exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(Color color) throws IOException {
        return image(color, "png");
    }

    private static byte[] image(Color color, String format) throws IOException {
        BufferedImage image = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A short MP4 of solid frames in the post's colour. */
    private static byte[] video(String name) throws IOException {
        File file = File.createTempFile("video", ".mp4");
        try {
            org.jcodec.api.SequenceEncoder encoder = org.jcodec.api.SequenceEncoder.createSequenceEncoder(file, 10);
            org.jcodec.common.model.Picture frame = org.jcodec.common.model.Picture.create(32, 32, org.jcodec.common.model.ColorSpace.RGB);
            java.util.Arrays.fill(frame.getPlaneData(0), (byte) (name.hashCode() % 100));
            for (int i = 0; i < 10; i++) {
                encoder.encodeNativeFrame(frame);
            }
            encoder.finish();
            return java.nio.file.Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    /** An archive holding an image and a description of the resource. */
    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            if (name.startsWith("template/")) {
                zip.putNextEntry(new ZipEntry("caption.json"));
                zip.write("{\"x\":0.1,\"y\":0.8,\"w\":0.8,\"h\":0.1}".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("image.png"));
            zip.write(png(new Color(name.hashCode() & 0xFFFFFF)));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- envelopes and paging

    private JsonObject find(String collection, String id) {
        for (JsonElement element : state.getAsJsonArray(collection)) {
            if (str(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray withHost(Call c, JsonArray items, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement item : items) {
            JsonObject copy = item.getAsJsonObject().deepCopy();
            copy.addProperty(key, c.host() + str(copy, key));
            list.add(copy);
        }
        return list;
    }

    /** One page of the list from {@code offset}, {@code limit} long (10 when not given). */
    private void sendPage(Call c, JsonArray all) throws IOException {
        int offset = Math.max(0, c.intParam("offset", 0));
        int limit = Math.max(1, c.intParam("limit", 10));
        sendSlice(c, all, Math.min(offset, all.size()), Math.min(all.size(), offset + limit), limit);
    }

    /** A list without end: {@code limit} items from item {@code from}, going round to the start past its end. */
    private void sendRound(Call c, JsonArray all, int from) throws IOException {
        int limit = Math.max(1, c.intParam("limit", 10));
        int start = all.size() == 0 ? 0 : from % all.size();
        sendSlice(c, all, start, start + Math.min(limit, all.size()), limit);
    }

    /**
     * The posts around {@code post_id}: from it on when no direction is given, the ones after it
     * for "up", the ones before it for "down"; {@code limit} at most.
     */
    private void sendAround(Call c, JsonArray all) throws IOException {
        int limit = Math.max(1, c.intParam("limit", 7));
        int index = -1;
        for (int i = 0; i < all.size(); i++) {
            if (str(all.get(i).getAsJsonObject(), "id").equals(c.param("post_id"))) {
                index = i;
            }
        }
        if (index < 0) {
            sendJson(c, error(404, "内容不存在"));
            return;
        }
        String direct = c.param("direct");
        int from;
        int to;
        if ("up".equals(direct)) {
            from = index + 1;
            to = Math.min(all.size(), from + limit);
        } else if ("down".equals(direct)) {
            to = index;
            from = Math.max(0, to - limit);
        } else {
            from = index;
            to = Math.min(all.size(), from + limit);
        }
        sendSlice(c, all, from, to, limit);
    }

    private void sendSlice(Call c, JsonArray all, int from, int to, int limit) throws IOException {
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            data.add(all.get(i % all.size()));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("first_page", from == 0);
        pagination.addProperty("last_page", to >= all.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("totalCount", all.size());
        pagination.addProperty("totalPage", (all.size() + limit - 1) / limit);
        pagination.addProperty("offset", to);
        JsonObject body = ok(data);
        body.add("pagination", pagination);
        sendJson(c, body);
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

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String decode(String base64) {
        return base64 == null ? "" : new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- reading requests

    private static Call read(HttpExchange exchange) throws IOException {
        Call c = new Call();
        c.exchange = exchange;
        c.path = exchange.getRequestURI().getPath();
        c.method = exchange.getRequestMethod();
        parse(exchange.getRequestURI().getRawQuery(), c.params);
        c.body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(c.body, StandardCharsets.UTF_8), c.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(c, type.substring(type.indexOf("boundary=") + 9));
        }
        return c;
    }

    /** Splits a multipart body into its fields and files. */
    private static void multipart(Call c, String boundary) {
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                c.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                c.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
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

    private static void sendJson(Call c, JsonElement body) throws IOException {
        send(c.exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
