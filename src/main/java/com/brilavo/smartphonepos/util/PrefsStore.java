/*
 * Stores settings in one private SharedPreferences file under the MD5 of each key, with string
 * values also AES-encrypted and Base64-encoded using FileUtils.secretKey. The preferences object
 * is a static shared by all methods and opened on first use. getString moves eight named legacy
 * entries from plain keys into this form the first time they are read. Writes end in EditorCompat,
 * which calls apply by reflection when available and commit otherwise.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilavo.smartphonepos.storage.FileUtils;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;

public class PrefsStore {
	/**
	 * Opened by the first method called, from that call's Context; later contexts are not used.
	 */
	private static SharedPreferences prefs;

	/**
	 * defaultValue is unboxed before the lookup, so null throws; a hashing failure returns the
	 * default.
	 */
	public static Integer getInt(Context context, String key,
			Integer defaultValue) {
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

		Integer result = defaultValue.intValue();
		try {
			result = prefs.getInt(Crypto.md5(key), defaultValue.intValue());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null defaultValue throws when unboxed, since the catch handles only
	 * NoSuchAlgorithmException.
	 */
	public static Long getLong(Context context, String key,
			Long defaultValue) {

		Long result = defaultValue;
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

		try {
			result = prefs.getLong(
					Crypto.md5(key),
					defaultValue.longValue());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getString(Context context, String key,
			String defaultValue) {
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

		// Each of the eight names below gets the same migration: a non-empty value under the plain
		// key is returned, rewritten through putString under the hashed key in encrypted form, and
		// the plain key is removed. For example, a plain "token" holding "abc" returns "abc" once;
		// later calls decrypt the hashed copy.
		if (TextUtils.equals(key, "text_phone_num")
				&& !TextUtils
						.isEmpty(prefs.getString("text_phone_num",
								""))) {
			String str = prefs.getString("text_phone_num",
					"");
			putString(context, key, str);
			remove(context, "text_phone_num");
			return str;
		} else if (TextUtils.equals(key, "password")
				&& !TextUtils.isEmpty(prefs.getString("password",
						""))) {
			String str = prefs.getString("password",
					"");
			putString(context, key, str);
			remove(context, "password");
			return str;
		} else if (TextUtils.equals(key, "merchant_public_key")
				&& !TextUtils.isEmpty(prefs.getString(
						"merchant_public_key", ""))) {
			String str = prefs.getString(
					"merchant_public_key",
					"");
			putString(context, key, str);
			remove(context, "merchant_public_key");
			return str;
		} else if (TextUtils.equals(key, "mct_no")
				&& !TextUtils
						.isEmpty(prefs.getString("mct_no", ""))) {
			String str = prefs.getString("mct_no",
					"");
			putString(context, key, str);
			remove(context, "mct_no");
			return str;
		} else if (TextUtils.equals(key, "token")
				&& !TextUtils.isEmpty(prefs.getString("token",
						""))) {
			String str = prefs.getString("token",
					"");
			putString(context, key, str);
			remove(context, "token");
			return str;
		} else if (TextUtils.equals(key, "aes_key")
				&& !TextUtils.isEmpty(prefs.getString("aes_key",
						""))) {
			String str = prefs.getString("aes_key",
					"");
			putString(context, key, str);
			remove(context, "aes_key");
			return str;
		} else if (TextUtils.equals(key, "currency")
				&& !TextUtils.isEmpty(prefs.getString("currency",
						""))) {
			String str = prefs.getString("currency",
					"");
			putString(context, key, str);
			remove(context, "currency");
			return str;
		} else if (TextUtils.equals(key, "try")
				&& !TextUtils
						.isEmpty(prefs.getString("try", ""))) {
			String str = prefs.getString("try",
					"");
			putString(context, key, str);
			remove(context, "try");
			return str;
		}

		// Without a stored value the default itself goes to aesDecryptBase64; if that or the
		// decryption of a stored value throws, defaultValue is returned.
		String str = defaultValue;
		try {
			str = Crypto
					.aesDecryptBase64(prefs.getString(
							Crypto.md5(key), defaultValue), FileUtils.secretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * The key is removed as given, not hashed, so this deletes plain entries; values from the put
	 * methods live under the MD5 of their key.
	 */
	public static void remove(Context context, String key) {
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		EditorCompat.applyOrCommit(editor);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);
		boolean result = defaultValue;

		try {
			result = prefs.getBoolean(
					Crypto.md5(key),
					defaultValue);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A hashing failure leaves the raw key in use.
	 */
	public static void putInt(Context context, String key, Integer value) {
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

		try {
			key = Crypto.md5(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value).apply();
		EditorCompat.applyOrCommit(editor);
	}

	public static void putLong(Context context, String key, Long value) {
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

		try {
			key = Crypto.md5(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value).apply();
		EditorCompat.applyOrCommit(editor);
	}

	/**
	 * If hashing or encrypting throws, the plain value is stored under the raw key.
	 */
	public static void putString(Context context, String key, String value) {
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

		String storeKey;
		try {
			storeKey = Crypto.md5(key);
			value = Crypto.aesEncryptBase64(value, FileUtils.secretKey);
		} catch (Exception e) {
			e.printStackTrace();
			storeKey = key;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(storeKey, value).apply();
		EditorCompat.applyOrCommit(editor);
	}

	public static void putBoolean(Context context, String key,
			boolean value) {
		if (null == prefs)
			prefs = context.getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

		try {
			key = Crypto.md5(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value).apply();
		EditorCompat.applyOrCommit(editor);

	}

	/**
	 * apply saves in the background while commit blocks until written; the choice is made by
	 * reflection.
	 */
	private static class EditorCompat {

		/**
		 * Looked up once at class load; null means Editor has no apply.
		 */
		private static final Method applyMethod = lookupApplyMethod();

		private static Method lookupApplyMethod() {
			try {
				return SharedPreferences.Editor.class.getMethod("apply",
						new Class[0]);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * A reflective call that throws also falls back to commit.
		 */
		private static void applyOrCommit(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor, new Object[0]);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.commit();
		}
	}
}
