package com.brilavo.smartphonepos.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback2.KeyEventListener;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppAuthModel;
import com.brilavo.smartphonepos.print2.CashierBridge;
import com.brilavo.smartphonepos.print2.DatePickerBridge;
import com.brilavo.smartphonepos.print2.GesturePwdBridge;
import com.brilavo.smartphonepos.print2.NavigationBridge;
import com.brilavo.smartphonepos.print2.PasswordBridge;
import com.brilavo.smartphonepos.print2.PrintBridge;
import com.brilavo.smartphonepos.print2.PrintController;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

/**
 * The web container: loads the "go" argument in a WebView whose pages reach the terminal through
 * the print2 bridges (print, date, password, pay and recharge, navigation), all answering through
 * WebViewHandler. Arguments: "title", "go", "canChangeBackClick" (default true: the host's back
 * button follows the page history), "son" (0, or a nested page whose back pops its parent).
 */
public class WebViewFragment extends Fragment {

	WebView webView;
	/** 0 when no request of this fragment is running. */
	int loadState;
	/** Receives the bridges' results, the dialogs' buttons and the file service's messages. */
	Handler handler = new WebViewHandler(this);
	AppAuthModel authModel;
	TitleInterface titleCallback;
	KeyEventListener callback;
	boolean visible;
	boolean finishOnBack = true;
	int navMode;
	/** How many pages deep the history stands; the start page is 1. */
	int pageDepth;
	String title;
	String startUrl;
	private LoadingDialog2 loadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TitleInterface) {
			titleCallback = (TitleInterface) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		return webView;
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		title = args.getString("title");
		startUrl = args.getString("go");
		finishOnBack = args.getBoolean("canChangeBackClick", true);
		navMode = args.getInt("son", 0);
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		Activity activity = getActivity();
		webView.addJavascriptInterface(new PrintBridge(activity, handler), "posPrint");
		webView.addJavascriptInterface(new PrintController(activity, handler), "posPrinter");
		webView.addJavascriptInterface(new DatePickerBridge(activity, handler), "posCalendarBridge");
		webView.addJavascriptInterface(new PasswordBridge(activity, handler), "posPwd");
		webView.addJavascriptInterface(new GesturePwdBridge(activity, handler), "posGesturePwd");
		webView.addJavascriptInterface(new NavigationBridge(activity, handler), "posNav");
		webView.addJavascriptInterface(new CashierBridge(handler), "posCashier");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the start page's or the gateway's origin load here with the bridges.
				return !sameOrigin(url, startUrl) && !sameOrigin(url, AppData.serverUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadState = 1;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadState = 0;
				dismissDialog();
				pageDepth = view.copyBackForwardList().getCurrentIndex() + 1;
				handler.sendEmptyMessage(2222);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// The argument's title wins; pages without one name themselves.
				if (TextUtils.isEmpty(getArguments() != null ? getArguments().getString("title") : null)) {
					title = pageTitle;
					handler.sendEmptyMessage(2222);
				}
			}
		});
		pageDepth = 1;
		if (!TextUtils.isEmpty(startUrl)) {
			showDialog(getString(R.string.loading));
			webView.loadUrl(startUrl);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = !isHidden();
		handler.sendEmptyMessage(2222);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		visible = !hidden;
		handler.sendEmptyMessage(2222);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug("WebViewFragment", "onActivityResult " + requestCode + " " + resultCode);
	}

	/**
	 * Back goes one page back in the history while there is one; otherwise the host handles it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			pageDepth = Math.max(1, pageDepth - 1);
			handler.sendEmptyMessage(2222);
			return true;
		}
		return false;
	}

	/** Whether both addresses have the same scheme, host and port. */
	static boolean sameOrigin(String url, String other) {
		if (url == null || other == null) {
			return false;
		}
		Uri a = Uri.parse(url), b = Uri.parse(other);
		return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme()) && a.getHost() != null
				&& a.getHost().equalsIgnoreCase(b.getHost()) && a.getPort() == b.getPort();
	}

	final void showDialog(String message) {
		if (loadingDialog != null && getActivity() != null) {
			loadingDialog.show();
			loadingDialog.setMessage(message);
		}
	}

	final void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	final PackageInfo findInstalledPackage(Context context, String packageName) {
		return ScreenUtil.getPackageInfo(context, packageName);
	}

	final void launchApp(String packageName, String className, String token) {
		try {
			ScreenUtil.launchApp(getActivity(), packageName, className, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The installed version of the outside app is only logged: the code names no address that
	 * takes it. Message 6186 then goes on as after a reply: the app opens when it is installed.
	 */
	final void uploadAppInfo(String pfid, String shopId, String versionName, String versionCode,
			String appType, String platform) {
		Logger.logInfo("uploadAppInfo", pfid + "," + shopId + "," + versionName + "," + versionCode + ","
				+ appType + "," + platform);
		handler.sendEmptyMessage(6186);
	}

	/**
	 * The host's back button while the history is deeper than the start page: one page back, and
	 * the start page again when there is none.
	 */
	class HistoryBackClickListener implements View.OnClickListener {
		final WebViewFragment fragment = WebViewFragment.this;

		@Override
		public void onClick(View v) {
			if (webView.canGoBack() && pageDepth > 1) {
				webView.goBack();
				pageDepth--;
				handler.sendEmptyMessage(2222);
			} else {
				webView.post(new ResetWebViewRunnable(this));
			}
		}
	}

	/**
	 * The host's back button of a nested page: pops the parent's back stack (message 1111).
	 */
	class NavClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(1111);
		}
	}
}
