// Stands in for the account part of the maker's server: anonymous, token and password login, register and
// password reset with a mailed code, account info, ticket, ping, points (batches with expiry, history,
// daily sign-in, redeem codes the server holds, deduct), VIP time. State lives in memory.
package com.garrolix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import static com.garrolix.server.BackendServer.err;
import static com.garrolix.server.BackendServer.now;
import static com.garrolix.server.BackendServer.ok;

class Accounts {

    static final long DAY = 86400000L;
    private static final AtomicLong IDS = new AtomicLong(10000);
    private static final SecureRandom RANDOM = new SecureRandom();

    static long nextId() {
        return IDS.incrementAndGet();
    }

    static class Batch {
        long id = nextId();
        String info;
        int total;
        int used;
        long created = now();
        long expire;

        boolean valid() {
            return expire > now() && used < total;
        }

        JSONObject toJson() {
            JSONObject jo = new JSONObject(true);
            jo.put("id", id);
            jo.put("info", info);
            jo.put("total", total);
            jo.put("used", used);
            jo.put("valid", valid());
            jo.put("created", created);
            jo.put("expire", expire);
            // the same batch under the names the sign-in answer is read with
            jo.put("totalDays", total);
            jo.put("usedDays", used);
            jo.put("expireTime", expire);
            return jo;
        }
    }

    static class Account {
        long id = nextId();
        String deviceId;
        String deviceName;
        String username;
        String salt;
        String passwordHash;
        String name;
        String gender = "UNKNOWN";
        long vipExpire;
        String fcmToken;
        LocalDate lastSignIn;
        int continueSignIn;
        final List<Batch> batches = new ArrayList<>();
        final List<JSONObject> records = new ArrayList<>();

        boolean isVip() {
            return vipExpire > now();
        }

        int score() {
            int s = 0;
            for (Batch b : batches) {
                if (b.valid()) s += b.total - b.used;
            }
            return s;
        }
    }

    private final BackendServer server;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> tickets = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private final Map<String, Set<Long>> redeemed = new HashMap<>();
    private final Map<String, String> challenges = new HashMap<>();
    private final Set<String> captchaTokens = new HashSet<>();

    Accounts(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("/api/app/account/login/anonymous", this::loginAnonymous);
        routes.put("/api/app/account/login/token", this::loginToken);
        routes.put("/api/app/account/login/pwd", this::loginPassword);
        // sign-in services of other platforms are not rebuilt: each answers that it is not available
        for (String p : new String[]{"wx/sdksign", "wx", "qq", "google", "facebook", "douyin", "huawei"}) {
            routes.put("/api/app/account/login/" + p, c -> err(BackendServer.NOT_FOUND, "sign-in with this platform is not available"));
        }
        routes.put("/api/infra/captcha/send", this::sendCode);
        routes.put("/captcha/bridge", this::captchaPage);
        routes.put("/captcha/check", this::captchaCheck);
        routes.put("/api/app/account/register", this::registerAccount);
        routes.put("/api/app/account/password/reset", this::resetPassword);
        routes.put("/api/app/account/info", c -> c.account == null ? needLogin() : ok(profile(c.account, c.header("token"))));
        routes.put("/api/app/account/ping2", c -> c.account == null ? needLogin() : ok(null));
        routes.put("/api/app/account/ticket", this::ticket);
        routes.put("/api/app/account/sync/push/token", this::syncPushToken);
        routes.put("/api/app/account/signin", this::signIn);
        routes.put("/api/app/account/redeem", this::redeem);
        routes.put("/api/app/account/unregister", this::unregister);
        routes.put("/api/app/score/deduct", this::deductCall);
        routes.put("/api/app/account/score/list", c -> page(c, false));
        routes.put("/api/app/account/score/batch", c -> page(c, true));
    }

    static JSONObject needLogin() {
        return err(BackendServer.LOGIN_REQUIRED, "login required");
    }

    synchronized Account byToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    synchronized Account byId(long id) {
        return accounts.get(id);
    }

    synchronized String lastCode(String item) {
        return item == null ? null : mailbox.get(item.trim().toLowerCase());
    }

    synchronized int scoreOf(long accountId) {
        Account a = accounts.get(accountId);
        return a == null ? -1 : a.score();
    }

    /** A one-time token as the captcha page hands out once its challenge is answered. */
    synchronized String captchaToken() {
        String t = hex(random(12));
        captchaTokens.add(t);
        return t;
    }

    private synchronized boolean takeCaptcha(BackendServer.Call c) {
        String t = c.str("captchaData", "captcha");
        return t != null && captchaTokens.remove(t);
    }

    // ---- rules other parts use ----

