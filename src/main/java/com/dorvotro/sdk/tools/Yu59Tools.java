package com.dorvotro.sdk.tools;

import android.os.Build;

import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;

/**
 * Field 59, the terminal's unique code: the device serial number and the card-number tail
 * encrypted with the device's SN key, as TLV (tag "01" serial, tag "04" encrypted data, each with
 * a 3-digit ASCII length).
 */
public class Yu59Tools {

	/** The card-number tail encrypted with the SN key, or null when the device has no SN key. */
	public static String getEncryptSNData(String cardNoTail) {
		try {
			String data = BCDHelper.bcdToString(cardNoTail.getBytes(), 0, cardNoTail.length());
			return ServiceManager.getInstence().getPinpad().encryptDataBySnKey(data);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] getCUPUniqueCode(String cardNoTail, String serial, String unused) {
		String sn = serial != null ? serial : Build.SERIAL;
		String enc = getEncryptSNData(cardNoTail);
		if (enc == null) return null;
		String tlv = "01" + String.format("%03d", sn.length()) + sn + "04" + String.format("%03d", enc.length()) + enc;
		return tlv.getBytes();
	}
}
