/*
 * Stand-in: the FendaRa init, account, pay, log and ad servers. A small in-memory HTTP server on
 * 127.0.0.1:18080 that answers every request the SDK sends, doing the real work from what callers
 * posted (accounts, tokens, verify codes, bindings, orders, logs, invitations, ads). A verification mail's
 * link is a GET of /account/verifyemail/open?key=<one-time key> (see getVerifyLink); opening it verifies the email.
 */
package com.fendara.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FendaRaStubServer implements HttpHandler {
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    public static final String GAME_ID = "10001";
    /** The 16-character seed of the init config: AES key and IV of every encrypted field. */
    public static final String SEED = "FendaRaStubSeed!";
    /** The game's OAuth web client id that the init config hands out; Google ID tokens are issued to it. */
    public static final String GOOGLE_CLIENT_ID = "stub-google-client-id";
    private static FendaRaStubServer running;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<String> actionLogs = new ArrayList<String>();
    private final List<String> crashLogs = new ArrayList<String>();
    private final List<Map<String, String>> levelRecords = new ArrayList<Map<String, String>>();
    private final Map<String, String> invitations = new LinkedHashMap<String, String>();
    private final List<String> sentVerifyEmails = new ArrayList<String>();
    /** One-time key of each verification link sent -> the address it verifies. */
    private final Map<String, String> verifyKeys = new LinkedHashMap<String, String>();
    private final JsonObject ads = new JsonObject();
    private boolean logsDown;
    private boolean forceBindAcc;
    private int nextUid;
    private int nextOrder;

    /** Starts the one server on 127.0.0.1:18080, or returns it when it already runs. */
    public static synchronized FendaRaStubServer start() {
        for (int tries = 0; running == null; tries++) {
            try {
                running = new FendaRaStubServer();
            } catch (IOException e) {
                if (tries == 30) throw new IllegalStateException("Cannot listen on " + BASE_URL, e);
                if (tries == 0) {
                    // A server left by another class loader (another Robolectric sandbox) holds the port.
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(BASE_URL + "/stub/stop").openConnection();
                        c.setRequestMethod("POST");
                        c.getResponseCode();
                    } catch (IOException ignored) {
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        }
        return running;
    }

    public static void main(String[] args) {
        start();
        System.out.println("FendaRa stand-in server: " + BASE_URL + "/init (game id " + GAME_ID + ")");
    }

    private FendaRaStubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this);
        reset();
        http.start();
    }

    private void stop() {
        http.stop(0);
        synchronized (FendaRaStubServer.class) {
            if (running == this) running = null;
        }
    }

    /** Forgets accounts, orders, logs, invitations and mails; seeds the default ads; switches off. */
    public synchronized void reset() {
        accounts.clear();
        orders.clear();
        actionLogs.clear();
        crashLogs.clear();
        levelRecords.clear();
        invitations.clear();
        sentVerifyEmails.clear();
        verifyKeys.clear();
        logsDown = false;
        forceBindAcc = false;
        nextUid = 10000001;
        nextOrder = 1;
        clearAds();
        setAd("index", "Welcome back", "A new season starts today.", BASE_URL + "/website");
        setAd("notice", "Maintenance", "The servers restart at 02:00 UTC.", "");
        setAd("text", "Tip", "Bind your account to keep your progress.", "");
    }

    // ---------------------------------------------------------------- state for tests

    public synchronized List<String> getActionLogs() {
        return new ArrayList<String>(actionLogs);
    }

    public synchronized List<String> getCrashLogs() {
        return new ArrayList<String>(crashLogs);
    }

    /** The recordlevel posts in order, each as its form fields (uid, gameId, step, level, ...). */
    public synchronized List<Map<String, String>> getLevelRecords() {
        return new ArrayList<Map<String, String>>(levelRecords);
    }

    public synchronized List<Order> getOrders() {
        return new ArrayList<Order>(orders);
    }

    public synchronized List<String> getInvitationRequestIds() {
        return new ArrayList<String>(invitations.keySet());
    }

    /** Addresses that a verification mail went to (verifyemail/send, bind with verify=need). */
    public synchronized List<String> getSentVerifyEmails() {
        return new ArrayList<String>(sentVerifyEmails);
    }

    /** The link of the last verification mail sent to this address, or null. */
    public synchronized String getVerifyLink(String email) {
        String link = null;
        for (Map.Entry<String, String> e : verifyKeys.entrySet()) {
            if (e.getValue().equalsIgnoreCase(email)) link = BASE_URL + "/account/verifyemail/open?key=" + e.getKey();
        }
        return link;
    }

    /** The account with this uid, email or phone number, or null. */
    public synchronized Account findAccount(String uidEmailOrPhone) {
        for (Account a : accounts) {
            if (uidEmailOrPhone.equals(a.uid) || uidEmailOrPhone.equalsIgnoreCase(a.email)
                    || uidEmailOrPhone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** While down, the log server (getclientlog, getclienterrorlog, recordlevel) answers HTTP 500. */
    public synchronized void setLogsDown(boolean down) {
        logsDown = down;
    }

    /** Served as forceBindAcc in the init config from the next init on. */
    public synchronized void setForceBindAcc(boolean force) {
        forceBindAcc = force;
    }

    /** Sets the ad of a kind ("index", "notice", "text"). */
    private void setAd(String kind, String title, String text, String link) {
        JsonObject ad = new JsonObject();
        ad.addProperty("title", title);
        ad.addProperty("text", text);
        ad.addProperty("link", link);
        ads.add(kind, ad);
    }

    private void clearAds() {
        for (String kind : new ArrayList<String>(ads.keySet())) {
            ads.remove(kind);
        }
    }

    public static class Account {
        private String uid, email, phone, countryCode, password, nickname, token, verifyCode;
        private String invitedBy;
        private boolean emailVerified;
        private final Map<String, String> thirdUid = new HashMap<String, String>();
        private final Map<String, String> thirdAppUid = new HashMap<String, String>();

        public String getUid() { return uid; }
        public String getPhone() { return phone; }
        public String getCountryCode() { return countryCode; }
        /** The password in plain text (null when the account has none). */
        public String getPassword() { return password; }
        public String getToken() { return token; }
        public String getNickname() { return nickname; }
        /** The reset code that verify mailed or texted to the account (what its inbox or phone shows). */
        public String getVerifyCode() { return verifyCode; }
        /** The third-party user id bound for a channel ("100000" Facebook, "100001" Google, "100002" Twitter). */
        public String getThirdPartyUid(String channel) { return thirdUid.get(channel); }
    }

    public static class Order {
        private String orderId, cpOrderId, uid, gameGoodsId, goodsName;
        private boolean paid;

        public String getOrderId() { return orderId; }
        public String getCpOrderId() { return cpOrderId; }
        public String getUid() { return uid; }
        public String getGoodsName() { return goodsName; }
        public boolean isPaid() { return paid; }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String body = read(ex.getRequestBody());
            if (path.equals("/account/verifyemail/open")) {
                type = "text/html; charset=utf-8";
                out = "<html><body>" + openVerifyLink(form(String.valueOf(ex.getRequestURI().getRawQuery())).get("key")) + "</body></html>";
            } else if (!"POST".equals(ex.getRequestMethod())) {
                // The config's website, forum and more-games links.
                type = "text/html; charset=utf-8";
                out = "<html><body>FendaRa stand-in page " + path.replaceAll("[<>&]", "") + "</body></html>";
            } else if (path.equals("/stub/stop")) {
                out = ok().toString();
                new Thread() {
                    public void run() {
                        FendaRaStubServer.this.stop();
                    }
                }.start();
            } else {
                synchronized (this) {
                    if (logsDown && path.startsWith("/log/")) {
                        status = 500;
                        out = error("500", "Log server down", "").toString();
                    } else {
                        JsonObject o = answer(path, body);
                        status = o.get("errorCode").getAsString().equals("404") ? 404 : 200;
                        out = o.toString();
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            out = error("500", "Server error: " + e, "").toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonObject answer(String path, String body) throws Exception {
        boolean raw = path.startsWith("/log/getclient") || path.equals("/account/friend");
        Map<String, String> p = raw ? new HashMap<String, String>() : form(body);
        try {
            String game = p.containsKey("appid") ? p.get("appid") : p.containsKey("appId") ? p.get("appId") : p.get("gameId");
            if (game != null && !GAME_ID.equals(game) || "/init".equals(path) && game == null) {
                throw new Refused("1001", "Unknown game id: " + game);
            }
            if (path.equals("/init")) return init();
            if (path.equals("/account/thirdparty")) return thirdparty();
            if (path.equals("/account/quickreg")) return login(newAccount("guest"), true);
            if (path.equals("/account/reg") || path.equals("/account/hreg")) return reg(p);
            if (path.equals("/account/login") || path.equals("/account/hlogin")) return passwordLogin(p);
            if (path.equals("/account/verify") || path.equals("/account/hverify")) return verify(p);
            if (path.equals("/account/resetpassword") || path.equals("/account/hresetpassword")) return resetPassword(p);
            if (path.equals("/account/thirdpartyreg")) return thirdpartyReg(p);
            if (path.equals("/account/bindthirdparty")) return bindThirdparty(p);
            if (path.equals("/account/bind") || path.equals("/account/hbind")) return bind(p);
            if (path.equals("/account/haddinfo")) return addInfo(p);
            if (path.equals("/account/quicklogin")) return login(authed(p), true);
            if (path.equals("/account/changepassword")) return changePassword(p);
            if (path.equals("/account/verifyemail/send")) return sendVerifyEmail(p);
            if (path.equals("/account/invitation")) return invitation(p);
            if (path.equals("/account/friend")) return friend(body);
            if (path.equals("/adv/getadvertising")) return advertising();
            if (path.equals("/pay/order/regOrder")) return regOrder(p);
            if (path.equals("/pay/order/confirmOrder")) return confirmOrder(p);
            if (path.equals("/log/getclientlog")) {
                if (!body.trim().startsWith("{")) throw new Refused("1001", "An action log line is a JSON object");
                return log(actionLogs, body);
            }
            if (path.equals("/log/getclienterrorlog")) return log(crashLogs, body);
            if (path.equals("/log/recordlevel")) {
                levelRecords.add(p);
                return ok();
            }
            throw new Refused("404", "Unknown path: " + path);
        } catch (Refused r) {
            return error(r.code, r.getMessage(), r.data);
        }
    }

    // ---------------------------------------------------------------- init, third-party list, ads

    private JsonObject init() {
        JsonObject c = new JsonObject();
        String[][] urls = {{"Acc", "/account"}, {"Pay", "/pay"}, {"Log", "/log"}, {"Adv", "/adv"}};
        for (String[] u : urls) {
            c.addProperty("test" + u[0] + "Url", BASE_URL + u[1]);
            c.addProperty("fendara" + u[0] + "Url", BASE_URL + u[1]);
        }
        c.addProperty("joyfunseed", SEED);
        c.addProperty("webSiteUrl", BASE_URL + "/website");
        c.addProperty("forumUrl", BASE_URL + "/forum");
        c.addProperty("showwebsite", true);
        c.addProperty("showforum", true);
        c.addProperty("showrcd", true);
        c.addProperty("showLogo", true);
        c.addProperty("forceBindAcc", forceBindAcc);
        c.addProperty("gameName", "FendaRa Example Game");
        c.addProperty("companyName", "FendaRa");
        c.addProperty("supportEmail", "support@example.com");
        c.addProperty("floatInitX", 0);
        c.addProperty("floatInitY", 120);
        c.addProperty("googleKey", StubBillingKeys.PUBLIC_KEY);
        c.addProperty("googleClientId", GOOGLE_CLIENT_ID);
        c.addProperty("facebookAppID", "stub-facebook-app-id");
        c.addProperty("twitterKey", "stub-twitter-key");
        c.addProperty("twitterSecret", "stub-twitter-secret");
        c.addProperty("appsFlyerKey", "stub-appsflyer-key");
        c.addProperty("hideIconSec", 0);
        c.addProperty("h5url", BASE_URL + "/h5");
        c.addProperty("moreGameUrl", BASE_URL + "/moregames");
        c.addProperty("shareUrl", BASE_URL + "/share");
        c.addProperty("acId", "");
        c.addProperty("ahu", "");
        c.addProperty("awu", "");
        c.addProperty("amu", "");
        JsonObject o = ok();
        o.addProperty("result", Base64.getEncoder().encodeToString(c.toString().getBytes(StandardCharsets.UTF_8)));
        return o;
    }

    private JsonObject thirdparty() {
        JsonObject channels = new JsonObject();
        channels.addProperty("100000", "FACEBOOK");
        channels.addProperty("100001", "GOOGLE");
        channels.addProperty("100002", "TWITTER");
        JsonObject o = ok();
        o.add("channelList", channels);
        return o;
    }

    private JsonObject advertising() {
        JsonObject o = ok();
        o.addProperty("extData", ads.toString());
        return o;
    }

    private JsonObject log(List<String> store, String body) {
        store.add(body);
        return ok();
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject reg(Map<String, String> p) throws Refused {
        String password = decrypt(need(p, "password"));
        Account a;
        if ("phone".equals(p.get("type"))) {
            String cc = need(p, "countryCode");
            String phone = need(p, "phone");
            if (byPhone(cc, phone) != null) throw new Refused("1003", "This phone number is already registered");
            a = newAccount(phone);
            a.phone = phone;
            a.countryCode = cc;
        } else {
            String email = email(p);
            if (byEmail(email) != null) throw new Refused("1003", "This email is already registered");
            a = newAccount(email.substring(0, email.indexOf('@')));
            a.email = email;
        }
        a.password = password;
        return login(a, true);
    }

    private JsonObject passwordLogin(Map<String, String> p) throws Refused {
        Account a = "phone".equals(p.get("type")) ? byPhone(need(p, "countryCode"), need(p, "phone"))
                : byEmail(need(p, "email"));
        if (a == null) throw new Refused("1004", "Account does not exist");
        if (a.password == null || !a.password.equals(decrypt(need(p, "password")))) {
            throw new Refused("1005", "Wrong password");
        }
        return login(a, true);
    }

    private JsonObject verify(Map<String, String> p) throws Refused {
        Account a = "phone".equals(p.get("type")) ? byPhone(need(p, "countryCode"), need(p, "phone"))
                : byEmail(need(p, "email"));
        if (a == null) throw new Refused("1004", "Account does not exist");
        // The code is only stored on the account, where a test reads it through getVerifyCode; no
        // mail or text message goes out.
        a.verifyCode = String.valueOf(100000 + random.nextInt(900000));
        JsonObject o = ok();
        o.addProperty("userId", a.uid);
        return o;
    }

    private JsonObject resetPassword(Map<String, String> p) throws Refused {
        Account a = byUid(need(p, "userId"));
        boolean phone = "phone".equals(p.get("type"));
        if (a == null || (phone ? !need(p, "phone").equals(a.phone) : !need(p, "email").equalsIgnoreCase(a.email))) {
            throw new Refused("1004", "Account does not exist");
        }
        if (a.verifyCode == null || !a.verifyCode.equals(p.get("verifyCode"))) {
            throw new Refused("1007", "Wrong verification code");
        }
        a.password = decrypt(need(p, "newpassword"));
        a.verifyCode = null;
        a.token = null;
        return ok();
    }

    private JsonObject thirdpartyReg(Map<String, String> p) throws Refused {
        String channel = need(p, "channel");
        String thirdUid = need(p, "thirdPartyUid");
        checkGoogleToken(p, channel, thirdUid);
        Account a = byThird(channel, thirdUid);
        boolean isNew = a == null;
        if (isNew) {
            String name = p.get("thirdPartyName");
            a = newAccount(name == null || name.equals("") ? "guest" : name);
            a.thirdUid.put(channel, thirdUid);
            a.invitedBy = invitations.get(p.get("invitationFrom"));
        }
        if (p.get("thirdPartyUidForApp") != null && !p.get("thirdPartyUidForApp").equals("")) {
            a.thirdAppUid.put(channel, p.get("thirdPartyUidForApp"));
        }
        JsonObject o = login(a, true);
        o.addProperty("isNewUser", isNew ? "1" : "0");
        return o;
    }

    private JsonObject bindThirdparty(Map<String, String> p) throws Refused {
        Account a = authed(p);
        String channel = need(p, "channel");
        String thirdUid = need(p, "thirdPartyUid");
        checkGoogleToken(p, channel, thirdUid);
        Account owner = byThird(channel, thirdUid);
        if (owner != null && owner != a) {
            throw new Refused("1008", "This third-party account is already bound to another user", channel);
        }
        if (a.thirdUid.containsKey(channel) && !thirdUid.equals(a.thirdUid.get(channel))) {
            throw new Refused("1009", "Another account of this channel is already bound", channel);
        }
        a.thirdUid.put(channel, thirdUid);
        if (p.get("thirdPartyUidForApp") != null && !p.get("thirdPartyUidForApp").equals("")) {
            a.thirdAppUid.put(channel, p.get("thirdPartyUidForApp"));
        }
        if (a.invitedBy == null) {
            a.invitedBy = invitations.get(p.get("invitationFrom"));
        }
        return login(a, false);
    }

    /** A Google login or bind needs the ID token that Google issued to the game's client for that account. */
    private static void checkGoogleToken(Map<String, String> p, String channel, String thirdUid) throws Refused {
        // Accepts only the literal string google-id-token:<client id>:<user id>, whereas a real
        // Google ID token is a signed JWT whose signature, audience and subject a server checks.
        if ("100001".equals(channel) && !("google-id-token:" + GOOGLE_CLIENT_ID + ":" + thirdUid).equals(p.get("thirdPartyToken"))) {
            throw new Refused("1010", "Google ID token not valid", channel);
        }
    }

    private JsonObject bind(Map<String, String> p) throws Refused {
        Account a = authed(p);
        if (a.password != null) throw new Refused("1009", "This account is already bound");
        String password = decrypt(need(p, "password"));
        if ("phone".equals(p.get("type"))) {
            setPhone(a, need(p, "countryCode"), need(p, "phone"));
        } else {
            setEmail(a, email(p));
            if ("need".equals(p.get("verify"))) {
                sendVerifyMail(a.email);
            }
        }
        a.password = password;
        return login(a, false);
    }

    private JsonObject addInfo(Map<String, String> p) throws Refused {
        Account a = authed(p);
        if ("phone".equals(p.get("type"))) {
            if (a.phone != null) throw new Refused("1009", "This account already has a phone number");
            setPhone(a, need(p, "countryCode"), need(p, "phone"));
        } else {
            if (a.email != null) throw new Refused("1009", "This account already has an email");
            setEmail(a, email(p));
        }
        return login(a, false);
    }

    private JsonObject changePassword(Map<String, String> p) throws Refused {
        Account a = authed(p);
        if (a.password == null || !a.password.equals(decrypt(need(p, "oldpassword")))) {
            throw new Refused("1005", "The old password is wrong");
        }
        a.password = decrypt(need(p, "newpassword"));
        return login(a, true);
    }

    private JsonObject sendVerifyEmail(Map<String, String> p) throws Refused {
        authed(p);
        sendVerifyMail(email(p));
        return ok();
    }

    /**
     * The address and a one-time key are only recorded for tests; no mail leaves this server.
     */
    private void sendVerifyMail(String email) {
        sentVerifyEmails.add(email);
        verifyKeys.put(hex(16), email);
    }

    /** The mail's link opened: its key is used up and the account with that email is verified. */
    private synchronized String openVerifyLink(String key) {
        String email = verifyKeys.remove(key);
        Account a = email == null ? null : byEmail(email);
        if (a == null) return "This link is not valid.";
        a.emailVerified = true;
        return "Your email " + email + " is verified.";
    }

    private JsonObject invitation(Map<String, String> p) throws Refused {
        invitations.put(need(p, "invitationInfo[]"), need(p, "userId"));
        return ok();
    }

    /** Body: encrypted {"appId":..,"friendData":{"100000":[app-scoped Facebook ids]}}. */
    private JsonObject friend(String body) throws Refused {
        JsonObject request = JsonParser.parseString(decrypt(body.trim())).getAsJsonObject();
        if (!GAME_ID.equals(request.get("appId").getAsString())) throw new Refused("1001", "Unknown game id");
        JsonObject matched = new JsonObject();
        JsonElement ids = request.getAsJsonObject("friendData").get("100000");
        if (ids != null) {
            for (JsonElement id : ids.getAsJsonArray()) {
                for (Account a : accounts) {
                    if (id.getAsString().equals(a.thirdAppUid.get("100000"))) {
                        matched.addProperty(id.getAsString(), a.uid);
                    }
                }
            }
        }
        JsonObject list = new JsonObject();
        list.add("100000", matched);
        JsonObject o = ok();
        o.add("friendList", list);
        return o;
    }

    private Account newAccount(String nickname) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.nickname = nickname.equals("guest") ? "guest" + a.uid : nickname;
        accounts.add(a);
        return a;
    }

    private void setEmail(Account a, String email) throws Refused {
        if (byEmail(email) != null) throw new Refused("1003", "This email is already registered");
        a.email = email;
    }

    private void setPhone(Account a, String cc, String phone) throws Refused {
        if (byPhone(cc, phone) != null) throw new Refused("1003", "This phone number is already registered");
        a.phone = phone;
        a.countryCode = cc;
        if (a.email == null) {
            a.nickname = phone;
        }
    }

    /** The login answer the SDK's saveLoginResult reads. `email` is the login name: email, else phone. */
    private JsonObject login(Account a, boolean newToken) {
        if (newToken || a.token == null) {
            a.token = hex(16);
        }
        JsonObject o = ok();
        o.addProperty("userId", a.uid);
        o.addProperty("email", a.email != null ? a.email : a.phone != null ? a.phone : "");
        o.addProperty("nickname", a.nickname);
        o.addProperty("sign", md5(a.uid + a.token + SEED));
        o.addProperty("token", a.token);
        o.addProperty("tokenExpire", String.valueOf(System.currentTimeMillis() / 1000 + 30L * 24 * 3600));
        JsonObject third = new JsonObject();
        for (Map.Entry<String, String> e : a.thirdUid.entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("thirdparty_uid", e.getValue());
            third.add(e.getKey(), t);
        }
        o.add("third", third);
        o.addProperty("invitationFromUid", a.invitedBy == null ? "" : a.invitedBy);
        o.addProperty("invitationFromPlatformId", a.invitedBy == null ? "" : "100000");
        o.addProperty("emailVerified", a.emailVerified ? "1" : "0");
        o.addProperty("phone", a.phone == null ? "" : a.phone);
        o.addProperty("phoneVerified", "0");
        return o;
    }

    private Account authed(Map<String, String> p) throws Refused {
        Account a = byUid(need(p, "userId"));
        if (a == null) throw new Refused("1004", "Account does not exist");
        if (a.token == null || !a.token.equals(p.get("token"))) {
            throw new Refused("1006", "Login expired, please log in again");
        }
        return a;
    }

    private Account byUid(String uid) {
        for (Account a : accounts) if (a.uid.equals(uid)) return a;
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) if (email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    private Account byPhone(String cc, String phone) {
        for (Account a : accounts) if (phone.equals(a.phone) && cc.equals(a.countryCode)) return a;
        return null;
    }

    private Account byThird(String channel, String thirdUid) {
        for (Account a : accounts) if (thirdUid.equals(a.thirdUid.get(channel))) return a;
        return null;
    }

    // ---------------------------------------------------------------- orders

    /** p: encrypted {uid, gameId, channelId, serverId, cpOrderId, gameGoodsId, goodsName, goodsNum, goodsPrice, goodsAmount}. */
    private JsonObject regOrder(Map<String, String> p) throws Refused {
        JsonObject req = JsonParser.parseString(decrypt(need(p, "p"))).getAsJsonObject();
        if (!GAME_ID.equals(str(req, "gameId"))) throw new Refused("1001", "Unknown game id");
        if (byUid(str(req, "uid")) == null) throw new Refused("1004", "Account does not exist");
        if (str(req, "cpOrderId").equals("") || str(req, "gameGoodsId").equals("")) {
            throw new Refused("1002", "Missing cpOrderId or gameGoodsId");
        }
        Order order = new Order();
        order.orderId = String.format("FR%08d", nextOrder++);
        order.cpOrderId = str(req, "cpOrderId");
        order.uid = str(req, "uid");
        order.gameGoodsId = str(req, "gameGoodsId");
        order.goodsName = str(req, "goodsName");
        orders.add(order);
        JsonObject o = ok();
        o.addProperty("orderId", order.orderId);
        o.addProperty("cpOrderId", order.cpOrderId);
        return o;
    }

    /** p: encrypted {uid, orderId, cpOrderId, transactionNumber (signature), gameGoodsId, ..., extParams (purchase JSON)}. */
    private JsonObject confirmOrder(Map<String, String> p) throws Refused {
        JsonObject req = JsonParser.parseString(decrypt(need(p, "p"))).getAsJsonObject();
        Order order = null;
        for (Order o : orders) if (o.orderId.equals(str(req, "orderId"))) order = o;
        if (order == null) throw new Refused("2001", "Order not found");
        if (!order.uid.equals(str(req, "uid")) || !order.cpOrderId.equals(str(req, "cpOrderId"))) {
            throw new Refused("2002", "The order belongs to another user");
        }
        if (!order.gameGoodsId.equals(str(req, "gameGoodsId"))) throw new Refused("2002", "The product does not match the order");
        if (order.paid) throw new Refused("2003", "The order is already paid");
        if (!signed(str(req, "extParams"), str(req, "transactionNumber"))) {
            throw new Refused("2004", "The purchase signature is invalid");
        }
        order.paid = true;
        JsonObject o = ok();
        o.addProperty("orderId", order.orderId);
        o.addProperty("status", "510");
        return o;
    }

    private static boolean signed(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(StubBillingKeys.PUBLIC_KEY))));
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static class Refused extends Exception {
        final String code, data;

        Refused(String code, String message) {
            this(code, message, "");
        }

        Refused(String code, String message, String data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", "0");
        o.addProperty("errorMessage", "");
        return o;
    }

    private static JsonObject error(String code, String message, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        o.addProperty("data", data);
        return o;
    }

    private static String need(Map<String, String> p, String key) throws Refused {
        String v = p.get(key);
        if (v == null || v.trim().equals("")) throw new Refused("1002", "Missing " + key);
        return v.trim();
    }

    private static String email(Map<String, String> p) throws Refused {
        String email = need(p, "email");
        if (email.indexOf('@') < 1) throw new Refused("1002", "Invalid email address");
        return email;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** AES/CBC/PKCS5Padding, key = IV = the seed, Base64: as the SDK's SimpleCrypto encrypts. */
    static String decrypt(String text) throws Refused {
        try {
            byte[] seed = SEED.getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(seed, "AES"), new IvParameterSpec(seed));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refused("1010", "Cannot decrypt the request");
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }
}
