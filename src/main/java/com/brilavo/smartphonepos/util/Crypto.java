/*
 * Wraps the Java Cipher and MessageDigest APIs: AES encryption and decryption with a key taken
 * from the ASCII bytes of a string, carried as hex or Base64 text; RSA encryption and decryption
 * with a Base64, X.509-encoded public key; and SHA-1 and MD5 digests as lowercase hex. Each AES
 * method builds a fresh Cipher from the shared aesTransformation field, and both RSA methods build
 * one from rsaTransformation, so those two fields set the mode and padding for every caller. Hex
 * text from aesEncrypt is read back by hexToBytes in aesDecrypt, and the Base64 pair mirrors that
 * with Base64.DEFAULT.
 */
package com.brilavo.smartphonepos.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    
    // decrypt method, using JRE-level AES; input is hex encoded
    public static String aesDecrypt(String cipher, String key) 
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, 
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {           
        
        // The key string's bytes are used as-is, so it needs 16, 24 or 32 ASCII characters to form
        // an AES key; other lengths make init throw InvalidKeyException, and an empty key makes
        // SecretKeySpec throw IllegalArgumentException.
        SecretKeySpec skSpec = new SecretKeySpec(key.getBytes("ASCII"), "AES");
        Cipher c = Cipher.getInstance(aesTransformation);
        c.init(Cipher.DECRYPT_MODE, skSpec);
        
        byte[] encrypted = hexToBytes(cipher);
        // A wrong key or damaged input usually fails in doFinal with BadPaddingException. The
        // plaintext bytes become text in the platform default charset, the same charset aesEncrypt
        // uses with getBytes().
        return new String(c.doFinal(encrypted));
        
    }   

    public static String aesDecryptBase64(String cipher, String key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skSpec = new SecretKeySpec(key.getBytes("ASCII"), "AES");
        Cipher c = Cipher.getInstance(aesTransformation);
        c.init(Cipher.DECRYPT_MODE, skSpec);
        // Decodes with the same Base64.DEFAULT flag that aesEncryptBase64 encodes with.
        byte[] decodeBase64 = Base64.decode(cipher, Base64.DEFAULT);
        return new String(c.doFinal(decodeBase64));

    }

    /**
     * Each pair of hex characters becomes one byte, e.g. "0aff" gives {10, -1}, since "ff" parses
     * to 255 and byteValue wraps it. The integer division drops an odd trailing character, and
     * non-hex characters throw NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return encrypted;
    }

    
    private static String toHexChars(byte[] data) {
        final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] hash = new char[data.length * 2];
        int index = 0;
        for (byte hashByte : data) {
            // The shift binds tighter than the mask, so a negative byte's sign extension is masked
            // away, e.g. byte 0xAB (-85) yields 'a' here and 'b' on the next line.
            hash[index++] = hexChars[hashByte >>> 4 & 0xf];
            hash[index++] = hexChars[hashByte & 0xf];
        }
        return new String(hash);
    }


    public static String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // The & 0xFF undoes sign extension so -1 prints as "ff". A one-digit result gets a
            // leading zero, e.g. 10 becomes "0a", so every byte takes exactly two characters.
            String hexDigit = Integer.toHexString(buf[i] & 0xFF);
            if (hexDigit.length() == 1) {
                sb.append('0');
            }
            sb.append(hexDigit);
        }
        return sb.toString();
    }    
    
    // encrypt method, using JRE-level AES; output is hex encoded
    public static String aesEncrypt(String cipher, String key) 
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, 
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {           

        SecretKeySpec skSpec = new SecretKeySpec(key.getBytes("ASCII"), "AES");
        Cipher c = Cipher.getInstance(aesTransformation);
        c.init(Cipher.ENCRYPT_MODE, skSpec);
        
        // The parameter named cipher holds the plaintext here. PKCS5 padding rounds the output up
        // to a whole 16-byte block, e.g. 5 input bytes give 16 encrypted bytes and 32 hex
        // characters.
        byte[] encrypted = c.doFinal(cipher.getBytes());
        return toHex(encrypted);
        
    }    

    public static String aesEncryptBase64(String cipher, String key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skSpec = new SecretKeySpec(key.getBytes("ASCII"), "AES");
        Cipher c = Cipher.getInstance(aesTransformation);
        c.init(Cipher.ENCRYPT_MODE, skSpec);

        byte[] encrypted = c.doFinal(cipher.getBytes());
        // Base64.DEFAULT wraps lines and adds a trailing newline, which callers comparing or
        // embedding the text must allow for.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);

    }
                 
    // encrypt method , using JRE-level RSA encrypter
    
    public static byte[] rsaEncrypt(byte[] endata, String key) 
        throws InvalidKeyException, NoSuchAlgorithmException, 
        InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, 
        NoSuchPaddingException {
        
        // The key must be Base64 of an X.509-encoded RSA public key; any other encoding makes
        // generatePublic throw InvalidKeySpecException.
        byte[] decoded = Base64.decode(key, Base64.DEFAULT);        
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(decoded);
        KeyFactory keyFactory 	= KeyFactory.getInstance("RSA");
        PublicKey pubKey 	= keyFactory.generatePublic(pubKeySpec);
        Cipher c = Cipher.getInstance(rsaTransformation);
        c.init(Cipher.ENCRYPT_MODE, pubKey);
        // PKCS#1 padding limits endata to the key's modulus length minus 11 bytes, e.g. 117 bytes
        // for a 1024-bit key; longer input throws IllegalBlockSizeException.
        byte[] enData = c.doFinal(endata);
        return enData;
        
    }    
    // decrypt method , using JRE-level RSA with a public key
    
    public static byte[] rsaDecrypt(byte[] endata, String key) 
        throws InvalidKeyException, NoSuchAlgorithmException, 
        InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, 
        NoSuchPaddingException {
        
        // Parses the key exactly as rsaEncrypt does, and differs only in using DECRYPT_MODE.
        byte[] decoded = Base64.decode(key, Base64.DEFAULT);

        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(decoded);
        KeyFactory keyFactory 	= KeyFactory.getInstance("RSA");
        PublicKey pubKey 	= keyFactory.generatePublic(pubKeySpec);
        Cipher c = Cipher.getInstance(rsaTransformation);
        c.init(Cipher.DECRYPT_MODE, pubKey);
        byte[] enData = c.doFinal(endata);
        return enData; 
        
    }    
    
    /**
     * Returns 40 lowercase hex characters from the 20-byte digest, or the empty string only when
     * SHA-1 is unavailable. The input is read in the platform default charset.
     */
    public static String sha1(String s) {
        String res = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(s.getBytes());

            byte[] digest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : digest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                if (h.length() < 2) {
                    // append(0) adds the digit "0", padding single-digit bytes such as 7 to "07".
                    hexString.append(0);
                }
                hexString.append(h);
                }
                res = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Both transformation fields are non-final statics read on every call, so reassigning one
     * changes all later encryptions and decryptions.
     */
    private static String rsaTransformation = "RSA/ECB/PKCS1Padding";
    private static String aesTransformation = "AES/ECB/PKCS5Padding";
    public static String md5(String s)
            throws NoSuchAlgorithmException {
        MessageDigest messagedigest = MessageDigest.getInstance("MD5");
        // Unlike sha1, a missing algorithm is thrown to the caller; the result is 32 hex
        // characters from the 16-byte digest.
        return toHexChars(messagedigest.digest(s.getBytes()));
    }


}
