/*
 * Renders text as a QR code or a Code 128 bar code with ZXing and writes the picture to a file
 * through SaveBitmap. Both public methods encode into a BitMatrix and hand it to save, which turns
 * it into a bitmap.
 */
package com.tormerix.zxing.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.oned.Code128Writer;
import com.tormerix.utils.SaveBitmap;

import java.io.IOException;

/**
 * Draws a QR code or a Code 128 bar code of a text (ZXing) and saves it as fileName in the
 * signature folder.
 */
public class QRUtil {

	/**
	 * Turns the matrix into an opaque black-on-white ARGB bitmap and writes it, failing with
	 * IOException when SaveBitmap reports false.
	 */
	private static void save(BitMatrix m, String fileName) throws IOException {
		int w = m.getWidth(), h = m.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) pixels[y * w + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
		Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		if (!SaveBitmap.saveBmp(bmp, fileName)) throw new IOException("cannot write " + fileName);
	}

	public static void getRQWriteFile(String content, int size, String fileName) throws IOException {
		try {
			save(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size), fileName);
		} catch (WriterException e) {
			// An encoding failure reaches the caller as the same checked IOException as a write
			// failure.
			throw new IOException(e);
		}
	}

	public static void getBarcodeWriteFile(String content, int width, int height, String fileName) throws IOException {
		save(new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height), fileName);
	}
}
