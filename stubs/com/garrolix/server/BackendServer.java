// Stands in for the maker's HTTP API (the app's backend: config, account, points, goods and orders,
// TTS/STT tasks, feedback, statistics, pages and downloads). A small server on 127.0.0.1 built on the
// JDK's com.sun.net.httpserver, answering only the endpoints the app's code calls, with its state in
// memory and its config data in the plain file config.json beside this class.
package com.garrolix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Start with {@code new BackendServer().start()}, which returns the base URL (http://127.0.0.1:PORT);
 * point the app's "api_url" setting at it. Every API call is a POST whose JSON (or form-encoded) body
 * carries "deviceInfo"; the signed-in account is named by the "token" header that a login answer
 * hands out (data.user.token). Replies are the envelope {status, msg, data}, status 0 = success.
 * The public methods after stop() are hooks for tests only.
 */
public class BackendServer {

    public static final int OK = 0;
    public static final int INVALID = 100001;
    public static final int NOT_ENOUGH_SCORE = 100003;
    public static final int SIGNED_IN_ALREADY = 100004;
    public static final int MALL_NOT_ENOUGH = 100005;
    public static final int LOGIN_REQUIRED = 100008;
    public static final int NOT_FOUND = 100010;
    public static final int WRONG_PASSWORD = 100011;
    public static final int VIP_REQUIRED = 100012;

    /** What a handler gets: the parsed body (JSON or form) merged with the query parameters. */
    public static class Call {
        public String method;
        public String path;
        public Map<String, String> headers = new HashMap<>();
        public JSONObject body = new JSONObject();
        public byte[] raw = new byte[0];
        public boolean rawUpload;
        public Accounts.Account account;

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String str(String... keys) {
            for (String k : keys) {
                Object v = body.get(k);
                if (v != null && !String.valueOf(v).isEmpty() && !"null".equals(String.valueOf(v))) {
                    return String.valueOf(v).trim();
                }
            }
            return null;
        }

        public long num(String key, long def) {
            String s = str(key);
            if (s == null) return def;
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(String key, double def) {
            String s = str(key);
            if (s == null) return def;
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public boolean bool(String key) {
            return "true".equalsIgnoreCase(str(key)) || "1".equals(str(key));
        }

        /** A file sent either as the raw body or as base64 under "data"/"file" in a JSON body. */
        public byte[] upload() {
            if (rawUpload) return raw;
            String b64 = str("data", "file", "content");
            if (b64 == null) return null;
            try {
                return java.util.Base64.getDecoder().decode(b64.replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /** A raw answer (page or file) instead of the JSON envelope. */
    public static class Raw {
        final int code;
        final String type;
        final byte[] bytes;
        final File file;

        Raw(int code, String type, byte[] bytes, File file) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
            this.file = file;
        }

        static Raw html(String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                    + esc(title) + "</h1>" + bodyHtml + "</body></html>";
            return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;
    private File fileDir;
    private JSONObject data;

    final Accounts accounts = new Accounts(this);
    final Shop shop = new Shop(this);
    final Speech speech = new Speech(this);

    private volatile boolean refuseConfig = false;
    private final Map<String, Object> configOverrides = new ConcurrentHashMap<>();
    private final Map<String, Object> customOverrides = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> stats = new ConcurrentHashMap<>();
    private final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, File> materialFiles = new ConcurrentHashMap<>();

    public BackendServer() {
        routes.put("/api/app/config/info", this::configInfo);
        routes.put("/api/infra/sfid/random", this::randomSfid);
        routes.put("/api/app/account/feedback", this::complaint);
        routes.put("/api/infra/file/upload", this::uploadFile);
        routes.put("/api/app/material/list", this::materials);
        routes.put("/api/app/score/minirewardad/load", c -> err(NOT_FOUND, "no reward ad"));
        routes.put("/matomo.php", this::stat);
        routes.put("/feedback", this::feedbackForm);
        routes.put("/app/tutorial", c -> Raw.html("Tutorial", "<p>Pick a file from a tile on the main screen, set the options, then tap the run button. Results are listed under records.</p>"));
        routes.put("/kefu", this::kefuPage);
        prefixRoutes.put("/app/protocol/", this::protocolPage);
        prefixRoutes.put("/files/", this::serveFile);
        prefixRoutes.put("/download/", this::serveFile);
        prefixRoutes.put("/infra/trade/", shop::tradePage);
        prefixRoutes.put("/tts/sample/", speech::sample);
        accounts.register(routes);
        shop.register(routes);
        speech.register(routes);
    }

    /** Binds a free port on 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:40123. */
    public synchronized String start() {
        if (http != null) return baseUrl;
        try {
            startNow();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return baseUrl;
    }

    private void startNow() throws IOException {
        data = loadData();
        fileDir = Files.createTempDirectory("backend-files").toFile();
        fileDir.deleteOnExit();
        writeApk();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (fileDir != null) {
            File[] files = fileDir.listFiles();
            if (files != null) {
                for (File f : files) f.delete();
            }
            fileDir.delete();
        }
    }

    public String getUrl() {
        return baseUrl;
    }

    // ---- hooks for tests ----

    /** Makes /api/app/config/info answer a non-zero status (a refused config). */
    public void setRefuseConfig(boolean refuse) {
        this.refuseConfig = refuse;
    }

    /** Overrides a top-level key of the served config, e.g. ("min_version", "9.9.9"). */
    public void setConfigValue(String key, Object value) {
        configOverrides.put(key, value);
    }

    /** Overrides a key of the served config's custom_data, e.g. ("clip_duration_score", 5). */
    public void setCustomValue(String key, Object value) {
        customOverrides.put(key, value);
    }

    /** The last code mailed (or texted) to this e-mail address or phone number, or null. */
    public String lastCode(String item) {
        return accounts.lastCode(item);
    }

    /** A one-time captcha token, as the captcha page hands to the app once its challenge is answered. */
    public String captchaToken() {
        return accounts.captchaToken();
    }

    /** How many statistics hits arrived under this event or page name. */
    public int statCount(String name) {
        AtomicInteger n = stats.get(name);
        return n == null ? 0 : n.get();
    }

    /** Complaints (/api/app/account/feedback) and feedback forms (/feedback) received, oldest first. */
    public List<JSONObject> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Files received by /api/infra/file/upload: {name, url, size}. */
    public List<JSONObject> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** The points balance of an account, or -1 if there is no such account. */
    public int scoreOf(long accountId) {
        return accounts.scoreOf(accountId);
    }

    public File getFileDir() {
        return fileDir;
    }

    // ---- plumbing ----

    private void dispatch(HttpExchange ex) throws IOException {
        Object reply;
        Call call = new Call();
        try {
            call.method = ex.getRequestMethod();
            call.path = ex.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) call.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            readBody(ex, call);
            call.account = accounts.byToken(call.header("token") != null ? call.header("token") : call.str("token"));
            Handler h = routes.get(call.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (call.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            reply = h == null ? new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null) : h.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = err(INVALID, "server error: " + e.getMessage());
        }
        try {
            if (reply instanceof Raw) {
                Raw r = (Raw) reply;
                ex.getResponseHeaders().set("Content-Type", r.type);
                if (r.file != null) {
                    ex.sendResponseHeaders(r.code, r.file.length());
                    try (OutputStream os = ex.getResponseBody(); InputStream in = new FileInputStream(r.file)) {
                        in.transferTo(os);
                    }
                } else {
                    ex.sendResponseHeaders(r.code, r.bytes.length == 0 ? -1 : r.bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(r.bytes);
                    }
                }
            } else {
                byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void readBody(HttpExchange ex, Call call) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(bos);
        }
        call.raw = bos.toByteArray();
        String type = String.valueOf(call.header("content-type")).toLowerCase();
        String text = new String(call.raw, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || (text.startsWith("{") && !type.contains("octet") && !type.contains("audio") && !type.contains("video"))) {
            if (!text.isEmpty()) {
                JSONObject jo = JSON.parseObject(text);
                if (jo != null) call.body.putAll(jo);
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(text, call.body);
        } else if (call.raw.length > 0) {
            call.rawUpload = true;
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            JSONObject q = new JSONObject();
            parseForm(query, q);
            for (String k : q.keySet()) call.body.putIfAbsent(k, q.get(k));
        }
    }

    private static void parseForm(String text, JSONObject into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static JSONObject ok(Object data) {
        JSONObject jo = new JSONObject(true);
        jo.put("status", OK);
        jo.put("msg", "ok");
        jo.put("data", data);
        return jo;
    }

    static JSONObject err(int status, String msg) {
        JSONObject jo = new JSONObject(true);
        jo.put("status", status);
        jo.put("msg", msg);
        jo.put("data", null);
        return jo;
    }

    static long now() {
        return Instant.now().toEpochMilli();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The "server" part of config.json: data only the server reads (goods, redeem codes, rules). */
    JSONObject serverData() {
        return data.getJSONObject("server");
    }

    /** Stores bytes as a served file; returns its URL. */
    String storeFile(String name, byte[] bytes) throws IOException {
        File f = newFile(name);
        Files.write(f.toPath(), bytes);
        return fileUrl(f);
    }

    /** A fresh file in the served folder whose name starts with a unique number. */
    File newFile(String name) {
        String safe = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (safe.isEmpty()) safe = "file";
        return new File(fileDir, Accounts.nextId() + "_" + safe);
    }

    String fileUrl(File f) {
        return baseUrl + "/files/" + URLEncoder.encode(f.getName(), StandardCharsets.UTF_8);
    }

    private JSONObject loadData() throws IOException {
        File f = new File(System.getProperty("user.dir") + "/stubs/com/garrolix/server/config.json");
        InputStream in = f.isFile() ? new FileInputStream(f) : BackendServer.class.getResourceAsStream("config.json");
        if (in == null) throw new IOException("config.json not found: " + f);
        try (InputStream is = in) {
            return JSON.parseObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void writeApk() throws IOException {
        // app.apk is a zip holding only README.txt, with no manifest or app code, so the update it
        // offers cannot be installed as a real update package could.
        File apk = new File(fileDir, "app.apk");
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(apk.toPath()))) {
            zos.putNextEntry(new ZipEntry("README.txt"));
            zos.write("Update package served by the backend stand-in.\n".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
    }

    // ---- endpoints ----

    private Object configInfo(Call c) {
        if (refuseConfig) return err(INVALID, "config refused");
        String text = data.getJSONObject("config").toJSONString().replace("{base}", baseUrl);
        JSONObject cfg = JSON.parseObject(text);
        cfg.putAll(configOverrides);
        JSONObject custom = cfg.getJSONObject("custom_data");
        if (custom == null) custom = new JSONObject();
        custom.putAll(customOverrides);
        cfg.put("custom_data", custom);
        // the app parses recommend_apps from a string
        Object apps = cfg.get("recommend_apps");
        if (apps instanceof JSONArray) cfg.put("recommend_apps", ((JSONArray) apps).toJSONString());
        return ok(cfg);
    }

    private Object randomSfid(Call c) {
        StringBuilder sb = new StringBuilder();
        java.util.Random r = new java.security.SecureRandom();
        String digits = c.bool("decimal") ? "0123456789" : "0123456789abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 16; i++) sb.append(digits.charAt(r.nextInt(digits.length())));
        if (sb.charAt(0) == '0') sb.setCharAt(0, '1');
        return ok(sb.toString());
    }

    private Object complaint(Call c) {
        if (c.account == null) return err(LOGIN_REQUIRED, "login required");
        String content = c.str("content");
        if (content == null) return err(INVALID, "content is empty");
        JSONObject fb = new JSONObject(true);
        fb.put("kind", "complaint");
        fb.put("accountId", c.account.id);
        fb.put("content", content);
        fb.put("contact", c.str("contact"));
        fb.put("deviceInfo", c.body.get("deviceInfo"));
        fb.put("created", now());
        feedbacks.add(fb);
        return ok(null);
    }

    private Object uploadFile(Call c) throws IOException {
        byte[] bytes = c.upload();
        if (bytes == null || bytes.length == 0) return err(INVALID, "no file");
        String name = c.str("fileName", "name");
        String url = storeFile(name == null ? "upload.bin" : name, bytes);
        JSONObject up = new JSONObject(true);
        up.put("name", name);
        up.put("url", url);
        up.put("size", bytes.length);
        uploads.add(up);
        return ok(url);
    }

    private Object stat(Call c) {
        String name = c.str("e_n", "action_name", "c_n");
        // Only a hit count per event or page name is kept and every other tracking parameter is
        // dropped; the reply is an empty 204, where Matomo's own tracker records the visit and by
        // default answers with a 1x1 GIF.
        if (name != null) stats.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        stats.computeIfAbsent("*", k -> new AtomicInteger()).incrementAndGet();
        return new Raw(204, "text/plain", new byte[0], null);
    }

    private Object feedbackForm(Call c) {
        if ("POST".equalsIgnoreCase(c.method) && c.str("content") != null) { // a sent form; the page opens with a POST of the user fields
            JSONObject fb = new JSONObject(true);
            fb.put("kind", "form");
            fb.putAll(c.body);
            fb.put("created", now());
            feedbacks.add(fb);
            return Raw.html("Thank you", "<p>Your feedback was received.</p>");
        }
        String form = "<form method=\"post\" action=\"/feedback\"><p><textarea name=\"content\" rows=\"6\" cols=\"40\"></textarea></p>"
                + "<p>Contact: <input name=\"contact\"></p>";
        for (String k : new String[]{"nickname", "avatar", "openid", "clientVersion", "os", "osVersion", "clientInfo", "customInfo"}) {
            String v = c.str(k);
            if (v != null) form += "<input type=\"hidden\" name=\"" + k + "\" value=\"" + esc(v) + "\">";
        }
        form += "<p><button type=\"submit\">Send</button></p></form>";
        return Raw.html("Feedback", form);
    }

    /** /app/protocol/{privacy|terms|vip}/{channelId}/{lang} */
    private Object protocolPage(Call c) {
        String[] parts = c.path.substring("/app/protocol/".length()).split("/");
        JSONObject pages = serverData().getJSONObject("pages");
        JSONObject page = pages.getJSONObject(parts[0]);
        if (page == null) return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        StringBuilder sb = new StringBuilder();
        for (Object p : page.getJSONArray("paragraphs")) sb.append("<p>").append(esc(String.valueOf(p))).append("</p>");
        return Raw.html(page.getString("title"), sb.toString());
    }

    /** The customer-service page the config's xgm_kefu_ad links to: the contact entries of the config. */
    private Object kefuPage(Call c) {
        JSONObject custom = data.getJSONObject("config").getJSONObject("custom_data");
        return Raw.html("Customer service", "<p>E-mail: " + esc(custom.getString("kefu_email")) + "</p><p>QQ: " + esc(custom.getString("kefu_qq_id"))
                + "</p><p>WeChat: " + esc(custom.getString("kefu_wx_id")) + "</p><p>Your chat id: " + esc(c.str("chatId")) + "</p>");
    }

    private Object serveFile(Call c) {
        String name = URLDecoder.decode(c.path.substring(c.path.indexOf('/', 1) + 1), StandardCharsets.UTF_8);
        File f = materialFiles.containsKey(name) ? materialFiles.get(name) : new File(fileDir, name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
        return new Raw(200, contentType(name), null, f);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".ttf")) return "font/ttf";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /**
     * {type} -> {filters:[{id,label}], items:[{itemId,key,kind,type,title,subtitle,url,altUrl,cover,thumb,size}]}.
     * Items are made on first use: fonts are copies of the machine's fonts, sounds are made by ffmpeg.
     * A filter id is a number, 0 for all; an item's type is the id of its filter (the app compares them).
     */
    private synchronized Object materials(Call c) throws Exception {
        long type = c.num("type", 3);
        JSONArray items = new JSONArray();
        JSONArray filters = new JSONArray();
        JSONObject all = new JSONObject(true);
        all.put("id", 0);
        all.put("label", "All");
        filters.add(all);
        List<String> filterNames = new ArrayList<>();
        for (Object o : serverData().getJSONArray("materials")) {
            JSONObject m = (JSONObject) o;
            if (m.getLongValue("type") != type) continue;
            String fileName = m.getString("key") + "." + m.getString("ext");
            File f = materialFiles.get(fileName);
            if (f == null) {
                f = new File(fileDir, fileName);
                String src = m.getString("source");
                if (src.startsWith("file:")) {
                    Files.copy(new File(src.substring(5)).toPath(), f.toPath());
                } else if (src.startsWith("lavfi:")) {
                    Speech.run(60, "ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", src.substring(6), f.getAbsolutePath());
                }
                if (!f.isFile()) continue;
                materialFiles.put(fileName, f);
            }
            JSONObject item = new JSONObject(true);
            item.put("itemId", m.getLong("id"));
            item.put("id", m.getLong("id"));
            item.put("key", m.getString("key"));
            item.put("kind", type);
            String filter = m.getString("filter");
            if (!filterNames.contains(filter)) {
                filterNames.add(filter);
                JSONObject fi = new JSONObject(true);
                fi.put("id", filterNames.size());
                fi.put("label", m.getString("filterLabel"));
                filters.add(fi);
            }
            item.put("type", filterNames.indexOf(filter) + 1);
            item.put("title", m.getString("title"));
            item.put("subtitle", m.getString("subtitle"));
            item.put("url", baseUrl + "/files/" + fileName);
            item.put("altUrl", null);
            item.put("cover", null);
            item.put("thumb", null);
            item.put("size", f.length());
            items.add(item);
        }
        JSONObject out = new JSONObject(true);
        out.put("filters", filters);
        out.put("items", items);
        return ok(out);
    }

    /** Runs a server by hand: prints its base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer();
        System.out.println(s.start());
        Thread.currentThread().join();
    }
}
