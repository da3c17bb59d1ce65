/*
 * SdkServer: a stand-in for the SDK's platform server, because the real one can't be had.
 * It speaks the same protocol (form POSTs in, {"e": code, "r": payload} JSON envelopes out)
 * and keeps all state (accounts, tokens, device/Facebook/Google links, transactions, charges,
 * tracked items, releases) in memory, so every answer is computed from the request and that state.
 * Plain Java 8 on com.sun.net.httpserver plus Gson. Run by hand: java sdkserver.SdkServer [port]
 */
package sdkserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class SdkServer {
    /** Config flags the SDK reads as text ("0" hides the button); tests may change them. */
    public String showQuickPlay = "1";
    public String showLoginWithFB = "1";
    public String showLoginWithGG = "1";

    private static final String LOGIN_USER = "1", LOGIN_FB = "2", LOGIN_GG = "3", LOGIN_DEVICE = "4";
    private static final String PKEY = "STUB-SERVER-LICENCE-KEY-PLACEHOLDER";
    private static final String[][] CATALOGUE = {
            {"pk_1", "com.example.pack1", "20000"},
            {"pk_2", "com.example.pack2", "50000"},
            {"pk_3", "com.example.pack3", "100000"}};

    private static class Account {
        String id, userName = "", password = "", email = "", displayName = "", phone = "", fbId = "";
        int gender;
        boolean synced = true;
    }
    private static class Session { String userId, loginType; }
    private static class Txn { String id, owner, packageId; boolean charged; }
    private static class Release { int latest, min; String link; }
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String m) { super(m); }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // UserID -> account
    private final Map<String, Session> tokens = new LinkedHashMap<>();     // live token -> session, oldest first
    private final Map<String, String> devices = new HashMap<>();           // DeviceID -> UserID
    private final Map<String, String> facebook = new HashMap<>();          // FacebookID -> UserID
    private final Map<String, String> google = new HashMap<>();            // GoogleID -> UserID
    private final Map<String, Txn> transactions = new HashMap<>();
    private final List<String> chargedOrders = new ArrayList<>();
    private final List<JsonElement> tracked = new ArrayList<>();
    private final Map<String, Release> releases = new HashMap<>();
    private final Map<String, String> rawAnswers = new HashMap<>();     // path -> body sent once as it is
    private long nextUserId = 1000001, nextTxnId = 1;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        System.out.println("SdkServer listening on port " + start(port).port());
    }

    public static SdkServer start(int port) throws IOException {
        SdkServer s = new SdkServer();
        s.http = HttpServer.create(new InetSocketAddress(port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); }

    /** The bound port (useful after start(0)). */
    public int port() { return http.getAddress().getPort(); }

    // ---- test-facing state access ----

    public synchronized void setRelease(String bundleId, int latestBuild, int minBuild, String link) {
        Release r = new Release();
        r.latest = latestBuild; r.min = minBuild; r.link = link == null ? "" : link;
        releases.put(bundleId, r);
    }

    public synchronized String addAccount(String userName, String passwordMd5, String email) {
        if (findByName(userName) != null) throw new IllegalArgumentException("User name already exists");
        Account a = newAccount();
        a.userName = userName; a.password = passwordMd5; a.email = email == null ? "" : email;
        return a.id;
    }

    public synchronized List<String> chargedOrders() { return new ArrayList<>(chargedOrders); }

    public synchronized int trackedCount() { return tracked.size(); }

    /** The next request to this path gets this body as it is, with status 200. */
    public synchronized void answerNextWith(String path, String body) { rawAnswers.put(path, body); }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) { send(ex, 405, "{}"); return; }
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            String raw;
            synchronized (this) { raw = rawAnswers.remove(path); }
            if (raw != null) { send(ex, 200, raw); return; }
            String host = ex.getRequestHeaders().getFirst("Host");
            JsonObject envelope;
            try {
                JsonElement r = dispatch(path, form, host == null ? "localhost:" + port() : host);
                if (r == null) { send(ex, 404, "{\"e\":1,\"r\":\"Not found\"}"); return; }
                envelope = envelope(0, r);
            } catch (Fail f) {
                envelope = envelope(1, gson.toJsonTree(f.getMessage()));
            } catch (RuntimeException e) {
                envelope = envelope(1, gson.toJsonTree("Server error: " + e));
            }
            send(ex, 200, gson.toJson(envelope));
        } finally {
            ex.close();
        }
    }

    private static JsonObject envelope(int e, JsonElement r) {
        JsonObject o = new JsonObject();
        o.addProperty("e", e);
        o.add("r", r);
        return o;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Parses an x-www-form-urlencoded body; for a repeated field the first value wins. */
    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!form.containsKey(k)) form.put(k, v);
        }
        return form;
    }

    private static String field(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v.trim();
    }

    private static String required(Map<String, String> f, String name) {
        String v = field(f, name);
        if (v.isEmpty()) throw new Fail(name + " is required");
        return v;
    }

    private static int intOr(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    // ---- endpoints ----

    private synchronized JsonElement dispatch(String path, Map<String, String> f, String host) {
        switch (path) {
            case "config": return config(host);
            case "register": return register(f);
            case "login": return login(f);
            case "login-quick-device": return loginDevice(f);
            case "login-facebook": return loginLinked(facebook, required(f, "FacebookID"), required(f, "FacebookAccessToken"), LOGIN_FB);
            case "login-google": return loginLinked(google, required(f, "GoogleID"), required(f, "GoogleTokenID"), LOGIN_GG);
            case "user-by-token": return userByToken(f);
            case "logout-token": return logout(f);
            case "lost-password": return lostPassword(f);
            case "sync-quick-device": return syncDevice(f);
            case "iap/packages": return packages(f);
            case "iap/create-trans": return createTrans(f);
            case "iap/charge-to-game": return charge(f);
            case "iap/track": return track(f);
            case "check-update": return checkUpdate(f);
            default: return null;
        }
    }

    private JsonElement config(String host) {
        JsonObject c = new JsonObject();
        c.addProperty("DomainAPI", "http://" + host);
        String[][] urls = {{"URL_Login", "login"}, {"URL_LoginQuickDevice", "login-quick-device"},
                {"URL_Register", "register"}, {"URL_SynQuickDevice", "sync-quick-device"},
                {"URL_GetUserToken", "user-by-token"}, {"URL_LogoutToken", "logout-token"},
                {"URL_LostPassword", "lost-password"}, {"URL_FBAccessToken", "login-facebook"},
                {"URL_GGAccessToken", "login-google"}, {"URL_IAP_DefinePackage", "iap/packages"},
                {"URL_IAP_CreateTrans", "iap/create-trans"}, {"URL_IAP_ChargeToGame", "iap/charge-to-game"},
                {"URL_IAP_Track", "iap/track"}};
        for (String[] u : urls) c.addProperty(u[0], u[1]);
        c.addProperty("Android_PKey", PKEY);
        c.addProperty("show_quick_play", showQuickPlay);
        c.addProperty("show_login_with_FB", showLoginWithFB);
        c.addProperty("show_login_with_GG", showLoginWithGG);
        c.addProperty("environment", "0");
        return c;
    }

    private JsonElement register(Map<String, String> f) {
        String name = required(f, "UserName"), password = required(f, "Password");
        if (findByName(name) != null) throw new Fail("User name already exists");
        Account a = newAccount();
        a.userName = name; a.password = password;
        a.email = field(f, "Email"); a.phone = field(f, "PrimaryMobile");
        a.displayName = field(f, "DisplayName"); a.gender = intOr(field(f, "Gender"), 0);
        return userAnswer(a, newToken(a, LOGIN_USER), LOGIN_USER);
    }

    private JsonElement login(Map<String, String> f) {
        Account a = findByName(field(f, "UserName"));
        if (a == null || a.password.isEmpty() || !a.password.equals(field(f, "Password")))
            throw new Fail("Wrong user name or password");
        return userAnswer(a, newToken(a, LOGIN_USER), LOGIN_USER);
    }

    private JsonElement loginDevice(Map<String, String> f) {
        String device = required(f, "DeviceID");
        Account a = accounts.get(devices.get(device));
        if (a == null) {
            a = newAccount();
            a.synced = false;
            devices.put(device, a.id);
        }
        return userAnswer(a, newToken(a, LOGIN_DEVICE), LOGIN_DEVICE);
    }

    private JsonElement loginLinked(Map<String, String> links, String id, String token, String type) {
        Account a = accounts.get(links.get(id));
        if (a == null) {
            a = newAccount();
            if (LOGIN_FB.equals(type)) a.fbId = id;
            links.put(id, a.id);
        }
        return userAnswer(a, newToken(a, type), type);
    }

    private JsonElement userByToken(Map<String, String> f) {
        String token = field(f, "AccessToken");
        Session s = session(token);
        return userAnswer(accounts.get(s.userId), token, s.loginType);
    }

    private JsonElement logout(Map<String, String> f) {
        String token = field(f, "AccessToken");
        session(token);
        tokens.remove(token);
        return gson.toJsonTree(true);
    }

    private JsonElement lostPassword(Map<String, String> f) {
        Account a = findByName(field(f, "UserName"));
        if (a == null) throw new Fail("Account does not exist");
        return gson.toJsonTree("A new password has been sent to the email of " + a.userName);
    }

    private JsonElement syncDevice(Map<String, String> f) {
        Account a = accounts.get(devices.get(required(f, "DeviceID")));
        if (a == null) throw new Fail("No play-now account for this device");
        if (a.synced) throw new Fail("This device account is already synced");
        String name = required(f, "UserName"), password = required(f, "Password");
        if (findByName(name) != null) throw new Fail("User name already exists");
        a.userName = name; a.password = password; a.synced = true;
        a.email = field(f, "Email"); a.phone = field(f, "PrimaryMobile");
        if (!field(f, "DisplayName").isEmpty()) a.displayName = field(f, "DisplayName");
        a.gender = intOr(field(f, "Gender"), a.gender);
        String token = null;                       // the account's newest live token, if any
        for (Map.Entry<String, Session> e : tokens.entrySet()) if (e.getValue().userId.equals(a.id)) token = e.getKey();
        if (token == null) token = newToken(a, LOGIN_USER);
        else tokens.get(token).loginType = LOGIN_USER;
        return userAnswer(a, token, LOGIN_USER);
    }

    private JsonElement packages(Map<String, String> f) {
        session(field(f, "AccessToken"));
        JsonArray list = new JsonArray();
        for (String[] p : CATALOGUE) {
            JsonObject o = new JsonObject();
            o.addProperty("PackageID", p[0]);
            o.addProperty("ProductIDStore", p[1]);
            o.addProperty("Money", p[2]);
            list.add(o);
        }
        return list;
    }

    private JsonElement createTrans(Map<String, String> f) {
        Session s = session(field(f, "AccessToken"));
        String pkg = field(f, "PackageID");
        if (findPackage(pkg) == null) throw new Fail("Package not found");
        Txn t = new Txn();
        t.id = "TX" + (nextTxnId++);
        t.owner = s.userId; t.packageId = pkg;
        transactions.put(t.id, t);
        JsonObject o = new JsonObject();
        o.addProperty("TransactionID", t.id);
        o.addProperty("PackageID", t.packageId);
        return o;
    }

    private JsonElement charge(Map<String, String> f) {
        Session s = session(field(f, "AccessToken"));
        Txn t = transactions.get(field(f, "TransactionID"));
        if (t == null) throw new Fail("Transaction not found");
        if (!t.owner.equals(s.userId)) throw new Fail("Transaction belongs to another account");
        String pkgId = field(f, "PackageID");
        if (!pkgId.isEmpty() && !pkgId.equals(t.packageId)) throw new Fail("Package does not match the transaction");
        if (t.charged) throw new Fail("Transaction already charged");
        t.charged = true;
        chargedOrders.add(field(f, "OrderID"));
        String[] pkg = findPackage(t.packageId);
        JsonObject o = new JsonObject();
        o.addProperty("OrderID", field(f, "OrderID"));
        o.addProperty("PackageID", t.packageId);
        o.addProperty("Package", pkg[1]);
        o.addProperty("Amount", Long.parseLong(pkg[2]));
        o.addProperty("Time", field(f, "Time"));
        o.addProperty("TimeSDKServer", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        o.addProperty("Other", field(f, "OrderIDIAP"));
        o.addProperty("OtherData", field(f, "OtherData"));
        return o;
    }

    private JsonElement track(Map<String, String> f) {
        JsonElement data;
        try { data = JsonParser.parseString(field(f, "Data")); } catch (RuntimeException e) { data = null; }
        if (data == null || !data.isJsonArray()) throw new Fail("Data must be a JSON array");
        for (JsonElement item : data.getAsJsonArray()) tracked.add(item);
        return gson.toJsonTree(data.getAsJsonArray().size());
    }

    private JsonElement checkUpdate(Map<String, String> f) {
        int build;
        try { build = Integer.parseInt(field(f, "VersionBuild")); }
        catch (NumberFormatException e) { throw new Fail("VersionBuild must be a number"); }
        Release rel = releases.get(field(f, "BundleId"));
        JsonObject o = new JsonObject();
        JsonArray buttons = new JsonArray();
        int show = rel == null || build >= rel.latest ? 0 : build < rel.min ? 1 : 2;
        if (show != 0) {
            buttons.add(button("Update", rel.link));
            if (show == 2) buttons.add(button("Play", ""));
        }
        o.addProperty("isShow", show);
        o.addProperty("Desc", show == 0 ? "" : show == 1
                ? "Build " + rel.latest + " is required. Please update to continue."
                : "Build " + rel.latest + " is available. Update now?");
        o.add("Button", buttons);
        return o;
    }

    // ---- state helpers ----

    private static JsonObject button(String label, String link) {
        JsonObject b = new JsonObject();
        b.addProperty("Label", label);
        b.addProperty("Link", link);
        return b;
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = String.valueOf(nextUserId++);
        accounts.put(a.id, a);
        return a;
    }

    private Account findByName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Account a : accounts.values()) if (a.userName.equals(name)) return a;
        return null;
    }

    private static String[] findPackage(String id) {
        for (String[] p : CATALOGUE) if (p[0].equals(id)) return p;
        return null;
    }

    private String newToken(Account a, String loginType) {
        Session s = new Session();
        s.userId = a.id; s.loginType = loginType;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s);
        return token;
    }

    private Session session(String token) {
        Session s = token == null ? null : tokens.get(token);
        if (s == null || !accounts.containsKey(s.userId)) throw new Fail("Access token is invalid or expired");
        return s;
    }

    private JsonObject userAnswer(Account a, String token, String loginType) {
        JsonObject u = new JsonObject();
        String[][] text = {{"UserID", a.id}, {"UserName", a.userName}, {"Email", a.email},
                {"DisplayName", a.displayName}, {"Avatar", ""}, {"PrimaryMobile", a.phone},
                {"AccessToken", token}, {"Address", ""}, {"FBID", a.fbId}, {"result", "1"},
                {"access_token", token}, {"msg", "Login successful"}, {"errorCode", "0"},
                {"idLogin", loginType}, {"code", "0"}, {"auspassword", ""}};
        for (String[] kv : text) u.addProperty(kv[0], kv[1]);
        u.add("BirthDay", JsonNull.INSTANCE);
        u.addProperty("Gender", a.gender);
        u.addProperty("isSyn", a.synced ? 1 : 0);
        return u;
    }
}
