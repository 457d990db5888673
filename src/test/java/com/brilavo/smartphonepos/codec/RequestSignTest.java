/*
 * Checks the gateway sign and encryption rules against a freshly generated RSA key pair. Before
 * each test, setUp sets Gson and the file secret and stores the public key as merchant_public_key
 * and a 16-byte AES key as aes_key, so the app code reads them as it would after a login. The
 * private key plays the gateway: it recovers the app's request sign and makes a reply sign that
 * the app must accept, and the same reply with different data must be refused. Replies to outside
 * apps use a SHA-1/MD5 sign and the per-call open key instead.
 */
package com.brilavo.smartphonepos.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

/** The gateway's request sign and reply check, as ServerRequest, ApiRequest and PayUtils do them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestSignTest {
    /**
     * 16 characters, so AES-128.
     */
    private static final String AES_KEY = "0123456789abcdef";
    private Context context;
    private KeyPair gateway;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppData.gson = new Gson();
        FileUtils.secretKey = "0123456789abcdef0123456789abcdef";
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys keep key generation quick. PKCS#1 padding still leaves room for a
        // 32-character MD5 hex.
        gen.initialize(1024);
        gateway = gen.generateKeyPair();
        PrefsStore.putString(context, "merchant_public_key",
                Base64.encodeToString(gateway.getPublic().getEncoded(), Base64.NO_WRAP));
        PrefsStore.putString(context, "aes_key", AES_KEY);
    }

    /**
     * The same cipher works both ways: public-key encrypt with private-key decrypt for the request
     * sign, and private-key encrypt for the reply sign.
     */
    private byte[] rsa(int mode, java.security.Key key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        return c.doFinal(in);
    }

    @Test
    public void serverRequestSignsMd5OfParamsAndEncryptedBody() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("service", "login");
        Map<String, String> body = new HashMap<>();
        body.put("shop", "\u6536\u94f6");
        ServerRequest request = new ServerRequest(context, params, body);

        String data = request.encryptBody();
        // Non-ASCII body values are turned into Unicode escapes before AES, so the decrypted text
        // equals the escaped JSON, not the raw one.
        assertEquals(PayUtils.toUnicodeEscape(AppData.gson.toJson(body)), Crypto.aesDecrypt(data, AES_KEY));
        // The sign is hex of the MD5 encrypted with the stored public key, so only the private key
        // recovers it.
        String signed = new String(rsa(Cipher.DECRYPT_MODE, gateway.getPrivate(), Crypto.hexToBytes(request.buildSign())));
        // The MD5 covers the params JSON followed directly by the JSON of {"data": encrypted
        // body}, so a change to either or to their order changes the sign.
        String expected = FileUtils.md5Hex(AppData.gson.toJson(params)
                + AppData.gson.toJson(Collections.singletonMap("data", data)));
        assertEquals(expected, signed);
    }

    @Test
    public void replyIsDecryptedOnlyWhenTheGatewaySignMatches() throws Exception {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", 0);
        reply.addProperty("msg", "ok");
        reply.addProperty("data", Crypto.aesEncrypt("{\"ok\":1}", AES_KEY));
        Model unsigned = AppData.gson.fromJson(reply, Model.class);
        JsonObject signed = new JsonObject();
        // The signed JSON is rebuilt from the parsed fields in the order errcode, msg, data. A
        // different order gives a different string and a different MD5.
        signed.addProperty("errcode", unsigned.getErrcode());
        signed.addProperty("msg", unsigned.getMsg());
        signed.addProperty("data", unsigned.getData());
        reply.addProperty("sign", Crypto.toHex(rsa(Cipher.ENCRYPT_MODE, gateway.getPrivate(),
                FileUtils.md5Hex(signed.toString()).getBytes())));

        assertEquals("{\"ok\":1}", PayUtils.buildResponse(context, AppData.gson.fromJson(reply, Model.class)));

        // The sign is left unchanged while data is swapped, so the check fails and null is
        // returned instead of the new content.
        reply.addProperty("data", Crypto.aesEncrypt("{\"ok\":2}", AES_KEY));
        assertNull(PayUtils.buildResponse(context, AppData.gson.fromJson(reply, Model.class)));
    }

    @Test
    public void outsideAppReplyUsesTheOpenKey() throws Exception {
        String openKey = "fedcba9876543210";
        Map<String, String> body = Collections.singletonMap("amount", "100");
        // The body is encrypted with the open key passed here, not with aes_key from preferences.
        ApiRequest request = new ApiRequest(context, "open-1", openKey, null, body);
        assertEquals(AppData.gson.toJson(body), Crypto.aesDecrypt(request.encryptBody(), openKey));

        String data = Crypto.aesEncrypt("{\"paid\":1}", openKey);
        // The sign string lists the fields by name in alphabetical order, data, errcode, msg,
        // open_key, timestamp, joined with &, then hashed with SHA-1 and then MD5.
        String sign = FileUtils.md5Hex(Crypto.sha1("data=" + data + "&errcode=0&msg=ok&open_key=" + openKey
                + "&timestamp=1700000000"));
        // Line breaks in the encrypted data are escaped so the hand-written JSON stays valid.
        Model reply = AppData.gson.fromJson("{\"errcode\":0,\"msg\":\"ok\",\"data\":\"" + data.replace("\n", "\\n")
                + "\",\"timestamp\":\"1700000000\",\"sign\":\"" + sign + "\"}", Model.class);
        assertEquals("{\"paid\":1}", PayUtils.verifyAndDecrypt(context, reply, openKey));
        // Checking with a different open key makes the sign mismatch, which gives null.
        assertNull(PayUtils.verifyAndDecrypt(context, reply, "0000000000000000"));
    }
}
