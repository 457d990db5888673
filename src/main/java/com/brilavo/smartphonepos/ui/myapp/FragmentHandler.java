/*
 * Reacts to request results posted to the fragment as message codes. It updates the fragment's
 * loading dialog, page display and requestState, and routes parsed replies to the fragment's
 * resolve methods. The codes come in three families, 6196–6198, 6286–6288 and 6296–6298, and each
 * family resets requestState to 0. A code ending in 7 shows a connection or network error dialog.
 * A code ending in 8 parses the JSON string in msg.obj into a Model and branches on its ret value:
 * 0 resolves, 6 shows the server message, and other values go to ErrorHelper and then to a message
 * dialog.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

class FragmentHandler extends Handler {
	private final MainWdyyPageFragment outer;
	
	FragmentHandler(MainWdyyPageFragment outer) {
		this.outer = outer;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after the fragment is detached are dropped, since every branch
		// needs the activity for dialogs or intents.
		if (outer.getActivity() == null)
			return;
		switch (msg.what) {
			// Opens MainGroupActivity with the extras PARENT 1 and SON 0.
			case 0: {
				Intent intent = new Intent(outer.getActivity(), MainGroupActivity.class);
				intent.putExtra("PARENT", 1);
				intent.putExtra("SON", 0);
				outer.getActivity().startActivity(intent);
				return;
			}
			case 6196:
				// Only the 619x family redraws the app pages before closing the loading dialog;
				// the other families just close it.
				outer.showAppPages();
				outer.dismissLoadingDialog();
				outer.requestState = 0;
				break;
			case 6197:
				outer.showAppPages();
				outer.dismissLoadingDialog();
				outer.requestState = 0;
				// The error text depends on whether the network is reported as available: conn_err
				// if it is, net_err otherwise.
				if (NetworkUtil2.isNetworkAvailable(outer.getActivity(), true)) {
					DialogHelper.showMessageDialog(outer.getString(R.string.conn_err), 2, outer.getActivity(), outer.fragmentHandler);
					return;
				}
				DialogHelper.showMessageDialog(outer.getString(R.string.net_err), 2, outer.getActivity(), outer.fragmentHandler);
				break;
			case 6198: {
				outer.requestState = 0;
				// An empty reply only resets the state and leaves the loading dialog as it is.
				if (msg.obj == null)
					return;
				String appDetail = msg.obj.toString();
				Model appDetailModel = null;
				try {
					// A parse failure is printed and leaves the model null, which leads to the
					// zzy_noserver message below.
					appDetailModel = AppData.gson.fromJson(appDetail, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// ret 0 hands the whole model to resolveAppDetailInfo, and nothing else is done
				// here.
				if (appDetailModel != null && appDetailModel.getRet() == 0) {
					outer.resolveAppDetailInfo(appDetailModel);
					return;
				}
				// ret 6 closes the fragment's loading dialog and shows the server message in a
				// DialogHelper loading dialog instead.
				if (appDetailModel != null && appDetailModel.getRet() == 6) {
					outer.showAppPages();
					outer.dismissLoadingDialog();
					DialogHelper.showLoadingDialog(appDetailModel.getMsg(), outer.getActivity(), outer.fragmentHandler);
					return;
				}
				// Other codes go to ErrorHelper first, with the fragment's handler rather than
				// this one; when it returns true, no dialog is shown here.
				if (appDetailModel != null && ErrorHelper.handleRetCode(outer.getActivity(), appDetailModel, outer.handler))
					return;
				// Remaining replies show the server's message, or zzy_noserver when nothing could
				// be parsed.
				if (appDetailModel != null) {
					outer.showAppPages();
					outer.dismissLoadingDialog();
					DialogHelper.showMessageDialog(appDetailModel.getMsg(), 2, outer.getActivity(), outer.fragmentHandler);
				} else {
					outer.showAppPages();
					outer.dismissLoadingDialog();
					DialogHelper.showMessageDialog(outer.getString(R.string.zzy_noserver), 2, outer.getActivity(), outer.fragmentHandler);
				}
				return;
			}
			// Unlike 6196, this code leaves the loading dialog open.
			case 6286:
				outer.requestState = 0;
				break;
			case 6287:
				outer.dismissLoadingDialog();
				outer.requestState = 0;
				if (NetworkUtil2.isNetworkAvailable(outer.getActivity(), true)) {
					DialogHelper.showMessageDialog(outer.getString(R.string.conn_err), 2, outer.getActivity(), outer.fragmentHandler);
					return;
				}
				DialogHelper.showMessageDialog(outer.getString(R.string.net_err), 2, outer.getActivity(), outer.fragmentHandler);
				break;
			case 6288: {
				outer.requestState = 0;
				if (msg.obj == null)
					return;
				String entry = msg.obj.toString();
				Model entryModel = null;
				try {
					entryModel = AppData.gson.fromJson(entry, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (entryModel != null && entryModel.getRet() == 0) {
					// For this family only the data part of the reply is passed on, to
					// resolveToken.
					outer.resolveToken(entryModel.getData());
					return;
				}
				if (entryModel != null && entryModel.getRet() == 6) {
					outer.dismissLoadingDialog();
					DialogHelper.showLoadingDialog(entryModel.getMsg(), outer.getActivity(), outer.fragmentHandler);
					return;
				}
				if (entryModel != null && ErrorHelper.handleRetCode(outer.getActivity(), entryModel, outer.handler))
					return;
				if (entryModel != null) {
					outer.dismissLoadingDialog();
					DialogHelper.showMessageDialog(entryModel.getMsg(), 2, outer.getActivity(), outer.fragmentHandler);
				} else {
					outer.dismissLoadingDialog();
					DialogHelper.showMessageDialog(outer.getString(R.string.zzy_noserver), 2, outer.getActivity(), outer.fragmentHandler);
				}
				return;
			}
			case 6296:
				outer.dismissLoadingDialog();
				outer.requestState = 0;
				break;
			case 6297:
				outer.dismissLoadingDialog();
				outer.requestState = 0;
				if (NetworkUtil2.isNetworkAvailable(outer.getActivity(), true)) {
					DialogHelper.showMessageDialog(outer.getString(R.string.conn_err), 2, outer.getActivity(), outer.fragmentHandler);
					return;
				}
				DialogHelper.showMessageDialog(outer.getString(R.string.net_err), 2, outer.getActivity(), outer.fragmentHandler);
				break;
			case 6298: {
				outer.requestState = 0;
				if (msg.obj == null)
					return;
				String appList = msg.obj.toString();
				Model appListModel = null;
				try {
					// The raw app list is logged before parsing, so it appears even when parsing
					// fails.
					ScreenUtil.logDebug("strModel", appList);
					appListModel = AppData.gson.fromJson(appList, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (appListModel != null && appListModel.getRet() == 0) {
					outer.resolveAppList(appListModel);
					return;
				}
				if (appListModel != null && appListModel.getRet() == 6) {
					outer.dismissLoadingDialog();
					DialogHelper.showLoadingDialog(appListModel.getMsg(), outer.getActivity(), outer.fragmentHandler);
					return;
				}
				if (appListModel != null && ErrorHelper.handleRetCode(outer.getActivity(), appListModel, outer.handler))
					return;
				if (appListModel != null) {
					outer.dismissLoadingDialog();
					DialogHelper.showMessageDialog(appListModel.getMsg(), 2, outer.getActivity(), outer.fragmentHandler);
				} else {
					outer.dismissLoadingDialog();
					DialogHelper.showMessageDialog(outer.getString(R.string.zzy_noserver), 2, outer.getActivity(), outer.fragmentHandler);
				}
				return;
			}
			// Unknown codes are ignored.
			default:
				break;
		}
	}
}
