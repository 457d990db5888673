/*
 * Prepares the parts of a request authenticated by an open id and open key: an AES-encrypted JSON
 * body, a URL-encoded query string built from the parameter map, and a signature over the
 * encrypted body, the credentials and the current time. The methods read only what the constructor
 * stored, so they can be called in any order; buildSign calls encryptBody itself.
 */
package com.brilavo.smartphonepos.codec;

import android.content.Context;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ApiRequest {

    private Context context;
    private Map<String, String> params;
    private Map<String, Object> body;
    private String openId;
    private String openKey;

    public ApiRequest(Context context, String openId, String openKey,
                      Map<String, String> params, Map body) {
        this.context = context;
        this.openId  = openId;
        this.openKey = openKey;
        this.params  = params;
        this.body    = body;
    }

    public String encryptBody()
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // With no body the result is an empty string, and nothing is serialized.
        if (body == null) return "";
        // The body is serialized with the shared Gson instance and AES-encrypted using openKey as
        // the key.
        return Crypto.aesEncrypt(AppData.gson.toJson(body), openKey);
    }

    public String buildQueryString() {
        if (params == null) return "";
        boolean first = true;
        StringBuffer str = new StringBuffer();
        // Pairs come out in the map's iteration order, joined by & with no leading or trailing
        // separator; e.g. {a=1, b=x y} gives a=1&b=x+y.
        for (String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                str.append("&");
            }
            try {
                // Values are encoded as UTF-8 and keys with URLEncoder's default form; if the
                // UTF-8 call throws, the pair is written with the default form for both.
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

    public String buildSign()
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        StringBuffer uri4Sign = new StringBuffer("");
        if (body != null) {
            // The signed text lists data, open_id, open_key and timestamp in that fixed order as
            // key=value joined by &. The data pair appears only when there is a body.
            uri4Sign.append("data=" + encryptBody() + "&");
        }
        uri4Sign.append("open_id=" + openId + "&");
        uri4Sign.append("open_key=" + openKey + "&");
        uri4Sign.append("timestamp=" + AppData.getInstance().getCurrentTime());
        // The signed text is hashed with SHA-1, and that digest goes through ScreenUtil.md5 to
        // give the returned signature.
        String sign = Crypto.sha1(uri4Sign.toString());
        return ScreenUtil.md5(sign);
    }
}
