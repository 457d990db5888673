package com.tormerix.widgets;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the screen size and density of the device for the service layer's views.
 */
public class ViewSet {
	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	public static void getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}
}
