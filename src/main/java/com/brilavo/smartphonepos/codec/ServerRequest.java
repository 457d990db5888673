/*
 * Prepares the parts of a request: a query string from the parameter map, a body sent as escaped
 * JSON AES-encrypted with the stored aes_key, and a signature over both made with the stored
 * merchant public key. For the HK and overseas gateway builds the constructor adds a lang
 * parameter to the caller's map. That parameter then appears in both the query string and the
 * signature.
 */
package com.brilavo.smartphonepos.codec;

import android.content.Context;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ServerRequest {

    private Context context;
    private Map<String, String> params;
    private Map body;

    public ServerRequest(Context context, Map<String, String> params, Map body) {
        this.context = context;
        this.params  = params;
        this.body    = body;

        // The lang entry is written into the map that was passed in, so the caller sees it too;
        // with a null map nothing is added.
        if (AppData.isHkBuild || AppData.isOverseasGatewayBuild) {
            if (params != null) {
                String lang = PrefsStore.getString(context, "language", "");
                // Only the stored language "English" picks en-us; an empty or any other value
                // gives zh-tw.
                if (lang.length() > 0 && "English".equals(lang)) {
                    params.put("lang", "en-us");
                } else {
                    params.put("lang", "zh-tw");
                }
            }
        }
    }

    public String encryptBody()
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (body == null) return "";
        return Crypto.aesEncrypt(
                PayUtils.toUnicodeEscape(AppData.gson.toJson(body)),
                PrefsStore.getString(context, "aes_key", ""));
    }

    public String buildQueryString() {
        if (params == null) return "";
        boolean first = true;
        StringBuffer str = new StringBuffer();
        // Pairs follow the map's iteration order joined by &. Values are URL-encoded as UTF-8,
        // with the default encoder used if that call throws.
        for (String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                str.append("&");
            }
            try {
                str.append(URLEncoder.encode(key) + "=" +
                        URLEncoder.encode(params.get(key), "UTF-8"));
            } catch (Exception e) {
                str.append(URLEncoder.encode(key) + "=" +
                        URLEncoder.encode(params.get(key)));
                e.printStackTrace();
            }
        }
        return str.toString();
    }

    // Sign = hex of the RSA-encrypted MD5 of the parameter JSON followed by the body JSON
    public String buildSign()
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String json_param = null;
        String json_body  = null;

        if (params != null) {
            // Parameters are signed as their Gson JSON, so key order follows the map's iteration
            // order.
            json_param = AppData.gson.toJson(params);
        }
        if (body != null) {
            // The body is signed in its encrypted form, wrapped as a one-entry JSON object under
            // the key data.
            Map<String, String> map = new HashMap<String, String>();
            map.put("data", encryptBody());
            json_body = AppData.gson.toJson(map);
        }

        StringBuffer uri4Sign = new StringBuffer("");
        // The params JSON always comes before the body JSON; either part is left out when its map
        // is null.
        if (json_param != null) uri4Sign.append(json_param);
        if (json_body != null) uri4Sign.append(json_body);
        ScreenUtil.logDebug("getSign", uri4Sign.toString());

        return Crypto.toHex(Crypto.rsaEncrypt(
                FileUtils.md5Hex(uri4Sign.toString()).getBytes(),
                PrefsStore.getString(context, "merchant_public_key", "")));
    }
}
