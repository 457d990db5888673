package com.brilavo.smartphonepos.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES under {@link #desKey} for what the app keeps (trade records, cached data), Base64 text; and Base64 of bytes.
 */
public class CryptoUtil {

    /** The key, handed in by AppData at start (JNI.getDESK()); its first 8 bytes key the cipher. */
    public static String desKey;

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = Arrays.copyOf((desKey == null ? "" : desKey).getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher;
    }

    /** The text encrypted, as Base64; null when it can't be. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return Base64.getEncoder().encodeToString(
                    cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** What {@link #encrypt} made, back as text; null when it isn't such a text under this key. */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted.trim())),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeBytes(byte[] data) {
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }
}
