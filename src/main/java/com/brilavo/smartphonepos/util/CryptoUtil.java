package com.brilavo.smartphonepos.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM under {@link #desKey} for what the app keeps (trade records, cached data): a fresh 12-byte IV
 * in front of the cipher text, the whole as Base64; and Base64 of bytes.
 */
public class CryptoUtil {

    /** The key, handed in by AppData at start (JNI.getDESK()); the first 16 bytes of its SHA-256 key the cipher. */
    public static String desKey;

    private static final SecureRandom RANDOM = new SecureRandom();

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest((desKey == null ? "" : desKey).getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /** The text encrypted, as Base64; null when it can't be. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + body.length).put(iv).put(body).array());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * What {@link #encrypt} made, back as text ("" for an empty text, the prefs default); null when it isn't
     * such a text under this key.
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] all = Base64.getDecoder().decode(encrypted.trim());
            if (all.length == 0) {
                return "";
            }
            return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 12)).doFinal(all, 12, all.length - 12),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeBytes(byte[] data) {
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }
}
