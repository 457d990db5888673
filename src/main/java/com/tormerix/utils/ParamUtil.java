/*
 * Signs request parameters by taking an MD5 digest, as lowercase hex, over the sorted key-value
 * pairs wrapped in the sign key. Also offers an HmacMD5 helper and a lookup that unwraps a single
 * parameter value.
 */
package com.tormerix.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ParamUtil {
	private ParamUtil() {

	}

	public static String byte2hex(byte[] b) {
		StringBuilder sign = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			// Pads to two digits, e.g. 0x0F gives "0f".
			if (hex.length() == 1) {
				sign.append("0");
			}
			sign.append(hex.toLowerCase());
		}
		return sign.toString();
	}

	private static byte[] encryptHMAC(String data, String key) throws IOException {
		byte[] bytes = null;
		try {
			// Key and data are both encoded as UTF-8; security exceptions are rethrown as
			// IOException carrying only the message.
			SecretKey secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
			Mac mac = Mac.getInstance(secretKey.getAlgorithm());
			mac.init(secretKey);
			bytes = mac.doFinal(data.getBytes("UTF-8"));
		} catch (GeneralSecurityException gse) {
			throw new IOException(gse.getMessage());
		}
		return bytes;
	}

	private static byte[] encryptMD5(String data) throws IOException {
		byte[] bytes = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			bytes = md.digest(data.getBytes("UTF-8"));
		} catch (GeneralSecurityException gse) {
			throw new IOException(gse.getMessage());
		}
		return bytes;
	}

	public static String getRequestParam(Object paramValue) {
		String value = null;
		// A String[] yields its first element, and an empty array throws; any other type,
		// including null, gives null.
		if (paramValue instanceof String[]) {
			value = ((String[]) paramValue)[0];
		} else if (paramValue instanceof String) {
			value = (String) paramValue;
		}
		return value;
	}

	/**
	 * 签名类方法
	 */
	public static String signRequestParam(Map<String, String> params, String signKey) {
		try {
			String[] keys = params.keySet().toArray(new String[0]);
			// Keys are sorted in natural String order so the signature does not depend on map
			// iteration order; for example, {b=2, a=1} with key "k" hashes "ka1b2k".
			Arrays.sort(keys);

			StringBuilder query = new StringBuilder();
			query.append(signKey);
			for (String key : keys) {
				String value = params.get(key);
				// Pairs that fail StringUtils.areNotEmpty are left out of the signed text.
				if (StringUtils.areNotEmpty(key, value)) {
					query.append(key).append(value);
				}
			}
			query.append(signKey);
			byte[] bytes = encryptMD5(query.toString());

			return byte2hex(bytes);
		} catch (Exception e) {
			// Any failure, including a missing MD5 provider, surfaces as ParamException.
			throw new ParamException(e);
		}
	}
}
