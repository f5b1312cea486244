/*
 * STAND-IN for the game's server (its paint API, upload store, feedback, crash report, A/B-test, version and ad config
 * services), which cannot be had here. Not the real service: a small HTTP server on this machine that
 * answers the paths the app's request builders spell, from the sample pictures in assets/locald/ and the
 * few records it holds, and keeps what the app signs in, uploads and syncs in memory.
 * Start on its own:  java -cp <class path> com.minovex.stubserver.GameServer [port] [locald dir]
 */
package com.minovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import okhttp3.HttpUrl;

public class GameServer {
    public static final int DEFAULT_PORT = 8390;
    static final String DAILY = "daily";

    private HttpServer server;
    private final File pictureDir;
    private final List<String> pictures = new ArrayList<>();
    private final Map<String, List<String>> categories = new LinkedHashMap<>();
    private final long startSeconds = System.currentTimeMillis() / 1000L;
    /** session cookie value -> user id; the last session serves a client that sends no cookie */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private volatile String lastSession;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final List<String> feedback = new ArrayList<>();
    public final List<byte[]> crashes = new ArrayList<>();

    public GameServer(File pictureDir) {
        this.pictureDir = pictureDir;
        File list = new File(pictureDir, "data");
        if (list.isFile()) {
            for (String id : read(list).split("\\s+")) {
                if (!id.isEmpty() && new File(pictureDir, id).isDirectory()) pictures.add(id);
            }
        }
        categories.put(DAILY, pictures);
        for (String id : pictures) {
            File info = new File(new File(pictureDir, id), "info");
            String cats = info.isFile() ? read(info).trim() : "";
            for (String cat : (cats.isEmpty() ? "all" : cats).split(",")) {
                if (cat.trim().isEmpty() || cat.trim().equals(DAILY)) continue;
                if (!categories.containsKey(cat.trim())) categories.put(cat.trim(), new ArrayList<>());
                categories.get(cat.trim()).add(id);
            }
        }
    }

    /** Starts on localhost at the given port (0 = any free one) and returns its base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() throws IOException {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "src/main/assets/locald");
        GameServer gameServer = new GameServer(dir);
        System.out.println("game server stand-in at " + gameServer.start(port) + " with "
                + gameServer.pictures.size() + " pictures from " + dir);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            reply = route(new Req(exchange, body.toByteArray()));
        } catch (Exception e) {
            reply = json(500, status(500, String.valueOf(e)));
        }
        exchange.getResponseHeaders().putAll(reply.headers);
        boolean empty = reply.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        // a HEAD answer tells the length its GET would send (the JDK server leaves it out)
        if ("HEAD".equals(exchange.getRequestMethod()) && reply.body.length > 0) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        }
        exchange.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) out.write(reply.body);
        }
    }

    /** One request as read off the wire. */
    static class Req {
        final String method;
        final String path;
        final byte[] body;
        private final HttpExchange exchange;

