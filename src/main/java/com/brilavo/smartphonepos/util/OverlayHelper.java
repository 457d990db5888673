/*
 * Keeps at most one overlay view in WindowManager, tracked by a static field, and can send the
 * user back to MainGroupActivity.
 */
package com.brilavo.smartphonepos.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

public class OverlayHelper {
	private static View overlayView;

	/**
	 * AppData.backToMain is set before launch; CLEAR_TOP finishes activities above an existing
	 * MainGroupActivity in the task.
	 */
	public static void openMainGroup(Activity activity) {
		if (null == activity)
			return;
		AppData.backToMain = true;
		Intent intent = new Intent(activity, MainGroupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * With no tracked overlay there is nothing to remove; the context only supplies WindowManager.
	 */
	public static void removeOverlay(Context context) {
		if (null != overlayView) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.removeView(overlayView);
			overlayView = null;
		}
	}

	public static void showOverlay(View view, Context context) {
		// Any previous overlay is removed first so only one stays attached.
		removeOverlay(context);
		overlayView = view;
		// The 50 by 50 size is replaced with FILL_PARENT below, so the overlay covers the screen.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				50, 50);

		if (!AppData.isRelease) {
			Logger.logInfo("currBrand", Build.BRAND);
		}

		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		params.windowAnimations = android.R.style.Animation_Toast;

		params.flags =
				// 不会争抢焦点
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						// 窗口外的触摸事件交给后面的窗口
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		windowManager.addView(view, params);
		
		new EmptyHandler();
	}
}
