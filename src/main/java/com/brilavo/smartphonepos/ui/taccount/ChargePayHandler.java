/*
 * Routes the pay screen's network results on this handler's looper thread. Two request families
 * share it: codes 6166 to 6168 serve the QR code request and 6186 to 6188 the payment status
 * query. Within each family, the lowest code only hides the loading view and the middle code
 * reports a connection or network error. The highest code parses the JSON reply into a Model and
 * branches on its ret value.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class ChargePayHandler extends Handler {

	final ChargePayFragment fragment;
	
	ChargePayHandler(ChargePayFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Model model = null;
		// Because this reset runs before the switch, every message, even one with an unhandled
		// code, marks the request as finished.
		fragment.requestState = 0;
		String message;
		
		switch (msg.what) {
		case 6166:
			fragment.hideLoading();
		break;
		case 6167:
			fragment.hideLoading();
			message = (String) msg.obj;
			// The text in msg.obj is discarded. While the fragment is attached, the dialog says
			// conn_err if the network is available and net_err otherwise.
			if(fragment.isAdded()){
				if(NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)){
					message = fragment.getString(R.string.conn_err);
				}else {
					message = fragment.getString(R.string.net_err);
				}
				DialogHelper.showMessageDialog(message, 2, 
						fragment.getActivity(), fragment.dialogHandler);
			}
		break;
		case 6168:
			fragment.hideLoading();
			if (msg.obj != null) {
				// 转成字符串
				message = msg.obj.toString();

				try {
					// 将字符串转成model
					model = AppData.gson.fromJson(message, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Ret 0 shows the QR code. Ret 6 shows the server message in a loading dialog. Any
				// other ret, or a body that failed to parse, shows a message dialog, using
				// returnerror when the model is null.
				if (model != null && model.getRet() == 0) {
					fragment.showQrcode(model);
				}else if(model != null && model.getRet() == 6){
					message = model.getMsg();
					DialogHelper.showLoadingDialog(message, 
							fragment.getActivity(), fragment.dialogHandler);
				}else{
					message = model!=null?model.getMsg():fragment.getString(R.string.returnerror);
					DialogHelper.showMessageDialog(message, 2, 
							fragment.getActivity(), fragment.dialogHandler);
				}
			}
		break;
		case 6186:
			fragment.hideLoading();
		break;
		case 6187:
			fragment.hideLoading();
			message = (String) msg.obj;
			if(fragment.isAdded()){
				if(NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)){
					message = fragment.getString(R.string.conn_err);
				}else {
					message = fragment.getString(R.string.net_err);
				}
				DialogHelper.showMessageDialog(message, 2, 
						fragment.getActivity(), fragment.dialogHandler);
			}
		break;
		case 6188:
			// Unlike 6168, this branch hides the loading view only for ret 6. For ret 0,
			// handlePayStatus runs with the loading view left as it is.
			fragment.requestState = 0;
			if (msg.obj != null) {
				message = msg.obj.toString();
				try {
					model = AppData.gson.fromJson(message, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {
					fragment.handlePayStatus(model);
				}else if(model != null && model.getRet() == 6){
					fragment.hideLoading();
					DialogHelper.showLoadingDialog(model.getMsg(), 
							fragment.getActivity(), fragment.dialogHandler);
				} else {
					message = model!=null?model.getMsg():fragment.getString(R.string.returnerror);
					DialogHelper.showMessageDialog(message, 2, 
							fragment.getActivity(), fragment.dialogHandler);
				}
			}
		break;
		}
	}
}
