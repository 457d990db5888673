// Stand-in for the merchant gateway server (and its upload server) that the app talks to at
// AppData.serverUrl / upload_server. No such server can be had, so this small one speaks the app's
// protocol (RSA before login, AES with the session key after it, AES with the open key for outside
// apps; signs checked both ways) over plain HTTP on 127.0.0.1, keeping its state in memory, seeded
// from stubs/gateway/seed.json. Start: java gateway.GatewayServer <port> [seed.json] [private.key]
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GatewayServer {

    /** Dead session: the code the app's ErrorHelper.handleRetCode and LoginFragment handle. */
    public static final int RET_SESSION = 6;
    /** Wrong sign. */
    public static final int RET_SIGN = 1012;

    static final Gson GSON = new Gson();
    static final Gson GSON_RAW = new GsonBuilder().disableHtmlEscaping().create();

    private final PrivateKey gatewayKey;
    public final GatewayState state;
    private final Endpoints endpoints;
    private HttpServer http;
    /** Requests being answered now. */
    private final AtomicInteger inFlight = new AtomicInteger();

    public GatewayServer(File seed, File privateKeyFile) throws Exception {
        this.gatewayKey = readPrivateKey(privateKeyFile);
        this.state = new GatewayState(JsonParser.parseString(
                new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        this.endpoints = new Endpoints(this, state);
    }

    /** Finds stubs/gateway from the working directory or one of its parents. */
    public static File stubDir() {
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/gateway");
            if (f.isDirectory()) return f;
            dir = dir.getParentFile();
        }
        return new File("stubs/gateway");
    }

    public static GatewayServer fromStubs() throws Exception {
        return new GatewayServer(new File(stubDir(), "seed.json"), new File(stubDir(), "gateway_private.key"));
    }

    public synchronized GatewayServer start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            inFlight.incrementAndGet();
            try {
                handle(ex);
            } finally {
                inFlight.decrementAndGet();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("listening on " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        // A request still being answered (the app's background work when a test ends) is let finish
        // first: stop(0) closes its connection under the handler, which then fails reading the body
        // with "Stream closed", and the app gets NoHttpResponseException.
        for (int i = 0; i < 100 && inFlight.get() > 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (http != null) http.stop(0);
        http = null;
    }

    /** The payer pays an open order (what a person does with the console's "pay"). */
    public boolean payOrder(String ordNo) {
        return endpoints.payOrder(ordNo);
    }

    /** The last SMS code "sent" to this mobile (null: any mobile), or null. */
    public String lastSmsCode(String mobile) {
        return state.lastSmsCode(mobile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The value for the app's serverUrlADDR setting. */
    public String baseUrl() {
        return rootUrl() + "/mct1";
    }

    /** The value for the app's upload_server setting. */
    public String uploadUrl() {
        return rootUrl() + "/fileup1/mct1";
    }

    static void log(String s) {
        System.out.println("[gateway] " + s);
    }

    // ─── Transport ──────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) {
        byte[] file = state.files.get(rootUrl() + ex.getRequestURI().getPath());
        if (file != null) {
            // an uploaded picture, as its pic_url gives it back
            try (OutputStream os = ex.getResponseBody()) {
                ex.sendResponseHeaders(200, file.length);
                os.write(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ex.close();
            return;
        }
        String reply;
        try {
            Req req = new Req();
            req.path = ex.getRequestURI().getPath();
            if (req.path.startsWith("/mct1")) req.path = req.path.substring(5);
            if (req.path.length() > 1 && req.path.endsWith("/")) req.path = req.path.substring(0, req.path.length() - 1);
            req.query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            req.form = ctype == null || ctype.contains("x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            req.raw = body;
            reply = process(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = "{\"ret\":1,\"errcode\":1,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        try {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (reply.startsWith("<") ? "text/html" : "application/json")
                    + "; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static Map<String, String> parseForm(String s) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            m.put(k, v);
        }
        return m;
    }

    /** One request as the endpoints see it. */
    static class Req {
        String path;
        Map<String, String> query;
        Map<String, String> form;
        byte[] raw;
        /** The decrypted data (empty object when none was sent). */
        JsonObject data = new JsonObject();
        GatewayState.Session session;
        JsonObject merchant;
        /** Pre-login: the private key that opened the data, used again for the reply. */
        PrivateKey rsaKey;
        /** Open API: the outside app's key. */
        String openKey;

        String s(String name) {
            JsonElement e = data.get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            if (query.containsKey(name)) return query.get(name);
            return null;
        }

        String s(String name, String def) {
            String v = s(name);
            return v == null || v.isEmpty() ? def : v;
        }
    }

    /** What an endpoint answers: a code, a message and (when 0) the data. */
    static class Reply {
        int code;
        String msg;
        JsonElement data;
        /** Sent as it is, not enveloped (the few calls the app reads plain). */
        String plain;

        static Reply ok(JsonElement data) {
            Reply r = new Reply();
            r.msg = "成功";
            r.data = data;
            return r;
        }

        static Reply err(int code, String msg) {
            Reply r = new Reply();
            r.code = code;
            r.msg = msg;
            return r;
        }

        static Reply plain(String text) {
            Reply r = new Reply();
            r.plain = text;
            return r;
        }
    }

    private String process(Req req) throws Exception {
        String token = req.query.get("token");
        if (token == null && (req.query.containsKey("tml_token") || req.query.containsKey("tml_no"))) {
            // a terminal's own calls carry the tml_token that /terminal/online handed out (the heartbeat)
            // or its tml_no (the location report)
            synchronized (state.sessions) {
                for (GatewayState.Session s : state.sessions.values()) {
                    if (req.query.containsKey("tml_token") ? req.query.get("tml_token").equals(s.tmlToken)
                            : req.query.get("tml_no").equals(s.tmlNo)) token = s.token;
                }
            }
        }
        String openId = req.form.containsKey("open_id") ? req.form.get("open_id") : req.query.get("open_id");
        String data = req.form.containsKey("data") ? req.form.get("data") : req.query.get("data");
        String sign = req.form.get("sign");

        if (req.path.startsWith("/_stub/")) return endpoints.stubCommand(req);
        // pages the app opens in a web view
        if (req.path.equals("/register/agreement") || req.path.startsWith("/web/")) return endpoints.page(req);
        // the vendor's licence re-check (sealed with the vendor's key): always refused
        if (req.path.equals("/terminal/cdkey_check")) return envelope(req, Reply.err(1, "激活码无效"));
        if (req.path.startsWith("/app/")) {
            // a merchant app's own calls, with the token /shopapp/entry or its app_token call handed out
            String appToken = req.query.containsKey("app_token") ? req.query.get("app_token") : token;
            JsonObject purchase = appToken == null ? null : state.appByToken(appToken);
            if (purchase == null) return envelope(req, Reply.err(RET_SESSION, "应用令牌无效"));
            return endpoints.merchantApp(req, purchase, data);
        }

        if (openId != null && !openId.isEmpty()) {
            req.merchant = state.merchantByOpenId(openId);
            if (req.merchant == null) return envelope(req, Reply.err(RET_SIGN, "open_id无效"));
            req.openKey = req.merchant.get("open_key").getAsString();
            if (data != null && !data.isEmpty()) {
                try {
                    req.data = parseJson(aesDecrypt(data, req.openKey));
                } catch (Exception e) {
                    return envelope(req, Reply.err(RET_SIGN, "签名错误"));
                }
            }
        } else if (token != null && !token.isEmpty()) {
            req.session = state.sessions.get(token);
            if (req.session == null) {
                return envelope(req, Reply.err(RET_SESSION, "登录已失效，请重新登录"));
            }
            req.merchant = state.merchant(req.session.mctNo);
            if (sign != null && !sign.isEmpty() && !checkSign(req, sign, data)) {
                log("bad sign on " + req.path);
                return envelope(req, Reply.err(RET_SIGN, "签名错误"));
            }
            if (data != null && !data.isEmpty()) {
                try {
                    req.data = parseJson(aesDecrypt(data, req.session.aesKey));
                } catch (Exception e) {
                    req.data = parseJson(rsaOpen(req, data));
                }
            }
        } else if (data != null && !data.isEmpty()) {
            try {
                req.data = parseJson(rsaOpen(req, data));
            } catch (IllegalArgumentException e) {
                // sealed with a key this gateway no longer holds: the app drops its keys and logs in afresh
                return envelope(req, Reply.err(1002, "密钥已失效，请重新登录"));
            }
        }
        Reply r = endpoints.dispatch(req);
        if (r == null) return envelope(req, Reply.err(404, "接口不存在: " + req.path));
        if (r.plain != null) return r.plain;
        return envelope(req, r);
    }

    /** Opens RSA data with the gateway key or one of the merchants' keys; remembers which. */
    private String rsaOpen(Req req, String hex) throws Exception {
        String mctNo = req.query.get("mct_no");
        if (mctNo != null && state.merchant(mctNo) != null) {
            try {
                req.rsaKey = state.merchantKey(mctNo).getPrivate();
                return new String(rsa(Cipher.DECRYPT_MODE, req.rsaKey, hexToBytes(hex)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                req.rsaKey = null;
            }
        }
        try {
            req.rsaKey = gatewayKey;
            return new String(rsa(Cipher.DECRYPT_MODE, gatewayKey, hexToBytes(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            req.rsaKey = null;
        }
        for (String no : state.merchants.keySet()) {
            try {
                PrivateKey k = state.merchantKey(no).getPrivate();
                String s = new String(rsa(Cipher.DECRYPT_MODE, k, hexToBytes(hex)), StandardCharsets.UTF_8);
                req.rsaKey = k;
                return s;
            } catch (Exception ignored) {
                // next key
            }
        }
        throw new IllegalArgumentException("data opens with no key");
    }

    /** sign = hex(RSA(md5(json(query params) [+ json({"data": data})]))) with the merchant's key. */
    private boolean checkSign(Req req, String sign, String data) {
        try {
            PrivateKey k = state.merchantKey(req.session.mctNo).getPrivate();
            String md5 = new String(rsa(Cipher.DECRYPT_MODE, k, hexToBytes(sign)), StandardCharsets.UTF_8);
            for (Gson g : new Gson[]{GSON, GSON_RAW}) {
                Map<String, String> params = new LinkedHashMap<>(req.query);
                StringBuilder sb = new StringBuilder(escape(g.toJson(params)));
                if (data != null) {
                    Map<String, String> d = new LinkedHashMap<>();
                    d.put("data", data);
                    sb.append(escape(g.toJson(d)));
                }
                if (md5.equals(md5Hex(sb.toString()))) return true;
                if (data != null && md5.equals(md5Hex(escape(g.toJson(params))))) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** The reply envelope, encrypted and signed for the way the request came. */
    String envelope(Req req, Reply r) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String msg = r.msg == null ? "" : r.msg;
        String json = r.data == null ? null : escape(GSON.toJson(r.data));
        JsonObject env = new JsonObject();
        env.addProperty("ret", r.code);
        env.addProperty("errcode", r.code);
        env.addProperty("msg", msg);
        if (req.openKey != null) {
            String enc = json == null ? "" : aesEncrypt(json, req.openKey);
            if (json != null) env.addProperty("data", enc);
            String buf = "data=" + enc + "&errcode=" + r.code + "&msg=" + msg + "&open_key=" + req.openKey
                    + "&timestamp=" + ts;
            env.addProperty("sign", md5Hex(sha1(buf.replace("\\\\", "\\"))));
        } else if (req.session != null) {
            String enc = json == null ? null : aesEncrypt(json, req.session.aesKey);
            if (enc != null) env.addProperty("data", enc);
            env.addProperty("sign", signFor(state.merchantKey(req.session.mctNo).getPrivate(), r.code, msg, enc));
        } else {
            PrivateKey k = req.rsaKey != null ? req.rsaKey : gatewayKey;
            if (json != null) env.addProperty("data", toHex(rsa(Cipher.ENCRYPT_MODE, k, json.getBytes(StandardCharsets.UTF_8))));
        }
        env.addProperty("timestamp", ts);
        return GSON_RAW.toJson(env);
    }

    /** What PayUtils.buildResponse checks: RSA over md5 of {"errcode","msg","data"}. */
    static String signFor(PrivateKey k, int code, String msg, String data) throws Exception {
        JsonObject jo = new JsonObject();
        jo.addProperty("errcode", code);
        jo.addProperty("msg", escape(msg));
        if (data != null) jo.addProperty("data", data);
        String md5 = md5Hex(jo.toString().replace("\\\\", "\\"));
        return toHex(rsa(Cipher.ENCRYPT_MODE, k, md5.getBytes(StandardCharsets.UTF_8)));
    }

    static JsonObject parseJson(String s) {
        if (s == null || s.trim().isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    // ─── Crypto, as the app's util.Crypto does it ───────────────────────────────

    static PrivateKey readPrivateKey(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(f.toPath())) {
            if (!line.startsWith("#")) sb.append(line.trim());
        }
        return KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(sb.toString())));
    }

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    static byte[] rsa(int mode, java.security.Key key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        return c.doFinal(in);
    }

    static String aesEncrypt(String plain, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
        return toHex(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String aesDecrypt(String hex, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
        return new String(c.doFinal(hexToBytes(hex)), StandardCharsets.UTF_8);
    }

    static byte[] hexToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5Hex(String s) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String sha1(String s) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Non-ASCII characters as lowercase \\uXXXX, as PayUtils.toUnicodeEscape writes them. */
    static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 0x80) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    // ─── Start for a person ─────────────────────────────────────────────────────

    /** Usage: GatewayServer <port> [seed.json] [private.key]; then type "help" on the console. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = args.length > 1 ? new File(args[1]) : new File(stubDir(), "seed.json");
        File key = args.length > 2 ? new File(args[2]) : new File(stubDir(), "gateway_private.key");
        GatewayServer server = new GatewayServer(seed, key).start(port);
        log("set serverUrlADDR=" + server.baseUrl() + " and upload_server=" + server.uploadUrl());
        log("console: orders | pay <ord_no> | sms | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) break;
            if (line.isEmpty()) continue;
            System.out.println(server.endpoints.console(line));
        }
        if (line == null) Thread.currentThread().join();
        server.stop();
    }
}