    /** Takes points from the batches that expire first; false (nothing taken) if there are too few. */
    synchronized boolean deduct(Account a, int score, String info) {
        if (score <= 0 || a.score() < score) return false;
        a.batches.sort((x, y) -> Long.compare(x.expire, y.expire));
        int left = score;
        for (Batch b : a.batches) {
            if (left == 0) break;
            if (!b.valid()) continue;
            int take = Math.min(left, b.total - b.used);
            b.used += take;
            left -= take;
        }
        record(a, -score, "DEDUCT", info);
        return true;
    }

    /** Gives back points that were taken (a cancelled order's), to the unexpired batches used last. */
    synchronized void refund(long accountId, int score, String info) {
        Account a = accounts.get(accountId);
        if (a == null || score <= 0) return;
        a.batches.sort((x, y) -> Long.compare(y.expire, x.expire));
        int left = score;
        for (Batch b : a.batches) {
            int back = b.expire > now() ? Math.min(left, b.used) : 0;
            b.used -= back;
            left -= back;
        }
        record(a, score - left, "REFUND", info);
    }

    synchronized Batch grant(Account a, int score, int days, String type, String info) {
        Batch b = new Batch();
        b.info = info;
        b.total = score;
        b.expire = now() + days * DAY;
        a.batches.add(b);
        record(a, score, type, info);
        return b;
    }

    synchronized void grantVip(long accountId, int days) {
        Account a = accounts.get(accountId);
        if (a == null || days <= 0) return;
        a.vipExpire = Math.max(a.vipExpire, now()) + days * DAY;
    }

    private void record(Account a, int change, String type, String info) {
        JSONObject r = new JSONObject(true);
        r.put("id", nextId());
        r.put("accountId", a.id);
        r.put("chage", change);
        r.put("score", a.score());
        r.put("type", type);
        r.put("info", info);
        r.put("created", now());
        a.records.add(0, r);
    }

