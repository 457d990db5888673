package com.tormerix.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES and triple-DES in ECB mode over hex text, as the PIN pad's key update uses it.
 */
public class DES {

	/**
	 * Triple-DES ECB of hex data under a hex key (8, 16 or 24 bytes); mode 1 decrypts, any other
	 * value encrypts. Returns upper-case hex, or null when the input is not usable.
	 */
	public static String DES_3_ECB(String data, String key, int mode) {
		try {
			byte[] k = BCDHelper.StrToBCD(key);
			byte[] k24 = new byte[24];
			if (k.length == 8) {
				System.arraycopy(k, 0, k24, 0, 8);
				System.arraycopy(k, 0, k24, 8, 8);
				System.arraycopy(k, 0, k24, 16, 8);
			} else if (k.length == 16) {
				System.arraycopy(k, 0, k24, 0, 16);
				System.arraycopy(k, 0, k24, 16, 8);
			} else if (k.length == 24) {
				k24 = k;
			} else {
				return null;
			}
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode == 1 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
			byte[] out = cipher.doFinal(BCDHelper.StrToBCD(data));
			return BCDHelper.bcdToString(out, 0, out.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
