/*
 * Shows user-facing dialogs through DialogHelper, for network failures and for specific return
 * codes in a Model.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.os.Handler;

import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;

/**
 * 网络错误提示
 * 
 */
public class ErrorHelper {

	/**
	 * 网络错误提示
	 * 
	 * @param context
	 * @param error
	 * @param mHandler
	 */
	public static void showNetworkError(Context context, Exception error,Handler mHandler) {
		// The dialog text is the fixed user_info_uneffect string resource.
		DialogHelper.showLoadingDialog(
				context.getString(R.string.user_info_uneffect), context,
				mHandler);

	}


	public static boolean handleRetCode(Context context,Model model,Handler handler){
		boolean creatDialog = false;
		// Returns true only when getRet is 1012 or 6, after showing the model's message; a null
		// model or any other code returns false without a dialog.
		if(model == null){
			return creatDialog;
		}
		if (model.getRet() == 1012 || model.getRet() == 6) {
			creatDialog = true;
			DialogHelper.showLoadingDialog(model.getMsg(), context, handler);
		}
		return creatDialog;
	}

}
