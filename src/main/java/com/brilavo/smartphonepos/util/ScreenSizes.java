/*
 * Derives text sizes from the default display's height in its current orientation, scaled by fixed
 * fractions, so rotating changes every result. The tiny and huge sizes return the truncated pixel
 * product; the four middle sizes truncate it and divide by the density read from a filled
 * DisplayMetrics. The static arrays hold six fixed labels and six font sizes.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenSizes {
	public static String[] labels = { "A", "", "", "", "", "A" };
	public static int[] fontSizes = { 16, 18, 24, 26, 28, 30 };

	//超小 
	public static float getTinySize(Context context) {
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(metrics);
		float result = WM.getDefaultDisplay().getHeight() * (float) 0.023;

		return (int) result ;
	
 	}
	
	//中小
	public static float getSmallSize(Context context) {
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(metrics);
		float result = (int) (WM.getDefaultDisplay().getHeight() * (float) 0.025) / metrics.density;

		return result;
	}

	//中等
	public static float getMediumSize(Context context) {
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(metrics);
		float result = (int) (WM.getDefaultDisplay().getHeight() * (float) 0.028) / metrics.density;

		return result ;
	}

	//普通
	public static float getNormalSize(Context context) {
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(metrics);
		float result = (int) (WM.getDefaultDisplay().getHeight() * (float) 0.031) / metrics.density;

		return result ;
	}
	
	//大
	public static float getLargeSize(Context context) {
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(metrics);
		float result = (int) (WM.getDefaultDisplay().getHeight() * (float) 0.04) / metrics.density;

		return result ;
 	}
	
	//超大
	public static float getHugeSize(Context context) {
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(metrics);
		float result = WM.getDefaultDisplay().getHeight() * (float) 0.078;

		return (int) result ;
	}

}
