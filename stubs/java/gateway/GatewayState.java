// Stand-in for the merchant gateway's data: what the gateway server stand-in (GatewayServer) keeps
// in memory, seeded from stubs/gateway/seed.json.
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GatewayState {

    /** A logged-in cashier's session. */
    public static class Session {
        public final String token;
        public final String aesKey;
        public final String mctNo;
        public final String userName;
        public String tmlNo;
        public String tmlToken;

        Session(String token, String aesKey, String mctNo, String userName) {
            this.token = token;
            this.aesKey = aesKey;
            this.mctNo = mctNo;
            this.userName = userName;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final JsonObject seed;
    public final Map<String, JsonObject> merchants = new LinkedHashMap<>();
    public final Map<String, JsonObject> cashiers = new LinkedHashMap<>();
    public final Map<String, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    /** device_code -> terminal {tml_no, device_code, mct_no, add_days, cdkey, online}. */
    public final Map<String, JsonObject> terminals = Collections.synchronizedMap(new LinkedHashMap<>());
    /** sms_id -> {sms_id, mobile, code, user_name, used}. */
    public final Map<String, JsonObject> sms = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<JsonObject> refunds = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> shifts = Collections.synchronizedList(new ArrayList<>());
    /** T-account log entries per merchant. */
    public final List<JsonObject> accountLog = Collections.synchronizedList(new ArrayList<>());
    /** App-store purchases: {sap_id, mct_no, app_id, kind, amount, status "0" unpaid / "1" paid}. */
    public final Map<String, JsonObject> purchases = Collections.synchronizedMap(new LinkedHashMap<>());
    /** T-account top-ups: {ord_no, mct_no, amount, status "0" unpaid / "1" paid}. */
    public final Map<String, JsonObject> recharges = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Bound QR codes: qrc_id -> {qrc_id, shop_no, remark, scr_id, tml_no}. */
    public final Map<String, JsonObject> qrcodes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Uploaded files: url -> bytes. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Log reports sent to /Bugreport (their form fields). */
    public final List<Map<String, String>> bugReports = Collections.synchronizedList(new ArrayList<>());
    /** Merchant registrations (auth data sent so far, status): mct_no -> fields. */
    public final Map<String, JsonObject> registrations = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, KeyPair> merchantKeys = new LinkedHashMap<>();
    private long serial = System.currentTimeMillis() / 1000 % 100000;

    GatewayState(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("merchants")) {
            JsonObject m = e.getAsJsonObject();
            merchants.put(m.get("mct_no").getAsString(), m);
        }
        for (JsonElement e : seed.getAsJsonArray("cashiers")) {
            JsonObject c = e.getAsJsonObject();
            cashiers.put(c.get("user_name").getAsString(), c);
        }
        if (seed.has("terminals")) {
            for (JsonElement e : seed.getAsJsonArray("terminals")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.has("created")) t.addProperty("created", System.currentTimeMillis());
                terminals.put(t.get("device_code").getAsString(), t);
            }
        }
        if (seed.has("qrcodes")) {
            for (JsonElement e : seed.getAsJsonArray("qrcodes")) {
                qrcodes.put(e.getAsJsonObject().get("qrc_id").getAsString(), e.getAsJsonObject());
            }
        }
    }

    public JsonObject merchant(String mctNo) {
        return mctNo == null ? null : merchants.get(mctNo);
    }

    public JsonObject merchantByOpenId(String openId) {
        for (JsonObject m : merchants.values()) {
            if (openId.equals(str(m, "open_id"))) return m;
        }
        return null;
    }

    /** The merchant's own key pair, made once per run; its public half goes out at /merchant/cert_down. */
    public synchronized KeyPair merchantKey(String mctNo) throws Exception {
        KeyPair k = merchantKeys.get(mctNo);
        if (k == null) {
            k = GatewayServer.newKeyPair();
            merchantKeys.put(mctNo, k);
        }
        return k;
    }

    public String merchantPublicPem(String mctNo) throws Exception {
        return "-----BEGIN PUBLIC KEY-----" + Base64.getEncoder().encodeToString(merchantKey(mctNo).getPublic().getEncoded())
                + "-----END PUBLIC KEY-----";
    }

    public JsonObject shop(JsonObject merchant, String shopNo) {
        for (JsonElement e : merchant.getAsJsonArray("shops")) {
            if (shopNo == null || shopNo.equals(str(e.getAsJsonObject(), "shop_no"))) return e.getAsJsonObject();
        }
        return merchant.getAsJsonArray("shops").get(0).getAsJsonObject();
    }

    public JsonObject cashierByMobile(String mobile) {
        for (JsonObject c : cashiers.values()) {
            if (mobile.equals(str(c, "mobile")) || mobile.equals(str(c, "user_name"))) return c;
        }
        return null;
    }

    /** A merchant app bought by some merchant, by the token /shopapp/entry or its app_token call handed out. */
    public JsonObject appByToken(String token) {
        for (JsonObject p : purchases.values()) {
            if (token.equals(str(p, "token")) || token.equals(str(p, "app_token"))) return p;
        }
        return null;
    }

    public Session newSession(String mctNo, String userName) {
        Session s = new Session(random(32), random(16), mctNo, userName);
        sessions.put(s.token, s);
        return s;
    }

    /** Sends (prints) an SMS code and keeps it; returns the sms_id. */
    public String sendSms(String mobile, String userName) {
        String id = "S" + next();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject o = new JsonObject();
        o.addProperty("sms_id", id);
        o.addProperty("mobile", mobile);
        o.addProperty("code", code);
        o.addProperty("user_name", userName);
        sms.put(id, o);
        GatewayServer.log("SMS to " + mobile + ": code " + code + " (sms_id " + id + ")");
        return id;
    }

    /** The last code sent to this mobile (for tests and the console), or null. */
    public String lastSmsCode(String mobile) {
        String code = null;
        synchronized (sms) {
            for (JsonObject o : sms.values()) {
                if (mobile == null || mobile.equals(str(o, "mobile"))) code = str(o, "code");
            }
        }
        return code;
    }

    /** True once per sent code: the id is known and the code matches. */
    public JsonObject useSms(String smsId, String code) {
        JsonObject o = smsId == null ? null : sms.get(smsId);
        if (o == null || code == null || !code.equals(str(o, "code"))) return null;
        sms.remove(smsId);
        return o;
    }

    public synchronized long next() {
        return ++serial;
    }

    static String random(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }
}
