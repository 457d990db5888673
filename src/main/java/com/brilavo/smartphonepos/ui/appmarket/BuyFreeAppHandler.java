/*
 * Turns results posted to the fragment's handler into UI actions. Codes 6188/6187/6186 and
 * 6168/6167/6166 each form a group: server reply, network failure, logged error. A reply is parsed
 * from msg.obj's text into a Model with the shared Gson instance, and its ret field picks the
 * branch. ret 0 moves on (buyApp for 6188, handleBuyResult for 6168), ret 6 shows a loading dialog
 * with the server message, and other values show an error dialog. Most branches dismiss the
 * fragment's progress indicator; a 6188 reply with ret 0 leaves it showing while buyApp runs.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class BuyFreeAppHandler extends Handler {
	/**
	 * Fragment whose roles, handler and progress indicator every branch reads or acts on.
	 */
	final BuyFreeAppFragment fragment;

	BuyFreeAppHandler(BuyFreeAppFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		String str = null;
		switch (msg.what) {
		// A null msg.obj here does nothing at all: no dialog, and progress stays visible.
		case 6188:
			if (msg.obj != null) {
				str = msg.obj.toString();
				Model buyModel = null;
				try {
					// Parse errors are swallowed, so buyModel stays null and the last else shows
					// the generic returnerror text.
					buyModel = AppData.gson.fromJson(str, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (buyModel != null && buyModel.getRet() == 0) {
					// ret 0 chains straight into buyApp with the fragment's stored mctRoles and
					// customRoles.
					fragment.buyApp(fragment.mctRoles, fragment.customRoles);
				} else if (buyModel != null && buyModel.getRet() == 6) {
					fragment.dismissProgress();
					DialogHelper.showLoadingDialog(buyModel.getMsg(),
							fragment.getActivity(), fragment.buyFreeAppHandler);
				} else {
					if (buyModel != null) {
						fragment.dismissProgress();
						String msg2 = buyModel.getMsg();
						DialogHelper.showMessageDialog(msg2, 2,
								fragment.getActivity(), fragment.buyFreeAppHandler);
					} else {
						fragment.dismissProgress();
						String string = fragment.getString(R.string.returnerror);
						DialogHelper.showMessageDialog(string, 2,
								fragment.getActivity(), fragment.buyFreeAppHandler);
					}
					
				}
			}
			break;
		// NetworkUtil2 splits the failure: conn_err when a network is available but the request
		// failed, net_err when there is no network.
		case 6187:
			fragment.dismissProgress();
			boolean isNetConn2 = NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true);
			if (isNetConn2) {
				str = fragment.getString(R.string.conn_err);
				DialogHelper.showMessageDialog(str, 2, fragment.getActivity(), fragment.buyFreeAppHandler);
			} else {
				
				str = fragment.getString(R.string.net_err);
				DialogHelper.showMessageDialog(str, 2, fragment.getActivity(), fragment.buyFreeAppHandler);
			}
			break;
		// Only logged; the user gets no dialog, just progress dismissal.
		case 6186:
			str = "comm2 err";
			ImageFileUtil.writeLog("", str);
			fragment.dismissProgress();
			break;
		case 6168:
			if (msg.obj != null) {
				str = msg.obj.toString();
				Model buyModel = null;
				try {
					buyModel = AppData.gson.fromJson(str, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (buyModel != null && buyModel.getRet() == 0) {
					fragment.handleBuyResult(buyModel);
					fragment.dismissProgress();
				} else if (buyModel != null && buyModel.getRet() == 6) {
					fragment.dismissProgress();
					DialogHelper.showLoadingDialog(buyModel.getMsg(),
							fragment.getActivity(), fragment.buyFreeAppHandler);
					fragment.dismissProgress();
				} else if (buyModel != null
						&& buyModel.getRet() == 5001) {
					// ret 5001 is checked only for this reply and sends the user to
					// registerAccount instead of showing the server message.
					fragment.registerAccount();
					fragment.dismissProgress();
				} else {
					// A null model, from a parse failure, falls back to the returnerror string.
					String msg2 = buyModel != null ? buyModel.getMsg() : fragment.getString(R.string.returnerror);
					DialogHelper.showMessageDialog(msg2, 2,
							fragment.getActivity(), fragment.buyFreeAppHandler);
					fragment.dismissProgress();
				}
			} else {
				// A success message with no body is written to the log, not shown.
				str = "comm1 success msg.obj = null";
				ImageFileUtil.writeLog("", str);
				fragment.dismissProgress();
			}
			break;
		// Same as 6186: logged and progress dismissed, no dialog.
		case 6167:
			str = "comm1 err";
			ImageFileUtil.writeLog("", str);
			fragment.dismissProgress();
			break;
		// Same split as 6187: conn_err if a network exists, net_err otherwise.
		case 6166:
			fragment.dismissProgress();
			boolean isNetConn = NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true);
			if (isNetConn) {
				str = fragment.getString(R.string.conn_err);
				DialogHelper.showMessageDialog(str, 2, fragment.getActivity(),
						fragment.buyFreeAppHandler);
			} else {
				str = fragment.getString(R.string.net_err);
				DialogHelper.showMessageDialog(str, 2, fragment.getActivity(),
						fragment.buyFreeAppHandler);
			}
			break;
		}
	}
}
