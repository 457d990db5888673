/*
 * Applies the results of the record request on the thread of this handler's looper. Codes 6166 and
 * 6167 only close the loading dialog. Code 6168 also parses the JSON text in msg.obj into a Model
 * with the shared Gson instance, then picks what to show from the model's ret value.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;

class AppBuyRecordHandler extends Handler {

	final AppBuyRecordFragment fragment;
	
	AppBuyRecordHandler(AppBuyRecordFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Model model = null;
		switch (msg.what) {
		case 6166:
		case 6167:
			fragment.dismissLoadingDialog();
			break;
		case 6168:
			fragment.dismissLoadingDialog();
			if (msg.obj != null) {
				String message = msg.obj.toString();
				try {
					model = AppData.gson.fromJson(message, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Ret 0 shows the records. Ret 6 shows the server message in a loading dialog tied
				// to the fragment's dialogHandler. Any other ret shows a message dialog; so does a
				// body Gson failed to parse, whose model stays null and so falls back to the
				// returnerror string. A null msg.obj shows nothing beyond closing the loading
				// dialog.
				if (model != null && model.getRet() == 0) {
					fragment.showRecord(model);
				} else if (model != null && model.getRet() == 6) {
					DialogHelper.showLoadingDialog(model.getMsg(), fragment.getActivity(), fragment.dialogHandler);
				} else {
					String msgStr = model != null ? model.getMsg() : fragment.getString(R.string.returnerror);
					DialogHelper.showMessageDialog(msgStr, 2, fragment.getActivity(), fragment.dialogHandler);
				}
			}
			break;
		}
	}
}
