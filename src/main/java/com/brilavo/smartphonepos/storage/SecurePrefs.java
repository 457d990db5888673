/*
 * Wraps one private SharedPreferences file. Each key is replaced by Crypto.md5 of it before
 * reading or writing, and string values pass through Crypto's AES Base64 helpers with
 * FileUtils.secretKey. Readers return the given default when hashing or, for strings, decryption
 * throws.
 */
package com.brilavo.smartphonepos.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavo.smartphonepos.util.Crypto;

import java.security.NoSuchAlgorithmException;

/**
 * SharedPreferences wrapper that stores keys hashed and string values encrypted.
 */
public class SecurePrefs {
  private SharedPreferences prefs;
  private Context context;

  public SecurePrefs(Context context, String name) {
    this.context = context;
    this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * defaultValue must be non-null, since it is unboxed for prefs.getInt.
   */
  public Integer getInt(String key, Integer defaultValue) {
    Integer result;
    try {
      key = Crypto.md5(key);
      result = prefs.getInt(key, defaultValue);
    } catch (NoSuchAlgorithmException ex) {
      result = defaultValue;
      ex.printStackTrace();
    }
    return result;
  }

  public Long getLong(String key, Long defaultValue) {
    Long result;
    try {
      key = Crypto.md5(key);
      result = prefs.getLong(key, defaultValue);
    } catch (NoSuchAlgorithmException ex) {
      result = defaultValue;
      ex.printStackTrace();
    }
    return result;
  }

  public String getString(String key, String defaultValue) {
    String result;
    try {
      key = Crypto.md5(key);
      // Whatever is read is decrypted, including defaultValue when the key is absent; any
      // exception yields defaultValue.
      String encryptedText = prefs.getString(key, defaultValue);
      result = Crypto.aesDecryptBase64(encryptedText, FileUtils.secretKey);
    } catch (Exception ex) {
      result = defaultValue;
      ex.printStackTrace();
    }
    return result;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    boolean result;
    try {
      key = Crypto.md5(key);
      result = prefs.getBoolean(key, defaultValue);
    } catch (NoSuchAlgorithmException ex) {
      result = defaultValue;
      ex.printStackTrace();
    }
    return result;
  }

  public void putInt(String key, Integer value) {
    try {
      // If hashing throws, the value is stored under the plain key.
      key = Crypto.md5(key);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value).apply();
    editor.apply();
  }

  public void putLong(String key, Long value) {
    try {
      key = Crypto.md5(key);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public void putString(String key, String value) {
    try {
      // Key and value are reassigned only after both calls succeed, so both are transformed or
      // both are stored as given.
      String hashedKey = Crypto.md5(key);
      String encryptedText = Crypto.aesEncryptBase64(value, FileUtils.secretKey);
      value = encryptedText;
      key = hashedKey;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public void putBoolean(String key, boolean value) {
    try {
      key = Crypto.md5(key);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value).apply();
    editor.apply();
  }

  /**
   * Every accessor dereferences prefs, so the object must not be used after this.
   */
  public void release() {
    prefs = null;
    context = null;
  }
}
