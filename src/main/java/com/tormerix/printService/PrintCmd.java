/*
 * Wraps a payload in a framed printer command that ends with an XOR check byte.
 */
package com.tormerix.printService;

public class PrintCmd {
	public static byte[] getCmd(byte cmd, byte[] data) {
		int line = data.length / 48;
		byte[] rtData = null;
		int index = 0;
		byte lrc;
		int len = data.length + 3;

		// Frame layout: 0x02, big-endian length (data+3), 0x01, cmd, line count with bit 7 set,
		// data, 0x03, LRC. A 960-byte payload gives a 968-byte frame, length 0x03C3 and line byte
		// 0x94.
		rtData = new byte[1 + 5 + data.length + 1 + 1];
		rtData[index++] = 0x2;
		rtData[index++] = (byte) (len >> 8);
		rtData[index++] = (byte) (len);
		rtData[index++] = 0x1;
		rtData[index++] = cmd;
		rtData[index++] = (byte) (line | 0x80);
		System.arraycopy(data, 0, rtData, index, data.length);
		index += data.length;
		rtData[index++] = 0x3;
		int lrcIndex = index;
		rtData[index++] = 0x0;
		lrc = PrintCmd.getLRC(rtData, 1, index - 1);
		rtData[lrcIndex] = lrc;
		return rtData;
	}

	/**
	 * XORs the bytes from start through end inclusive; getCmd's range includes the zero
	 * placeholder, which leaves the result unchanged.
	 */
	public static byte getLRC(byte[] LRCdata, int start, int end) {
		byte lrc = 0;
		byte[] rawData = new byte[end - start + 1];
		System.arraycopy(LRCdata, start, rawData, 0, rawData.length);
		for (int i = 0; i < rawData.length; i++) {
			lrc ^= rawData[i];
		}
		return lrc;
	}
}
