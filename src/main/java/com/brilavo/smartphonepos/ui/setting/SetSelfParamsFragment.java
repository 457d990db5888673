/*
 * Shows the settings form: terminal phone number, server URL, version and terminal id, plus
 * buttons that fill the server field with preset URLs, clear cached login data, print a test
 * receipt from a bundled asset and upload a trade log file. onViewCreated binds the views, routes
 * clicks to onClick, fills the fields through fillSettings and registers a save button on the
 * host's title bar. Upload and trade results come back through selfParamsHandler, which the upload
 * task, TradeManager and the message dialog share. The parsed test print list is kept in
 * printModels across clicks and cleared in onDestroy together with the printer manager's cache.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.cash.TradeManager;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.SelectDialog;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

public class SetSelfParamsFragment extends BaseFragment implements View.OnClickListener {
	private Button selfParamsButton;
	private Button testEnvButton;
	private final int MSG_PRINT_RESULT = 1;
	private final int MSG_UPLOAD_DONE = 3;
	private final int MSG_ALERT = 5;
	private final int MSG_DISMISS = 6;
	private Button releaseButton;
	EditText telEditText;
	EditText serverEditText;
	private TextView versionTextView;
	private TextView tmlNoTextView;
	private Button clearCacheButton;
	private Button twEnvButton;
	private Button printTestButton;
	private Button nailParamsButton;
	int printType;
	private RelativeLayout paramLayout;
	private View paramLine;
	private SelectDialog dialog;
	List<CashPrintModel> printModels;
	/**
	 * Created with the fragment, so it already exists when onViewCreated hands it to TradeManager
	 * and before any upload or dialog uses it.
	 */
	private Handler selfParamsHandler = new SetSelfParamsHandler(this);

	/**
	 * Sends the cached printModels field to the printer manager with the given type; the result
	 * goes to a SetSelfParamsPrintListener built with the same type.
	 */
	void printTestData(List<CashPrintModel> printData, int type) {
		PrinterDeviceManager.getInstance().callPrintForData(getActivity(), this.printModels, type, null, new SetSelfParamsPrintListener(this, type));
	}

	private TradeManager requestTask;

	private LoadingDialog2 waitDialog;

	/**
	 * One LoadingDialog2 is created lazily and reused; cancelable is reapplied on every call, and
	 * a null message keeps whatever text the dialog showed before.
	 */
	private void showWaitDialog(String message, boolean cancelable) {
		if (waitDialog == null) {
			waitDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		}
		if (waitDialog != null) {
			waitDialog.show();
			waitDialog.setCancelable(cancelable);
			if (message != null) {
				waitDialog.setMessage(message);
			}
		}
	}

	/**
	 * Does nothing when the dialog was never created or is not showing.
	 */
	final void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	/**
	 * The phone number comes from SecurePrefs under selfTelmilno, the server from the in-memory
	 * AppData.serverUrl, and the terminal id from PrefsStore.
	 */
	private void fillSettings() {
		SecurePrefs prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
		telEditText.setText(prefs.getString("selfTelmilno", ""));
		serverEditText.setText(AppData.serverUrl);
		versionTextView.setText(new StringBuilder().append("ver. ").append(AppData.versionName).append(" (").append(ScreenUtil.getVersionCode(getActivity())).append(")\n发布时间：202202281000").toString());
		String tmlNo = PrefsStore.getString(getActivity(), "tml_no", "");
		// An empty terminal id hides the label rather than showing a bare prefix.
		if (tmlNo.length() > 0) {
			tmlNoTextView.setVisibility(View.VISIBLE);
			tmlNoTextView.setText(getString(R.string.terminal_id) + ":" + tmlNo);
		} else {
			tmlNoTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Name of the trade log file most recently picked by uploadTradeLog.
	 */
	String logFileName;

	private NetDownloadNotifier uploadTask;

	/**
	 * The upload task is created on first use and reused for later uploads. Its results arrive on
	 * selfParamsHandler.
	 */
	private void uploadLog(String displayname, String content) {
		if (uploadTask == null) {

			uploadTask = new NetDownloadNotifier(getActivity(), "setSelfParams", selfParamsHandler);
		}
		try {
			List<NameValuePair> params = ParamListFactory.create();
			// Base64 encoding, when enabled, happens before URL encoding, so the content parameter
			// is percent-encoded Base64 text.
			if (AppData.base64EncodeLog) {
				content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
			}
			params.add(new BasicNameValuePair("title", URLEncoder.encode(displayname)));
			params.add(new BasicNameValuePair("version", "android" + ScreenUtil.getVersionCode(getActivity())));
			params.add(new BasicNameValuePair("remark", URLEncoder.encode("交易日志")));
			params.add(new BasicNameValuePair("content", URLEncoder.encode(content)));
			// The endpoint drops the last path segment of serverUrl and appends /Bugreport, e.g.
			// host/path/mct1 becomes host/path/Bugreport; a serverUrl with no slash makes
			// lastIndexOf return -1, substring throws, and the catch below handles it.
			Logger.logInfo("url", AppData.serverUrl.substring(0, AppData.serverUrl.lastIndexOf("/")) + "/Bugreport");
			HttpRequestTaskFactory requestFactory = new HttpRequestTaskFactory(params);
			// The title goes both into the query string, UTF-8 encoded, and into the form
			// parameters, which were already URL-encoded above.
			TaskManager.getInstance()
					.submit(getActivity(), AppData.serverUrl.substring(0, AppData.serverUrl.lastIndexOf("/")) + "/Bugreport" + "?title=" + URLEncoder.encode(displayname, "UTF-8"), 0, uploadTask, requestFactory);

		} catch (Exception e) {
			// Any failure while building or submitting dismisses the select dialog if it is
			// showing, then reports the error through ErrorHelper using the inherited handler
			// rather than selfParamsHandler.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
			}
			ErrorHelper.showNetworkError(getActivity(), e, handler);
			e.printStackTrace();
		}

	}

	/**
	 * Takes the first file in listing order whose name contains _tradelog.log, prefixes the shop
	 * name and number when a user is logged in, appends the full file text and uploads it under
	 * versionName plus the file name. A missing or unreadable directory (listFiles returns null)
	 * and a directory with no match both return without any feedback.
	 */
	private void uploadTradeLog() {
		File f = new File(LogUtil2.logDir);
		File[] childFiles = f.listFiles();
		if (childFiles == null) {
			return;
		}
		for (File childFile : childFiles) {
			if (childFile.getName().indexOf("_tradelog.log") == -1) {
				continue;
			}
			// The wait dialog appears only once a matching file is found; this method never
			// dismisses it.
			showWaitDialog(getString(R.string.waitting), true);
			logFileName = childFile.getName();
			if (childFile.exists()) {
				StringBuffer sb = new StringBuffer("");
				if (AppData.getInstance().userInfo != null) {
					sb.append("shopname:" + AppData.getInstance().userInfo.getShop_full_name() + "\t" + AppData.getInstance().userInfo.getShop_no());
				}
				FileInputStream fi = null;
				try {
					// Only buf's length is used: the text is read in 8192-character chunks with
					// the platform default charset.
					byte[] buf = new byte[8192];
					int len = 0;
					fi = new FileInputStream(childFile);
					InputStreamReader reader = new InputStreamReader(fi);
					char[] cbuf = new char[buf.length];
					while ((len = reader.read(cbuf)) != -1) {
						sb.append(cbuf, 0, len);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				} finally {
					if (fi != null) {
						try {
							fi.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				uploadLog(AppData.versionName + childFile.getName(), sb.toString());
			}
			// only the first trade log is uploaded
			break;
		}


	}

	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.setting));
		}
	}

	@Override
	protected void initView(View mainView) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.printTestButton:
				// The asset is parsed only on the first click; later clicks reuse printModels.
				if (printModels == null) {
					String result = "";
					try {
						InputStream is = getActivity().getAssets().open("print.json");
						// available() is taken as the whole asset size and one read is expected to
						// fill the buffer; if opening or reading fails, result stays empty.
						int size = is.available();

						// Read the entire asset into a local byte buffer.
						byte[] buffer = new byte[size];
						is.read(buffer);
						result = new String(buffer, "UTF-8");
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						Logger.logInfo("printTest", result);
						// CashPrintListType supplies the generic list type Gson needs, since a
						// plain class literal cannot carry the element type.
						Type mlClassCustom = new CashPrintListType(this).getType();
						printModels = AppData.gson.fromJson(result, mlClassCustom);

					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Empty or malformed JSON leaves printModels null, so a message dialog is
					// shown and nothing is printed.
					if (printModels == null) {
						DialogHelper.showMessageDialog("文件损坏", 2, getActivity(), selfParamsHandler);
						return;
					}
				}
				printTestData(printModels, 1);
				break;
			case R.id.nail_params:
				Intent intent = new Intent(getActivity(), NailParamsActivity.class);
				startActivity(intent);
				break;
			// Most entries are blanked to empty strings rather than removed; only cache_login_time
			// is removed, and only when cache login is enabled. UserPrefs is then cleared and the
			// in-memory cached data dropped.
			case R.id.clearCacheButton:
				PrefsStore.putString(getActivity(), "merchant_public_key", "");
				if (AppData.cacheLoginEnabled) {
					PrefsStore.remove(getActivity(), "cache_login_time");
				}
				PrefsStore.putString(getActivity(), "shop_no", "");
				PrefsStore.putString(getActivity(), "mct_name", "");
				PrefsStore.putString(getActivity(), "staff_name", "");

				PrefsStore.putString(getActivity(), "scr_id", "");
				PrefsStore.putString(getActivity(), "tml_no", "");
				PrefsStore.putString(getActivity(), "tml_token", "");
				PrefsStore.putString(getActivity(), "token", "");
				PrefsStore.putString(getActivity(), "aes_key", "");
				PrefsStore.putString(getActivity(), "mct_no", "");
				PrefsStore.putString(getActivity(), "try", "");
				PrefsStore.putString(getActivity(), "curr_platform_info", "");
				UserPrefs.saveOrdShopId(getActivity(), "");
				UserPrefs.saveStaffStartTime(getActivity(), "");
				UserPrefs prefs = new UserPrefs(getActivity());
				prefs.saveLoginInfo("");
				prefs.clear();

				AppData.getInstance().cachedData = null;
				ToastUtil.show(getActivity(), "清除缓存成功");
				break;
			case R.id.twEnvButton:
				// The preset buttons only change the field's text; AppData.serverUrl is not
				// touched here.
				serverEditText.setText("http://api.paygate-tw.example/mct1");
				break;
			case R.id.testEnvButton:
				// partner builds override the default test server
				serverEditText.setText("http://openapi.paygate-test.example/mct1");
				if (AppData.isPartnerOne) {
					serverEditText.setText("https://test.partner-one.example/mct1");
				} else if (AppData.isPartnerThree) {
					serverEditText.setText("http://test.partner-three.example/mct1");
				}
				break;
			case R.id.releaseButton:
				serverEditText.setText("https://api.paygate.example/mct1");
				// Same pattern as the test button, with one more partner flag checked.
				if (AppData.isPartnerOne) {
					serverEditText.setText("https://api.partner-one.example/mct1");
				} else if (AppData.isPartnerTwo) {
					serverEditText.setText("https://api.partner-two.example/mct1");
				} else if (AppData.isPartnerThree) {
					serverEditText.setText("https://api.partner-three.example/mct1");
				}
				break;
			case R.id.uploadLogButton:
				uploadTradeLog();
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.set_self_params_fragment, container, false);
		return v;
	}

	/**
	 * Clears the parsed print list and the shared printer manager cache when the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		if (printModels != null) {
			printModels.clear();
		}
		PrinterDeviceManager.getInstance().clearCache();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private Button uploadLogButton;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// The views are bound before fillSettings runs because that method writes into them.
		telEditText = (EditText) view.findViewById(R.id.selfTelEditText);
		selfParamsButton = (Button) view.findViewById(R.id.selfParamsButton);
		nailParamsButton = (Button) view.findViewById(R.id.nail_params);
		nailParamsButton.setOnClickListener(this);
		paramLayout = (RelativeLayout) view.findViewById(R.id.selfParamLayout);
		paramLine = view.findViewById(R.id.selfParamLine);
		serverEditText = (EditText) view.findViewById(R.id.serverContentView);
		testEnvButton = (Button) view.findViewById(R.id.testEnvButton);
		releaseButton = (Button) view.findViewById(R.id.releaseButton);
		clearCacheButton = (Button) view.findViewById(R.id.clearCacheButton);
		twEnvButton = (Button) view.findViewById(R.id.twEnvButton);
		versionTextView = (TextView) view.findViewById(R.id.versionTextView);
		tmlNoTextView = (TextView) view.findViewById(R.id.tmlNoTextView);
		printTestButton = (Button) view.findViewById(R.id.printTestButton);
		uploadLogButton = (Button) view.findViewById(R.id.uploadLogButton);
		// TradeManager shares selfParamsHandler, so its results arrive on the same handler as log
		// uploads.
		requestTask = new TradeManager(getActivity(), selfParamsHandler);
		// titleInterface is used without a null check, so the base class must have set it by now.
		titleInterface.setLeftVisible(false);
		selfParamsButton.setOnClickListener(this);
		clearCacheButton.setOnClickListener(this);
		printTestButton.setOnClickListener(this);
		uploadLogButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		testEnvButton.setOnClickListener(this);
		twEnvButton.setOnClickListener(this);
		twEnvButton.setVisibility(View.GONE);
		if (!AppData.nailParamsEnabled) {
			nailParamsButton.setVisibility(View.GONE);
		}
		fillSettings();
		// The save action is added to the host's title bar through setRightButton, not placed in
		// this layout.
		titleInterface.setRightButton(getString(R.string.save), new SetSelfParamsSaveListener(this));
		initView(view);
	}

}
