/*
 * Web-login screen that shows where to sign in to the management platform from a computer. It
 * first displays the "mct_url" from cached platform info. It then refreshes that info with a
 * signed organ request whose reply reaches WebLoginHandler, which updates the cache and the text
 * and hides the loading dialog. In demo mode it shows a fixed text and sends nothing.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebLoginFragment extends BaseFragment {

	/**
	 * Package-visible so WebLoginHandler can replace the text when fresh info arrives.
	 */
	TextView urlText;
	private NetDownloadNotifier organRequest;
	private LoadingDialog2 loadingDialog;
	private Handler webLoginHandler = new WebLoginHandler(this);

	private void showLoading(String message, boolean cancelable) {
		// Does nothing before onViewCreated creates the dialog. A null message falls back to the
		// loading string.
		if (loadingDialog != null) {
			loadingDialog.setCancelable(cancelable);
			loadingDialog.show();
			if (message != null) {
				loadingDialog.setMessage(message);
			} else {
				loadingDialog.setMessage(getString(R.string.loading));
			}
		}
	}

	final void dismissLoading() {
		// Skips the dismiss when the dialog is absent or already hidden, so each reply code can
		// call it.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void requestOrgan() {
		// Shown as cancelable, so the user can close it while the reply is pending.
		showLoading(getString(R.string.loading), true);
		List<NameValuePair> params = ParamListFactory.create();
		try {
			// Signed over the stored token, as every other /organ request of the app is.
			Map<String, String> keydata = new HashMap<String, String>();
			keydata.put("token", PrefsStore.getString(getActivity(), "token", ""));
			ServerRequest request = new ServerRequest(getActivity(), keydata, null);
			params.add(new BasicNameValuePair("sign", request.buildSign()));
			HttpRequestTaskFactory httpRequest = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(getActivity(),
					AppData.serverUrl + "/organ?" + request.buildQueryString(), 0, organRequest, httpRequest);
		} catch (Exception e) {
			// A failure while signing or submitting hides the dialog and shows the exception
			// message as a toast.
			dismissLoading();
			ToastUtil.show(getActivity(), e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.web_login));
			titleInterface.setTitleRes(getResources().getColor(
					R.color.main_color));
			titleInterface.setLeftVisible(false);
			titleInterface.setLeftButton("", null);
			titleInterface.setRightVisible(true);
			titleInterface
					.setRightClickListener(new WebLoginBackClickListener(this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_web_login, null, false);
		return v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, finishes the activity before the key is passed on.
		getActivity().finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		urlText = (TextView) view.findViewById(R.id.url);
		String dec = PrefsStore.getString(getActivity(),
				"curr_platform_info", "");
		organRequest = new NetDownloadNotifier(getActivity(),
				"WebLoginFragment", webLoginHandler);
		// The dialog and the notifier must exist before showLoading and requestOrgan use them
		// below.
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new WebLoginCancelListener(this));
		// Demo mode sets a fixed text and returns before any loading dialog or request.
		if(AppData.demoMode) {
			urlText.setText("更多管理设置请登录电脑端智能云服务平台http://s.platform.example");
			return;
		}
		showLoading(getString(R.string.loading), true);
		try {
			// An empty cache makes JSONObject throw, which is only logged, so the text stays as
			// laid out until the reply arrives.
			JSONObject object = new JSONObject(dec);
			urlText.setText(String.format(getString(R.string.manage_weblogin_tip1), object.getString("mct_url")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		requestOrgan();
		super.onViewCreated(view, savedInstanceState);
	}

}
