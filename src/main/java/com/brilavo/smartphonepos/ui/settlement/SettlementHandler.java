/*
 * Drives settlement as a chain of messages handled on the handler's thread, replacing
 * fragment.progressDialog at each stage. Message 4027 with arg1 == 1 shows a non-cancelable
 * progress dialog and starts settlement through DeviceManager, either directly or by connecting to
 * the default POS device, depending on AppData.launchMode. The progress codes of 10089 update that
 * dialog; code 8 then starts signing, and code 11 reports the end. The codes of 10086 and message
 * 20089 show a result and restart SettlementTask, while 20088 prepares settlementManager. Any
 * exception thrown while handling is caught, so one bad message cannot stop later ones.
 */
package com.brilavo.smartphonepos.ui.settlement;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.cash.DeviceManager;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;

class SettlementHandler extends Handler {

	final SettlementFragment fragment;
	SettlementHandler(SettlementFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// Messages that arrive after the fragment is detached are dropped, since getString and
			// the dialogs need an Activity.
			if (fragment.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 4027: {
				// Any other arg1 value leaves the confirm dialog as it is and starts nothing.
				if (msg.arg1 == 1) {
					if (fragment.progressDialog != null) {
						fragment.progressDialog.dismiss();
					}
					fragment.progressDialog = new MessageDialog(fragment.getActivity(),
							R.style.dialogstyle2, fragment.settlementHandler);
					fragment.progressDialog
							.setTitleWithMode(fragment.getString(R.string.notice), 0);
					fragment.progressDialog.setShowButtonLayout(false);
					// With the buttons hidden and cancel disabled, the user cannot close this
					// dialog; only a later message dismisses or replaces it.
					fragment.progressDialog.setCancelable(false);
					fragment.progressDialog.setContentSpan("处理中...", null, true);
					fragment.progressDialog.show();
					// The value 1 here is the same as SettlementFragment.tradeMode, so this branch
					// needs no configured device.
					if (1 == AppData.launchMode) {
						DeviceManager.getInstance().settle(fragment.getActivity(),
								fragment.settlementHandler);
					} else {
						DeviceManager.getInstance().connectAndSettle(
								fragment.getActivity(), fragment.posTerminal.getDefaultDevice(),
								fragment.settlementHandler);
					}
				}
				break;
			}
			case 4028: {
				if (fragment.progressDialog != null) {
					fragment.progressDialog.dismiss();
				}
				break;
			}
			// Codes 12, 15 and 18 break out to runInBackground below; code 16 and unlisted codes
			// return early and skip it.
			case 10086: {
				int response = msg.arg1;
				switch (response) {
				case 12: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						fragment.progressDialog.dismiss();
					}
					DialogHelper.showMessageDialog(fragment.getString(R.string.qdcg),
							1, fragment.getActivity(), fragment.settlementHandler);
					break;
				}
				case 15: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						fragment.progressDialog.dismiss();
					}
					// msg.obj must not be null; otherwise the exception is logged below and no
					// message is shown.
					DialogHelper.showMessageDialog(msg.obj.toString()+"\n"+fragment.getString(R.string.qcxqd), 2,
							fragment.getActivity(), fragment.settlementHandler);
					break;
				}
				case 16: {
					if (fragment.progressDialog != null) {
						fragment.progressDialog.dismiss();
					}
					fragment.progressDialog = new MessageDialog(fragment.getActivity(),
							R.style.dialogstyle2, fragment.settlementHandler);
					fragment.progressDialog
							.setTitleWithMode(fragment.getString(R.string.notice), 0);
					fragment.progressDialog.setShowButtonLayout(false);
					fragment.progressDialog.setCancelable(false);
					fragment.progressDialog.setContentSpan(fragment.getString(R.string.pjscg),
							null, true);
					fragment.progressDialog.show();
					fragment.settlementManager.startFetch();
					return;
				}
				case 18: {
					if (fragment.progressDialog != null) {
						fragment.progressDialog.dismiss();
					}
					if (msg.obj != null) {
						// obj must be an Object[] of at least two items: item 1 is shown first and
						// item 0 after the cwm string. A wrong type or a short array throws and is
						// caught below. If obj is null, no dialog appears, but the task is still
						// restarted.
						Object[] o=(Object[])msg.obj;

						DialogHelper.showMessageDialog(o[1].toString()+"\n"+fragment.getString(R.string.cwm)
						+o[0].toString(), 2,
								fragment.getActivity(), fragment.settlementHandler);
					}
					break;
				}
				default:
					return;
				}
				fragment.runInBackground();
				break;
			}
			// None of these codes restarts the background task. Cases 1, 6, 7, 9, 10 and 16 call
			// msg.obj.toString(), so a null obj ends in the catch below.
			case 10089: {
				int response = msg.arg1;
				switch (response) {
				case 1: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						fragment.progressDialog.dismiss();
					}
					DialogHelper.showMessageDialog(msg.obj.toString(), 2,
							fragment.getActivity(), fragment.settlementHandler);
					break;
				}
				case 6: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						fragment.progressDialog.dismiss();
					}
					DialogHelper.showMessageDialog(msg.obj.toString(), 2,
							fragment.getActivity(), fragment.settlementHandler);
					break;
				}
				case 7:
				case 16: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						// These codes only change the secondary text and keep the progress dialog
						// open; nothing happens if no dialog is showing.
						fragment.progressDialog.setSecondaryText(msg.obj.toString());
					}
					break;
				}
				case 8: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						fragment.progressDialog.setSecondaryText("批结算成功");
					}
					// Signing reports to the same handler, so its results come back as further
					// 10089 messages, ending with code 11 or an error code.
					if (AppData.launchMode == 1) {
						DeviceManager.getInstance().sign(fragment.getActivity(), 1,
								"01", fragment.settlementHandler);
					} else {
						DeviceManager.getInstance().connectAndTransact(fragment.getActivity(),
								fragment.posTerminal.getDefaultDevice(),
								1, "01", fragment.settlementHandler);
					}
					break;
				}
				case 9: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						fragment.progressDialog.dismiss();
					}
					DialogHelper.showMessageDialog(msg.obj.toString(), 2,
							fragment.getActivity(), fragment.settlementHandler);
					break;
				}
				case 10: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						fragment.progressDialog.setContentText("签到中");
						fragment.progressDialog.setSecondaryText(msg.obj.toString());
					}
					break;
				}
				case 11: {
					if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
						fragment.progressDialog.dismiss();
					}
					DialogHelper.showMessageDialog("批结算已完成，签到成功!", 1, fragment.getActivity(),
							fragment.settlementHandler);
					break;
				}
				default:
					break;
				}
				break;
			}
			case 20088: {
				if (fragment.progressDialog != null) {
					fragment.progressDialog.dismiss();
				}
				// prepare runs before the new dialog is built, so if it throws, the old dialog is
				// already dismissed and no new one is shown.
				fragment.settlementManager.prepare();
				fragment.progressDialog = new MessageDialog(fragment.getActivity(),
						R.style.dialogstyle2, fragment.settlementHandler);
				fragment.progressDialog
						.setTitleWithMode(fragment.getString(R.string.notice), 0);
				fragment.progressDialog.setShowButtonLayout(false);
				fragment.progressDialog.setCancelable(false);
				fragment.progressDialog.setContentSpan(fragment.getString(R.string.pjsclz), null,
						true);
				fragment.progressDialog.show();
				break;
			}
			case 20089: {

				if (fragment.progressDialog != null) {
					fragment.progressDialog.dismiss();
				}
				DialogHelper.showMessageDialog("请重新批结算", 2, fragment.getActivity(),
						fragment.settlementHandler);
				// The message dialog is shown first, and the background task is then restarted
				// without waiting for it to be closed.
				fragment.runInBackground();
				break;
			}
			default:
				break;
			}
		} catch (Exception exception) {
			// errors while handling a message are logged and the progress dialog is closed
			Log.e("SettlementHandler", "handleMessage failed for what=" + msg.what, exception);
			if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
				fragment.progressDialog.dismiss();
			}
		}
	}
}
