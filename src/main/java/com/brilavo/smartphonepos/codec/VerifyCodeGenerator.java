/*
 * Keeps one shared instance whose state is the code last drawn and its bitmap. Every method locks
 * that instance, so after createBitmap returns, getCode gives the code shown in that picture.
 * Before the first createBitmap, getCode returns an empty string.
 */
package com.brilavo.smartphonepos.codec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * The picture code that the login screen asks for after three failed logins: createBitmap draws a
 * new random code, getCode returns the code last drawn, recycle frees the picture.
 */
public class VerifyCodeGenerator {
	/**
	 * There are 55 characters, which leave out 0, 1, I, O, i, l and o.
	 */
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int WIDTH = 180;
	private static final int HEIGHT = 60;
	private static final int LENGTH = 4;
	private static VerifyCodeGenerator instance;

	private final SecureRandom random = new SecureRandom();
	private String code = "";
	private Bitmap bitmap;

	public static synchronized VerifyCodeGenerator getInstance() {
		if (instance == null) {
			instance = new VerifyCodeGenerator();
		}
		return instance;
	}

	public synchronized Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			// SecureRandom picks each of the four characters, so a code is one of 55^4, about 9.15
			// million.
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();
		bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Characters sit 40 px apart from x 15 (15, 55, 95, 135) on a baseline of 42 shifted
			// by -5 to +4. Channels below 150 keep the text dark on white.
			canvas.drawText(String.valueOf(code.charAt(i)), 15 + i * (WIDTH - 20) / LENGTH,
					HEIGHT * 0.7f + random.nextInt(10) - 5, paint);
		}
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public synchronized String getCode() {
		return code;
	}

	/**
	 * After recycle, a bitmap handed out earlier can no longer be drawn. The code itself is kept.
	 */
	public synchronized void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