        Req(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer: status code, headers and body. */
    static class Reply {
        int code = 200;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Reply setResponseCode(int code) {
            this.code = code;
            return this;
        }

        Reply setHeader(String name, String value) {
            headers.put(name, new ArrayList<>());
            return addHeader(name, value);
        }

        Reply addHeader(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }

        Reply setBody(byte[] body) {
            this.body = body;
            return this;
        }
    }

    private Reply route(Req req) throws Exception {
        HttpUrl url = HttpUrl.parse("http://" + req.header("Host") + req.path);
        String base = "http://" + url.host() + ":" + url.port();
        String path = url.encodedPath();
        String method = req.method;
        String[] seg = path.substring(1).split("/");
        if (path.startsWith("/files/") || path.startsWith("/upload/")) {
            if ("PUT".equals(method)) return putUpload(req, url, path.substring("/upload/".length()));
            return file(path, 0, 0);
        }
        if (path.startsWith("/imageView/") && seg.length > 3) {
            return file(path.substring(path.indexOf('/', "/imageView/".length() + seg[1].length() + 1)),
                    Integer.parseInt(seg[1]), Integer.parseInt(seg[2]));
        }
        if (path.equals("/feedback") && "POST".equals(method)) {
            synchronized (feedback) {
                feedback.add(req.text());
            }
            return ok(null);
        }
        if (path.equals("/crash") && "POST".equals(method)) {
            synchronized (crashes) {
                crashes.add(req.body);
            }
            return new Reply();
        }
        if (path.equals("/abtest/config")) return abConfig(url);
        if ((path.equals("/") || path.equals("/config")) && url.queryParameter("configVersion") != null) {
            JsonObject config = new JsonObject();
            config.addProperty("forceUpdateVersion", "1.19.4");
            config.addProperty("updateTips", "");
            JsonObject data = new JsonObject();
            data.add("config", config);
            return ok(data);
        }
        if (path.matches("/matrix(/v2)?/adconfig/getADConfig")) {
            if (url.queryParameter("app") == null) return json(400, status(400, "invalid data: no app"));
            return ok(new JsonObject());
        }
        if (!path.startsWith("/paint/v1/")) return json(404, status(404, "no such path"));
        if (req.header("app") == null) return json(400, status(400, "invalid data: no app"));
        String api = path.substring("/paint/v1".length());
        String user = userOf(req);

        if (api.equals("/paintCategory")) {
            JsonArray list = new JsonArray();
            int pos = categories.size();
            for (String cat : categories.keySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("id", cat);
                c.addProperty("name", Character.toUpperCase(cat.charAt(0)) + cat.substring(1));
                c.addProperty("pos", pos--);
                c.addProperty("isDaily", DAILY.equals(cat));
                c.addProperty("key", cat);
                list.add(c);
            }
            return ok(list);
        }
        if (api.matches("/paintCategory/[^/]+/paints")) {
            List<String> ids = categories.get(seg[3]);
            if (ids == null) return ok(wrap("paintList", new JsonArray()));
            int day = intParam(url, "day", Integer.MAX_VALUE);
            boolean colored = !"no".equals(url.queryParameter("contain_colored"));
            List<JsonObject> shown = new ArrayList<>();
            for (String id : ids) {
                JsonObject img = picture(base, id);
                if (DAILY.equals(seg[3]) && img.get("day").getAsInt() > day) continue;
                if (!colored && "colored".equals(img.get("type").getAsString())) continue;
                shown.add(img);
            }
            // the daily pages take the first item as today's: newest day first
            String key = DAILY.equals(seg[3]) ? "day" : "sort";
            shown.sort((a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong()));
            int offset = intParam(url, "offset", 0);
            int limit = intParam(url, "limit", 20);
            JsonArray page = new JsonArray();
            for (int i = offset; i < shown.size() && i < offset + limit; i++) page.add(shown.get(i));
            return ok(wrap("paintList", page));
        }
        if (api.startsWith("/paint/") && seg.length == 4) {
            if (!pictures.contains(seg[3])) return json(200, status(404, "paint not found"));
            return ok(picture(base, seg[3]));
        }
        if (api.startsWith("/opetation/bonus/")) {
            if (!"bonus1".equals(seg[4]) || pictures.isEmpty()) return json(200, status(404, "no such bonus"));
            JsonArray list = new JsonArray();
            for (int i = 0; i < pictures.size() && i < 2; i++) list.add(picture(base, pictures.get(i)));
            JsonObject data = wrap("paintList", list);
            data.addProperty("preViewImg", base + "/files/" + pictures.get(0) + "/png");
            return ok(data);
        }
        if (api.equals("/opetation/news")) return news(base, method);
        if (api.equals("/daily")) {
            int day = intParam(url, "day", 0) + 1;
            JsonObject tomorrow = day < pictures.size() ? picture(base, pictures.get(day)) : null;
            JsonObject data = new JsonObject();
            data.add("tomorrow", tomorrow);
            return ok(data);
        }
        if (api.equals("/operation/pack")) return ok(wrap("packList", pack(base)));
        if (api.equals("/misc/timestamp")) {
            JsonObject data = new JsonObject();
            data.addProperty("timestamp", System.currentTimeMillis() / 1000L);
            return ok(data);
        }
        if (api.equals("/sign_in") && "POST".equals(method)) return signIn(req);
        if (api.equals("/sign_out")) {
            String session = sessionOf(req);
            if (session != null) sessions.remove(session);
            if (session != null && session.equals(lastSession)) lastSession = null;
            return ok(null);
        }
        if (user == null) return json(401, status(401, "not signed in"));
        JsonObject account = users.get(user);
        if (api.equals("/user/me")) return ok(account.get("userInfo"));
        if (api.equals("/user/sync")) {
            if ("GET".equals(method)) return ok(syncData(base, account));
            JsonObject body = new JsonParser().parse(req.text()).getAsJsonObject();
            synchronized (account) {
                if ("POST".equals(method)) account.add("sync", new JsonObject());
                merge(account.getAsJsonObject("sync"), body);
                account.addProperty("lastSync", System.currentTimeMillis() / 1000L);
            }
            return ok(new JsonObject());
        }
        if (api.startsWith("/user/mywork/") && "DELETE".equals(method)) {
            synchronized (account) {
                JsonObject works = account.getAsJsonObject("sync").getAsJsonObject("work");
                if (works != null) works.remove(seg[4]);
            }
            return ok(null);
        }
        if (api.equals("/misc/signUploadRequest")) {
            JsonObject body = new JsonParser().parse(req.text()).getAsJsonObject();
            String key = body.get("key").getAsString();
            if (!key.startsWith("paintByNumber/userUpload/" + user + "/")) return json(403, status(403, "bad key"));
            String token = UUID.randomUUID().toString();
            uploadTokens.put(key, token);
            JsonObject data = new JsonObject();
            data.addProperty("url", base + "/upload/" + key + "?token=" + token);
            return ok(data);
        }
        return json(404, status(404, "no such path"));
    }

    private Reply signIn(Req req) {
        JsonObject body = new JsonParser().parse(req.text()).getAsJsonObject();
        String token = body.has("idToken") && !body.get("idToken").isJsonNull() ? body.get("idToken").getAsString() : "";
        if (token.isEmpty()) return json(200, status(400, "no idToken"));
        // an ID token (a JWT) names its user in "sub"; it is fresh at each sign-in, the user is not
        String[] jwt = token.split("\\.");
        String subject = jwt.length > 1 ? new JsonParser().parse(new String(Base64.getUrlDecoder().decode(jwt[1]),
                StandardCharsets.UTF_8)).getAsJsonObject().get("sub").getAsString() : token;
        String id = md5(subject.getBytes(StandardCharsets.UTF_8)).substring(0, 24);
        JsonObject account = users.get(id);
        if (account == null) {
            account = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("id", id);
            info.addProperty("name", "Player " + id.substring(0, 6));
            info.addProperty("avatar", "");
            account.add("userInfo", info);
            account.addProperty("lastSync", 0L);
            account.add("sync", new JsonObject());
            users.put(id, account);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, id);
        lastSession = session;
        JsonObject data = new JsonObject();
        data.add("userInfo", account.get("userInfo"));
        data.add("lastSync", account.get("lastSync"));
        return ok(data).addHeader("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
    }

    private String sessionOf(Req req) {
        String cookie = req.header("Cookie");
        if (cookie == null) return lastSession;
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("session=")) return part.trim().substring("session=".length());
        }
        return null;
    }

