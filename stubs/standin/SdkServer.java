package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server, which can't be had here (a sign-in and account service): a
 * LoopbackServer answering the paths the SDK requests (SdkConstants.ApiConstants.pathByCode) in
 * the shape its parsers read, {"code": 0, "msg": "", "data": {...}}, each reply computed from the
 * request. It also stands in for the SDK's log service (/logstores/(store)/track), keeping the
 * lines it is sent, and for the share link server (/sharelink?pool_id=(app id)), which makes a new
 * link into the app's pool on each request.
 *
 * Accounts: a token is valid for an app_uid when it is tokenFor(app_uid); any other pair gets
 * code 11006. Login (request 1) by type: 3 (auto) checks player_id and pass as such a pair, 2
 * (quick) gives each device id (player_id) its guest account, any other type the account its
 * player_id was bound to, or a new one; such a third-party login needs its pass (the id token or
 * access token), and TikTok's (15, player_id "tiktok") has its pass, the auth code, exchanged for
 * the TikTok user's open_id. A third-party id bound to another account can't be bound again
 * (12006). E-mail codes are codeFor(email). While setMaintenance(true), every SDK request is
 * refused with the maintenance notice. The purchase check (/v2/api/sdk/pay/purchase) refuses a
 * purchase whose data (sign_data) isn't paid, purchaseState 0, with CODE_NOT_PAID.
 *
 * It also stands in for Twitter's OAuth behind the SDK server: a request token (305) for the
 * oauth_callback given, Twitter's authorise page at /oauth/authenticate (the app's setting
 * lilith_sdk_twitter_authenticate_url points there: twitterAuthenticateUrl()), where signing in
 * with a screen_name leads to the callback with a verifier for that name, and the access token
 * with the name's user_id (306) for that verifier.
 *
 * The SDK builds https URLs on its debug port 4000 from the host setting; startTls() puts a TLS
 * listener there on a loopback address of its own (127.x.y.z) with a key made now by the JDK's
 * keytool, and relays to this server. Only clientSocketFactory() trusts that key.
 */
public class SdkServer extends LoopbackServer {

    public static final int SDK_DEBUG_PORT = 4000;
    public static final int CODE_PARAMS = 1001;
    public static final int CODE_TOKEN = 11006;
    public static final int CODE_VERIFY = 11010;
    public static final int CODE_TAKEN = 12006;
    public static final int CODE_MAINTENANCE = 10001;
    public static final int CODE_NOT_PAID = 13001;

    private final Map<String, Long> emails = new ConcurrentHashMap<>();
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();
    private final Map<String, Long> guests = new ConcurrentHashMap<>();
    private final Map<String, String> twitterCallbacks = new ConcurrentHashMap<>();
    private final Map<String, String> goodsKinds = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(10001);
    private final AtomicLong links = new AtomicLong();
    private final List<Map<String, String>> logLines = new ArrayList<>();
    private volatile boolean maintenance;
    private volatile int latestVersion = 1;
    private volatile long eulaVersion = 1;
    private volatile boolean codeNecessary;
    private ServerSocket tlsSocket;
    private String tlsAddress;

