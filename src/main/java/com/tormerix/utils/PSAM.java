/*
 * Hex helpers: encodes bytes as uppercase hex text and decodes hex text back to bytes, XORs two
 * arrays and copies a sub-range of an array.
 */
package com.tormerix.utils;

import android.annotation.SuppressLint;

import java.util.Arrays;

public class PSAM {

   public final static String CHAR_SYMBOL_STRING = "0123456789ABCDEF";
   
   /**
    * The result length follows aByte; bByte must be at least as long or indexing throws.
    */
   public static byte[] XOR(byte[] aByte, byte[] bByte) {
       byte[] resultByte = new byte[aByte.length];
       for (int i = 0, l = resultByte.length; i < l; i++) {
           resultByte[i] = (byte) (aByte[i] ^ bByte[i]);
       }
       return resultByte;
   }

   public static String bytes2HexString(byte[] bytes) {
	   StringBuilder ret = new StringBuilder(bytes.length * 2);
       String tmp = null;
       for (int i = 0; i < bytes.length; i++) {
           // 将每个字节与0xFF进行与运算，然后转化为16进制，避免负数出现
           tmp = Integer.toHexString(0xFF & bytes[i]);

           // Pads single-digit values, e.g. 0x0A gives "0A" rather than "A".
           if (tmp.length() < 2)
               ret.append(0);

           ret.append(tmp.toUpperCase());
       }
       return ret.toString();

   }
   

   private static byte charToByte(char c) {
       // Characters outside 0-9 and A-F give -1, so input must be hex digits only; lowercase works
       // because hexString2Bytes uppercases first.
       return (byte) CHAR_SYMBOL_STRING.indexOf(c);
   }
   
   /**
    * 16进制字符串转换成字节数组
    * 
    * @param hex
    * @return 返回字节数组
    */
   public static byte[] hexString2Bytes(String hex) {
       hex = hex.toUpperCase();

       // An odd-length string drops its last character, e.g. "ABC" gives the single byte 0xAB.
       final byte[] result = new byte[hex.length() / 2];
       for (int i = 0; i < result.length; i++) {
           final char c1 = hex.charAt(i * 2);
           final char c2 = hex.charAt(i * 2 + 1);
           final byte b = (byte) (charToByte(c1) << 4 | charToByte(c2));
           result[i] = b;
       }
       return result;
   }
   
	@SuppressLint("NewApi")
	public static byte[] subByte(byte[] data, int from, int to) {
		// from is inclusive and to is exclusive.
		return Arrays.copyOfRange(data, from, to);
	}
}
