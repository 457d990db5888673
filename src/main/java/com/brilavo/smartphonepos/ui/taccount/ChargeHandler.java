/*
 * Applies the outcome of the charge screen's payment-type request on this handler's looper thread.
 * Every handled code first resets requestState to 0 and closes the loading dialog. Code 6166 stops
 * there, and 6167 reports a connection or network error. Code 6168 parses the JSON reply into a
 * Model and acts on its ret value.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class ChargeHandler extends Handler {

	final ChargeFragment fragment;
	
	ChargeHandler(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Model model = null;
		switch (msg.what) {
		case 6166:
			fragment.requestState = 0;
			fragment.dismissLoadingDialog();
			break;
		case 6167:
			fragment.requestState = 0;
			fragment.dismissLoadingDialog();
			String error = (String) msg.obj;
			// The text carried in msg.obj is always replaced. The isAdded check guards getString
			// and getActivity, which need an attached fragment. If the network counts as
			// available, the failure is shown as conn_err; otherwise it is shown as net_err.
			if(fragment.isAdded()){
				if(NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)){
					error = fragment.getString(R.string.conn_err);
				}else {
					error = fragment.getString(R.string.net_err);
				}
				DialogHelper.showMessageDialog(error, 2, fragment.getActivity(), fragment.dialogHandler);
			}
			break;
		case 6168:
			fragment.requestState = 0;
			fragment.dismissLoadingDialog();
			if (msg.obj != null) {
				String message = msg.obj.toString();
				try {
					model = AppData.gson.fromJson(message, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Ret 0 lists the payment types. Ret 6 shows the server message in a loading
				// dialog. Other values, or an unparsable body, show a message dialog.
				if (model != null && model.getRet() == 0) {
					fragment.showPaymentTypes(model);
				} else if (model != null && model.getRet() == 6) {
					fragment.dismissLoadingDialog();
					DialogHelper.showLoadingDialog(model.getMsg(), fragment.getActivity(),
							fragment.dialogHandler);
				} else {
					String msgStr = model != null ? model.getMsg() : fragment
							.getString(R.string.returnerror);
					DialogHelper.showMessageDialog(msgStr, 2, fragment.getActivity(), fragment.dialogHandler);
				}
			}
			break;
		}
	}
}
