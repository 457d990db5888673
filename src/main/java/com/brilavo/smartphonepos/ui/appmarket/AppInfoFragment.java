/*
 * Shows the detail page for one app-store item and lets the merchant buy it, try it or open it.
 * The item comes from the host activity's intent, and the page is drawn from it while the roles
 * and version requests are sent out at view creation. The requests for roles, entry, version and
 * token all share one scheme: parameters are encrypted with the stored AES key and signed with an
 * MD5 digest that is RSA-encrypted with the merchant key. The replies come back through loaders
 * bound to uiHandler and reach loadAppDetail, handleRoles and resolveToken. The chain
 * loadAppDetail, then requestToken, then resolveToken, then openApp fills the fields that each
 * later step reads.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.TitleBarHelper;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.brilavo.smartphonepos.widget.CommonBottomView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppInfoFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Codes stored in requestType so that getRequestTime can pick the loader of the last request;
	 * 0 means no request is tracked.
	 */
	private final int rolesType = 1;
	private final int tokenType = 2;
	private final int entryType = 3;
	private CommonBottomView bottomView;
	LinearLayout infoLayout;
	/**
	 * True when the item has a non-empty sap version id; refreshViews then shows the expiry and
	 * cost rows and the "into app" bar instead of the buy and free buttons.
	 */
	private boolean hasSapVersion = false;
	StoreItem.StoreAppItem appItem;
	private Button chargeButton;// 充值
	private Button freeButton;// 免费体验
	private Button buyButton;// 购买

	// top layout
	private LinearLayout expireLayout;// 到期时间、购买month数
	private LinearLayout costLayout;// 应用价格
	private TextView expireDayText;// 到期时间
	private TextView costText;// 应用价格
	private TextView costUnitText;// 应用价格单位
	private TextView expiryDateText;// 购买的数量

	private TextView categoryText;// 应用类别
	private TextView category2Text;// 应用类别2
	private TextView environmentText;// 适用环境
	private TextView developerText;// 开发商
	private TextView versionText;// 版本号
	private TextView updateTimeText;// 更新时间
	private TextView phoneText;// 联系电话

	private ImageView logoImage;// app icon
	private TextView nameText;// app名字

	private RadioGroup radioGroup;
	private RadioButton snapshotRadio;
	private RadioButton detailRadio;
	private RadioButton logRadio;
	/**
	 * Keeps the snapshot tab from being forced again if initViews runs a second time on the same
	 * instance.
	 */
	private boolean radioChecked = false;
	Fragment snapshotFragment;
	Fragment detailFragment;
	Fragment logFragment;

	/**
	 * Gates onClick: until it is true, every button only shows a message dialog.
	 */
	boolean ready = false;

	private LoadingDialog2 loadingDialog;

	private String webUrl;
	private String opt1;
	private String opt2;
	private String downloadUrl;
	private String versionNum;
	/**
	 * AES key of this app, taken from the detail reply; requestToken, resolveToken and the web
	 * branch of openApp all use it, so it must be set before any of them runs.
	 */
	private String aesKey;
	/**
	 * Set by requestEntry and used by resolveToken as the key when the received app token is
	 * stored.
	 */
	private String appId;
	private String appToken;
	private String appType;
	String extraData;
	/**
	 * Starts as the copy in the database and is replaced only when a roles reply passes the
	 * signature check in handleRoles.
	 */
	private ArrayList<RolesModel> roles;
	ScrollView scrollView;

	private NetDownloadNotifier rolesLoader;
	private NetSocketNotifier tokenLoader;
	private NetPingNotifier versionLoader;
	private NetTimeoutNotifier entryLoader;

	private String logTag = "AppInfoFragment";

	/**
	 * Overwritten by each request that tracks itself, so cancelRequest can only reach the most
	 * recent of those requests.
	 */
	int requestType = 0;

	private ImageLoader2 imageLoader;

	@SuppressLint("NewApi")
	private RadioGroup.OnCheckedChangeListener checkedListener = new AppInfoTabListener(this);

	/**
	 * Every loader and message dialog in this class is given this handler, so network replies and
	 * dialog actions come back to this fragment on it.
	 */
	Handler uiHandler = new AppInfoHandler(this);

	public AppInfoFragment() {
		super();
	}

	/**
	 * Maps a request code to the submit timestamp of its loader. Only the roles, token and entry
	 * codes are mapped; any other code gives 0.
	 */
	private long getRequestTime(int type) {
		TaskKey loader = null;

        switch (type) {
        case rolesType:
            loader = rolesLoader;
            break;
            
        case tokenType:
        	loader = tokenLoader;
        	break;

        case entryType:
        	loader = entryLoader;
        	break;
        	
        default:
            return 0;
        }
        return loader.getTimestamp();
	}

	
	private void requestToken(AppDetailInfo info) {
		// Marks the token request as the current one so that cancelling the loading dialog removes
		// it.
		requestType = tokenType;

		String ip = info.getToken_url();
		// Stored for later reference; openApp itself branches on appItem's type, not on this
		// field.
		appType = info.getApp_type();

		// Makes the token URL end with "?" before the query is appended, so that "x" becomes "x?"
		// and "x?" stays unchanged.
		if (!ip.endsWith("?")) {
			ip = ip + "?";
		}

		List<NameValuePair> parameters = ParamListFactory.create();
		aesKey = info.getAes_key();

		String params = "";

		try {
			Map<String, Object> appParams = new HashMap<String, Object>();
			appParams.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
			appParams.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
			appParams.put("timestamp", System.currentTimeMillis());
			appParams.put("language", ToastUtil.getLanguage(getActivity()));
			String str =  ParamEncoder.encode(appParams);
			// The merchant number, shop number, current time and language are encoded and then
			// AES-encrypted with the app's own key, not with the merchant key. resolveToken later
			// decrypts the reply with the same key.
			params = Crypto.aesEncrypt(str,aesKey);

			HttpRequestTaskFactory httpTask = new HttpRequestTaskFactory(
					parameters);

			TaskManager.getInstance().submit(
					getActivity(),
					ip + "trade_type=app_token&token=" + info.getToken() + "&data="
							+ params, 0, tokenLoader, httpTask);

		} catch (Exception e) {
			// Any failure while encrypting or submitting ends the flow here, with the loading
			// dialog closed and an error dialog bound to uiHandler.
			dismissLoading();
			DialogHelper.showMessageDialog(
					getString(R.string.returnerror),
					2, getActivity(), uiHandler);
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	void loadAppDetail(final Model model) {
		try {

			String data = PayUtils.buildResponse(getActivity(), model);
			if (TextUtils.isEmpty(data)) {
				dismissLoading();
				DialogHelper.showMessageDialog(getString(R.string.returnerror),
						2, getActivity(),
						uiHandler);
				return;
			} else {
				AppDetailInfo appDetailInfo = AppData.gson.fromJson(data,
						AppDetailInfo.class);
				// Records this app's AES key in the shared map, keyed by app id.
				AppData.appKeys.put(appDetailInfo.getApp_id(), appDetailInfo.getAes_key());
				webUrl = appDetailInfo.getTml_url();
				opt1 = appDetailInfo.getOpt1();
				opt2 = appDetailInfo.getOpt2();
				appToken = appDetailInfo.getApp_token();
				downloadUrl = appDetailInfo.getDown_url();
				versionNum = appDetailInfo.getVer_num();

				AppData.getDbHelper().updateAppDetail(appDetailInfo);
				// Must come after the fields above are set, because the token reply ends in
				// openApp, which reads webUrl, opt1, opt2, downloadUrl and versionNum.
				requestToken(appDetailInfo);
			}

		} catch (Exception e) {
			dismissLoading();
			DialogHelper.showMessageDialog(getString(R.string.returnerror),
					2, getActivity(), uiHandler);
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing before initViews has created the dialog. A null tips argument falls back to a
	 * fixed waiting message.
	 */
	private void showLoading(String tips, boolean cancelable) {
		if (loadingDialog != null) {
			loadingDialog.setCancelable(cancelable);
			loadingDialog.show();
			if (tips != null)
				loadingDialog.setMessage(tips);
			else
				loadingDialog.setMessage("请稍候");
		}
	}

	private void initViews(View content) {

		imageLoader = ImageLoader2.getInstance(getActivity());

		// The loaders must exist before requestRoles and requestAppVersion below, since those
		// requests are submitted with them.
		rolesLoader = new NetDownloadNotifier(getActivity(), logTag,
				uiHandler);
		versionLoader = new NetPingNotifier(getActivity(), logTag,
				uiHandler);
		tokenLoader = new NetSocketNotifier(getActivity(), logTag,
				uiHandler);
		entryLoader = new NetTimeoutNotifier(getActivity(), logTag,
				uiHandler);

		loadingDialog = new LoadingDialog2(getActivity(),
				R.style.dialogstyle2);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new InfoCancelListener(this));
		
		// Loads roles from the database first, so the buttons work with cached roles even if the
		// network reply never arrives or fails verification.
		roles = AppData.getDbHelper().getRoles(appItem.getApp_id());
		
		requestRoles(appItem.getApp_id());
		requestAppVersion(appItem.getApp_id());
		initTitleBar();
		
		expireLayout = (LinearLayout) content.findViewById(R.id.topLayout1);
		costLayout = (LinearLayout) content.findViewById(R.id.topLayout2);
		expireDayText = (TextView) content.findViewById(R.id.tv_expire_day);
		costUnitText = (TextView) content.findViewById(R.id.tv_app_cost_unit);
		costText = (TextView) content.findViewById(R.id.tv_app_cost);
		expiryDateText = (TextView) content.findViewById(R.id.tv_expiry_date);
		
		categoryText = (TextView) content.findViewById(R.id.tv_app_category);
		category2Text = (TextView) content.findViewById(R.id.tv_app_category2);
		environmentText = (TextView) content
				.findViewById(R.id.tv_apply_environment);
		developerText = (TextView) content.findViewById(R.id.tv_developer);
		versionText = (TextView) content.findViewById(R.id.tv_cur_version);
		updateTimeText = (TextView) content.findViewById(R.id.tv_updata_time);
		phoneText = (TextView) content.findViewById(R.id.tv_phone);
		logoImage = (ImageView) content.findViewById(R.id.iv_app_logo);
		nameText = (TextView) content.findViewById(R.id.tv_app_name);
		scrollView = (ScrollView) content.findViewById(R.id.scorllView);
		infoLayout = (LinearLayout) content.findViewById(R.id.appInfoLayout);
		
		//底部button
		chargeButton = (Button) content.findViewById(R.id.btn_chongzhi);
		chargeButton.setOnClickListener(this);
		buyButton = (Button) content.findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(this);
		freeButton = (Button) content.findViewById(R.id.btn_free);
		freeButton.setOnClickListener(this);
		bottomView = (CommonBottomView) content.findViewById(R.id.bottomView);
		bottomView.showSingleButton(getString(R.string.into_app), new PurchaseClickListener(this));
		
		snapshotRadio = (RadioButton) content.findViewById(R.id.rb_snapshot);
		detailRadio = (RadioButton) content.findViewById(R.id.rb_detail);
		logRadio = (RadioButton) content.findViewById(R.id.rb_log);
		radioGroup = (RadioGroup) content.findViewById(R.id.rg_group);
		// The listener is attached before the first check call, so checking the snapshot tab also
		// fires it.
		radioGroup.setOnCheckedChangeListener(checkedListener);

		if (!radioChecked) {
			radioChecked = true;
			radioGroup.check(R.id.rb_snapshot);
		}

		// Runs last because it writes into every view looked up above.
		refreshViews();
	}

	/**
	 * Accepts the roles reply only if its signature verifies. The hex sign is RSA-decrypted with
	 * the merchant public key and compared, ignoring case, with the MD5 of a JSON object rebuilt
	 * from errcode, msg and data. On a match the data is AES-decrypted and saved for this app;
	 * otherwise, or on any exception, the earlier roles stay.
	 */
	void handleRoles(Model model) {
		try {
			String data = model.getData();

			String sign = new String(Crypto.rsaDecrypt(Crypto.hexToBytes(model.getSign()), PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			JsonObject json = new JsonObject();
			json.addProperty("errcode", model.getErrcode());
			json.addProperty("msg", model.getMsg());
			json.addProperty("data", model.getData());

			if (sign.equalsIgnoreCase(Crypto.md5(json.toString()))) {
				String rolesStr = Crypto.aesDecrypt(data, PrefsStore.getString(getActivity(), "aes_key", ""));
				roles = AppData.gson.fromJson(rolesStr,
						new RolesTypeToken(this).getType());
				AppData.getDbHelper().saveRoles(appItem.getApp_id(), roles);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to enter the app. It shows a loading dialog that cannot be cancelled and
	 * remembers the app id for resolveToken.
	 */
	void requestEntry(String appID) {

		showLoading(getString(R.string.loading), false);
		appId = appID;

		List<NameValuePair> parameters = ParamListFactory.create();
		requestType = entryType;
		String sign = "";
		try {
			// 计算sign
			HashMap<String, Object> signData = new HashMap<String, Object>();
			signData.put("token",  PrefsStore.getString(getActivity(), "token", ""));
			sign = ParamEncoder.encode(signData);

			// 计算data
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("app_id", appID);
			// The type and size lists are reduced to single values. A type containing "2" is sent
			// as "2", anything else as "1"; a size containing "3" is sent as "3", anything else as
			// "1". For example, "1,2" becomes "2".
			params.put("app_type", appItem.getApp_type().contains("2") ? "2" : "1");
			params.put("app_size", appItem.getApp_size().contains("3") ? "3" : "1");

			String data = Crypto.aesEncrypt(ParamEncoder.encode(params),  PrefsStore.getString(getActivity(), "aes_key", ""));
			parameters.add(new BasicNameValuePair("data", data));

			// 计算sign
			Map<String, Object> sparams = new HashMap<String, Object>();
			sparams.put("data", data);
			String s = ParamEncoder.encode(sparams);
			// The sign is the MD5 of the encoded token string followed by the encoded data map. It
			// is then RSA-encrypted with the merchant public key and sent as hex.
			sign = Crypto.md5(sign + s);
			sign = Crypto.toHex(Crypto.rsaEncrypt(sign.getBytes(),  PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			parameters.add(new BasicNameValuePair("sign", sign));

			HttpRequestTaskFactory httpTask = new HttpRequestTaskFactory(parameters);

			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl
							+ "/shopapp/entry?token="
							+ PrefsStore.getString(getActivity(), "token", ""), 0,
					entryLoader, httpTask);

		} catch (Exception e) {
			dismissLoading();
			e.printStackTrace();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}

	}

	/**
	 * Checks isShowing, so it is safe to call when the dialog was never shown.
	 */
	final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Sends a signed request for the app version through versionLoader, using the same data and
	 * sign scheme as requestEntry. It does not change requestType, so cancelRequest never removes
	 * this task.
	 */
	private void requestAppVersion(String appid) {
		List<NameValuePair> parameters = ParamListFactory.create();

		try {

			// 计算sign
			HashMap<String, Object> signData = new HashMap<String, Object>();
			signData.put("token",  PrefsStore.getString(getActivity(), "token", ""));
			String sign = ParamEncoder.encode(signData);

			// 计算data
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("app_id", appid);

			String data = Crypto.aesEncrypt(ParamEncoder.encode(params),  PrefsStore.getString(getActivity(), "aes_key", ""));
			parameters.add(new BasicNameValuePair("data", data));

			// 计算sign
			Map<String, Object> sparams = new HashMap<String, Object>();
			sparams.put("data", data);
			String s = ParamEncoder.encode(sparams);
			sign = Crypto.md5(sign + s);
			sign = Crypto.toHex(Crypto.rsaEncrypt(sign.getBytes(),  PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			parameters.add(new BasicNameValuePair("sign", sign));

			HttpRequestTaskFactory httpTask = new HttpRequestTaskFactory(parameters);

			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl
							+ "/shopapp/appver?token="
							+ PrefsStore.getString(getActivity(), "token", ""), 0,
					versionLoader, httpTask);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}

	}

	/**
	 * Removes the queued task of the last tracked request, found by its loader's timestamp. For
	 * example, right after initViews requestType is the roles code, so the roles task is the one
	 * removed.
	 */
	final synchronized void cancelRequest(){
		if (requestType != 0) {
			long time = getRequestTime(requestType);

			TaskManager.getInstance().removeByTimestamp(time);
		}
	}

	final void resolveToken(String data) {
		try {
			// Uses the aesKey stored by requestToken, so this only works after that request ran
			// for the same app.
			String appTokenStr = Crypto.aesDecrypt(data, aesKey);
			JSONObject json = new JSONObject(appTokenStr);
			appToken = json.getString("app_token");

			Log.d("resolveToken", "appToken received");
			AppData.getDbHelper().updateAppToken(appToken, appId);

			// The token is saved before the app is opened, so the stored token is current even if
			// launching fails.
			openApp();

		} catch (Exception e) {
			dismissLoading();
			DialogHelper.showMessageDialog(getString(R.string.returnerror),
					2, getActivity(), uiHandler);
			e.printStackTrace();
		}
	}

	/**
	 * Closes the loading dialog, then opens the item as a native app or a web page depending on
	 * its type list. Type "2" is tested first, so a list that contains both "1" and "2" takes the
	 * native path.
	 */
	private void openApp() {
		String data = "";
		dismissLoading();
		if (!TextUtils.isEmpty(appItem.getApp_type()) && appItem.getApp_type().contains("2")) {
			PackageInfo pi = ScreenUtil.getPackageInfo(getActivity(), opt1);
			int downloadVer = 1;
			try{
				// If the version number can't be parsed, the required version stays 1, so any
				// installed copy is launched.
				downloadVer = Integer.parseInt(versionNum);
			}catch(NumberFormatException ce){
				ce.printStackTrace();
			}
			
			// Launches the installed package only if its versionCode is at least the required one;
			// otherwise, or if it is missing, the download service starts. For example, an
			// installed version 3 with ver_num "5" leads to a download.
			if(pi!=null&&pi.versionCode>=downloadVer){
				try {
					ScreenUtil.launchApp(getActivity(), opt1, opt2, appToken);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				PosServiceLauncher.startFileDownload(getActivity(), appItem.getApp_id(), downloadUrl, uiHandler);
			}
		} else if(!TextUtils.isEmpty(appItem.getApp_type()) && appItem.getApp_type().contains("1")){
			try {
				Map<String, Object> appParams = new HashMap<String, Object>();
				appParams
						.put("mct_no",  PrefsStore.getString(getActivity(), "mct_no", ""));
				appParams.put("shop_no",  PrefsStore.getString(getActivity(), "shop_no", ""));
				appParams.put("timestamp", System.currentTimeMillis());
				appParams.put("language", ToastUtil.getLanguage(getActivity()));
				// If encryption fails, data stays empty and the page still opens, with an empty
				// data parameter.
				data =  Crypto.aesEncrypt(ParamEncoder.encode(appParams), aesKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Appends "?" if the URL lacks it, then adds the token and the encrypted data as query
			// parameters before opening the URL in WebViewActivity.
			if (webUrl != null && !webUrl.endsWith("?")) {
				webUrl = webUrl + "?";
			}
			webUrl = webUrl + "app_token=" + appToken + "&data=" + data;

			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", webUrl);
			getActivity().startActivity(intent);
		} else {
			ToastUtil.show(getActivity(), getString(R.string.no_permission));
		}
	}

	private void initTitleBar() {
		TitleBarHelper.setTitleText(getActivity(), getString(R.string.appmarket_detail));
		TitleBarHelper.setTitleBarColor(getActivity(), R.color.theme_primary);
		TitleBarHelper.setLeftButtonListener(getActivity(), new AppInfoBackClickListener(this));
	}

	/**
	 * Fills the page from appItem. Items with a service version get the expiry and cost rows plus
	 * the charge button; all other items get the buy and free buttons.
	 */
	private void refreshViews() {
		if (hasSapVersion) {
			bottomView.setVisibility(View.VISIBLE);
			bottomView.setBtnLayoutOneText(getString(R.string.into_app));
			
			expireLayout.setVisibility(View.VISIBLE);
			costLayout.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.GONE);
			freeButton.setVisibility(View.GONE);

			// A pay type of "0" hides the charge button; any other value, including null, shows
			// it.
			if (appItem.getApp_pay_type()!=null && appItem.getApp_pay_type().equals("0")) {
				chargeButton.setVisibility(View.GONE);
			}else {
				chargeButton.setVisibility(View.VISIBLE);
			}
			try{
				
				// Zero or negative remaining days show the overdue text. A value that can't be
				// parsed skips both the days and the expiry date, because both are set inside this
				// try.
				if (Integer.parseInt(appItem.getSap_expired_days()) <= 0) {
					expireDayText.setText(getString(R.string.overdue));
				}else {
					String chargeDays = appItem.getSap_expired_days();
					expireDayText.setText(chargeDays+"（天）");
				}
				expiryDateText.setText(appItem.getSap_expired_date());
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			bottomView.setVisibility(View.GONE);
			expireLayout.setVisibility(View.GONE);
			costLayout.setVisibility(View.GONE);
			freeButton.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
			chargeButton.setVisibility(View.GONE);
			try{
				// A null tryout value keeps the free button visible; a value that parses to 0 or
				// less hides it.
				if (appItem.getApp_tryout() != null && Integer.valueOf(appItem.getApp_tryout()) <= 0) {
					freeButton.setVisibility(View.GONE);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}

		try {
			// A pay type outside 0 to 6 leaves the unit text unchanged. A type that can't be
			// parsed also skips the price below, since both share this try.
			switch (Integer.parseInt(appItem.getApp_pay_type())) {
			case 0:// 免费
				costUnitText.setText("免费");
				break;
			case 1:// 天
				costUnitText
						.setText("元/天");
				break;
			case 2:// 周
				costUnitText
						.setText("元/周");
				break;
			case 3:// 月
				costUnitText
						.setText("元/月");
				break;
			case 4:// 季度
				costUnitText
						.setText("元/季");
				break;
			case 5:// 年
				costUnitText.setText("元/年");
				break;
			case 6:// 次
				costUnitText.setText("元/次");
				break;
			}

			DecimalFormat df= new DecimalFormat("0.00");
			// The stored price is divided by 100 and shown with two decimals, so "1250" shows
			// 12.50; a result of 0 or less hides the price text.
			double dic=Double.valueOf(appItem.getApp_price())/100;
			costText.setText("￥" + df.format(dic));

			if (dic <= 0) {
				costText.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		categoryText.setText(appItem.getApt_name());
		category2Text.setText(appItem.getApt_name());

		String size = appItem.getApp_size();
		StringBuilder builder = new StringBuilder();
		// Each size code appends its label, and substring(1) below drops the first character of
		// the joined text. When no code matches, the environment row is hidden instead.
		if (size.contains("1")) {
			builder.append(getString(R.string.auto_fit));
		}
		if (size.contains("2")) {
			builder.append(getString(R.string.horizontal));
		}
		if (size.contains("3")) {
			builder.append(getString(R.string.vertical));
		}

		if (!TextUtils.isEmpty(builder.toString())) {
			environmentText.setText(builder.substring(1, builder.length()));
		} else {
			environmentText.setText(getString(R.string.unknown));
			getView().findViewById(R.id.layout_env).setVisibility(View.GONE);
		}

		developerText.setText(appItem.getDev_name());
		versionText.setText(appItem.getApp_ver());
		updateTimeText.setText(appItem.getVer_upd_time());

        logoImage.setImageResource(R.drawable.default_img_icon);
        logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The local file name is the part of the logo URL from its last "/" onward, placed under
        // the app's files directory.
        String storedLogoPath = getActivity().getFilesDir().getAbsolutePath()+"/"+appItem.getApp_logo().substring(appItem.getApp_logo().lastIndexOf("/"));
        Bitmap logoBitmap = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, storedLogoPath);
        if (logoBitmap != null) {
            logoImage.setImageBitmap(logoBitmap);
        }else{
	       // On a cache miss the logo is requested at 150 by 150 with a callback. If a bitmap
	       // comes back at once, it is shown and saved to the local path, so the next visit finds
	       // it in the cache.
	       logoBitmap = ImageLoader2.getInstance(getActivity()).loadInto(BitmapMemoryCache.bitmaps,
	    		   appItem.getApp_logo(), logoImage, new AppInfoLogoCallback(this),
	                    150, 150);
	        if (logoBitmap!=null) {
	        	logoImage.setImageBitmap(logoBitmap);
	        	ImageFileUtil.saveBitmap(logoBitmap, storedLogoPath);
	        }else{
	        	logoImage.setImageResource(R.drawable.default_img_icon);
	        }
        }

		nameText.setText(appItem.getApp_name());

	}

	@Override
	public void onClick(View v) {
		if (!ready) {
			DialogHelper.showMessageDialog(getString(R.string.no_arith), 2, getActivity(), uiHandler);
			return;
		}
		switch (v.getId()) {
		case R.id.btn_chongzhi:
			// Charging and buying both need roles to exist, because goToBuy passes them on; with
			// null roles the click is ignored.
			if (roles == null)return;
					goToBuy();
			break;

		case R.id.btn_buy:
			if (roles == null) return;
					goToBuy();
			break;

		case R.id.btn_free:
			// When the stored "ifTry" flag is set, the trial page is skipped and the app is
			// entered directly.
			if (PrefsStore.getBoolean(getActivity(), "ifTry", false)) {
				requestEntry(appItem.getApp_id());
				break;
			}
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment fragment = new TryAppFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("data", appItem);
				bundle.putParcelableArrayList("roles", roles);
				fragment.setArguments(bundle);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack("appInfo");
				transaction.replace(R.id.main, fragment);
				transaction.commit();
			break;

		default:
			break;
		}
	}

	// 接口 动态获取角色数据
	public void requestRoles(String appid) {
		List<NameValuePair> parameters = ParamListFactory.create();
		// Marks roles as the tracked request. initViews calls this before requestAppVersion, so
		// the roles task is the one cancelRequest can remove at first.
		requestType = rolesType;
		try {

			// 计算sign
			HashMap<String, Object> signData = new HashMap<String, Object>();
			signData.put("token",  PrefsStore.getString(getActivity(), "token", ""));
			String sign = ParamEncoder.encode(signData);

			// 计算data
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("app_id", appid);

			String data = Crypto.aesEncrypt(ParamEncoder.encode(params),  PrefsStore.getString(getActivity(), "aes_key", ""));
			parameters.add(new BasicNameValuePair("data", data));

			// 计算sign
			Map<String, Object> sparams = new HashMap<String, Object>();
			sparams.put("data", data);
			String s = ParamEncoder.encode(sparams);
			sign = Crypto.md5(sign + s);
			sign = Crypto.toHex(Crypto.rsaEncrypt(sign.getBytes(),  PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			parameters.add(new BasicNameValuePair("sign", sign));

			HttpRequestTaskFactory httpTask = new HttpRequestTaskFactory(parameters);

			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl
							+ "/shopappstore/roles?token="
							+ PrefsStore.getString(getActivity(), "token", ""), 0,
					rolesLoader, httpTask);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}
	}
	
	/**
	 * Opens the paid purchase page when the price parses above 0 and the free purchase page
	 * otherwise, passing the item and roles. A price that can't be parsed throws here, since
	 * nothing catches it.
	 */
	public void goToBuy(){
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Bundle bundle = null;
		Fragment fragment = Double.parseDouble(appItem.getApp_price())>0?
		new BuyAppFragment():new BuyFreeAppFragment();
		bundle = new Bundle();
		bundle.putParcelable("data", appItem);	 
		bundle.putParcelableArrayList("roles", roles);
		fragment.setArguments(bundle);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Added to the back stack under "appInfo", so pressing back returns to this page.
		transaction.addToBackStack("appInfo");
		transaction.replace(R.id.main, fragment);
		transaction.commit();
	}

	@Override
	public void refreshData() {
		if(titleInterface!=null){
			titleInterface.setTitle(getString(R.string.appmarket_detail));
			titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
			titleInterface.setLeftVisible(false);
			titleInterface.setRightVisible(true);
			titleInterface.setRightClickListener(new AppInfoBackClickListener(this));
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_info2, container,false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    // The item is read from the host activity's intent, not from fragment arguments, and must
	    // be present. hasSapVersion is set before initViews, because refreshViews reads it there.
	    appItem = getActivity().getIntent().getParcelableExtra("data");
		//判断是否有服务
		hasSapVersion = !TextUtils.isEmpty(appItem.getSap_ver_id());
		initViews(view);
	}
}
