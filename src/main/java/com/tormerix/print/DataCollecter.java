/*
 * Converts text and bitmaps into raw printer dot rows of 48 bytes each. Text is encoded as GB18030
 * and rendered by the native bw_printer_collecter library, while bitmaps are thresholded to one
 * bit per pixel in Java. The constants supply the font, alignment and zoom codes that PrintParams
 * carries into both paths.
 */
package com.tormerix.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tormerix.printService.PrintParams;

import java.io.UnsupportedEncodingException;

public class DataCollecter {

	static {
		System.loadLibrary("bw_printer_collecter");
	}

	public static native byte[] GetPrintData(int type, byte[] data, int len,
			int space, int gravity, int fontdir);

	public static native byte[] GetBitmapPrintData(Bitmap img_data, int gravity, int ExtraLine);

	public static final int FONT_16x16 = 0; // 水平16（宽）*垂直16（高），普通字体，不加黑，不斜体
	public static final int FONT_16x16_B = 10; // 水平16（宽）*垂直16（高），加黑字体，不斜体
	public static final int FONT_16x16_I = 20; // 水平16（宽）*垂直16（高），斜体，不加黑
	/**
	 * 10 | 20 gives 30, so the units digit selects the size (0, 1 or 2) and the tens digit the
	 * style; 24x24 bold italic is 31.
	 */
	public static final int FONT_16x16_BI = FONT_16x16_B | FONT_16x16_I; // 水平16（宽）*垂直16（高），加黑，斜体

	public static final int FONT_24x24 = 1; // 水平24（宽）*垂直24（高），普通字体，不加黑，不斜体
	public static final int FONT_24x24_B = FONT_16x16_B + 1; // 水平24（宽）*垂直24（高），加黑字体，不斜体
	public static final int FONT_24x24_I = FONT_16x16_I + 1; // 水平24（宽）*垂直24（高），斜体，不加黑
	public static final int FONT_24x24_BI = FONT_16x16_BI + 1; // 水平24（宽）*垂直24（高），加黑，斜体

	public static final int FONT_32x32 = 2; // 水平32（宽）*垂直32（高），普通字体，不加黑，不斜体
	public static final int FONT_32x32_B = FONT_16x16_B + 2; // 水平32（宽）*垂直32（高），加黑字体，不斜体
	public static final int FONT_32x32_I = FONT_16x16_I + 2; // 水平32（宽）*垂直32（高），斜体，不加黑
	public static final int FONT_32x32_BI = FONT_16x16_BI + 2; // 水平32（宽）*垂直32（高），加黑，斜体

	// alignment
	public static final int LEFT = 0x0; // 左对齐
	public static final int CENTER = 0x1; // 居中
	public static final int RIGHT = 0x2; // 右对齐

	public static final int ONETIME = 20;
	
	/**
	 * Bytes per dot row, which gives 384 dots per row; it is the row stride of the bitmap output.
	 */
	public static final int ONELINE = 48;

	public static final int ZOOM_1X1 = 0;
	public static final int ZOOM_1X2 = 1;
	public static final int ZOOM_2X1 = 2;
	public static final int ZOOM_2X2 = 3;

	public static byte[] getTextPrintData(String text, PrintParams params) {
		if (text == null || params == null) {
			return null;
		}
		byte[] strBuffer = null;
		try {
			strBuffer = text.getBytes("GB18030");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The zoom value travels in the native fontdir argument, align in gravity and linespace in
		// space.
		return DataCollecter.GetPrintData(params.getFormat(), strBuffer, strBuffer.length,
				params.getLinespace(), params.getAlign(), params.getZoom());

	}

	public static byte[] getBmpPrintData(Bitmap mBitmap, PrintParams params) {
		// Rows below the bitmap's height stay zero, so linespace adds that many blank rows under
		// the image.
		byte[] rtBuffer = new byte[ONELINE * (mBitmap.getHeight() + params.getLinespace())];
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();

		int lineDataLen = (w + 7) / 8;

		int start = 0;
		switch (params.getAlign()) {
		case DataCollecter.LEFT:
			break;
		case DataCollecter.CENTER:
			// Example: a 200-pixel-wide bitmap needs 25 bytes per row, so CENTER starts at byte
			// (48-25)/2 = 11 and RIGHT at byte 23.
			start = (ONELINE - lineDataLen) / 2;
			break;
		case DataCollecter.RIGHT:
			start = ONELINE - lineDataLen;
			break;
		}

		int index = 0;

		int skip = start;
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				byte value = (byte) Color.blue(mBitmap.getPixel(j, i));
				// Any pixel whose blue channel is below 255 becomes a set dot; only a blue value
				// of 255 stays clear.
				int flag = (value & 255) == 255 ? 0 : 1;
				index = i * ONELINE + skip + j / 8;
				// Bits run most significant first: column 10 lands in byte 1 at bit 5, mask 0x20.
				rtBuffer[index] |= (byte) ((byte) flag << 7 - j % 8);
			}
		}
		return rtBuffer;
	}

}