    public SdkServer() {
        sdkRoute("/v2/api/sdk/version", r -> ok(version(r)));
        sdkRoute("/v2/api/sdk/login", this::login);
        sdkRoute("/v2/api/sdk/lilith_account/bind_v2", this::bind);
        sdkRoute("/v2/api/sdk/account/account_bind", this::bindEmail);
        sdkRoute("/v2/api/sdk/account/bind", r -> signedIn(r) ? ok(new JSONObject().put("phone", r.param("phone"))) : badToken());
        sdkRoute("/v2/api/sdk/account/unbind", r -> signedIn(r) ? ok(uidAndToken(r)) : badToken());
        sdkRoute("/api/sdk/send_code/verify_sms_code", this::smsToken);
        sdkRoute("/v2/api/sdk/send_code/associate", r -> empty(r.param("phone")) ? fail(CODE_PARAMS, "a phone is needed")
                : signedIn(r) ? ok(new JSONObject().put("phone", r.param("phone"))) : badToken());
        sdkRoute("/v2/api/sdk/send_code/find_pass", this::emailCode);
        sdkRoute("/v2/api/sdk/account/update_rn_info", this::identity);
        sdkRoute("/v2/api/sdk/rn_auth/vietnam", this::realName);
        sdkRoute("/v2/api/sdk/account/twitter_request_token", this::twitterRequestToken);
        sdkRoute("/v2/api/sdk/account/twitter_access_token", this::twitterAccessToken);
        route("/oauth/authenticate", this::twitterAuthorize);
        sdkRoute("/v2/api/sdk/pay/purchase", this::purchase);
        route("/logstores/", this::log);
        route("/sharelink", this::shareLink);
    }

    public String twitterAuthenticateUrl() {
        return baseUrl() + "/oauth/authenticate";
    }

    /** While in maintenance every SDK request gets the maintenance notice instead. */
    private void sdkRoute(String path, Route route) {
        route(path, r -> maintenance ? maintenanceReply() : route.handle(r));
    }

    public static String tokenFor(long appUid) {
        return hash("token:" + appUid);
    }

    public static String codeFor(String email) {
        return String.valueOf(100000 + Math.abs(hash("code:" + email).hashCode() % 900000));
    }

    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    public void setLatestVersion(int latestVersion, long eulaVersion) {
        this.latestVersion = latestVersion;
        this.eulaVersion = eulaVersion;
    }

    /** Whether the version check asks a new player for an activation code. */
    public void setCodeNecessary(boolean codeNecessary) {
        this.codeNecessary = codeNecessary;
    }

    /** A product the game gives as goods of a kind: "google_gift_card" or "google_points_product". */
    public void setGoodsKind(String sku, String kind) {
        goodsKinds.put(sku, kind);
    }

    public List<Map<String, String>> logLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    private static Reply reply(int code, String msg, JSONObject data) throws Exception {
        return Reply.json(new JSONObject().put("code", code).put("msg", msg).put("data", data).toString());
    }

    private static Reply ok(JSONObject data) throws Exception {
        return reply(0, "", data);
    }

    private static Reply fail(int code, String msg) throws Exception {
        return reply(code, msg, new JSONObject());
    }

    private static Reply badToken() throws Exception {
        return fail(CODE_TOKEN, "invalid token");
    }