    synchronized JSONObject profile(Account a, String token) {
        JSONObject jo = new JSONObject(true);
        jo.put("id", a.id);
        jo.put("deviceId", a.deviceId);
        jo.put("deviceName", a.deviceName);
        jo.put("vip", a.isVip());
        jo.put("score", a.score());
        jo.put("signIned", today().equals(a.lastSignIn));
        jo.put("continueSignInCount", a.continueSignIn);
        jo.put("signScore", server.serverData().getIntValue("sign_in_score"));
        jo.put("rewardAdScore", 0);
        jo.put("vipDays", a.isVip() ? (int) ((a.vipExpire - now() + DAY - 1) / DAY) : 0);
        jo.put("vipExpireDate", a.vipExpire > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.vipExpire)) : null);
        jo.put("fcmDeviceToken", a.fcmToken);
        jo.put("canMiniRewardAd", false);
        JSONObject user = new JSONObject(true);
        user.put("id", a.id);
        user.put("avatar", null);
        user.put("gender", a.gender);
        user.put("name", a.name);
        user.put("status", "NORMAL");
        user.put("token", token);
        user.put("tokenExpire", now() + 30 * DAY);
        user.put("username", a.username);
        jo.put("user", user);
        return jo;
    }

    private String newToken(Account a) {
        String t = hex(random(24));
        tokens.put(t, a.id);
        return t;
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String deviceId(BackendServer.Call c) {
        JSONObject di = c.body.getJSONObject("deviceInfo");
        return di == null ? null : di.getString("deviceId");
    }

    private static String item(BackendServer.Call c) {
        String s = c.str("account", "username", "item", "email", "phone");
        return s == null ? null : s.toLowerCase();
    }

    // ---- endpoints ----

    /**
     * The config's captcha_bridge_url page ({action}: login, register, resetpwd): a typed challenge; when
     * the answer is right the page hands a one-time token to the app's "captcha" script object.
     */
    private synchronized Object captchaPage(BackendServer.Call c) {
        String id = hex(random(8));
        String answer = String.format("%04d", RANDOM.nextInt(10000));
        challenges.put(id, answer);
        String js = "function send(){var x=new XMLHttpRequest();x.open('POST','/captcha/check');x.setRequestHeader('Content-Type','application/json');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.status==0){captcha.onResult(true,r.data);}else{document.getElementById('e').textContent=r.msg;}};"
                + "x.send(JSON.stringify({id:'" + id + "',answer:document.getElementById('a').value}));}";
        return BackendServer.Raw.html("Security check", "<p>Type the number <b>" + answer + "</b>:</p><p><input id=\"a\" inputmode=\"numeric\"></p>"
                + "<p><button onclick=\"send()\">OK</button> <button onclick=\"captcha.onResult(false,'cancelled')\">Cancel</button></p><p id=\"e\"></p><script>" + js + "</script>");
    }

    private synchronized Object captchaCheck(BackendServer.Call c) {
        String answer = challenges.remove(String.valueOf(c.str("id")));
        if (answer == null || !answer.equals(c.str("answer"))) return err(100029, "wrong answer, reload and try again");
        return ok(captchaToken());
    }

    private synchronized Object loginAnonymous(BackendServer.Call c) {
        String deviceId = deviceId(c);
        if (deviceId == null) return err(BackendServer.INVALID, "deviceInfo.deviceId is missing");
        Account a = null;
        for (Account x : accounts.values()) {
            if (x.username == null && deviceId.equals(x.deviceId)) a = x;
        }
        if (a == null) {
            a = new Account();
            a.deviceId = deviceId;
            JSONObject di = c.body.getJSONObject("deviceInfo");
            a.deviceName = di.getString("model");
            a.name = "Guest" + a.id;
            accounts.put(a.id, a);
        }
        return ok(profile(a, newToken(a)));
    }

    private synchronized Object loginToken(BackendServer.Call c) {
        String token = c.str("token");
        Long id = token == null ? null : tokens.get(token);
        if (id == null || id != c.num("accountId", -1) || !accounts.containsKey(id)) return needLogin();
        return ok(profile(accounts.get(id), token));
    }

    private synchronized Object loginPassword(BackendServer.Call c) {
        String item = item(c);
        String password = c.str("password", "pwd");
        if (item == null || password == null) return err(BackendServer.INVALID, "account and password are required");
        if (!takeCaptcha(c)) return err(100027, "captcha required");
        for (Account a : accounts.values()) {
            if (item.equals(a.username) && hash(a.salt, password).equals(a.passwordHash)) {
                return ok(profile(a, newToken(a)));
            }
        }
        return err(BackendServer.WRONG_PASSWORD, "wrong account or password");
    }

    /** {item, sendCaptchaType EMAIL|SMS, captchaData}: "mails" a 6-digit code (kept for lastCode). */
    private synchronized Object sendCode(BackendServer.Call c) {
        String item = c.str("item");
        String type = c.str("sendCaptchaType");
        if (item == null || type == null) return err(BackendServer.INVALID, "item is required");
        boolean valid = "EMAIL".equalsIgnoreCase(type) ? item.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : item.matches("\\+?[0-9]{6,15}");
        if (!valid) return err(BackendServer.INVALID, "invalid " + type);
        if (!takeCaptcha(c)) return err(100027, "captcha required");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // The code is only kept here, under the lower-cased item, for takeCode and lastCode to
        // read; no e-mail or text message is sent, whereas the real service has to deliver it,
        // since register and password reset accept only this code.
        mailbox.put(item.toLowerCase(), code);
        JSONObject jo = ok(null);
        jo.put("send_duration_s", 60);
        return jo;
    }

    /** The mailed code may arrive under any of these names; it is used once. */
    private boolean takeCode(BackendServer.Call c, String item) {
        String code = mailbox.get(item);
        if (code == null) return false;
        for (String k : new String[]{"code", "captcha", "captchaCode", "verifyCode", "captchaData"}) {
            if (code.equals(c.str(k))) {
                mailbox.remove(item);
                return true;
            }
        }
        return false;
    }

    private synchronized Object registerAccount(BackendServer.Call c) {
        String item = item(c);
        String password = c.str("password", "pwd");
        if (item == null || password == null || password.length() < 6) return err(BackendServer.INVALID, "account and a password of 6 or more characters are required");
        for (Account a : accounts.values()) {
            if (item.equals(a.username)) return err(100031, "account already exists");
        }
        if (!takeCode(c, item)) return err(100030, "wrong verification code");
        Account a = new Account();
        a.username = item;
        a.deviceId = deviceId(c);
        a.name = item.contains("@") ? item.substring(0, item.indexOf('@')) : item;
        a.salt = hex(random(16));
        a.passwordHash = hash(a.salt, password);
        accounts.put(a.id, a);
        return ok(profile(a, newToken(a)));
    }

    private synchronized Object resetPassword(BackendServer.Call c) {
        String item = item(c);
        String password = c.str("password", "pwd", "newPassword");
        if (item == null || password == null || password.length() < 6) return err(BackendServer.INVALID, "account and a password of 6 or more characters are required");
        Account found = null;
        for (Account a : accounts.values()) {
            if (item.equals(a.username)) found = a;
        }
        if (found == null) return err(BackendServer.NOT_FOUND, "no such account");
        if (!takeCode(c, item)) return err(100030, "wrong verification code");
        found.salt = hex(random(16));
        found.passwordHash = hash(found.salt, password);
        long id = found.id;
        tokens.values().removeIf(v -> v == id);
        return ok(null);
    }

    /** No token header here: the account is named by the accountId header. */
    private synchronized Object ticket(BackendServer.Call c) {
        String idText = c.header("accountId");
        Account a = c.account;
        if (a == null && idText != null) {
            try {
                a = accounts.get(Long.parseLong(idText.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        if (a == null) return needLogin();
        String t = hex(random(16));
        tickets.put(t, a.id);
        return ok(t);
    }

    private synchronized Object syncPushToken(BackendServer.Call c) {
        if (c.account == null) return needLogin();
        c.account.fcmToken = c.str("deviceToken");
        return ok(null);
    }

    private synchronized Object signIn(BackendServer.Call c) {
        Account a = c.account;
        if (a == null) return needLogin();
        LocalDate today = today();
        if (today.equals(a.lastSignIn)) return err(BackendServer.SIGNED_IN_ALREADY, "already signed in today");
        a.continueSignIn = today.minusDays(1).equals(a.lastSignIn) ? a.continueSignIn + 1 : 1;
        a.lastSignIn = today;
        JSONObject rules = server.serverData();
        Batch b = grant(a, rules.getIntValue("sign_in_score"), rules.getIntValue("sign_in_expire_days"), "SIGN_IN", "daily sign-in");
        JSONObject data = new JSONObject(true);
        data.put("expiringScoreBatch", b.toJson());
        return ok(data);
    }

    private synchronized Object redeem(BackendServer.Call c) {
        Account a = c.account;
        if (a == null) return needLogin();
        String code = c.str("code");
        JSONObject rc = null;
        for (Object o : server.serverData().getJSONArray("redeem_codes")) {
            if (((JSONObject) o).getString("code").equalsIgnoreCase(String.valueOf(code).trim())) rc = (JSONObject) o;
        }
        if (rc == null) return err(100016, "no such code");
        String expire = rc.getString("expire");
        if (expire != null && LocalDate.parse(expire).isBefore(today())) return err(100017, "code expired");
        Set<Long> users = redeemed.computeIfAbsent(rc.getString("code"), k -> new HashSet<>());
        if (users.contains(a.id)) return err(100018, "code already used");
        if (rc.containsKey("max_uses") && users.size() >= rc.getIntValue("max_uses")) return err(100020, "code used up");
        users.add(a.id);
        int score = rc.getIntValue("score");
        int vipDays = rc.getIntValue("vipDays");
        if (score > 0) grant(a, score, rc.containsKey("score_expire_days") ? rc.getIntValue("score_expire_days") : 365, "REDEEM", "redeem " + rc.getString("code"));
        grantVip(a.id, vipDays);
        JSONObject data = new JSONObject(true);
        data.put("score", score);
        data.put("vipDays", vipDays);
        return ok(data);
    }

    private synchronized Object unregister(BackendServer.Call c) {
        Account a = c.account;
        if (a == null || a.id != c.num("accountId", a.id)) return needLogin();
        accounts.remove(a.id);
        tokens.values().removeIf(v -> v == a.id);
        tickets.values().removeIf(v -> v == a.id);
        return ok(null);
    }

    private Object deductCall(BackendServer.Call c) {
        Account a = c.account;
        if (a == null) return needLogin();
        long score = c.num("score", 0);
        if (score <= 0) return err(BackendServer.INVALID, "score must be positive");
        if (!deduct(a, (int) score, c.str("info"))) return err(BackendServer.NOT_ENOUGH_SCORE, "not enough points");
        return ok(profile(a, c.header("token")).getIntValue("score"));
    }

    /** {page (0-based)} -> {number, totalPages, content[]}, 20 a page, newest first. */
    private synchronized Object page(BackendServer.Call c, boolean batches) {
        Account a = c.account;
        if (a == null) return needLogin();
        List<JSONObject> all = new ArrayList<>();
        if (batches) {
            List<Batch> sorted = new ArrayList<>(a.batches);
            sorted.sort((x, y) -> Long.compare(y.created, x.created));
            for (Batch b : sorted) all.add(b.toJson());
        } else {
            all.addAll(a.records);
        }
        int size = 20;
        int page = (int) Math.max(0, c.num("page", 0));
        JSONArray content = new JSONArray();
        for (Iterator<JSONObject> it = all.listIterator(Math.min(all.size(), page * size)); it.hasNext() && content.size() < size; ) {
            content.add(it.next());
        }
        JSONObject data = new JSONObject(true);
        data.put("number", page);
        data.put("totalPages", (all.size() + size - 1) / size);
        data.put("totalElements", all.size());
        data.put("content", content);
        return ok(data);
    }
}