    private String userOf(Req req) {
        String session = sessionOf(req);
        return session == null ? null : sessions.get(session);
    }

    /** Upload bodies are kept by key: works by paintId, bonus by paintId, badge by task_id. */
    private static void merge(JsonObject store, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (e.getValue().isJsonNull()) continue;
            if (k.equals("work") || k.equals("bonus") || k.equals("badge")) {
                String idKey = k.equals("badge") ? "task_id" : "paintId";
                if (!store.has(k)) store.add(k, new JsonObject());
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    JsonObject o = item.getAsJsonObject();
                    store.getAsJsonObject(k).add(o.has(idKey) ? o.get(idKey).getAsString() : "", o);
                }
            } else if (k.equals("bonusIdList")) {
                JsonArray ids = store.has(k) ? store.getAsJsonArray(k) : new JsonArray();
                for (JsonElement id : e.getValue().getAsJsonArray()) if (!ids.contains(id)) ids.add(id);
                store.add(k, ids);
            } else {
                store.add(k, e.getValue());
            }
        }
    }

    private JsonObject syncData(String base, JsonObject account) {
        JsonObject data = new JsonObject();
        synchronized (account) {
            JsonObject s = account.getAsJsonObject("sync");
            for (String k : new String[]{"installedTimestamp", "groupNumber", "hint"}) {
                if (s.has(k)) data.add(k, s.get(k));
            }
            data.add("bonusIdList", s.has("bonusIdList") ? s.get("bonusIdList") : new JsonArray());
            JsonArray works = new JsonArray();
            for (JsonElement e : values(s, "work")) {
                JsonObject w = e.getAsJsonObject().deepCopy();
                String id = w.remove("paintId").getAsString();
                w.add("paint", pictures.contains(id) ? picture(base, id) : wrapId(id));
                works.add(w);
            }
            data.add("work", works);
            JsonArray bonus = new JsonArray();
            for (JsonElement e : values(s, "bonus")) {
                String id = e.getAsJsonObject().get("paintId").getAsString();
                JsonObject b = new JsonObject();
                b.add("paint", pictures.contains(id) ? picture(base, id) : wrapId(id));
                b.add("claimTime", e.getAsJsonObject().get("claimTime"));
                bonus.add(b);
            }
            data.add("bonus", bonus);
            data.add("badge", values(s, "badge"));
        }
        return data;
    }

    private static JsonArray values(JsonObject store, String key) {
        JsonArray list = new JsonArray();
        if (store.has(key)) for (Map.Entry<String, JsonElement> e : store.getAsJsonObject(key).entrySet()) list.add(e.getValue());
        return list;
    }

    private static JsonObject wrapId(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    /** One sample picture as the app's ImgEntity JSON; every URL is this server's own. */
    JsonObject picture(String base, String id) {
        int index = pictures.indexOf(id);
        File dir = new File(pictureDir, id);
        JsonObject img = new JsonObject();
        img.addProperty("id", id);
        img.addProperty("png", base + "/files/" + id + "/png");
        if (new File(dir, "pdf").isFile()) img.addProperty("pdf", base + "/files/" + id + "/pdf");
        img.addProperty("region", base + "/files/" + id + "/region");
        img.addProperty("sort", pictures.size() - index);
        JsonArray plans = new JsonArray();
        if (new File(dir, "plan").isFile()) plans.add(read(new File(dir, "plan")).trim());
        img.add("plans", plans);
        img.addProperty("center", new File(dir, "center").isFile() ? read(new File(dir, "center")).trim() : "");
        img.addProperty("day", index);
        JsonArray colored = new JsonArray();
        if (new File(dir, "colored").isFile()) colored.add(base + "/files/" + id + "/colored");
        img.add("colored_imgurl_list", colored);
        img.addProperty("type", "normal");
        // the last of three or more samples is one that a rewarded ad unlocks
        img.addProperty("business_type", pictures.size() > 2 && index == pictures.size() - 1 ? 10 : 0);
        JsonArray cats = new JsonArray();
        for (Map.Entry<String, List<String>> c : categories.entrySet()) {
            if (DAILY.equals(c.getKey()) || !c.getValue().contains(id)) continue;
            JsonObject cat = wrapId(c.getKey());
            cat.addProperty("name", c.getKey());
            cats.add(cat);
        }
        img.add("category", cats);
        img.addProperty("thumbnail", base + "/files/" + id + "/png");
        img.addProperty("size", isTall(new File(dir, "region")) ? "wallpaper" : "normal");
        return img;
    }

    /** A region map taller than wide is a wallpaper-size picture (9:16); the others are square. */
    private static boolean isTall(File region) {
        try {
            BufferedImage img = ImageIO.read(region);
            return img != null && img.getHeight() > img.getWidth();
        } catch (IOException e) {
            return false;
        }
    }

    private JsonArray pack(String base) {
        JsonArray packs = new JsonArray();
        int count = pictures.size() >= 9 ? 9 : pictures.size() >= 6 ? 6 : pictures.size() >= 4 ? 4 : 0;
        if (count == 0) return packs;
        JsonObject pack = new JsonObject();
        pack.addProperty("id", "pack1");
        pack.addProperty("name", "Starter pack");
        pack.addProperty("type", 1);
        pack.addProperty("startTime", startSeconds - 3600);
        pack.addProperty("duration", 24 * 7);
        pack.addProperty("banner", base + "/files/" + pictures.get(0) + "/png");
        pack.addProperty("layout", count == 9 ? "3x3" : count == 6 ? "2x3" : "2x2");
        pack.addProperty("awardType", 1);
        JsonObject award = new JsonObject();
        award.addProperty("finalPic", base + "/files/" + pictures.get(0) + "/png");
        pack.add("award", award);
        JsonArray levels = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject level = picture(base, pictures.get(i));
            level.addProperty("unlockCount", i + 1);
            levels.add(level);
        }
        pack.add("levelList", levels);
        packs.add(pack);
        return packs;
    }

    private Reply news(String base, String method) {
        JsonArray list = new JsonArray();
        if (!pictures.isEmpty()) {
            JsonObject n = new JsonObject();
            n.addProperty("id", "n1");
            n.addProperty("title", "New pictures");
            n.addProperty("description", pictures.size() + " pictures to colour");
            n.addProperty("imageUrl", base + "/files/" + pictures.get(0) + "/png");
            n.addProperty("buttonText", "Open");
            n.addProperty("appLink", "");
            n.addProperty("webLink", base + "/files/" + pictures.get(0) + "/png");
            list.add(n);
        }
        String etag = md5(list.toString().getBytes(StandardCharsets.UTF_8));
        Reply resp = "HEAD".equals(method) ? new Reply() : ok(wrap("newsList", list));
        return resp.setHeader("Etag", etag);
    }

    private Reply abConfig(HttpUrl url) {
        JsonObject data = new JsonObject();
        if ("1".equals(url.queryParameter("configVersion"))) {
            data.addProperty("configVersion", "0");
        } else {
            data.addProperty("configVersion", "1");
            JsonObject values = new JsonObject();
            values.addProperty("imageGroupNum", "a");
            values.addProperty("coloredpic", "b");
            values.addProperty("newdaily", "b");
            values.addProperty("motiv_Jigsaw", "b");
            values.addProperty("interInterval", "60");
            values.addProperty("interStart", "2");
            data.add("data", values);
        }
        return ok(data);
    }

    private Reply putUpload(Req req, HttpUrl url, String key) {
        String token = uploadTokens.get(key);
        if (token == null || !token.equals(url.queryParameter("token"))) return json(403, status(403, "bad token"));
        uploadTokens.remove(key);
        byte[] bytes = req.body;
        uploads.put(key, bytes);
        return new Reply().setHeader("ETag", "\"" + md5(bytes) + "\"");
    }

    /** A sample file or an upload; with a size, a picture is scaled to fit it. */
    private Reply file(String path, int w, int h) throws IOException {
        byte[] bytes;
        if (path.startsWith("/upload/")) {
            bytes = uploads.get(path.substring("/upload/".length()));
        } else {
            String[] seg = path.split("/");
            File f = seg.length == 4 && pictures.contains(seg[2]) ? new File(new File(pictureDir, seg[2]), seg[3]) : null;
            bytes = f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (bytes == null) return new Reply().setResponseCode(404);
        BufferedImage img = w > 0 && h > 0 ? ImageIO.read(new ByteArrayInputStream(bytes)) : null;
        if (img != null && (img.getWidth() > w || img.getHeight() > h)) {
            double scale = Math.min(w / (double) img.getWidth(), h / (double) img.getHeight());
            BufferedImage out = new BufferedImage(Math.max(1, (int) (img.getWidth() * scale)),
                    Math.max(1, (int) (img.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, out.getWidth(), out.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ImageIO.write(out, "png", stream);
            bytes = stream.toByteArray();
        }
        String type = path.endsWith("/pdf") ? "application/pdf" : path.endsWith("/png") || path.endsWith("/region") || path.endsWith("/colored")
                || path.startsWith("/upload/") || w > 0 ? "image/png" : "text/plain";
        return new Reply().setHeader("Content-Type", type).setBody(bytes);
    }

    private static int intParam(HttpUrl url, String name, int def) {
        String v = url.queryParameter(name);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        return wrap("status", status);
    }

    private static Reply ok(JsonElement data) {
        JsonObject body = status(0, "OK");
        if (data != null) body.add("data", data);
        return json(200, body);
    }

    private static Reply json(int code, JsonObject body) {
        return new Reply().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