    private static Reply maintenanceReply() throws Exception {
        JSONObject maint = new JSONObject().put("is_maint", 1).put("msg", "The server is under maintenance.")
                .put("url", "https://www.studio.example/notice").put("button", "Details");
        return reply(CODE_MAINTENANCE, "maintenance", new JSONObject().put("maint", maint));
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** The request carries an app_uid and the token given for it. */
    private static boolean signedIn(Request r) {
        String uid = r.param("app_uid");
        return uid != null && uid.matches("\\d{1,18}") && tokenFor(Long.parseLong(uid)).equals(r.param("app_token"));
    }

    private static JSONObject uidAndToken(Request r) throws Exception {
        long uid = Long.parseLong(r.param("app_uid"));
        return new JSONObject().put("app_uid", uid).put("app_token", tokenFor(uid));
    }

    private JSONObject version(Request r) throws Exception {
        int version = empty(r.param("version")) ? 0 : Integer.parseInt(r.param("version"));
        boolean old = version < latestVersion;
        return new JSONObject().put("upgrade", old).put("notify", old)
                .put("msg", old ? "Version " + latestVersion + " is out." : "")
                .put("url", "https://www.studio.example/download")
                .put("eula_version", eulaVersion).put("is_code_necessary", codeNecessary);
    }

    /** Request 1. */
    private Reply login(Request r) throws Exception {
        String type = r.param("type");
        String player = r.param("player_id");
        if (empty(type) || empty(player)) {
            return fail(CODE_PARAMS, "type and player_id are needed");
        }
        long uid;
        JSONObject data = new JSONObject();
        if (!"2".equals(type) && !"3".equals(type) && empty(r.param("pass"))) {
            return fail(CODE_PARAMS, "pass is needed");
        }
        if ("15".equals(type) && "tiktok".equals(player)) {
            player = "tiktok:" + hash("tiktok-code:" + r.param("pass")).substring(0, 16);
            data.put("open_id", player.substring(7)).put("access_token", hash("tiktok-access:" + player));
        }
        if ("3".equals(type)) {
            if (!player.matches("\\d{1,18}") || !tokenFor(Long.parseLong(player)).equals(r.param("pass"))) {
                return badToken();
            }
            uid = Long.parseLong(player);
        } else {
            Map<String, Long> owners = "2".equals(type) ? guests : accounts;
            uid = owners.computeIfAbsent(player, p -> nextUid.getAndIncrement());
        }
        return ok(data.put("app_uid", uid).put("app_token", tokenFor(uid)));
    }

    /** Requests 3 and 11: a lilith account (player_id, pass) for the signed-in app_uid. */
    private Reply bind(Request r) throws Exception {
        String player = r.param("player_id");
        if (empty(player) || empty(r.param("pass"))) {
            return fail(CODE_PARAMS, "player_id and pass are needed");
        }
        if (!signedIn(r)) {
            return badToken();
        }
        long uid = Long.parseLong(r.param("app_uid"));
        Long owner = accounts.get(player);
        if (owner != null && owner != uid && ("1".equals(r.param("is_reg")) || !"1".equals(r.param("type")))) {
            return fail(CODE_TAKEN, "account exists");
        }
        accounts.put(player, uid);
        return ok(uidAndToken(r).put("player_id", player)
                .put("uid", Math.abs((long) player.hashCode())).put("access_token", hash("access:" + player)));
    }

    /** Request 12: binds player_id (an e-mail) when pass is the code sent to it. */
    private Reply bindEmail(Request r) throws Exception {
        String email = r.param("player_id");
        if (empty(email) || !email.contains("@")) {
            return fail(CODE_PARAMS, "an e-mail is needed");
        }
        if (!codeFor(email).equals(r.param("pass"))) {
            return fail(CODE_VERIFY, "wrong code");
        }
        if (!signedIn(r)) {
            return badToken();
        }
        long uid = Long.parseLong(r.param("app_uid"));
        Long owner = emails.putIfAbsent(email, uid);
        if (owner != null && owner != uid) {
            return fail(CODE_TAKEN, "e-mail bound to another account");
        }
        return ok(uidAndToken(r).put("player_id", email));
    }

    /** Request 318: a token for a phone and the six-digit code sent to it. */
    private Reply smsToken(Request r) throws Exception {
        String phone = r.param("phone");
        String code = r.param("code");
        if (empty(phone) || code == null || !code.matches("\\d{6}")) {
            return fail(CODE_VERIFY, "wrong code");
        }
        return ok(new JSONObject().put("sms_token", hash("sms:" + phone + ":" + code)));
    }

    private Reply emailCode(Request r) throws Exception {
        String email = r.param("email");
        if (empty(email) || !email.contains("@")) {
            return fail(CODE_PARAMS, "an e-mail is needed");
        }
        return ok(new JSONObject().put("email", email));
    }

    /**
     * Request 300: an 18-character identity number gives is_rn; its birth date (characters 7 to
     * 14, yyyyMMdd) gives is_adult.
     */
    private Reply identity(Request r) throws Exception {
        if (!signedIn(r)) {
            return badToken();
        }
        String id = r.param("identity_code");
        if (empty(r.param("name")) || id == null || !id.matches("\\d{17}[\\dXx]")) {
            return ok(new JSONObject().put("is_rn", false));
        }
        LocalDate born = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return ok(new JSONObject().put("is_rn", true).put("is_adult", !born.plusYears(18).isAfter(LocalDate.now())));
    }

    /** Request 320: "success" when the name, birthday and document number are all given. */
    private Reply realName(Request r) throws Exception {
        if (!signedIn(r)) {
            return badToken();
        }
        boolean complete = !empty(r.param("name")) && !empty(r.param("birthday")) && !empty(r.param("identity_code"));
        return ok(new JSONObject().put("result", complete ? "success" : "fail"));
    }

    /** Request 305: a request token, kept with the callback that its authorisation goes back to. */
    private Reply twitterRequestToken(Request r) throws Exception {
        if (empty(r.param("oauth_callback"))) {
            return fail(CODE_PARAMS, "oauth_callback is needed");
        }
        String token = "rt" + hash("request:" + nextUid.getAndIncrement() + ":" + System.nanoTime());
        twitterCallbacks.put(token, r.param("oauth_callback"));
        return ok(new JSONObject().put("oauth_token", token).put("oauth_token_secret", hash("secret:" + token)));
    }

    private static String verifierFor(String token, String screenName) {
        return screenName + "." + hash("verifier:" + token + ":" + screenName).substring(0, 16);
    }

    /** Twitter's authorise page: a sign-in form, then the link back to the app's callback. */
    private Reply twitterAuthorize(Request r) throws Exception {
        String token = r.param("oauth_token");
        String callback = token == null ? null : twitterCallbacks.get(token);
        if (callback == null) {
            return Reply.text(400, "unknown oauth_token");
        }
        String name = r.param("screen_name");
        if (empty(name) || !name.matches("\\w{1,15}")) {
            return Reply.html("<form action=\"/oauth/authenticate\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                    + token + "\"><input name=\"screen_name\"><button>Sign in</button></form>");
        }
        String link = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token
                + "&oauth_verifier=" + verifierFor(token, name);
        return Reply.html("<a id=\"authorize\" href=\"" + link + "\">Authorize app</a>");
    }

    /** Request 306: the access token of the user whose verifier goes with the request token. */
    private Reply twitterAccessToken(Request r) throws Exception {
        String token = r.param("oauth_token");
        String verifier = r.param("oauth_verifier");
        if (empty(token) || empty(verifier) || !twitterCallbacks.containsKey(token)
                || !hash("secret:" + token).equals(r.param("oauth_token_secret"))
                || !verifier.equals(verifierFor(token, verifier.split("\\.")[0]))) {
            return fail(CODE_VERIFY, "invalid verifier");
        }
        twitterCallbacks.remove(token);
        String name = verifier.split("\\.")[0];
        return ok(new JSONObject().put("user_id", String.valueOf(Long.parseLong(hash("user:" + name).substring(0, 12), 16)))
                .put("screen_name", name).put("oauth_token", "at" + hash("access:" + name))
                .put("oauth_token_secret", hash("access-secret:" + name)));
    }

    /**
     * The purchase check: a signed-in buyer and a paid purchase (sign_data's purchaseState 0, else
     * CODE_NOT_PAID). The reply lists the order, which may now be consumed, in order_ids, and a
     * product of a kind (setGoodsKind) as {kind: sku} beside it.
     */
    private Reply purchase(Request r) throws Exception {
        if (!signedIn(r)) {
            return badToken();
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject(r.param("sign_data"));
        } catch (Exception e) {
            return fail(CODE_PARAMS, "sign_data is needed");
        }
        if (purchase.optInt("purchaseState", -1) != 0) {
            return fail(CODE_NOT_PAID, "the purchase is not paid");
        }
        String sku = purchase.optString("productId");
        JSONArray orders = new JSONArray().put(purchase.optString("orderId"));
        if (goodsKinds.containsKey(sku)) {
            orders.put(new JSONObject().put(goodsKinds.get(sku), sku));
        }
        return ok(new JSONObject().put("order_ids", orders));
    }

    private Reply log(Request r) throws Exception {
        Map<String, String> line = new ConcurrentHashMap<>(r.form);
        line.put("store", r.path.split("/")[2]);
        synchronized (logLines) {
            logLines.add(line);
        }
        return Reply.json("{}");
    }

    /** {"msg": "success", "data": [link]}, the link on the host asked; no pool_id: a refusal. */
    private Reply shareLink(Request r) throws Exception {
        String pool = r.param("pool_id");
        JSONObject answer = new JSONObject().put("data", new JSONArray());
        if (empty(pool)) {
            return Reply.json(answer.put("msg", "pool_id required").toString());
        }
        String link = "https://" + r.header("Host") + "/s/" + pool + "/" + hash("link:" + pool + ":" + links.incrementAndGet()).substring(0, 10);
        answer.getJSONArray("data").put(link);
        return Reply.json(answer.put("msg", "success").toString());
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- TLS front on the SDK's debug port ----

    private static final String[] ADDRESSES = new String[4];
    private static SSLContext serverContext;
    private static SSLContext clientContext;

    /** Makes, once per run, a key for four random loopback addresses with the JDK's keytool. */
    private static synchronized void makeKey() throws Exception {
        if (serverContext != null) {
            return;
        }
        Random random = new Random();
        StringBuilder san = new StringBuilder();
        for (int i = 0; i < ADDRESSES.length; i++) {
            ADDRESSES[i] = "127." + (1 + random.nextInt(250)) + "." + (1 + random.nextInt(250)) + "." + (1 + random.nextInt(250));
            san.append(i == 0 ? "SAN=" : ",").append("ip:").append(ADDRESSES[i]);
        }
        File dir = Files.createTempDirectory("sdk-standin").toFile();
        File store = new File(dir, "key.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "sdk", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + ADDRESSES[0], "-ext", san.toString(), "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
    }

    /** Starts the TLS front and returns the host URL to give the SDK ("https://127.x.y.z"). */
    public synchronized String startTls() throws Exception {
        start();
        if (tlsSocket == null) {
            makeKey();
            for (String address : ADDRESSES) {
                try {
                    SSLServerSocket socket = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket();
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(InetAddress.getByName(address), SDK_DEBUG_PORT));
                    tlsSocket = socket;
                    tlsAddress = address;
                    break;
                } catch (BindException e) {
                    // another run holds this address; try the next one
                }
            }
            if (tlsSocket == null) {
                throw new IOException("no loopback address free on port " + SDK_DEBUG_PORT);
            }
            Thread accept = new Thread(this::acceptTls, "sdk-standin-tls");
            accept.setDaemon(true);
            accept.start();
        }
        return "https://" + tlsAddress;
    }

    /** Trusts the front's key and nothing else. */
    public static SSLSocketFactory clientSocketFactory() throws Exception {
        makeKey();
        return clientContext.getSocketFactory();
    }

    @Override
    public synchronized void stop() {
        try {
            if (tlsSocket != null) {
                tlsSocket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        tlsSocket = null;
        super.stop();
    }

    private void acceptTls() {
        ServerSocket socket = tlsSocket;
        while (socket != null && !socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread relay = new Thread(() -> relay(client), "sdk-standin-relay");
                relay.setDaemon(true);
                relay.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Passes the decrypted bytes to the plain server and its answer back. */
    private void relay(Socket client) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), port())) {
            Thread back = new Thread(() -> {
                pump(upstream, c);
                try {
                    c.close();
                } catch (IOException ignored) {
                    // done
                }
            });
            back.setDaemon(true);
            back.start();
            pump(c, upstream);
            upstream.shutdownOutput();
            back.join();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed
        }
    }
}
