/*
 * Handles the outcome of a withdraw request by message code, and the loading dialog is hidden
 * first every time. For 6168, msg.obj holds response JSON. ret 0 toasts success and opens
 * MainGroupActivity with PARENT 6 and SON 0. ret 6 passes the server message to
 * DialogHelper.showLoadingDialog. Any other ret, or JSON that fails to parse, shows a message
 * dialog with the server text or a fallback. For 6166 and 6167, a non-cancelable notice dialog
 * says the withdraw failed.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ToastUtil;

class WithdrawResultHandler extends Handler {
	
	private final WithdrawFragment fragment;

	WithdrawResultHandler(WithdrawFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		fragment.hideLoadingDialog();
		final View view = View.inflate(fragment.getActivity(), R.layout.dialog_notice, null);
		TextView message = (TextView) view.findViewById(R.id.tv_notice);
		// Built for every message, but shown only in the failure cases below.
		final Dialog dialog = new AlertDialog.Builder(fragment.getActivity()).setView(view).create();
		dialog.setCancelable(false);
		Model m = null;
		switch (msg.what) {
			case 6168: {
				Object rspObj = msg.obj;
				// A null response object does nothing beyond hiding the loading dialog.
				if (null != rspObj) {
					String rspString = rspObj.toString();
					try {
						// A parse failure leaves m null, which falls through to the fallback
						// message dialog.
						m = AppData.gson.fromJson(rspString, Model.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != m && 0 == m.getRet()) {
						ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.withdraw_success));
						Intent intent = new Intent(fragment.getActivity(), MainGroupActivity.class);
						intent.putExtra("PARENT", 6);
						intent.putExtra("SON", 0);
						fragment.startActivity(intent);
					} else if (null != m && 6 == m.getRet()) {
						fragment.hideLoadingDialog();
						DialogHelper.showLoadingDialog(m.getMsg(), fragment.getActivity(), fragment.dialogHandler);
					} else {
						fragment.hideLoadingDialog();
						DialogHelper.showMessageDialog(null != m ? m.getMsg() : fragment.getString(R.string.returnerror), 
								2, fragment.getActivity(), fragment.dialogHandler);
					}
				}
				break;
			}
			case 6166:
			case 6167:{
				message.setText(fragment.getString(R.string.withdraw_failed));
				break;
			}
		}
		// Shown only in the 6166 and 6167 cases, where its text is set.
		if (6166 == msg.what || 6167 == msg.what) {
			dialog.show();
		}
	}
	
}
