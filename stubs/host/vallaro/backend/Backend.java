// The platform back-end stand-in used by the tests and the start command: a small HTTP server on 127.0.0.1 that answers every /spad/... and /tarspad.php URL the app calls, from in-memory state seeded by backend-data.json.
package vallaro.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The platform back-end stand-in. Every reply is computed from the request and the state: keys and PIN are
 * checked, OTPs issued and checked, the PIN keypad image drawn and its cells mapped back, balances moved.
 * JSON replies use the envelope {result, code, message, data, pa, pi, serverVersion, serverBuild, user_lg,
 * user_number}; legacy replies are {@code key=value&...} text.
 */
public final class Backend {

    static final String SERVER_VERSION = "5.1";
    static final String SERVER_BUILD = "6000";
    static final int WRONG_PIN = 30222;
    static final int UNKNOWN_CLIENT = 4005;
    static final int EMPTY_ATOC_LIST = 27012;

    private final JSONObject state;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Sessions by cookie / session id. */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    private int txCounter = 1;
    private int[] lastKeypad;

    /** What the server remembers between two requests of one client. */
    static final class Session {
        final String id;
        String phone;
        String otp;
        int[] keypad;           // cell code (column + 4 * row) -> digit, -1 for a blank cell
        JSONObject pending;     // the operation between its preauth and its execute

        Session(String id) { this.id = id; }
    }

    /** One request: path, parameters from the query string and the body, and the caller. */
    final class Req {
        String method;
        String path;
        boolean json;
        String body = "";
        JSONObject jsonBody = new JSONObject();
        final Map<String, String> params = new HashMap<>();
        Session session;
        boolean newSession;
        JSONObject device;
        JSONObject user;

        String p(String key) {
            String v = params.get(key);
            return v == null || (json && "null".equals(v)) ? "" : v;
        }
    }

    /** A finished reply. */
    static final class Reply {
        int status = 200;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Backend(JSONObject state) throws IOException {
        this.state = state;
        endpoints();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", this::exchange);
        this.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        this.server.start();
    }

    // ------------------------------------------------------------------ public API

    public static Backend start() {
        return start("backend-data.json");
    }

