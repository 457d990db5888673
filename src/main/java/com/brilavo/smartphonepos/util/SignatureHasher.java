/*
 * Builds a hex fingerprint of an installed package: getSignatures fetches its signing
 * certificates, toHexString digests the first one into hex text, and hexDigest digests the package
 * name joined with that text. Lookup and digest failures come back as an empty string or null.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureHasher {
    /**
     * 获得包名与其首个签名摘要拼接后的摘要值
     */
    public static String getSignedHash(Context context, String key) {
        Signature[] signatures = SignatureHasher.getSignatures(context, key);
        // An empty name, an unknown package or an empty signature list gives an empty string
        // rather than null.
        if (signatures == null || signatures.length == 0) {
            return "";
        }

        // Only the first signature is used; a null from toHexString is concatenated as the text
        // null.
        return hexDigest(key + toHexString(signatures[0].toByteArray()));
    }

    public static String hexDigest(String str) {
        StringBuffer buf = new StringBuffer(str);
        try {
            MessageDigest algorithm = MessageDigest.getInstance("");
            StringBuffer md5 = new StringBuffer();
            try {
                // Hashes the UTF-8 bytes; the catch below retries with the platform charset.
                byte[] digest = algorithm.digest(buf.toString().getBytes("UTF-8"));

                for (byte b : digest) {
                    // Masking with 0xF0 before the shift drops sign extension, so each byte yields
                    // two lowercase hex digits, high nibble first: 0xA7 gives a then 7.
                    md5.append(Integer.toHexString((0xF0 & b) >>> 4));
                    md5.append(Integer.toHexString(0x0F & b));
                }
            } catch (UnsupportedEncodingException e) {
                byte[] digest = algorithm.digest(buf.toString().getBytes());

                for (byte b : digest) {
                    md5.append(Integer.toHexString((0xF0 & b) >>> 4));
                    md5.append(Integer.toHexString(0x0F & b));
                }

            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

    }

    /**
     * 对字节数组做摘要并转为十六进制字符串
     */
    public static final String toHexString(byte[] bts) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};//十六进制字符数组
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("");
            mdTemp.update(bts);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> binds tighter than &, so the mask after the shift clears the sign-extended
                // bits in the same way.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // Any failure, including an unavailable algorithm, returns null.
            return null;
        }
    }


    public static Signature[] getSignatures(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES makes the returned info carry signatures.
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.signatures;
    }
}
