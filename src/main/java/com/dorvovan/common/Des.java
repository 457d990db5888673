/*
 * Decrypts with DES or triple DES in ECB mode without padding, choosing the algorithm by key
 * length, and returns null instead of throwing on any failure.
 */
package com.dorvovan.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES / triple DES decryption in ECB mode without padding: an 8-byte key is single DES, a 16- or 24-byte key
 * triple DES.
 */
public class Des {

    public static byte[] des_decrypt(byte[] key, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] crypt(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(mode, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                // A 24-byte key supplies its own last 8 bytes as the third key. Any other length
                // of 16 or more reuses bytes 0 to 7 after bytes 0 to 15, giving K1 K2 K1.
                System.arraycopy(key, key.length == 24 ? 16 : 0, k, 16, 8);
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(mode, new SecretKeySpec(k, "DESede"));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.error("des failed: {}", e.getMessage());
            // Also reached when data is not a multiple of 8 bytes, or when the key is shorter than
            // 16 bytes but not 8.
            return null;
        }
    }
}