    /** Starts a server seeded from a JSON resource (looked up beside this class, then at the class path root). */
    public static Backend start(String dataResource) {
        try (InputStream in = open(dataResource)) {
            if (in == null) {
                throw new IllegalArgumentException("No back-end data resource " + dataResource);
            }
            return new Backend(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the back-end stand-in", e);
        }
    }

    private static InputStream open(String resource) {
        InputStream in = Backend.class.getResourceAsStream(resource);
        return in != null ? in : Backend.class.getClassLoader().getResourceAsStream(resource);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Balance in minor units of a wallet or bank account, by account id. */
    public synchronized long balance(String accountId) {
        JSONObject a;
        try {
            a = findAccount(accountId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (a == null) {
            throw new IllegalArgumentException("No account " + accountId);
        }
        return a.optLong("balance");
    }

    /** The last OTP issued for a phone number (activation or recipient addition), or null. */
    public synchronized String lastOtp(String phone) {
        return lastOtps.get(digits(phone));
    }

    /** The last request body (or query string of a GET) received on a path, or null. */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    /** The cells (column + 4 * row) that show the given digits on the last keypad drawn, as a user reading it presses them. */
    public synchronized int[] keypadCells(String digits) {
        int[] cells = new int[digits.length()];
        for (int i = 0; i < cells.length; i++) {
            for (int code = 0; code < 16; code++) {
                if (lastKeypad[code] == digits.charAt(i) - '0') {
                    cells[i] = code;
                }
            }
        }
        return cells;
    }

    /** Registers an activated device for a user, as Identification/active.json does, and returns its private key. */
    public synchronized String activate(String phone, String publicKey) {
        try {
            JSONObject user = userByPhone(phone);
            if (user == null) {
                throw new IllegalArgumentException("No user " + phone);
            }
            String privateKey = UUID.randomUUID().toString();
            state.getJSONArray("devices").put(new JSONObject().put("publickey", publicKey)
                    .put("privatekey", privateKey).put("phone", user.getString("phone")));
            return privateKey;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live state (users, transfers, bills...): tests may read it; writes must hold the lock of this object. */
    public JSONObject state() {
        return state;
    }

    /** Runs the server alone: {@code java vallaro.backend.Backend [port-file]} prints its URL and waits. */
    public static void main(String[] args) throws Exception {
        Backend b = start();
        System.out.println(b.url());
        if (args.length > 0) {
            java.nio.file.Files.writeString(java.nio.file.Path.of(args[0]), b.url());
        }
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ transport

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = new Req();
        try {
            synchronized (this) {
                read(ex, req);
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (req.session != null && req.newSession) {
            ex.getResponseHeaders().add("Set-Cookie", "SPADSESSID=" + req.session.id + "; Path=/");
        }
        if (reply.type != null) {
            ex.getResponseHeaders().add("Content-Type", reply.type);
        }
        ex.getResponseHeaders().add("Connection", "close");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private void read(HttpExchange ex, Req req) throws Exception {
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, req.params);
        }
        req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && !req.body.isEmpty()) {
            req.json = true;
            req.jsonBody = new JSONObject(req.body);
            for (java.util.Iterator<String> it = req.jsonBody.keys(); it.hasNext(); ) {
                String k = it.next();
                req.params.put(k, String.valueOf(req.jsonBody.get(k)));
            }
        } else if (!req.body.isEmpty()) {
            parseForm(req.body, req.params);
        }
        lastBodies.put(req.path, req.body.isEmpty() && query != null ? query : req.body);

        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String sid = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SPADSESSID")) {
                    sid = kv[1];
                }
            }
        }
        if (sid == null || !sessions.containsKey(sid)) {
            String asked = req.params.containsKey("tagsessionid") ? req.params.get("tagsessionid") : req.params.get("session");
            sid = asked != null && sessions.containsKey(asked) ? asked : null;
        }
        if (sid == null) {
            sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, new Session(sid));
            req.newSession = true;
        }
        req.session = sessions.get(sid);

        String privateKey = req.p("privatekey");
        for (JSONObject d : list(state.getJSONArray("devices"))) {
            if (!privateKey.isEmpty() && d.getString("privatekey").equals(privateKey)
                    && (req.p("publickey").isEmpty() || d.getString("publickey").equals(req.p("publickey")))) {
                req.device = d;
                req.user = userByPhone(d.getString("phone"));
            }
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** An endpoint. */
    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** Endpoints open to anyone. */
    private final Map<String, Handler> open = new HashMap<>();
    /** Endpoints for an activated device (known private key, matching public key). */
    private final Map<String, Handler> own = new HashMap<>();

    private void endpoints() {
        open.put("/tarspad.php", this::tarspad);
        open.put("/tarping.php", r -> text("result", "OK"));
        open.put("/spad/spadgetlocale.php", this::locale);
        open.put("/spad/img/icon.png", r -> new Reply(200, "image/png", icon()));
        open.put("/spad/spadinformation.php", this::information);
        open.put("/spad/Identification/init.json", this::identificationInit);
        open.put("/spad/Identification/confirm.json", this::identificationConfirm);
        open.put("/spad/Identification/active.json", this::identificationActive);
        open.put("/spad/spadclientgetactivationcode.php", this::legacyActivationCode);
        open.put("/spad/spadclientactivationcodeverif.php", this::legacyActivationVerify);
        open.put("/spad/SelfEnrollment/form.json", this::selfEnrollmentForm);
        open.put("/spad/SelfEnrollment/submit.json", this::selfEnrollmentSubmit);
        open.put("/spad/SelfEnrollment/confirm.json", this::selfEnrollmentConfirm);

        own.put("/spad/spadclientconnection.php", this::connection);
        // GET with histotype (servers below 50): the text history; the JSON API request: the accounts
        own.put("/spad/spadhistoclient.php", r -> r.json ? ok(r, accountsJson(r.user.getJSONArray("accounts"))) : textHistory(r));
        own.put("/spad/accountstatement/list.json", this::statementList);
        own.put("/spad/accountstatement/download.pdf", this::statementPdf);
        own.put("/spad/Loan/list.json", this::loans);
        own.put("/spad/Loan/terms.json", this::loanTerms);
        own.put("/spad/AccountToAccount/preauth.json", r -> transferPreauth(r, "atoa"));
        own.put("/spad/AccountToAccount/execute.json", r -> transferExecute(r, "atoa"));
        own.put("/spad/spadclienttransfer.php", r -> transferExecute(r, "atoa"));
        own.put("/spad/AccountToCash/preauth.json", r -> transferPreauth(r, "atoc"));
        own.put("/spad/AccountToCash/execute.json", r -> transferExecute(r, "atoc"));
        own.put("/spad/spadclientaccounttocash.php", r -> transferExecute(r, "atoc"));
        own.put("/spad/spadclientaccounttocashhisto.php", this::atocList);
        // JSON POST (AccountToCashCancel): cancel an A-to-C transfer; GET (CtoACode): redeem a cash transfer
        own.put("/spad/spadclientcashtoaccount.php", r -> r.json ? atocCancel(r) : ctoaRedeem(r));
        own.put("/spad/spadclientcashtoaccounthisto.php", this::ctoaList);
        own.put("/spad/CodeGeneration/preauth.json", this::codePreauth);
        own.put("/spad/CodeGeneration/execute.json", this::codeExecute);
        own.put("/spad/spadclienttransactioncode.php", this::codeExecute);
        own.put("/spad/spadclienttransactioncodehisto.php", this::codeHistory);
        own.put("/spad/spadclientbillgettypes.php", this::billTypes);
        own.put("/spad/Bill/preauth.json", this::billPreauth);
        own.put("/spad/spadclientbillpreauth.php", this::billPreauth);
        own.put("/spad/Bill/execute.json", this::billExecute);
        own.put("/spad/spadclientpaybill.php", this::billExecute);
        billUsages();
        own.put("/spad/WalletToBank/preauth.json", r -> bankTransfer(r, "wtob", false));
        own.put("/spad/WalletToBank/execute.json", r -> bankTransfer(r, "wtob", true));
        own.put("/spad/BankToWallet/preauth.json", r -> bankTransfer(r, "btow", false));
        own.put("/spad/BankToWallet/execute.json", r -> bankTransfer(r, "btow", true));
        own.put("/spad/mobilebanking/wallettobank.json", r -> bankTransfer(r, "wtob", r.jsonBody.optBoolean("validate")));
        own.put("/spad/mobilebanking/banktowallet.json", r -> bankTransfer(r, "btow", r.jsonBody.optBoolean("validate")));
        own.put("/spad/mobilebanking/balancehistory.json", r -> ok(r, accountsJson(r.user.getJSONArray("bankAccounts"))));
        own.put("/spad/Payment/preauth.json", this::paymentPreauth);
        own.put("/spad/Payment/execute.json", this::paymentExecute);
        own.put("/spad/spadclientgetrecipients.php", this::recipients);
        own.put("/spad/spadclientmanagerecipients.php", this::manageRecipients);
        own.put("/spad/ChangePincode/init.json", r -> okKeyboard(r, new JSONObject()));
        own.put("/spad/ChangePincode/confirm.json", this::changePin);
        own.put("/spad/spadchangepasscode.php", this::changePin);
        own.put("/spad/Notification/register.json", r -> notification(r, "register"));
        own.put("/spad/Notification/unregister.json", r -> notification(r, "unregister"));
        own.put("/spad/Notification/callback.json", r -> notification(r, "callback"));
        own.put("/spad/spadsearchgettypes.php", this::searchTypes);
        own.put("/spad/spadsearchfortypes.php", this::search);
    }

    private Reply route(Req r) throws Exception {
        if (r.path.matches("/spad/img/logo/[^/]+\\.png")) {
            return new Reply(200, "image/png", logo(r.path.substring(14, r.path.length() - 4)));
        }
        if (open.containsKey(r.path)) {
            return open.get(r.path).handle(r);
        }
        if (!own.containsKey(r.path)) {
            return notFound();
        }
        if (r.user == null) {
            return r.json || r.path.endsWith(".json") ? ko(r, UNKNOWN_CLIENT, "unknown_client")
                    : textKo(r, "unknown_client");
        }
        return own.get(r.path).handle(r);
    }

    // ------------------------------------------------------------------ replies

    private Reply notFound() throws Exception {
        return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject envelope(Req r, String result, int code, String message) throws Exception {
        JSONObject o = new JSONObject();
        o.put("result", result);
        o.put("code", code);
        o.put("message", message(r, message));
        // a user whose platform is older reports its version, without the JSON protocol (pa, pi 0)
        boolean older = r.user != null && r.user.has("serverVersion");
        o.put("pa", older ? 0 : 1);
        o.put("pi", older ? 0 : 1);
        o.put("serverVersion", older ? r.user.getString("serverVersion") : state.optString("serverVersion", SERVER_VERSION));
        o.put("serverBuild", older ? r.user.getString("serverBuild") : SERVER_BUILD);
        String lg = r.user != null ? r.user.optString("language") : "";
        o.put("user_lg", lg.isEmpty() ? r.p("lg") : lg);
        o.put("user_number", r.user != null ? digits(r.user.getString("phone")) : "");
        return o;
    }

    private Reply ok(Req r, Object data) throws Exception {
        JSONObject o = envelope(r, "OK", 0, "");
        o.put("data", data);
        return json(o);
    }

    private Reply ko(Req r, int code, String message) throws Exception {
        // a refusal carries no data
        return json(envelope(r, "KO", code, message));
    }

    private static Reply json(JSONObject o) throws Exception {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A legacy text reply {@code k1=v1&k2=v2}, values URL-encoded (spaces as %20). The app's parseQueryString decodes
     * only values holding %3, %5, %27, %2C or %C3, so texts here hold a ':' or '['; refusals go through textKo.
     */
    private static Reply text(String... kv) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return new Reply(200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A legacy refusal: its message is the text in the request's language as it stands, which the app's parser
     * takes as written (the texts hold no '&', '=' or '%').
     */
    private Reply textKo(Req r, String key) throws Exception {
        return new Reply(200, "text/plain; charset=utf-8", ("result=KO&message=" + message(r, key)).getBytes(StandardCharsets.UTF_8));
    }

    /** Draws a fresh keypad for the session and replies with it as data.keyboard beside the given data. */
    private Reply okKeyboard(Req r, JSONObject data) throws Exception {
        data.put("keyboard", newKeypad(r.session));
        return ok(r, data);
    }

    /** An execute reply: the ticket and a new rolling token. */
    private Reply okTicket(Req r, String ticket) throws Exception {
        JSONObject data = new JSONObject();
        data.put("ticket", ticket);
        data.put("token", newToken(r));
        r.session.pending = null;
        return ok(r, data);
    }

    // ------------------------------------------------------------------ (1) locale, server list, connection, icon, information

    private JSONObject localeJson(String lang) throws Exception {
        String key = lang.length() >= 2 ? lang.substring(0, 2).toLowerCase() : "en";
        JSONObject all = state.getJSONObject("translations");
        JSONObject t = all.optJSONObject(key);
        if (t == null) {
            t = all.getJSONObject("en");
        }
        JSONObject o = new JSONObject(t.toString());
        JSONArray codes = new JSONArray();
        JSONObject prefixes = new JSONObject();
        for (JSONObject c : list(state.getJSONArray("countries"))) {
            codes.put(c.getString("isoalpha2"));
            prefixes.put(c.getString("isoalpha2"), c.getString("countrycode"));
        }
        o.put("available_countries", codes);
        o.put("available_countries_with_intal_code", prefixes);
        o.put("selfEnrollment", state.optBoolean("selfEnrollment", false));
        o.put("informationUrl", url() + "/spad/spadinformation.php");
        o.put("checksum", md5(o.toString()));
        return o;
    }

    private Reply locale(Req r) throws Exception {
        JSONObject o = localeJson(r.p("lang").isEmpty() ? r.p("lg") : r.p("lang"));
        if (o.getString("checksum").equals(r.p("checksum"))) {
            JSONObject same = new JSONObject();
            same.put("localeok", true);
            return json(same);
        }
        return json(o);
    }

    private Reply tarspad(Req r) throws Exception {
        if ("1".equals(r.p("locale"))) {
            return json(localeJson(r.p("lang")));
        }
        JSONObject user = userByPhone(r.p("number"));
        // self-enrolment, when the platform allows it: an unknown number gets the servers too
        boolean enrol = user == null && "selfEnrollment".equals(r.p("action")) && state.optBoolean("selfEnrollment", false)
                && digits(r.p("number")).length() >= 9;
        if (user == null && !enrol) {
            // the key itself: the app matches it and shows its own translation
            return text("result", "KO", "message", "unknownmobilenumber");
        }
        JSONArray servers = state.getJSONArray("servers");
        List<String> kv = new ArrayList<>(List.of("result", "OK", "message", "", "nbserver", String.valueOf(servers.length())));
        for (int i = 0; i < servers.length(); i++) {
            Session s = i == 0 ? r.session : newSession();
            s.phone = enrol ? "+" + digits(r.p("number")) : user.getString("phone");
            int n = i + 1;
            kv.addAll(List.of("brand" + n, servers.getJSONObject(i).getString("brand"), "url" + n, url(),
                    "lg" + n, servers.getJSONObject(i).optString("lg", "en_US"), "session" + n, s.id));
        }
        return text(kv.toArray(new String[0]));
    }

    private Reply connection(Req r) throws Exception {
        JSONObject u = r.user;
        JSONObject f = u.getJSONObject("features");
        JSONObject data = new JSONObject();
        data.put("token", newToken(r));
        data.put("userName", u.getString("name"));
        data.put("userFullName", u.getString("fullName"));
        JSONArray balances = new JSONArray();
        for (JSONObject a : list(u.getJSONArray("accounts"))) {
            balances.put(new JSONObject().put("accountBalance", format(a.getLong("balance"), a.getInt("currency"))));
        }
        data.put("balances", balances);
        data.put("lastTransaction", lastTransaction(u));
        JSONArray currencies = new JSONArray();
        List<Integer> seen = new ArrayList<>();
        for (JSONObject a : list(u.getJSONArray("accounts"))) {
            if (!seen.contains(a.getInt("currency"))) {
                seen.add(a.getInt("currency"));
                currencies.put(currency(a.getInt("currency")));
            }
        }
        data.put("userCurrencies", new JSONObject().put("currencies", currencies).put("mainCurrencyId", seen.get(0)));
        JSONObject conf = new JSONObject();
        for (String k : List.of("payment", "bill", "code", "geosearch", "tagloan", "loanSubscription", "trfrecipients", "notification")) {
            conf.put(k, f.optBoolean(k, false));
        }
        conf.put("billLastChange", f.optString("billLastChange", ""));
        if (f.has("mobileBanking")) {
            conf.put("mobileBanking", new JSONObject().put("features", f.getJSONArray("mobileBanking"))
                    .put("accounts", accountsJson(u.getJSONArray("bankAccounts"))));
        }
        conf.put("transfer", f.optJSONArray("transfer") != null ? f.getJSONArray("transfer") : new JSONArray());
        data.put("configuration", conf);
        data.put("news", "");
        data.put("informationUrl", url() + "/spad/spadinformation.php");
        if (u.optBoolean("pinChangeRequired")) {
            // the platform asks this user for a new PIN before going on
            return ko(r, 30242, "Your PIN code must be changed.");
        }
        if (older(r.p("version"), state.optString("minAppVersion"))) {
            // the connection goes on, flagged: this app version is no longer supported
            JSONObject o = envelope(r, "OK", 27007, "update_required");
            return json(o.put("data", data));
        }
        return ok(r, data);
    }

    /** Whether a dotted version is below another one; no minimum means none is. */
    private static boolean older(String version, String minimum) {
        String[] v = version.split("\\."), m = minimum.split("\\.");
        for (int i = 0; !minimum.isEmpty() && i < m.length; i++) {
            int a = i < v.length && v[i].matches("\\d+") ? Integer.parseInt(v[i]) : 0;
            if (a != Integer.parseInt(m[i])) {
                return a < Integer.parseInt(m[i]);
            }
        }
        return false;
    }

    private String lastTransaction(JSONObject u) throws Exception {
        JSONObject last = null;
        JSONObject lastAccount = null;
        for (JSONObject a : list(u.getJSONArray("accounts"))) {
            for (JSONObject t : list(a.getJSONArray("transactions"))) {
                if (last == null || t.getString("date").compareTo(last.getString("date")) >= 0) {
                    last = t;
                    lastAccount = a;
                }
            }
        }
        if (last == null) {
            return "";
        }
        return last.getString("date").substring(0, 10) + " " + last.getString("title") + " "
                + format(last.getLong("amount"), lastAccount.getInt("currency"));
    }

    private byte[] icon() throws Exception {
        return badge(state.optString("brand", "V").substring(0, 1), 0x76B33F);
    }

    /** The logo of a bill provider or an acceptor, /spad/img/logo/NAME.png: its initials on a colour drawn from the name. */
    private byte[] logo(String name) throws Exception {
        String initials = name.replaceAll("[^A-Za-z0-9]", "");
        return badge(initials.isEmpty() ? "?" : initials.substring(0, Math.min(2, initials.length())).toUpperCase(),
                0x1995DA ^ (name.hashCode() & 0x3F3F3F));
    }

    private static byte[] badge(String text, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        g.fillOval(4, 4, 88, 88);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, text.length() > 1 ? 40 : 52));
        drawCentered(g, text, 48, 48);
        g.dispose();
        return png(img);
    }

    private Reply information(Req r) throws Exception {
        JSONObject user = r.user;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(state.optString("brand"))).append("</title></head><body><h1>").append(esc(state.optString("brand"))).append("</h1>");
        if (user == null) {
            html.append("<p>Activate the application to see your accounts.</p>");
        } else {
            html.append("<p>").append(esc(user.getString("fullName"))).append(" (").append(esc(user.getString("phone"))).append(")</p><ul>");
            for (JSONObject a : list(user.getJSONArray("accounts"))) {
                html.append("<li>").append(esc(a.getString("label"))).append(": ")
                        .append(esc(format(a.getLong("balance"), a.getInt("currency")))).append("</li>");
            }
            html.append("</ul>");
        }
        html.append("</body></html>");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ (2) activation

    private Reply identificationInit(Req r) throws Exception {
        JSONObject user = userByPhone(r.p("phonenumber"));
        if (user != null && user.has("serverVersion")) {
            // an older platform has no Identification endpoints
            return notFound();
        }
        if (user == null) {
            return ko(r, UNKNOWN_CLIENT, "unknownmobilenumber");
        }
        r.session.phone = user.getString("phone");
        r.session.otp = null;
        return okKeyboard(r, new JSONObject());
    }

    private Reply identificationConfirm(Req r) throws Exception {
        JSONObject user = userByPhone(r.p("phonenumber"));
        if (user == null || !user.getString("phone").equals(r.session.phone)) {
            return ko(r, UNKNOWN_CLIENT, "unknownmobilenumber");
        }
        if (!pinMatches(r.session, user, r.p("pincode"))) {
            return ko(r, WRONG_PIN, "wrong_pincode");
        }
        int length = state.optInt("otpLength", 5);
        sendOtp(r.session, user, length);
        return ok(r, new JSONObject().put("session", r.session.id).put("otpLength", length));
    }

    /** The text of a refusal in the request's language (messages of the data file), else in English, else its key. */
    private String message(Req r, String key) throws Exception {
        JSONObject english = state.getJSONObject("messages").getJSONObject("en");
        JSONObject texts = state.getJSONObject("messages").optJSONObject(r.p("lg").length() >= 2 ? r.p("lg").substring(0, 2) : "en");
        return (texts != null ? texts : english).optString(key, english.optString(key, key));
    }

    /** Issues an activation OTP for the session and sends it to the user's phone (printed here, kept for lastOtp). */
    private void sendOtp(Session s, JSONObject user, int length) throws Exception {
        s.otp = randomDigits(length);
        lastOtps.put(digits(user.getString("phone")), s.otp);
        System.out.println("SMS to " + user.getString("phone") + ": your " + state.optString("brand")
                + " activation code is " + s.otp);
    }

    /**
     * Legacy activation, servers below 5.1 (form POST or GET): the PIN of the number the lookup gave the session
     * is checked, then an OTP of 5 digits (the length the app expects there) is sent. JSON reply with data.session.
     */
    private Reply legacyActivationCode(Req r) throws Exception {
        JSONObject user = userByPhone(r.p("phonenumber"));
        if (user == null || !user.getString("phone").equals(r.session.phone)) {
            return ko(r, UNKNOWN_CLIENT, "unknownmobilenumber");
        }
        r.user = user;
        if (!pinMatches(r.session, user, r.p("pincode"))) {
            return ko(r, WRONG_PIN, "wrong_pincode");
        }
        sendOtp(r.session, user, 5);
        return ok(r, new JSONObject().put("session", r.session.id));
    }

    /** Legacy OTP check (GET): text reply with the private key of the device it registers. */
    private Reply legacyActivationVerify(Req r) throws Exception {
        JSONObject user = userByPhone(r.session.phone);
        if (user == null || r.session.otp == null) {
            return textKo(r, "unknownmobilenumber");
        }
        if (!r.session.otp.equals(r.p("activationcode").trim())) {
            return textKo(r, "wrong_activation_code");
        }
        r.session.otp = null;
        return text("result", "OK", "message", "", "privatekey", activate(user.getString("phone"), r.p("publickey")),
                "serverVersion", user.optString("serverVersion", SERVER_VERSION), "serverBuild", user.optString("serverBuild", SERVER_BUILD));
    }

    private Reply identificationActive(Req r) throws Exception {
        JSONObject user = userByPhone(r.p("phonenumber"));
        if (user == null || !user.getString("phone").equals(r.session.phone) || r.session.otp == null) {
            return ko(r, UNKNOWN_CLIENT, "unknownmobilenumber");
        }
        if (!r.session.otp.equals(r.p("activationcode").trim())) {
            return ko(r, 30223, "wrong_activation_code");
        }
        r.session.otp = null;
        String privateKey = UUID.randomUUID().toString();
        state.getJSONArray("devices").put(new JSONObject().put("publickey", r.p("publickey"))
                .put("privatekey", privateKey).put("phone", user.getString("phone")));
        return ok(r, new JSONObject().put("privatekey", privateKey));
    }

    // ------------------------------------------------------------------ (2b) self-enrolment

    /** The enrolment form (an input collection) for the unknown number of a self-enrolment session. */
    private Reply selfEnrollmentForm(Req r) throws Exception {
        if (r.session.phone == null || userByPhone(r.session.phone) != null) {
            return ko(r, UNKNOWN_CLIENT, "unknownmobilenumber");
        }
        return ok(r, state.getJSONObject("selfEnrollmentForm"));
    }

    /**
     * The filled form: every required input must hold a value (a file: a content that inflates), an e-mail
     * must look like one. Errors come
     * back per input id in data.errors; an accepted form opens the enrolment, whose key the reply gives, and
     * an OTP goes to the phone.
     */
    private Reply selfEnrollmentSubmit(Req r) throws Exception {
        if (r.session.phone == null || userByPhone(r.session.phone) != null) {
            return ko(r, UNKNOWN_CLIENT, "unknownmobilenumber");
        }
        JSONObject values = new JSONObject();
        flatten(r.jsonBody.optJSONObject("data"), values);
        JSONObject errors = new JSONObject();
        checkRequired(state.getJSONObject("selfEnrollmentForm"), values, errors);
        if (errors.length() > 0) {
            JSONObject o = envelope(r, "KO", 30300, "self_enrollment_invalid_content");
            return json(o.put("data", new JSONObject().put("errors", errors)));
        }
        int length = state.optInt("otpLength", 5);
        r.session.otp = randomDigits(length);
        lastOtps.put(digits(r.session.phone), r.session.otp);
        String privateKey = UUID.randomUUID().toString();
        r.session.pending = new JSONObject().put("privatekey", privateKey).put("values", values);
        return ok(r, new JSONObject().put("privatekey", privateKey).put("otpLength", length));
    }

    /** The PIN and the OTP of an open enrolment (known by its key): the user, a wallet and this device are created. */
    private Reply selfEnrollmentConfirm(Req r) throws Exception {
        JSONObject pending = r.session.pending;
        if (pending == null || !pending.has("values") || !pending.getString("privatekey").equals(r.p("privatekey"))) {
            return ko(r, UNKNOWN_CLIENT, "unknownmobilenumber");
        }
        if (!r.session.otp.equals(r.p("activationcode").trim())) {
            return ko(r, 30223, "wrong_activation_code");
        }
        if (!r.p("pincode").matches("\\d{4}")) {
            return ko(r, WRONG_PIN, "wrong_pincode");
        }
        JSONObject values = pending.getJSONObject("values");
        JSONArray users = state.getJSONArray("users");
        int currency = state.getJSONArray("currencies").getJSONObject(0).getInt("currencyId");
        String accountId = String.valueOf(1001 + 1000 * users.length());
        JSONObject account = new JSONObject().put("id", accountId).put("number", "FR-" + accountId).put("label", "Wallet")
                .put("productId", "WALLET").put("currency", currency).put("balance", 0).put("firstUse", isoNow())
                .put("transactions", new JSONArray()).put("statements", new JSONArray());
        users.put(new JSONObject().put("phone", r.session.phone).put("pin", r.p("pincode"))
                .put("name", values.getString("firstName"))
                .put("fullName", values.getString("firstName") + " " + values.getString("lastName"))
                .put("language", "").put("features", new JSONObject()).put("accounts", new JSONArray().put(account))
                .put("bankAccounts", new JSONArray()).put("recipients", new JSONArray())
                .put("transactionCodes", new JSONArray()).put("loans", new JSONArray()).put("enrollment", values));
        state.getJSONArray("devices").put(new JSONObject().put("publickey", r.p("publickey"))
                .put("privatekey", pending.getString("privatekey")).put("phone", r.session.phone));
        r.session.pending = null;
        r.session.otp = null;
        return ok(r, new JSONObject());
    }

    /** The values of a filled input collection by input id, whatever the nesting. */
    private static void flatten(JSONObject filled, JSONObject into) throws Exception {
        for (java.util.Iterator<String> it = filled == null ? Collections.emptyIterator() : filled.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = filled.get(k);
            if (v instanceof JSONObject && !((JSONObject) v).has("fileContent")) {
                flatten((JSONObject) v, into);
            } else {
                into.put(k, v);
            }
        }
    }

    private static void checkRequired(JSONObject form, JSONObject values, JSONObject errors) throws Exception {
        JSONArray inputs = form.optJSONArray("inputs");
        for (int i = 0; inputs != null && i < inputs.length(); i++) {
            JSONObject input = inputs.getJSONObject(i);
            checkRequired(input, values, errors);
            Object v = values.opt(input.getString("id"));
            if (v instanceof JSONObject) {
                // a file: its content, deflated and base64-encoded, must give some bytes
                JSONObject file = (JSONObject) v;
                java.util.zip.InflaterInputStream in = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(
                        Base64.getDecoder().decode(file.optString("fileContent"))));
                file.put("size", in.readAllBytes().length);
                file.remove("fileContent");
                v = file.getInt("size") > 0 ? file : null;
            }
            if (input.optBoolean("required") && !input.has("inputs") && (v == null || "".equals(String.valueOf(v).trim()) || v == JSONObject.NULL)) {
                errors.put(input.getString("id"), new JSONArray().put("This field is required."));
            }
            if ("EMAIL".equals(input.optString("type")) && v instanceof String && !((String) v).isEmpty()
                    && !((String) v).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                errors.put(input.getString("id"), new JSONArray().put("This e-mail address is not valid."));
            }
        }
    }

    // ------------------------------------------------------------------ (3) accounts, statements, loans

    private JSONArray accountsJson(JSONArray accounts) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : list(accounts)) {
            JSONObject acc = new JSONObject();
            acc.put("id", a.getString("id"));
            acc.put("number", a.getString("number"));
            acc.put("status", a.optString("status", "active"));
            acc.put("balance", amount(a.getLong("balance"), a.getInt("currency")));
            acc.put("dedicated", a.optBoolean("dedicated", false));
            acc.put("label", a.getString("label"));
            acc.put("productId", a.optString("productId"));
            if (a.has("bankAccount")) {
                acc.put("bankAccount", a.getString("bankAccount"));
            }
            JSONArray txs = a.getJSONArray("transactions");
            String lastUse = a.getString("firstUse");
            for (JSONObject t : list(txs)) {
                lastUse = t.getString("date").compareTo(lastUse) > 0 ? t.getString("date") : lastUse;
            }
            acc.put("firstUse", a.getString("firstUse"));
            acc.put("lastUse", lastUse);
            if (a.has("iban")) {
                acc.put("iban", new JSONObject().put("iban", a.getString("iban")).put("bic", a.optString("bic")));
            }
            // newest first, each with the balance after it, worked back from the current balance
            List<JSONObject> sorted = list(txs);
            sorted.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
            JSONArray outTx = new JSONArray();
            long balance = a.getLong("balance");
            for (JSONObject t : sorted) {
                JSONObject tx = new JSONObject();
                tx.put("id", t.getString("id"));
                tx.put("date", t.getString("date"));
                tx.put("amount", amount(t.getLong("amount"), a.getInt("currency")));
                tx.put("type", new JSONObject().put("label", t.getString("type")));
                tx.put("title", t.getString("title"));
                tx.put("description", t.optString("description"));
                tx.put("accountBalance", amount(balance, a.getInt("currency")));
                tx.put("media", new JSONObject().put("label", "Mobile"));
                outTx.put(tx);
                balance -= t.getLong("amount");
            }
            out.put(new JSONObject().put("account", acc).put("transactions", outTx).put("transactionsCount", outTx.length()));
        }
        return out;
    }

    /** The user's wallet or bank account of that id, or null. */
    private static JSONObject accountOf(JSONObject user, String id) throws Exception {
        for (String kind : List.of("accounts", "bankAccounts")) {
            for (JSONObject a : list(user.getJSONArray(kind))) {
                if (a.getString("id").equals(id)) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * The history of a server below version 50: every transaction of the user's accounts, newest first, as
     * {@code paymenttype=..&date=..&recipient=..&reference=..&amount=..&fees=..} fields, plain text (the app splits
     * it on '&' and '=' and decodes nothing).
     */
    private Reply textHistory(Req r) throws Exception {
        List<JSONObject[]> all = new ArrayList<>();
        for (JSONObject a : list(r.user.getJSONArray("accounts"))) {
            for (JSONObject t : list(a.getJSONArray("transactions"))) {
                all.add(new JSONObject[] {t, a});
            }
        }
        all.sort((x, y) -> y[0].optString("date").compareTo(x[0].optString("date")));
        StringBuilder sb = new StringBuilder();
        for (JSONObject[] ta : all) {
            JSONObject t = ta[0];
            int cur = ta[1].getInt("currency");
            sb.append(sb.length() > 0 ? "&" : "").append("paymenttype=").append(plain(t.getString("type")))
                    .append("&date=").append(t.getString("date").substring(0, 16).replace('T', ' '))
                    .append("&recipient=").append(plain(t.getString("title")))
                    .append("&reference=").append(t.getString("id"))
                    .append("&amount=").append(format(t.getLong("amount"), cur))
                    .append("&fees=").append(format(t.optLong("fee"), cur));
        }
        return new Reply(200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String plain(String s) {
        return s.replace('&', ' ').replace('=', ' ');
    }

    private Reply statementList(Req r) throws Exception {
        JSONObject a = accountOf(r.user, r.p("account"));
        if (a == null) {
            return ko(r, 30101, "unknown_account");
        }
        if (a.getJSONArray("statements").length() == 0) {
            // what the platform answers for an account without statements
            return notFound();
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : list(a.getJSONArray("statements"))) {
            out.put(new JSONObject().put("id", s.getString("id")).put("date", s.getString("date"))
                    .put("startDate", s.getString("startDate")).put("endDate", s.getString("endDate")));
        }
        return ok(r, out);
    }

    private Reply statementPdf(Req r) throws Exception {
        JSONObject a = accountOf(r.user, r.p("account"));
        JSONObject st = null;
        for (JSONObject s : a == null ? List.<JSONObject>of() : list(a.getJSONArray("statements"))) {
            if (s.getString("id").equals(r.p("statement"))) {
                st = s;
            }
        }
        if (st == null) {
            return notFound();
        }
        int cur = a.getInt("currency");
        List<String> lines = new ArrayList<>();
        lines.add(state.optString("brand") + " - account statement " + st.getString("id"));
        lines.add(r.user.getString("fullName") + " - " + a.getString("label") + " " + a.getString("number"));
        lines.add("From " + st.getString("startDate").substring(0, 10) + " to " + st.getString("endDate").substring(0, 10));
        long total = 0;
        List<JSONObject> txs = list(a.getJSONArray("transactions"));
        txs.sort((x, y) -> x.optString("date").compareTo(y.optString("date")));
        for (JSONObject t : txs) {
            String d = t.getString("date");
            if (d.compareTo(st.getString("startDate")) >= 0 && d.compareTo(st.getString("endDate")) <= 0) {
                lines.add(d.substring(0, 10) + "  " + t.getString("title") + "  " + format(t.getLong("amount"), cur));
                total += t.getLong("amount");
            }
        }
        lines.add("Net movement: " + format(total, cur));
        return new Reply(200, "application/pdf", pdf(lines));
    }

    /** A one-page PDF with the given lines of text (Helvetica, WinAnsi encoding). */
    static byte[] pdf(List<String> lines) throws Exception {
        StringBuilder content = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
        for (String l : lines) {
            content.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET");
        byte[] stream = content.toString().getBytes(java.nio.charset.Charset.forName("windows-1252"));
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            null,
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            if (objects[i] != null) {
                write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
            } else {
                write(out, (i + 1) + " 0 obj\n<< /Length " + stream.length + " >>\nstream\n");
                out.writeBytes(stream);
                write(out, "\nendstream\nendobj\n");
            }
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) {
            x.append(String.format("%010d 00000 n \n", off));
        }
        x.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Loans in the form of fr.valvaren.loan.Loan.parseLoans; amounts reimbursed/remaining computed from the paid terms. */
    /** The loans of the user; a term's due date is kept as days from today, so its state follows the clock. */
    private Reply loans(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject l : list(r.user.getJSONArray("loans"))) {
            int cur = l.getInt("currency");
            long total = l.getLong("capital") + l.getLong("interest");
            long paid = 0;
            int remaining = 0;
            boolean overdue = false;
            JSONArray next = new JSONArray();
            for (JSONObject t : list(l.getJSONArray("terms"))) {
                JSONObject term = termJson(t, cur);
                if (t.optBoolean("paid")) {
                    paid += t.getLong("amount");
                } else {
                    remaining++;
                    overdue |= term.getJSONObject("termState").getString("value").equals("OVERDUE");
                    next.put(term);
                }
            }
            long capitalPaid = total == 0 ? 0 : paid * l.getLong("capital") / total;
            // a loan that was paid out is repaid, overdue or disbursed as its terms say
            String st = !l.getString("state").equals("DISBURSED") ? l.getString("state")
                    : remaining == 0 ? "REPAID" : overdue ? "OVERDUE" : "DISBURSED";
            JSONObject loan = new JSONObject();
            loan.put("loanId", l.getString("loanId"));
            loan.put("loanProduct", l.getJSONObject("product"));
            loan.put("loanState", new JSONObject().put("value", st).put("label", st.charAt(0) + st.substring(1).toLowerCase()));
            loan.put("duration", l.getString("duration"));
            loan.put("reference", l.getString("reference"));
            loan.put("subscriptionDate", l.getString("subscriptionDate"));
            if (l.has("disbursmentDate")) {
                loan.put("disbursmentDate", l.getString("disbursmentDate"));
            }
            loan.put("loanCapital", new JSONObject().put("label", "Capital").put("total", amount(l.getLong("capital"), cur))
                    .put("reimbursed", amount(capitalPaid, cur)).put("remaining", amount(l.getLong("capital") - capitalPaid, cur)));
            loan.put("loanTotal", new JSONObject().put("label", "Total").put("total", amount(total, cur))
                    .put("reimbursed", amount(paid, cur)).put("remaining", amount(total - paid, cur))
                    .put("details", new JSONArray()
                            .put(new JSONObject().put("label", "Capital").put("total", amount(l.getLong("capital"), cur)))
                            .put(new JSONObject().put("label", "Interest").put("total", amount(l.getLong("interest"), cur)))));
            loan.put("loanTermsCount", l.getJSONArray("terms").length());
            loan.put("loanTermsRemaining", remaining);
            loan.put("nextTerms", next);
            loan.put("comment", l.optString("comment"));
            out.put(loan);
        }
        return ok(r, out);
    }

    /**
     * One page of a loan's terms, the terms to pay first (by due date), then the paid ones (latest
     * first): "pa" is the page (from 1), "pi" its size.
     */
    private Reply loanTerms(Req r) throws Exception {
        for (JSONObject l : list(r.user.getJSONArray("loans"))) {
            if (l.getString("loanId").equals(r.p("loanId"))) {
                int size = Math.max(1, Integer.parseInt(r.p("pi")));
                List<JSONObject> terms = new ArrayList<>(list(l.getJSONArray("terms")));
                terms.sort((a, b) -> a.optBoolean("paid") != b.optBoolean("paid") ? (a.optBoolean("paid") ? 1 : -1)
                        : (a.optBoolean("paid") ? -1 : 1) * Integer.compare(a.optInt("dueInDays"), b.optInt("dueInDays")));
                JSONArray page = new JSONArray();
                for (int i = (Integer.parseInt(r.p("pa")) - 1) * size; i >= 0 && i < terms.size() && page.length() < size; i++) {
                    page.put(termJson(terms.get(i), l.getInt("currency")));
                }
                return ok(r, page);
            }
        }
        return ko(r, 30500, "unknown_loan");
    }

    /** A term: paid, due, late (past its date) or overdue (more than 30 days past). */
    private JSONObject termJson(JSONObject t, int cur) throws Exception {
        int days = t.getInt("dueInDays");
        String st = t.optBoolean("paid") ? "PAID" : days < -30 ? "OVERDUE" : days < 0 ? "LATE" : "DUE";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String due = f.format(new Date(System.currentTimeMillis() + days * 86400000L));
        JSONObject term = new JSONObject().put("termId", t.getString("termId"))
                .put("termState", new JSONObject().put("value", st).put("label", st.charAt(0) + st.substring(1).toLowerCase()))
                .put("termDueDate", due)
                .put("termAmount", new JSONObject().put("label", "Term").put("total", amount(t.getLong("amount"), cur)))
                .put("termPaymentAttemptCount", st.equals("DUE") || st.equals("PAID") ? 0 : 1);
        return t.optBoolean("paid") ? term.put("termPaymentDate", due) : term;
    }

    // ------------------------------------------------------------------ (4) transfers

    private long fee(String kind, long amount) throws Exception {
        return amount * state.getJSONObject("fees").optLong(kind, 0) / 10000;
    }

    /** Checks the amount, the currency and the funds of a debit; returns the debited account, or null with the error in err[0]. */
    private JSONObject debitAccount(Req r, long amount, int currency, long fee, String[] err) throws Exception {
        if (amount <= 0) {
            err[0] = "invalid_amount";
            return null;
        }
        JSONObject a = accountIn(r.user, currency);
        if (a == null) {
            err[0] = "unknown_currency";
        } else if (a.getLong("balance") < amount + fee) {
            err[0] = "insufficient_funds";
            return null;
        }
        return a;
    }

    private Reply transferPreauth(Req r, String kind) throws Exception {
        long amount = parseLong(r.p("amount"));
        int cur = currencyId(r.p("currency"));
        String recipient = digits(r.p("recipient"));
        if (recipient.isEmpty()) {
            return ko(r, 30301, "unknown_recipient");
        }
        if (kind.equals("atoa")) {
            JSONObject to = userByPhone(recipient);
            if (to == null || accountIn(to, cur) == null || to == r.user) {
                return ko(r, 30301, "unknown_recipient");
            }
        }
        long fee = fee(kind, amount);
        String[] err = new String[1];
        if (debitAccount(r, amount, cur, fee, err) == null) {
            return ko(r, 30240, err[0]);
        }
        r.session.pending = new JSONObject().put("kind", kind).put("amount", amount).put("currency", cur)
                .put("recipient", recipient).put("fee", fee);
        return okKeyboard(r, new JSONObject().put("amount", detailed(kind.equals("atoa") ? "Transfer" : "Cash transfer", amount, fee, cur)));
    }

    private Reply transferExecute(Req r, String kind) throws Exception {
        Reply refused = checkExecute(r);
        if (refused != null) {
            return refused;
        }
        long amount = parseLong(r.p("amount"));
        int cur = currencyId(r.p("currency"));
        String recipient = digits(r.p("recipient"));
        long fee = fee(kind, amount);
        String[] err = new String[1];
        JSONObject from = debitAccount(r, amount, cur, fee, err);
        if (from == null) {
            return ko(r, 30240, err[0]);
        }
        String c = currency(cur).getString("code");
        if (kind.equals("atoa")) {
            JSONObject to = userByPhone(recipient);
            if (to == null || accountIn(to, cur) == null || to == r.user) {
                return ko(r, 30301, "unknown_recipient");
            }
            move(from, -amount - fee, "Transfer", "Transfer to " + to.getString("name"), "Transfer to +" + recipient);
            move(accountIn(to, cur), amount, "Transfer", "Transfer from " + r.user.getString("name"),
                    "Transfer from " + r.user.getString("phone"));
            return okTicket(r, "Transfer of " + format(amount, cur) + " to +" + recipient + "\nFees: " + format(fee, cur)
                    + "\nNew balance: " + format(from.getLong("balance"), cur));
        }
        String ref = "AC" + randomDigits(6);
        String code = randomDigits(5);
        state.getJSONArray("cashTransfers").put(new JSONObject().put("ref", ref).put("code", code)
                .put("sender", r.user.getString("phone")).put("recipient", "+" + recipient).put("amount", amount).put("fee", fee)
                .put("currency", cur).put("label", "Cash transfer " + c).put("date", textDate()).put("status", "pending"));
        move(from, -amount - fee, "Cash transfer", "Cash transfer to +" + recipient, "Reference " + ref);
        return okTicket(r, "Cash transfer of " + format(amount, cur) + " to +" + recipient + "\nReference: " + ref
                + "\nWithdrawal code: " + code + "\nFees: " + format(fee, cur));
    }

    private Reply atocList(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : list(state.getJSONArray("cashTransfers"))) {
            if (t.getString("sender").equals(r.user.getString("phone")) && t.getString("status").equals("pending")) {
                out.put(new JSONObject().put("date", t.getString("date")).put("ref", t.getString("ref"))
                        .put("recipient", t.getString("recipient")).put("amount", format(t.getLong("amount"), t.getInt("currency")))
                        .put("code", t.getString("code")).put("label", t.getString("label")));
            }
        }
        if (out.length() == 0) {
            JSONObject o = envelope(r, "OK", EMPTY_ATOC_LIST, "No pending cash transfer");
            o.put("data", new JSONObject().put("accountToCashList", out));
            return json(o);
        }
        return ok(r, new JSONObject().put("accountToCashList", out));
    }

    private JSONObject cashTransfer(String ref, String code) throws Exception {
        for (JSONObject t : list(state.getJSONArray("cashTransfers"))) {
            if (t.getString("ref").equals(ref) && t.getString("code").equals(code.trim()) && t.getString("status").equals("pending")) {
                return t;
            }
        }
        return null;
    }

    private Reply atocCancel(Req r) throws Exception {
        JSONObject t = cashTransfer(r.p("reference"), r.p("code"));
        if (t == null || !t.getString("sender").equals(r.user.getString("phone"))) {
            return ko(r, 27010, "unknown_transfer");
        }
        t.put("status", "cancelled");
        int cur = t.getInt("currency");
        long back = t.getLong("amount") + t.getLong("fee");
        JSONObject a = accountIn(r.user, cur);
        move(a, back, "Cash transfer", "Cash transfer cancelled", "Reference " + t.getString("ref"));
        return ok(r, new JSONObject().put("ticket", "Cash transfer " + t.getString("ref") + " cancelled\nRefunded: "
                + format(back, cur) + "\nNew balance: " + format(a.getLong("balance"), cur)));
    }

    private Reply ctoaList(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : list(state.getJSONArray("cashTransfers"))) {
            if (digits(t.getString("recipient")).equals(digits(r.user.getString("phone"))) && t.getString("status").equals("pending")) {
                out.put(new JSONObject().put("date", t.getString("date")).put("amount", format(t.getLong("amount"), t.getInt("currency")))
                        .put("label", t.getString("label")).put("sender", t.getString("sender")).put("ref", t.getString("ref")));
            }
        }
        return text("result", "OK", "message", out.toString());
    }

    private Reply ctoaRedeem(Req r) throws Exception {
        JSONObject t = cashTransfer(r.p("reference"), r.p("code"));
        if (t == null || !digits(t.getString("recipient")).equals(digits(r.user.getString("phone")))) {
            return textKo(r, "unknown_transfer");
        }
        int cur = t.getInt("currency");
        JSONObject a = accountIn(r.user, cur);
        if (a == null) {
            return textKo(r, "unknown_account");
        }
        t.put("status", "withdrawn");
        move(a, t.getLong("amount"), "Cash transfer", "Cash transfer from " + t.getString("sender"), "Reference " + t.getString("ref"));
        return text("result", "OK", "ticket", "Received " + format(t.getLong("amount"), cur) + " from " + t.getString("sender")
                + "\nReference: " + t.getString("ref") + "\nNew balance: " + format(a.getLong("balance"), cur));
    }

    // ------------------------------------------------------------------ (5) transaction codes

    private JSONObject acceptorByCode(String code) throws Exception {
        for (JSONObject a : list(state.getJSONArray("acceptors"))) {
            if (a.optString("shortCode").equalsIgnoreCase(code.trim())) {
                return a;
            }
        }
        return null;
    }

    private Reply codePreauth(Req r) throws Exception {
        long amount = parseLong(r.p("amount"));
        int cur = currencyId(r.p("currency"));
        JSONObject acceptor = acceptorByCode(r.p("code"));
        if (acceptor == null) {
            return ko(r, 30501, "unknown_acceptor");
        }
        String[] err = new String[1];
        if (debitAccount(r, amount, cur, fee("code", amount), err) == null) {
            return ko(r, 30240, err[0]);
        }
        r.session.pending = new JSONObject().put("kind", "code");
        return okKeyboard(r, new JSONObject().put("preauth", "Generate a transaction code of " + format(amount, cur)
                + " for " + acceptor.getString("name") + "?"));
    }

    private Reply codeExecute(Req r) throws Exception {
        if (r.p("pincode").isEmpty() && !r.p("passcode").isEmpty()) {
            r.params.put("pincode", r.p("passcode"));
        }
        Reply refused = checkExecute(r);
        if (refused != null) {
            return refused;
        }
        long amount = parseLong(r.p("amount"));
        int cur = currencyId(r.p("currency"));
        JSONObject acceptor = acceptorByCode(r.p("code"));
        if (acceptor == null) {
            return ko(r, 30501, "unknown_acceptor");
        }
        long fee = fee("code", amount);
        String[] err = new String[1];
        JSONObject from = debitAccount(r, amount, cur, fee, err);
        if (from == null) {
            return ko(r, 30240, err[0]);
        }
        String trxCode = randomDigits(8);
        String shortCode = acceptor.getString("shortCode");
        String due = codeExpiry();
        r.user.getJSONArray("transactionCodes").put(new JSONObject().put("brand", acceptor.getString("name")).put("amount", amount)
                .put("currency", cur).put("date", due).put("transactioncode", trxCode).put("shortcode", shortCode));
        move(from, -amount - fee, "Transaction code", "Code for " + acceptor.getString("name"), "Code " + trxCode);
        String ticket = "Transaction code: " + trxCode + "\nAcceptor code: " + shortCode + "\nAmount: " + format(amount, cur)
                + "\nAcceptor: " + acceptor.getString("name") + "\nValid until: " + due;
        if (!r.json) {
            newToken(r);
            return text("result", "OK", "message", "", "ticket", ticket);
        }
        return okTicket(r, ticket);
    }

    /** A new code is due (valid until) a week after it is issued. */
    private static String codeExpiry() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
    }

    private Reply codeHistory(Req r) throws Exception {
        String asked = r.p("currency");
        JSONArray out = new JSONArray();
        for (JSONObject c : list(r.user.getJSONArray("transactionCodes"))) {
            int cur = c.getInt("currency");
            if (asked.isEmpty() || currencyId(asked) == cur) {
                out.put(new JSONObject().put("brand", c.getString("brand")).put("amount", format(c.getLong("amount"), cur))
                        .put("date", c.getString("date")).put("transactioncode", c.getString("transactioncode"))
                        .put("shortcode", c.getString("shortcode")));
            }
        }
        return text("result", "OK", "message", out.toString());
    }

    // ------------------------------------------------------------------ (6) bills

    private Reply billTypes(Req r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject cat : list(state.getJSONArray("billCategories"))) {
            JSONObject providers = new JSONObject();
            for (JSONObject p : list(cat.getJSONArray("providers"))) {
                providers.put(String.valueOf(p.getInt("id")), new JSONObject().put("name", p.getString("name"))
                        .put("label", p.getString("label")).put("skipBillAmount", p.optBoolean("skipBillAmount", false))
                        .put("skipBillId", p.optBoolean("skipBillId", false)).put("formatID", p.optString("formatID"))
                        .put("usageURL", p.has("usageURL") ? url() + p.getString("usageURL") : "").put("logoURI", p.optString("logoURI", "/spad/img/logo/" + p.getString("name") + ".png")));
            }
            list.put(new JSONObject().put(cat.getString("name"), providers));
        }
        if (!r.json) {
            return text("result", "OK", "message", list.toString());
        }
        return ok(r, new JSONObject().put("billIssuersList", list));
    }

    private JSONObject provider(String id) throws Exception {
        for (JSONObject cat : list(state.getJSONArray("billCategories"))) {
            for (JSONObject p : list(cat.getJSONArray("providers"))) {
                if (String.valueOf(p.getInt("id")).equals(id.trim()) || p.getString("name").equals(id.trim())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Looks the reference (a bill id or the customer reference of its bills, with the form's input if the
     * provider has one) up among the provider's bills: one unpaid bill gives its amount; several give the list
     * to choose from (legacy text reply "billrefs"); a skipBillId provider takes the amount sent.
     */
    private Reply billPreauth(Req r) throws Exception {
        boolean legacy = r.path.endsWith(".php");
        JSONObject p = provider(r.p("merchantId").isEmpty() ? r.p("merchantid") : r.p("merchantId"));
        if (p == null) {
            return billRefused(r, legacy, 30401, "unknown_provider");
        }
        String billId = r.p("billid").trim();
        String input = r.p("billinput").trim();
        long amount;
        int cur;
        List<JSONObject> due = new ArrayList<>();
        boolean paid = false;
        for (JSONObject b : list(p.getJSONArray("bills"))) {
            if ((b.getString("billid").equals(billId) || b.optString("reference").equals(billId))
                    && b.optString("input", input).equals(input)) {
                paid |= b.getBoolean("paid");
                if (!b.getBoolean("paid")) {
                    due.add(b);
                }
            }
        }
        if (due.size() > 1 && legacy) {
            JSONObject refs = new JSONObject();
            for (JSONObject b : due) {
                refs.put(b.getString("billid"), new JSONObject().put("label", b.optString("label", b.getString("billid")))
                        .put("amount", String.valueOf(b.getLong("amount"))).put("currencyid", String.valueOf(b.getInt("currency")))
                        .put("billid", b.getString("billid")).put("option", p.getString("name"))
                        .put("displayamount", format(b.getLong("amount"), b.getInt("currency"))));
            }
            return text("result", "OK", "message", "Bills: " + billId, "billrefs", refs.toString());
        }
        if (due.size() == 1) {
            amount = due.get(0).getLong("amount");
            cur = due.get(0).getInt("currency");
        } else if (paid) {
            return billRefused(r, legacy, 30402, "bill_already_paid");
        } else if (p.optBoolean("skipBillId", false) && !r.p("amount").isEmpty()) {
            amount = parseLong(r.p("amount"));
            cur = currencyId(r.p("currency"));
        } else {
            return billRefused(r, legacy, 30403, "unknown_bill");
        }
        long fee = fee("bill", amount);
        String[] err = new String[1];
        if (debitAccount(r, amount, cur, fee, err) == null) {
            return billRefused(r, legacy, 30240, err[0]);
        }
        r.session.pending = new JSONObject().put("kind", "bill").put("provider", p.getInt("id")).put("billid", billId)
                .put("bills", new JSONArray(due.stream().map(b -> b.optString("billid")).toArray()))
                .put("amount", amount).put("currency", cur).put("fee", fee);
        if (legacy) {
            return text("result", "OK", "message", p.getString("label") + ": " + billId, "amount", String.valueOf(amount + fee),
                    "currency", String.valueOf(cur));
        }
        return okKeyboard(r, new JSONObject().put("amount", detailed(p.getString("label") + " " + billId, amount, fee, cur)));
    }

    private Reply billRefused(Req r, boolean legacy, int code, String message) throws Exception {
        return legacy ? textKo(r, message) : ko(r, code, message);
    }

    /** Serves each provider's usageURL: its form (data.inputs, dialog, outputs), as BillRouteOperation reads it. */
    private void billUsages() {
        try {
            for (JSONObject cat : list(state.getJSONArray("billCategories"))) {
                for (JSONObject p : list(cat.getJSONArray("providers"))) {
                    if (p.has("usageURL")) {
                        own.put(p.getString("usageURL"), r -> ok(r, p.getJSONObject("usage")));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply billExecute(Req r) throws Exception {
        JSONObject pending = r.session.pending;
        if (pending == null || !"bill".equals(pending.optString("kind")) || !pending.getString("billid").equals(r.p("billid").trim())) {
            return ko(r, 30404, "no_bill_preauthorised");
        }
        Reply refused = checkExecute(r);
        if (refused != null) {
            return refused;
        }
        long amount = pending.getLong("amount");
        long fee = pending.getLong("fee");
        int cur = pending.getInt("currency");
        String[] err = new String[1];
        JSONObject from = debitAccount(r, amount, cur, fee, err);
        if (from == null) {
            return ko(r, 30240, err[0]);
        }
        JSONObject p = provider(String.valueOf(pending.getInt("provider")));
        for (JSONObject b : list(p.getJSONArray("bills"))) {
            if (pending.getJSONArray("bills").toString().contains(JSONObject.quote(b.getString("billid")))) {
                b.put("paid", true);
            }
        }
        move(from, -amount - fee, "Bill", p.getString("label"), "Bill " + pending.getString("billid"));
        return okTicket(r, "Bill " + pending.getString("billid") + " paid to " + p.getString("label") + "\nAmount: "
                + format(amount, cur) + "\nFees: " + format(fee, cur) + "\nNew balance: " + format(from.getLong("balance"), cur));
    }

    // ------------------------------------------------------------------ (7) mobile banking

    private Reply bankTransfer(Req r, String kind, boolean execute) throws Exception {
        JSONObject amountJson = r.jsonBody.optJSONObject("amount");
        if (amountJson == null) {
            return ko(r, 30601, "invalid_amount");
        }
        long amount = amountJson.optLong("value");
        int cur = currencyId(amountJson.optString("currency"));
        JSONObject bank = null;
        for (JSONObject b : list(r.user.getJSONArray("bankAccounts"))) {
            if (b.getString("id").equals(r.p("account"))) {
                bank = b;
            }
        }
        JSONObject wallet = accountIn(r.user, cur);
        if (bank == null || wallet == null || bank.getInt("currency") != cur) {
            return ko(r, 30101, "unknown_account");
        }
        long fee = fee(kind, amount);
        JSONObject from = kind.equals("wtob") ? wallet : bank;
        JSONObject to = kind.equals("wtob") ? bank : wallet;
        if (amount <= 0 || from.getLong("balance") < amount + fee) {
            return ko(r, 30240, amount <= 0 ? "invalid_amount" : "insufficient_funds");
        }
        if (!execute) {
            r.session.pending = new JSONObject().put("kind", kind);
            return okKeyboard(r, new JSONObject().put("amount", detailed(kind.equals("wtob") ? "To bank" : "From bank", amount, fee, cur)));
        }
        Reply refused = checkExecute(r);
        if (refused != null) {
            return refused;
        }
        move(from, -amount - fee, "Mobile banking", "Transfer to " + to.getString("label"), to.getString("number"));
        move(to, amount, "Mobile banking", "Transfer from " + from.getString("label"), from.getString("number"));
        return okTicket(r, "Transfer of " + format(amount, cur) + " from " + from.getString("label") + " to " + to.getString("label")
                + "\nWallet balance: " + format(wallet.getLong("balance"), cur));
    }

    // ------------------------------------------------------------------ (8) payment

    private Reply paymentPreauth(Req r) throws Exception {
        JSONObject pr = null;
        for (JSONObject p : list(state.getJSONArray("paymentRequests"))) {
            if (p.getString("otp").equals(r.p("otp").trim()) && p.getString("status").equals("pending")) {
                pr = p;
            }
        }
        if (pr == null) {
            return ko(r, 30701, "unknown_payment");
        }
        long amount = pr.getLong("amount");
        int cur = pr.getInt("currency");
        String[] err = new String[1];
        if (debitAccount(r, amount, cur, fee("payment", amount), err) == null) {
            return ko(r, 30240, err[0]);
        }
        String tagSession = UUID.randomUUID().toString().replace("-", "");
        String mode = pr.optString("confirmationMode", "pincode");
        r.session.pending = new JSONObject().put("kind", "payment").put("otp", pr.getString("otp"))
                .put("tagSessionId", tagSession).put("mode", mode);
        JSONObject data = new JSONObject().put("confirmationMode", mode).put("amount", format(amount, cur))
                .put("merchantName", pr.getString("merchant")).put("tagSessionId", tagSession);
        // the keypad in both modes: the app takes a confirmation step without one as a failure
        return okKeyboard(r, data);
    }

    private Reply paymentExecute(Req r) throws Exception {
        JSONObject pending = r.session.pending;
        if (pending == null || !"payment".equals(pending.optString("kind"))
                || !pending.getString("tagSessionId").equals(r.p("tagsessionid"))) {
            return ko(r, 30702, "no_payment_preauthorised");
        }
        JSONObject pr = null;
        for (JSONObject p : list(state.getJSONArray("paymentRequests"))) {
            if (p.getString("otp").equals(pending.getString("otp"))) {
                pr = p;
            }
        }
        if ("cancel".equals(r.p("pincode"))) {
            pr.put("status", "cancelled");
            return okTicket(r, "Payment to " + pr.getString("merchant") + " cancelled");
        }
        if (!(pending.getString("mode").equals("confirm") && r.p("pincode").isEmpty())) {
            Reply refused = checkExecute(r);
            if (refused != null) {
                return refused;
            }
        } else if (!tokenOk(r)) {
            return ko(r, 30250, "invalid_token");
        }
        long amount = pr.getLong("amount");
        int cur = pr.getInt("currency");
        long fee = fee("payment", amount);
        String[] err = new String[1];
        JSONObject from = debitAccount(r, amount, cur, fee, err);
        if (from == null) {
            return ko(r, 30240, err[0]);
        }
        pr.put("status", "paid");
        move(from, -amount - fee, "Payment", pr.getString("merchant"), "Payment " + pr.getString("otp"));
        move(findAccount(pr.getString("merchantAccount")), amount, "Payment", r.user.getString("fullName"), "Payment " + pr.getString("otp"));
        return okTicket(r, "Payment of " + format(amount, cur) + " to " + pr.getString("merchant")
                + "\nNew balance: " + format(from.getLong("balance"), cur));
    }

    // ------------------------------------------------------------------ (9) recipients, PIN change, notifications, search

    private Reply recipients(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject rc : list(r.user.getJSONArray("recipients"))) {
            out.put(new JSONObject().put("name", rc.getString("name")).put("number", digits(rc.getString("number")))
                    .put("available", userByPhone(rc.getString("number")) != null ? 1 : 0));
        }
        JSONObject data = new JSONObject().put("recipients", out);
        if ("1".equals(r.p("addsupported"))) {
            data.put("countries", state.getJSONArray("countries"));
        }
        return ok(r, data);
    }

    private JSONObject recipient(Req r, String number) throws Exception {
        for (JSONObject rc : list(r.user.getJSONArray("recipients"))) {
            if (digits(rc.getString("number")).equals(digits(number))) {
                return rc;
            }
        }
        return null;
    }

    private Reply manageRecipients(Req r) throws Exception {
        String action = r.p("action");
        JSONArray recipients = r.user.getJSONArray("recipients");
        if (action.equals("add")) {
            JSONObject d = r.jsonBody.getJSONObject("data");
            String number = digits(d.optString("number"));
            String nickname = d.optString("nickname");
            JSONObject data = new JSONObject().put("number", number).put("nickname", nickname);
            if (number.isEmpty() || nickname.isEmpty()) {
                return json(envelope(r, "KO", 30801, "invalid_recipient").put("data", data.put("failures", new JSONArray())));
            }
            if (recipient(r, number) != null) {
                return json(envelope(r, "KO", 30802, "recipient_exists").put("data", data.put("exists", 1)));
            }
            String phone = digits(r.user.getString("phone"));
            if (d.optString("otp").isEmpty()) {
                int length = state.optInt("otpLength", 5);
                lastOtps.put(phone, randomDigits(length));
                return ok(r, data.put("otpgenerated", 1).put("otplength", length));
            }
            if (!d.optString("otp").equals(lastOtps.get(phone))) {
                return json(envelope(r, "KO", 30803, "wrong_otp").put("data", data));
            }
            lastOtps.remove(phone);
            recipients.put(new JSONObject().put("name", nickname).put("number", number));
            return ok(r, data.put("otpgenerated", 0).put("exists", 0));
        }
        if (!action.equals("remove") && !action.equals("rename")) {
            return ko(r, 30800, "unknown_action");
        }
        JSONArray failures = new JSONArray();
        String firstNumber = "";
        String firstName = "";
        for (JSONObject item : list(r.jsonBody.getJSONArray("data"))) {
            JSONObject rc = recipient(r, item.optString("number"));
            firstNumber = firstNumber.isEmpty() ? digits(item.optString("number")) : firstNumber;
            if (rc == null) {
                failures.put(new JSONObject().put("number", item.optString("number")).put("nickname", item.optString("nickname", "?")));
            } else if (action.equals("remove")) {
                for (int i = 0; i < recipients.length(); i++) {
                    if (recipients.getJSONObject(i) == rc) {
                        recipients.remove(i);
                        break;
                    }
                }
            } else if (item.optString("newnickname").trim().isEmpty()) {
                failures.put(new JSONObject().put("number", item.optString("number")));
            } else {
                rc.put("name", item.getString("newnickname").trim());
                firstName = firstName.isEmpty() ? rc.getString("name") : firstName;
            }
        }
        JSONObject data = new JSONObject().put("number", firstNumber).put("nickname", firstName).put("failures", failures);
        return json(envelope(r, failures.length() == 0 ? "OK" : "KO", failures.length() == 0 ? 0 : 30804,
                failures.length() == 0 ? "" : "some_recipients_failed").put("data", data));
    }

    private Reply changePin(Req r) throws Exception {
        if (!pinMatches(r.session, r.user, r.p("pincode"))) {
            return r.json ? ko(r, WRONG_PIN, "wrong_pincode") : textKo(r, "wrong_pincode");
        }
        String next = decodeDigits(r.session, r.p("newpasscode"));
        if (next == null || next.length() != r.user.getString("pin").length()) {
            return r.json ? ko(r, 30224, "invalid_new_pincode") : textKo(r, "invalid_new_pincode");
        }
        r.user.put("pin", next);
        r.user.remove("pinChangeRequired");
        return r.json ? json(envelope(r, "OK", 0, "Your PIN code has been changed.").put("data", new JSONObject()))
                : text("result", "OK", "message", "");
    }

    private Reply notification(Req r, String what) throws Exception {
        if (what.equals("register")) {
            r.device.put("notificationToken", r.p("notificationToken"));
        } else if (what.equals("unregister")) {
            r.device.remove("notificationToken");
        } else {
            JSONArray seen = r.device.optJSONArray("notificationCallbacks");
            r.device.put("notificationCallbacks", (seen == null ? new JSONArray() : seen).put(r.p("messageId")));
        }
        return ok(r, new JSONObject());
    }

    private Reply searchTypes(Req r) throws Exception {
        JSONObject cats = state.getJSONObject("searchCategories");
        return ok(r, new JSONObject().put("agentcategories", cats.getJSONObject("agent"))
                .put("merchantcategories", cats.getJSONObject("merchant")));
    }

    /**
     * Acceptors of the asked categories (all of them when none is asked; a kind without a list gives
     * none otherwise) within the radius of the centre, nearest first. The app sends the radius in
     * degrees of latitude (half the map's latitude span); no radius means any distance.
     */
    private Reply search(Req r) throws Exception {
        double lat = Double.parseDouble(r.p("origin_lat").isEmpty() ? "0" : r.p("origin_lat"));
        double lng = Double.parseDouble(r.p("origin_lng").isEmpty() ? "0" : r.p("origin_lng"));
        double radius = r.p("radius").isEmpty() ? 0 : Math.toRadians(Double.parseDouble(r.p("radius"))) * 6371;
        boolean any = r.p("categories").isEmpty() && r.p("mcategories").isEmpty();
        JSONObject data = new JSONObject();
        for (String kind : List.of("agent", "merchant")) {
            JSONArray wanted = r.p(kind.equals("agent") ? "categories" : "mcategories").isEmpty() ? (any ? null : new JSONArray())
                    : new JSONArray(r.p(kind.equals("agent") ? "categories" : "mcategories"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject a : list(state.getJSONArray("acceptors"))) {
                if (!a.getString("kind").equals(kind) || (wanted != null && !contains(wanted, a.getInt("category")))) {
                    continue;
                }
                double d = km(lat, lng, a.getDouble("lat"), a.getDouble("lng"));
                if (radius <= 0 || d <= radius) {
                    found.add(new JSONObject(a.toString()).put("distance", d));
                }
            }
            found.sort((x, y) -> Double.compare(x.optDouble("distance"), y.optDouble("distance")));
            JSONArray results = new JSONArray();
            for (JSONObject a : found) {
                JSONObject o = new JSONObject().put("name", a.getString("name")).put("category", a.getInt("category"))
                        .put("description", a.getString("description"))
                        .put("position", new JSONObject().put("lat", String.valueOf(a.getDouble("lat"))).put("lng", String.valueOf(a.getDouble("lng"))))
                        .put("contactphone", a.getString("contactphone")).put("email", a.getString("email"))
                        .put("address", a.getString("address"))
                        .put("picture", url() + "/spad/img/logo/" + URLEncoder.encode(a.getString("name"), StandardCharsets.UTF_8).replace("+", "%20") + ".png");
                if (a.has("shortCode")) {
                    o.put("shortCode", a.getString("shortCode"));
                }
                results.put(o);
            }
            data.put(kind, new JSONObject().put("cardinal", results.length()).put("results", results));
        }
        return ok(r, data);
    }

    private static boolean contains(JSONArray a, int value) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.optInt(i, Integer.MIN_VALUE) == value) {
                return true;
            }
        }
        return false;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ PIN, keypad, token

    /**
     * Draws a 4x4 keypad PNG: the ten digits on ten random cells, six blank cells. The cell in column c, row r
     * has code c + 4 * r (the codes PasscodeFragment sends). Returns it as base64.
     */
    private String newKeypad(Session s) throws Exception {
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            cells.add(i);
        }
        Collections.shuffle(cells, random);
        int[] keypad = new int[16];
        java.util.Arrays.fill(keypad, -1);
        for (int digit = 0; digit < 10; digit++) {
            keypad[cells.get(digit)] = digit;
        }
        s.keypad = keypad;
        lastKeypad = keypad;
        int size = 480;
        int cell = size / 4;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, cell / 2));
        g.setStroke(new BasicStroke(2));
        for (int code = 0; code < 16; code++) {
            int x = (code % 4) * cell;
            int y = (code / 4) * cell;
            g.setColor(new Color(0xF2F2F2));
            g.fillRect(x + 3, y + 3, cell - 6, cell - 6);
            g.setColor(new Color(0xBBBBBB));
            g.drawRect(x + 3, y + 3, cell - 6, cell - 6);
            if (keypad[code] >= 0) {
                g.setColor(new Color(0x222222));
                drawCentered(g, String.valueOf(keypad[code]), x + cell / 2, y + cell / 2);
            }
        }
        g.dispose();
        return Base64.getEncoder().encodeToString(png(img));
    }

    /** Digits of a PIN sent as comma-separated cell codes (mapped through the session's keypad) or as raw digits; null if invalid. */
    static String decodeDigits(Session s, String pincode) throws Exception {
        if (pincode == null || pincode.isEmpty()) {
            return null;
        }
        if (!pincode.contains(",") && (s.keypad == null || pincode.length() > 2 || !pincode.matches("\\d+"))) {
            return pincode.matches("\\d+") ? pincode : null;
        }
        if (s.keypad == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String c : pincode.split(",")) {
            int code;
            try {
                code = Integer.parseInt(c.trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (code < 0 || code > 15 || s.keypad[code] < 0) {
                return null;
            }
            sb.append(s.keypad[code]);
        }
        return sb.toString();
    }

    private static boolean pinMatches(Session s, JSONObject user, String pincode) throws Exception {
        return user != null && user.getString("pin").equals(decodeDigits(s, pincode));
    }

    private boolean tokenOk(Req r) throws Exception {
        String sent = r.p("token");
        return sent.isEmpty() || sent.equals(r.device.optString("token"));
    }

    /** The checks of every execute request: the rolling token (when sent) and the PIN. */
    private Reply checkExecute(Req r) throws Exception {
        if (!tokenOk(r)) {
            return ko(r, 30250, "invalid_token");
        }
        if (!pinMatches(r.session, r.user, r.p("pincode"))) {
            return ko(r, WRONG_PIN, "wrong_pincode");
        }
        return null;
    }

    private String newToken(Req r) throws Exception {
        String token = UUID.randomUUID().toString();
        r.device.put("token", token);
        return token;
    }

    // ------------------------------------------------------------------ state helpers

    private Session newSession() throws Exception {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(s.id, s);
        return s;
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /** A user by phone number: the same digits, or the same last nine digits (national form). */
    private JSONObject userByPhone(String phone) throws Exception {
        String d = digits(phone);
        if (d.length() < 6) {
            return null;
        }
        for (JSONObject u : list(state.getJSONArray("users"))) {
            String ud = digits(u.getString("phone"));
            if (ud.equals(d) || ud.endsWith(d.substring(Math.max(0, d.length() - 9))) && d.replaceFirst("^0+", "").length() >= 9) {
                return u;
            }
        }
        return null;
    }

    private JSONObject findAccount(String id) throws Exception {
        for (JSONObject u : list(state.getJSONArray("users"))) {
            JSONObject a = accountOf(u, id);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject accountIn(JSONObject user, int currency) throws Exception {
        for (JSONObject a : list(user.getJSONArray("accounts"))) {
            if (a.getInt("currency") == currency) {
                return a;
            }
        }
        return null;
    }

    /** Changes a balance and records the transaction on the account. */
    private void move(JSONObject account, long delta, String type, String title, String description) throws Exception {
        account.put("balance", account.getLong("balance") + delta);
        account.getJSONArray("transactions").put(new JSONObject().put("id", "N" + (txCounter++)).put("date", isoNow())
                .put("amount", delta).put("type", type).put("title", title).put("description", description));
    }

    private JSONObject currency(int id) throws Exception {
        for (JSONObject c : list(state.getJSONArray("currencies"))) {
            if (c.getInt("currencyId") == id) {
                return c;
            }
        }
        throw new IllegalArgumentException("No currency " + id);
    }

    /** A currency id from "978", "EUR" or a number; -1 if unknown. */
    private int currencyId(String s) throws Exception {
        for (JSONObject c : list(state.getJSONArray("currencies"))) {
            if (c.getString("code").equalsIgnoreCase(s.trim())
                    || (s.trim().matches("\\d+") && c.getInt("currencyId") == Integer.parseInt(s.trim()))) {
                return c.getInt("currencyId");
            }
        }
        return -1;
    }

    private static JSONObject amount(long value, int currency) throws Exception {
        return new JSONObject().put("value", value).put("currency", String.format("%03d", currency));
    }

    private JSONObject detailed(String label, long amount, long fee, int cur) throws Exception {
        return new JSONObject().put("label", label).put("total", amount(amount + fee, cur)).put("detailedAmounts", new JSONArray()
                .put(new JSONObject().put("label", "Amount").put("total", amount(amount, cur)))
                .put(new JSONObject().put("label", "Fees").put("total", amount(fee, cur))));
    }

    /** Formats minor units with the currency's decimals, separator and symbol, e.g. "1 250,50 €". */
    String format(long minor, int currencyId) throws Exception {
        JSONObject c = currency(currencyId);
        int decimals = Integer.parseInt(c.getString("decimal"));
        long abs = Math.abs(minor);
        long pow = (long) Math.pow(10, decimals);
        String whole = String.format("%,d", abs / pow).replace(',', ' ');
        String s = (minor < 0 ? "-" : "") + (decimals > 0 ? whole + c.getString("point")
                + String.format("%0" + decimals + "d", abs % pow) : whole);
        return c.getBoolean("symbolIsFirst") ? c.getString("symbol") + s : s + " " + c.getString("symbol");
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private String randomDigits(int n) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static long parseLong(String s) throws Exception {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String isoNow() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String textDate() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String esc(String s) throws Exception {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void drawCentered(Graphics2D g, String s, int cx, int cy) throws Exception {
        FontMetrics fm = g.getFontMetrics();
        g.drawString(s, cx - fm.stringWidth(s) / 2, cy + (fm.getAscent() - fm.getDescent()) / 2);
    }

    private static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
