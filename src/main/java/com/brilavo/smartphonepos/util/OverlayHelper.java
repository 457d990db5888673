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

	public static void openMainGroup(Activity paramActivity) {
		if (null == paramActivity)
			return;
		AppData.backToMain = true;
		Intent localIntent = new Intent(paramActivity, MainGroupActivity.class);
		localIntent.setFlags(67108864);
		paramActivity.startActivity(localIntent);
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
		final WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
				50, 50);

		if (!AppData.isRelease) {
			Logger.logInfo("currBrand", Build.BRAND);
		}

		localLayoutParams.type = 2007;
		localLayoutParams.format = 1;
		localLayoutParams.flags = 4194304;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		localLayoutParams.windowAnimations = android.R.style.Animation_Toast;

		localLayoutParams.flags =
				// 不会争抢焦点
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						// 窗口外的触摸事件交给后面的窗口
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		localLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		localLayoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
		windowManager.addView(view, localLayoutParams);
		
		new EmptyHandler();
	}
}
