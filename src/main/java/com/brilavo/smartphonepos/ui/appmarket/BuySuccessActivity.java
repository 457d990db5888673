/*
 * Full-screen dialog-style screen shown after an app is taken, which fetches the app's entry
 * details and then opens it. loadEntry shows progress and posts a signed request to the entry
 * endpoint; handleAppModel decodes a reply into AppDetailInfo and either launches or downloads a
 * native package, or asks the app's token_url for an app token. saveAppToken decrypts that token
 * reply with the app's own AES key, and openApp builds a WebView URL that carries it. requestState
 * records which request was last sent so cancelRequest can remove it from TaskManager by the
 * matching notifier's timestamp, and the back key is swallowed.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DensityConverter;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BuySuccessActivity extends Activity {

	/**
	 * 0 means no request yet, 1 (typeOne) the entry request, 2 (typeTwo) the app token request.
	 */
	int requestState = 0;
	
	private String webUrl,firstOption,secondOption,thirdOption;
	private AppDetailInfo appDetail;
	private LoadingDialog2 progressDialog;
	private StoreItem.StoreAppItem storeAppItem;
	private NetDownloadNotifier installListener;
	private NetPingNotifier entryListener;
	/**
	 * The app's own key, set by requestAppToken; saveAppToken and openApp use it, so they depend
	 * on that call having run first.
	 */
	private String aesKey;
	/**
	 * Filled by saveAppToken and appended to the web URL or handed to the native launch.
	 */
	private String appToken;
	private final int typeOne = 1;
	private final int typeTwo = 2;
	private DensityConverter screenAdapter;
	private ImageView closeButton;
	private Button sureButton, cancelButton;
	private TextView titleView, content1View, contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_buy_success2);
		screenAdapter = new DensityConverter(this, 640.5f, 360.5f);
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		// The root layout is forced to the full display size in pixels, so the dialog layout
		// covers the screen.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams params = linearLayout1.getLayoutParams();
		params.height = screenHeight;
		params.width = screenWidth;
		
		storeAppItem = getIntent().getParcelableExtra("data");
		// Both notifiers use the "BuySuccessActivity" tag that onDestroy later passes to
		// removeByKey.
		installListener = new NetDownloadNotifier(this.getApplicationContext(), "BuySuccessActivity",handler);
		entryListener = new NetPingNotifier(this.getApplicationContext(), "BuySuccessActivity", handler);
		progressDialog = new LoadingDialog2(this,R.style.dialogstyle2);
		progressDialog.setOnCancelListener(new BuySuccessCancelListener(this));
		closeButton = (ImageView)findViewById(R.id.button_right);
		sureButton = (Button)findViewById(R.id.surebutton);
		cancelButton = (Button)findViewById(R.id.canclebutton);
		titleView = (TextView)findViewById(R.id.title);
		content1View = (TextView)findViewById(R.id.content1);
		contentView = (TextView)findViewById(R.id.content);
		
		sureButton.setOnClickListener(new SureClickListener(this));
		cancelButton.setOnClickListener(new CancelButtonListener(this));
		closeButton.setOnClickListener(new CloseClickListener(this));
		adjustLayoutSizes();
	}

	/**
	 * Initialized during construction, before onCreate hands it to the notifiers.
	 */
	Handler handler = new BuySuccessHandler(this);
	
	/**
	 * Maps a request state to the send time kept by its notifier; any other state gives 0.
	 */
	private long queryTaskTime(int state) {
		switch(state) {
		case typeOne:
			return installListener.getTimestamp();
		case typeTwo:
			return entryListener.getTimestamp();
		default:return 0l;
		}
	}
	
	final synchronized void cancelRequest() {
		// Nothing is cancelled until a request has been sent.
		if(requestState!=0) {
			long taskTime = queryTaskTime(requestState);
			TaskManager.getInstance().removeByTimestamp(taskTime);
		}
	}
	final void dismissProgress() {
		if(progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private void showProgress(String msg, boolean clickAble) {
		if(progressDialog!=null) {
			progressDialog.setCancelable(clickAble);
			progressDialog.show();
			if(msg!=null){
				progressDialog.setMessage(msg);
			}
			else progressDialog.setMessage(getString(R.string.loading));
		}
	}

	private void openApp() {
		String dataJson = "";
		// Closes the dialog before leaving, because finish is called at the end of both branches.
		dismissProgress();
		
		// A type containing "2" is a native app: it is launched with opt1 as the package, opt2 as
		// the class and the app token if installed, otherwise its download_url is downloaded.
		if (appDetail.getApp_type().contains("2")) {
			if (ScreenUtil.getPackageInfo(BuySuccessActivity.this,
					appDetail.getOpt1()) != null) {
				try {
					ScreenUtil.launchApp(BuySuccessActivity.this,
							appDetail.getOpt1(), appDetail.getOpt2(), appToken);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				PosServiceLauncher.startFileDownload(BuySuccessActivity.this,
						appDetail.getApp_id(), appDetail.getDown_url(), handler);
			}
		} else {
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap
						.put("mct_no", PrefsStore.getString(this, "mct_no", ""));
				paramsMap.put("shop_no",
						PrefsStore.getString(this, "shop_no", ""));
				paramsMap.put("timestamp", "" + System.currentTimeMillis());
				paramsMap.put("language", ToastUtil.getLanguage(this));
				String paramsJson = ParamEncoder.encode(paramsMap);
				// The web app receives mct_no, shop_no, a millisecond timestamp and language,
				// encrypted with the app key; if encryption throws, data stays empty.
				dataJson = Crypto.aesEncrypt(paramsJson, aesKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (webUrl != null && !webUrl.endsWith("?")) {
				webUrl += "?";
			}
			webUrl += "app_token=" + appToken + "&data=" + dataJson;
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", webUrl);
			// The application context has no task of its own, hence FLAG_ACTIVITY_NEW_TASK.
			getApplicationContext().startActivity(intent);
		}
		finish();
	}
	
	private void launchApp(String packName,String className) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(packName, className);
			if (appDetail != null) {
				// The token from the app details is passed to the launched activity as an extra.
				intent.putExtra("token", appDetail.getToken());
			}

			intent.setComponent(cn);
			startActivity(intent);
		} catch (Exception e) {
			// A failed start, such as a package or class that is not installed, shows the
			// install-first toast.
			dismissProgress();
			ToastUtil.show(getApplicationContext(), getString(R.string.install_app_first));
			e.printStackTrace();
		}
	}
	
	void handleAppModel(Model model) {
		try {
			String originData = PayUtils.buildResponse(this,model);
			if (!TextUtils.isEmpty(originData)) {
				// Caches the app's AES key by app id for later use.
				appDetail = AppData.gson.fromJson(originData, AppDetailInfo.class);
				AppData.appKeys.put(appDetail.getApp_id(), appDetail.getAes_key());
				// Only a type equal to "2" takes the native path here; it closes progress and
				// either launches the installed package or starts the file service with the
				// download URL.
				if("2".equals(appDetail.getApp_type())){  		
					dismissProgress();
					if (ScreenUtil.getPackageInfo(BuySuccessActivity.this, appDetail.getOpt1()) != null) {
						launchApp(appDetail.getOpt1(),appDetail.getOpt2());		
					} else {
						PosServiceLauncher.startFileService(BuySuccessActivity.this, "jinxiaocun", appDetail.getDown_url(), handler);
					}
				}
				else {
					// A web app keeps its URL and options, saves the details to the database, and
					// keeps progress showing while the token request runs.
					webUrl = appDetail.getTml_url();
					firstOption = appDetail.getOpt1();
					secondOption = appDetail.getOpt2();
					thirdOption = appDetail.getOpt3();
					AppData.getDbHelper().updateAppDetail(appDetail);
					requestAppToken(appDetail);
				}
			}
		} catch (Exception e) {
			dismissProgress();
			ToastUtil.show(this, getString(R.string.error));
			e.printStackTrace();
		}
	}

	private void requestAppToken(AppDetailInfo appDetail) {
		requestState = typeTwo;
		String wapUrl = appDetail.getToken_url();
		if(!wapUrl.endsWith("?")){
			wapUrl = wapUrl + "?";
		}
		if(wapUrl.contains("_")){
			wapUrl = wapUrl.replace("_", "%5F");
		}
		List<NameValuePair> params = ParamListFactory.create();
		aesKey = appDetail.getAes_key();
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("mct_no", PrefsStore.getString(this, "mct_no", ""));
			paramsMap.put("shop_no", PrefsStore.getString(this, "shop_no", ""));
			paramsMap.put("timestamp", ""+System.currentTimeMillis());
			paramsMap.put("language", ToastUtil.getLanguage(this));
			String paramsJson = ParamEncoder.encode(paramsMap);
			String dataJson = Crypto.aesEncrypt(paramsJson, aesKey);
			// The parameter list is empty; everything is sent in the query string, with data
			// encrypted by the app key rather than the session key.
			HttpRequestTaskFactory httpFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this, 
					wapUrl + "trade_type=app_token&token=" +appDetail.getToken()+ "&data=" + dataJson,
					0, entryListener, httpFactory);
		}
		catch(Exception e) {
			dismissProgress();
			ToastUtil.show(this, getString(R.string.error));
			e.printStackTrace();
		}
	}
	
	void saveAppToken(String originData) {
		Log.d("mainModel", "666666666");
		try {
			// Decrypts with the key stored by requestAppToken; a missing "app_token" field throws
			// JSONException and ends in the error toast.
			String dataJson = Crypto.aesDecrypt(originData, aesKey);
			JSONObject json = new JSONObject(dataJson);
			appToken = json.getString("app_token");
			// Stored under the app id of the item this screen was opened for, then the app is
			// opened.
			AppData.getDbHelper().updateAppToken(appToken, storeAppItem.getApp_id());
			openApp();
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgress();
			ToastUtil.show(this, getString(R.string.error));
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Key code 4 is the back key; consuming it keeps the screen open until a button closes it.
		case 4:return true;
		}
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onDestroy() {
		// Cancels the last request by its timestamp, then drops every task registered under this
		// screen's tag.
		cancelRequest();	
		TaskManager.getInstance().removeByKey("BuySuccessActivity");
		super.onDestroy();
	}

	private void requestEntry() {
		requestState = typeOne;
		List<NameValuePair> params = ParamListFactory.create();
		try {
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("token", PrefsStore.getString(this,"token", ""));
			String headerJson = ParamEncoder.encode(headerParams);

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("app_id", storeAppItem.getApp_id());
			// Collapses the stored type and size to two values each, e.g. a type containing "2"
			// sends "2" and anything else "1"; a size containing "3" sends "3", otherwise "1".
			paramsMap.put("app_type" , storeAppItem.getApp_type().contains("2")?"2":"1");
			paramsMap.put("app_size" , storeAppItem.getApp_size().contains("3")?"3":"1");
			String paramsJson = ParamEncoder.encode(paramsMap);
			String dataJson = Crypto.aesEncrypt(paramsJson, PrefsStore.getString(this,"aes_key", ""));
			params.add(new BasicNameValuePair("data",dataJson));

			Map<String, String> signMap = new HashMap<String, String>();
			signMap.put("data", dataJson);
			String signJson = ParamEncoder.encode(signMap);
			// Signed like the other requests: MD5 of header JSON plus data JSON, RSA-encrypted
			// with merchant_public_key and hex-encoded.
			String postBody = headerJson + signJson;
			byte[] sign = Crypto.md5(postBody).getBytes();
			byte[] signBytes = Crypto.rsaEncrypt(sign,
					PrefsStore
							.getString(this, "merchant_public_key", ""));
			String signString = Crypto.toHex(signBytes);
			params.add(new BasicNameValuePair("sign", signString));

			HttpRequestTaskFactory httpFactory = new HttpRequestTaskFactory(
					params);
			TaskManager.getInstance()
					.submit(this,
							AppData.serverUrl
									+ "/shopapp/entry?token="
									+ PrefsStore.getString(this,
											"token", ""), 0, installListener,
							httpFactory);
		} catch (Exception e) {
			dismissProgress();
			ToastUtil.show(this, getString(R.string.error));
			e.printStackTrace();
		}
	}

	
	/**
	 * Shows a non-cancelable progress dialog, then sends the entry request.
	 */
	final void loadEntry() {
		showProgress(getString(R.string.loading), false);
		requestEntry();
	}
	
	private void adjustLayoutSizes() {
		LinearLayout contentLayout=(LinearLayout)findViewById(R.id.contentLayout);
		// Text and minimum sizes are converted through the density adapter so the dialog scales
		// with the screen.
		contentLayout.setMinimumHeight(screenAdapter.dipToPx(150, 1));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.spToPx(22, 0));
		TextView tipsView=(TextView)findViewById(R.id.tv_tis);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.spToPx(22, 0));
		sureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.spToPx(18, 0));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.spToPx(18, 0));
		// The button bar and the title bar are given the same screen-scaled height.
		int height = ScreenUtil.scaleTextSize(this, 0.0972F);
		LinearLayout buttonLayout=(LinearLayout)findViewById(R.id.buttonLayout);
		buttonLayout.getLayoutParams().height = height;
		View titleLayout=findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = height;
	}

}
