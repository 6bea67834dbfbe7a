package com.lorravo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the SDK's server (not rebuilt): a small HTTP server on 127.0.0.1 that answers
 * the addresses of GBHttpHelper and CustomerActivity from what it is sent. Accounts, tokens,
 * orders and questions are kept in memory. The SDK reaches it through the system property
 * "lorravo.server" (see GBInternetEngine), which keeps only the path and query of an address,
 * so this server dispatches on the path.
 */
public class SdkServer {

    /** An account: named (with password), tourist (device id) or Facebook. */
    private static class User {
        String uid, accId, pwd, email = "";
        boolean bound;
    }

    private final HttpServer server;
    private final Map<String, String> appTokens = new HashMap<String, String>(); // token -> client_id
    private final Map<String, User> userTokens = new HashMap<String, User>();
    private final Map<String, User> codes = new HashMap<String, User>(); // one-use auth codes
    private final Map<String, User> accounts = new HashMap<String, User>(); // AccID -> named account
    private final Map<String, User> thirdParty = new HashMap<String, User>(); // "ExpUser:" + id etc.
    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private final Map<String, List<Map<String, Object>>> questions = // owner/game -> oldest first
            new HashMap<String, List<Map<String, Object>>>();
    private final List<String> entered = new ArrayList<String>();
    private Map<String, String> lastPay;
    private boolean news = true;
    private int nextUid = 100001, nextOrder, nextQuestion;

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The news flag of checkNews (on at start). */
    public synchronized void setNews(boolean on) {
        news = on;
    }

    /** Server ids sent by enter-game requests, in order. */
    public synchronized List<String> enteredServers() {
        return new ArrayList<String>(entered);
    }

    public synchronized int orderCount() {
        return orders.size();
    }

