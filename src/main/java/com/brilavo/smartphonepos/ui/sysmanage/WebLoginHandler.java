/*
 * Handles replies to the web-login screen's organ request. Every handled code hides the loading
 * dialog, and only one of them carries a body to process.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built without a Looper, so it is bound to the looper of the thread that constructs it.
 */
class WebLoginHandler extends Handler {

	final WebLoginFragment fragment;

	WebLoginHandler(WebLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6166: {
			fragment.dismissLoading();
			break;
		}
		case 6167: {
			fragment.dismissLoading();
			break;
		}
		case 6168: {
			fragment.dismissLoading();
			if (msg.obj != null) {
				String ret = msg.obj.toString();
				String dec = null;
				Model result = null;
				try {
					ScreenUtil.logDebug("result", ret);
					// A parse failure or a null result ends handling silently, with the dialog
					// already hidden.
					result = AppData.gson.fromJson(ret, Model.class);
				} catch (Exception e) {

				}
				if (result == null) {
					return;
				}
				// On ret 0, PayUtils.buildResponse turns the reply into platform info, which is
				// cached under "curr_platform_info" and has its "mct_url" shown after a fixed
				// prompt. Any other ret goes to ErrorHelper with the fragment's handler.
				if (result.getRet() == 0) {
					try {
						dec = PayUtils.buildResponse(fragment.getActivity(),
								result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (dec != null) {
						PrefsStore.putString(fragment.getActivity(),
								"curr_platform_info", dec);
						JSONObject object;
						try {
							object = new JSONObject(dec);
							fragment.urlText.setText(
									"更多管理设置请登录电脑端智能云服务平台"
											+ object.getString("mct_url"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} else {
					ErrorHelper.handleRetCode(fragment.getActivity(), result,
							fragment.handler);
				}
			}
			break;
		}
		default:
			break;
		}
	}

}
