package com.brilavo.smartphonepos.codec;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PayUtils {

    // ─── Order ID helpers ─────────────────────────────────────────────────────

    public static String createOrderId() {
        // The id is "1", then Unix seconds, then the ten-digit scr_id, then four random digits.
        // With ten-digit seconds and scr_id 123 this is "1" + seconds + "0000000123" + e.g.
        // "0042", which gives 1 + 10 + 10 + 4 = 25 characters.
        StringBuffer sb = new StringBuffer();
        sb.append("1");
        sb.append(System.currentTimeMillis() / 1000 + "");
        try {
            // A numeric id is zero-padded to ten digits, and the last ten are kept.
            String sid = String.format("%010d",
                    Integer.parseInt(AppData.getInstance().userInfo.getScr_id()));
            sb.append(sid.substring(sid.length() - 10, sid.length()));
        } catch (NumberFormatException e) {
            // A non-numeric id is appended as it is. A null id, which also makes parseInt throw,
            // becomes 0000000001. Either way the length can change, and the cut below bounds it.
            sb.append(AppData.getInstance().userInfo.getScr_id() != null
                    ? AppData.getInstance().userInfo.getScr_id() : "0000000001");
        }
        sb.append(String.format("%04d", new SecureRandom().nextInt(10000)));
        ScreenUtil.logDebug("orderId", sb.toString());
        // Caps the id at 25 characters, so a long non-numeric scr_id pushes out the random digits.
        if (sb.length() > 25) sb.delete(25, sb.length());
        ScreenUtil.logDebug("orderId", sb.toString());
        return sb.toString();
    }

    // ─── Decrypt server response ──────────────────────────────────────────────

    public static String buildResponse(Context context, Model model)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String orgSign = "";
        // The expected digest is the hex sign RSA-decrypted with the stored merchant public key.
        // With no sign it stays empty, so no MD5 hex can match it and null is returned.
        if (model.getSign() != null) {
            orgSign = new String(Crypto.rsaDecrypt(
                    Crypto.hexToBytes(model.getSign()),
                    PrefsStore.getString(context, "merchant_public_key", "")));
        }

        JsonObject jo = new JsonObject();
        jo.addProperty("errcode", model.getErrcode());
        if (model.getMsg() != null) jo.addProperty("msg", toUnicodeEscape(model.getMsg()));
        if (model.getData() != null) jo.addProperty("data", model.getData());
        String genSign = FileUtils.md5Hex(jo.toString().replace("\\\\", "\\"));

        // Only a matching digest returns the data, AES-decrypted with the stored aes_key; a
        // mismatch gives null.
        if (genSign.equals(orgSign)) {
            return Crypto.aesDecrypt(model.getData(),
                    PrefsStore.getString(context, "aes_key", ""));
        }
        return null;
    }

    public static String verifyAndDecrypt(Context context,
                                          Model model, String openKey)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        new String(Crypto.aesEncrypt(
                new String(Crypto.hexToBytes(model.getSign())), openKey));

        // The expected sign uses the pairs data, errcode, msg (only when present), open_key and
        // timestamp joined by &. Doubled backslashes are collapsed, then the text goes through
        // SHA-1 and the MD5 hex is taken.
        StringBuffer buf = new StringBuffer();
        buf.append("data=" + model.getData() + "&");
        buf.append("errcode=" + model.getErrcode() + "&");
        if (model.getMsg() != null) buf.append("msg=" + model.getMsg() + "&");
        buf.append("open_key=" + openKey + "&");
        buf.append("timestamp=" + model.getTimestamp());

        String exptSign = FileUtils.md5Hex(
                Crypto.sha1(buf.toString().replace("\\\\", "\\")));
        // Compared with the sign as received; on a match the data is AES-decrypted with openKey,
        // otherwise null is returned.
        if (exptSign.equals(model.getSign())) {
            return Crypto.aesDecrypt(model.getData(), openKey);
        }
        return null;
    }

    // ─── Order name ───────────────────────────────────────────────────────────

    public static String createOrderName(Context context, PayOrderModel orderModel) {
        StringBuffer buf = new StringBuffer("");
        // Starts from the order's shop name, or the logged-in user's shop name when that is null
        // or empty.
        buf.append(orderModel.getShop_full_name() != null && orderModel.getShop_full_name().length() > 0
                ? orderModel.getShop_full_name() : AppData.getInstance().userInfo.getShop_full_name());
        // Each app entry of type "1" adds its app name in brackets; with no entries, a fixed
        // suffix is added instead.
        if (orderModel.getApp_para() != null && orderModel.getApp_para().size() > 0) {
            for (PayAppInfoModel appPara : orderModel.getApp_para()) {
                if ("1".equals(appPara.getType()))
                    buf.append("(" + appPara.getApp_name() + "订单)");
            }
        } else {
            buf.append("(普通收银)");
        }
        if (!AppData.isRelease) Logger.logInfo("createOrderName", buf.toString());
        return buf.toString();
    }

    // ─── Unicode helpers ─────────────────────────────────────────────────────

    public static boolean isMultiByte(String str) {
        boolean flag = false;
        try {
            // True when the text is not exactly one UTF-8 byte, which covers any non-ASCII
            // character and also the empty string.
            flag = str.getBytes("UTF-8").length != 1;
        } catch (Exception e) { e.printStackTrace(); }
        return flag;
    }

    public static String toUnicodeEscape(String gbString) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < gbString.length(); i++) {
            if (isMultiByte(gbString.substring(i, i + 1))) {
                char[] chars = gbString.substring(i, i + 1).toCharArray();
                for (char c : chars) {
                    String s = Integer.toHexString(c);
                    while (s.length() < 4) s = "0" + s;
                    buf.append(("\\u" + s).toLowerCase());
                }
            } else {
                buf.append(gbString.substring(i, i + 1));
            }
        }
        return buf.toString();
    }
}
