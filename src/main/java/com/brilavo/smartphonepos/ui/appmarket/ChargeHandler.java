/*
 * Turns the results of the fragment's charge request into UI. Codes 6168, 6167 and 6166 each first
 * set loadState to 0 and dismiss the loading view. After that, 6168 parses the body as a Model and
 * routes it by ret, 6167 reports a connection or network error, and 6166 stops. Every dialog is
 * given the fragment's own handler.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class ChargeHandler extends Handler {

	final PayChargeFragment fragment;
	
	ChargeHandler(PayChargeFragment payChargeFragment) {
		fragment=payChargeFragment;
	}

	@Override
	public void handleMessage(Message message) {
		
		String messErr = "";
		
		switch (message.what) {
		case 6168: // 请求返回数据
			fragment.loadState = 0;
			 fragment.dismissLoading();

			// A null body ends after the reset, with no dialog.
			if (message.obj == null) {
				break;
			}
			String jsonData = message.obj.toString();
			Model base = null;
			// A body that fails to parse leaves base null, which ends in the generic returnerror
			// message when attached.
			try {
				base = AppData.gson.fromJson(jsonData, Model.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// ret 0 goes to the fragment and ret 6 shows the server message. Anything else shows,
			// while attached, the server message, or a generic error if the body did not parse.
			if (base != null && base.getRet() == 0) {

				fragment.showPaymentTypes(base);

			}else if(base != null && base.getRet() == 6){
				
				fragment.dismissLoading();
				DialogHelper.showLoadingDialog(base.getMsg(), fragment.getActivity(), fragment.handler);
				
			}else if (fragment.isAdded()) {

				if (base != null) {
					messErr=base.getMsg();
				} else {
					messErr=fragment.getString(R.string.returnerror);
				}

				DialogHelper.showMessageDialog(messErr, 2, fragment.getActivity(), fragment.handler);

			}

			break;

		case 6167: // 请求失败
			fragment.loadState = 0;
			 fragment.dismissLoading();

			String errReturn = (String) message.obj;

			// getString and getActivity need an attached fragment, so when detached the failure
			// passes without a dialog.
			if (fragment.isAdded()) {
				// If the check reports a network, the failure is shown as conn_err, otherwise as
				// net_err.
				if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
					messErr = fragment.getString(R.string.conn_err);
				} else {
					messErr = fragment.getString(R.string.net_err);
				}

				DialogHelper.showMessageDialog(messErr, 2, fragment.getActivity(), fragment.handler);
			}


			break;

		case 6166: // 仅重置状态
			fragment.loadState = 0;
			 fragment.dismissLoading();
			break;

		}
	}
}
