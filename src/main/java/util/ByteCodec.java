package util;

import java.io.UnsupportedEncodingException;

/**
 * Bytes codec class
 */
public class ByteCodec {

	/**
	 * Character set
	 */
	private static String charset = "GBK";
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static String alignLeft = "left";
	public static String alignRight = "right";

	/**
	 * Combine two hex digit characters into a single byte value
	 * 
	 * @param b0
	 *            hex digit for the higher 4 bit
	 * @param b1
	 *            hex digit for the lower 4 bit
	 * @return target byte value
	 */
	private static byte combineNibbles(byte b0, byte b1) {
		// Each character is parsed by Byte.decode with a "0x" prefix, so a non-hex character
		// throws NumberFormatException. For example 'F','F' gives 0xF0 | 0x0F, which is the byte
		// -1.
		return (byte) (Byte.decode("0x" + new String(new byte[] { b0 })).byteValue() << 4 | Byte.decode(
				"0x" + new String(new byte[] { b1 })).byteValue());
	}

	/**
	 * byte array to string
	 * 
	 * @param bytes
	 *            byte array
	 * @return string
	 */
	public static String bytesToString(byte[] bytes) {
		String result = null;
		try {
			// Decodes as GBK. If the charset is unsupported, null is returned.
			result = new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * String to byte array
	 * 
	 * @param source
	 *            string value
	 * @return byte array
	 */
	public static byte[] stringToBytes(String source) {
		byte[] result = null;
		try {
			// A null source throws NullPointerException.
			result = source.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Hex string to byte array
	 * 
	 * @param hex
	 *            Hex string data
	 * @return byte array
	 */
	public static byte[] hexToBytes(String hex) {
		// A trailing odd character is ignored: "ABC" yields the single byte 0xAB. An empty string
		// yields an empty array.
		byte[] target = new byte[hex.length() / 2];
		byte[] bytes = hex.getBytes();
		for (int i = 0; i < hex.length() / 2; i++) {
			target[i] = combineNibbles(bytes[i * 2], bytes[i * 2 + 1]);
		}
		return target;
	}
}
