/*
 * Ends each request of BuySuccessActivity. Codes ending in 6 stop quietly, 7 shows a connection or
 * network message, and 8 parses the body into a Model. On success the model goes to handleAppModel
 * or saveAppToken according to the code; otherwise the server's message or a generic error is
 * shown.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

/**
 * Results of BuySuccessActivity's two requests: 6166-6168 answer /shopapp/entry (the app's
 * detail), 6186-6188 answer the app's token request.
 */
class BuySuccessHandler extends Handler {
	final BuySuccessActivity activity;

	BuySuccessHandler(BuySuccessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6166:
		case 6186:
			// Every branch first resets requestState to 0, whatever the result.
			activity.requestState = 0;
			activity.dismissProgress();
			break;
		case 6167:
		case 6187:
			activity.requestState = 0;
			activity.dismissProgress();
			DialogHelper.showMessageDialog(NetworkUtil2.isNetworkAvailable(activity, true)
					? activity.getString(R.string.conn_err) : activity.getString(R.string.net_err), 2, activity, this);
			break;
		case 6168:
		case 6188: {
			activity.requestState = 0;
			Model model = null;
			try {
				model = AppData.gson.fromJson(String.valueOf(msg.obj), Model.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On success the progress is not dismissed here; it is left to the activity method
			// that takes over.
			if (model != null && model.getRet() == 0) {
				if (msg.what == 6168) {
					activity.handleAppModel(model);
				} else {
					activity.saveAppToken(model.getData());
				}
			} else {
				activity.dismissProgress();
				DialogHelper.showMessageDialog(model != null ? model.getMsg() : activity.getString(R.string.returnerror),
						2, activity, this);
			}
			break;
		}
		}
	}
}
