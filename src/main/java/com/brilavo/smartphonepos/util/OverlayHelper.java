package com.brilavo.smartphonepos.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

public class OverlayHelper {
	private static View overlayView;

	public static void openMainGroup(Activity activity) {
		if (null == activity)
			return;
		AppData.backToMain = true;
		Intent intent = new Intent(activity, MainGroupActivity.class);
		intent.setFlags(67108864);
		activity.startActivity(intent);
	}

	public static void removeOverlay(Context context) {
		if (null != overlayView) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.removeView(overlayView);
			overlayView = null;
		}
	}

	public static void showOverlay(View view, Context context) {
		removeOverlay(context);
		overlayView = view;
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				50, 50);

		if (!AppData.isRelease) {
			Logger.logInfo("currBrand", Build.BRAND);
		}

		params.type = 2007;
		params.format = 1;
		params.flags = 4194304;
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