    /** The fields of the last post to the web pay page, or null. */
    public synchronized Map<String, String> lastPayPage() {
        return lastPay == null ? null : new LinkedHashMap<String, String>(lastPay);
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<String, String>();
        decode(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(method)) decode(readBody(ex.getRequestBody()), p);
        System.out.println("SdkServer " + method + " " + path + " " + p.keySet());
        Object answer;
        synchronized (this) {
            answer = dispatch("POST".equals(method), path, p);
        }
        boolean isJson = answer instanceof Map;
        String text = isJson ? new JSONObject((Map<?, ?>) answer).toString()
                : answer != null ? (String) answer : "not found";
        byte[] out = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", (isJson ? "application/json"
                : answer != null ? "text/html" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** A map (sent as JSON), an HTML page, or null (404). */
    private Object dispatch(boolean post, String path, Map<String, String> p) {
        String[] seg = path.substring(1).split("/");
        String token = p.get("access_token");
        if (post && path.equals("/access_token")) return accessToken(p);
        if (post && path.startsWith("/o/mobile/login/")) return login(path.substring(16), p);
        if (!post && path.equals("/o/user/me")) {
            User u = userTokens.get(token);
            // "status" for checkToken, "code" for the personal-info readers
            if (u == null) return obj("status", "401", "code", "1001", "message", "invalid token");
            return obj("Uid", u.uid, "AccID", u.accId, "AccName", "", "AccBirthday", "",
                    "AccEmail", u.email, "AccIDNo", "", "AccPhone", "");
        }
        if (!post && seg.length == 4 && path.startsWith("/mobile/game/showGameUrl/")) {
            return obj("code", "1", "url", url() + "/pages/fans/" + seg[3]);
        }
        if (!post && seg.length == 4 && path.startsWith("/mobile/game/checkNews/")) {
            return obj("code", news ? "1" : "0");
        }
        if (!post && path.equals("/mobile/game/checkActivityIsOpen")) {
            String gc = str(p.get("gameCode"));
            return obj("announcementUrl", gc.isEmpty() ? "" : url() + "/pages/notice/" + gc);
        }
        if (!post && seg.length == 3 && seg[0].equals("pages")) {
            return "<html><body><h1>" + esc(seg[1]) + " page of game " + esc(seg[2])
                    + "</h1></body></html>";
        }
        if (!post && seg.length == 2 && seg[0].equals("game") && seg[1].matches("touch-s.+")) {
            if (str(p.get("Uid")).isEmpty()) return fail("Uid missing");
            entered.add(seg[1].substring(7));
            return obj("code", "1000");
        }
        if (post && path.equals("/o/mobile/pay/googlePurchase")) {
            String id = String.format("GB%d%04d", System.currentTimeMillis() / 1000, ++nextOrder);
            orders.put(id, new HashMap<String, String>(p));
            return obj("orderId", id);
        }
        if (post && seg.length == 5 && path.startsWith("/o/mobile/pay/googlePurchase/")) {
            return verify(seg[4], p);
        }
        if (post && path.equals("/channels/vendorpay/index")) {
            lastPay = new LinkedHashMap<String, String>(p);
            StringBuilder b = new StringBuilder("<html><body><h1>Top-up</h1>");
            if (!userTokens.containsKey(token)) b.append("<p>Please sign in again.</p>");
            for (String k : new String[]{"userId", "gameCode", "serverId", "roleName"}) {
                b.append("<p>").append(k).append(": ").append(esc(str(p.get(k)))).append("</p>");
            }
            return b.append("</body></html>").toString();
        }
        if (seg.length >= 5 && path.startsWith("/o/customer/products/") && seg[4].equals("questions")) {
            if (post && seg.length == 7 && seg[6].equals("comments")) return ask(seg[3], p);
            if (!post && seg.length == 5) return listQuestions(seg[3], p);
        }
        return null;
    }

    private Map<String, Object> accessToken(Map<String, String> p) {
        String grant = str(p.get("grant_type"));
        String token = newKey();
        if (grant.equals("client_credentials")) {
            String id = str(p.get("client_id"));
            if (id.isEmpty() || str(p.get("client_secret")).isEmpty()) {
                return obj("status", "401", "error", "invalid_client",
                        "error_message", "client_id and client_secret are required");
            }
            appTokens.put(token, id);
            return obj("access_token", token, "token_type", "Bearer", "expires_in", 7200);
        }
        if (!grant.equals("authorization_code")) {
            return obj("status", "400", "error", "unsupported_grant_type",
                    "error_message", "unknown grant_type");
        }
        User u = codes.remove(str(p.get("code")));
        if (u == null) {
            return obj("status", "400", "error", "invalid_grant",
                    "error_message", "unknown or used code", "message", "unknown or used code");
        }
        userTokens.put(token, u);
        return obj("access_token", token, "refresh_token", newKey(), "token_type", "Bearer",
                "expires_in", 7200);
    }

    private Map<String, Object> login(String kind, Map<String, String> p) {
        String token = p.get("access_token");
        if (!appTokens.containsKey(token) && !userTokens.containsKey(token)) {
            return obj("code", "1002", "status", "fail", "message", "invalid access_token");
        }
        String acc = str(p.get("AccID"));
        String pwd = str(p.get("AccPWD"));
        String authUid = str(p.get("AuthUid"));
        User u;
        if (kind.equals("standard")) {
            u = accounts.get(acc);
            if (u == null || !pwd.equals(u.pwd)) return fail("wrong account or password");
            return loggedIn(u, false);
        } else if (kind.equals("registeAccount") || kind.equals("ExpUser/bindAccount")) {
            boolean bind = kind.equals("ExpUser/bindAccount");
            u = bind ? thirdParty.get("ExpUser:" + str(p.get("androidid"))) : new User();
            if (u == null) return fail("no tourist on this device");
            if (u.bound) return fail("this tourist is already bound");
            if (acc.isEmpty() || pwd.isEmpty()) return fail("account and password are required");
            if (accounts.containsKey(acc)) return fail("account " + acc + " already exists");
            if (u.uid == null) u.uid = String.valueOf(nextUid++);
            u.accId = acc;
            u.pwd = pwd;
            u.bound = bind;
            accounts.put(acc, u);
            return loggedIn(u, bind);
        } else if (kind.equals("ExpUser") || kind.equals("FaceBook")) {
            boolean tourist = kind.equals("ExpUser");
            String id = tourist && authUid.isEmpty() ? acc : authUid;
            if (id.isEmpty()) return fail(tourist ? "device id missing" : "Facebook id missing");
            u = thirdParty.get(kind + ":" + id);
            if (u == null) {
                u = new User();
                u.uid = String.valueOf(nextUid++);
                u.accId = id;
                thirdParty.put(kind + ":" + id, u);
            }
            if (!tourist && !str(p.get("AccEmail")).isEmpty()) u.email = p.get("AccEmail");
            return loggedIn(u, tourist);
        } else if (kind.equals("forgotPwd")) {
            return accounts.containsKey(acc)
                    ? obj("status", "success", "message", "password sent to the account's email")
                    : obj("status", "fail", "message", "account not found");
        } else if (kind.equals("changePwd")) {
            u = userTokens.get(token);
            String newPwd = str(p.get("newPwd"));
            if (u == null || !acc.equals(u.accId) || !pwd.equals(u.pwd)) {
                return obj("status", "fail", "message", "old password is wrong");
            }
            if (newPwd.isEmpty()) return obj("status", "fail", "message", "new password is empty");
            u.pwd = newPwd;
            return obj("status", "success", "message", "password changed");
        }
        return null;
    }

    private static Map<String, Object> fail(String message) {
        return obj("code", "1001", "message", message);
    }

    /** A login answer with a one-use auth code for the user. */
    private Map<String, Object> loggedIn(User u, boolean tourist) {
        String code = newKey();
        codes.put(code, u);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = String.format("%08x", (u.uid + ts + code).hashCode());
        Map<String, Object> r = obj("code", "1000", "authCode", code, "message", "login success",
                "sign", sign, "timestamp", ts, "userId", u.uid);
        if (tourist) {
            r.put("accBind", u.bound ? "1" : "0");
            r.put("accBindgame", u.bound ? "1" : "0");
        }
        return r;
    }

    private Map<String, Object> verify(String orderId, Map<String, String> p) {
        Map<String, String> order = orders.get(orderId);
        if (order == null) return fail("unknown order");
        JSONObject data;
        try {
            data = new JSONObject(str(p.get("purchaseData")));
        } catch (JSONException e) {
            return fail("purchaseData is not JSON");
        }
        if (str(p.get("dataSignature")).isEmpty()) {
            return fail("purchase data or signature missing");
        }
        if (!data.optString("developerPayload").contains(orderId)) {
            return fail("developer payload does not name the order");
        }
        if (!str(order.get("goodsId")).equals(data.opt("productId"))) {
            return fail("product does not match the order");
        }
        return obj("code", "1000", "message", "verified");
    }

    /** Where a token's questions are kept: its user's or its app's; null when not issued. */
    private String owner(String token, String gameCode) {
        User u = userTokens.get(token);
        if (u != null) return "user:" + u.uid + "/" + gameCode;
        return appTokens.containsKey(token) ? "app:" + appTokens.get(token) + "/" + gameCode : null;
    }

    private Map<String, Object> ask(String gameCode, Map<String, String> p) {
        String owner = owner(p.get("access_token"), gameCode);
        if (owner == null) return fail("invalid access_token");
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> first = obj("Content", str(p.get("Content")),
                "nid", String.valueOf(++nextQuestion), "CreateDate", date, "Flag", 0);
        if (!questions.containsKey(owner)) questions.put(owner, new ArrayList<Map<String, Object>>());
        questions.get(owner).add(obj("GameName", gameCode, "EventGroupID", num(p.get("EventGroupID"), 0),
                "Subject", str(p.get("Subject")), "CreateDate", date, "content", Arrays.asList(first)));
        return obj("code", "1000", "message", "question kept");
    }

    private Map<String, Object> listQuestions(String gameCode, Map<String, String> p) {
        String owner = owner(p.get("access_token"), gameCode);
        if (owner == null) return fail("invalid access_token");
        List<Map<String, Object>> mine = questions.containsKey(owner)
                ? questions.get(owner) : new ArrayList<Map<String, Object>>();
        List<Object> data = new ArrayList<Object>();
        int limit = num(p.get("limit"), 10);
        for (int i = mine.size() - 1; i >= 0 && data.size() < limit; i--) {
            data.add(mine.get(i));
        }
        return obj("code", "1000", "page", obj("data", data));
    }

    // ---- helpers: forms, keys ----

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v); // not form-encoded: kept as it came
            }
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int num(String s, int fallback) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : fallback;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
