/*
 * Fragment that refunds a past trade: the operator types or scans an order or voucher number, the
 * code finds the trade, decides whether a full or partial refund is possible, and then submits the
 * refund. The lookup tries the local trade cache by order id, then by voucher number, and
 * otherwise asks the server through queryOrderView. configureRefundMode then either starts
 * CanclePayActivity for some payment tags, asks for an amount, or shows a confirm dialog.
 * onActivityResult and startRefundFlow pick between a plain submitRefund and the app-specific
 * token, entry, close and refund requests. These methods share payOrderModel, tradeCacheModel,
 * refundOrderNo and the app index fields, and every network reply reaches cancelTradeHandler
 * through one of the callback fields.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.ApiRequest;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.TextAutoSizer;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.SettingModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.ui.scan.BarCode;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CancleTradeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Target for every MessageDialog and network callback built here, so dialog choices and server
	 * replies come back to this fragment through it.
	 */
	Handler cancelTradeHandler = new CancelTradeHandler(this);

	private Animation.AnimationListener mAnimationListener = new TradeFragmentAnimationEndListener(this);

	private View.OnClickListener actionClickListener = new CancelDiscountClickListener(this);

	/**
	 * Set to "02" together with resultMessage whenever a refund-mode caller has to be told the
	 * refund cannot go ahead.
	 */
	String resultCode;

	String resultMessage;

	/**
	 * Value stored in requestStage while a /payrefund request is in flight; 393 and 6 mark the app
	 * refund and order view requests.
	 */
	private final int refundRequestCode = 3;

	/**
	 * Callbacks are created in onViewCreated, so no request method may run before that; each one
	 * forwards its response to cancelTradeHandler.
	 */
	private com.brilavo.smartphonepos.callback.NetStatusReporter cancelCallback;

	private com.brilavo.smartphonepos.callback.NetBusyNotifier refundCallback;

	private com.brilavo.smartphonepos.callback.NetDownloadNotifier orderViewCallback;

	private com.brilavo.smartphonepos.callback.NetTimeoutNotifier entryCallback;

	private com.brilavo.smartphonepos.callback.NetSocketNotifier tokenCallback;

	private com.brilavo.smartphonepos.callback.NetAuthNotifier appRefundCallback;

	private com.brilavo.smartphonepos.callback.NetStatusReporter orderCloseCallback;

	private final int fullCircleDegrees = 360;

	private final int appRefundRequestCode = 393;

	/**
	 * Created in onViewCreated and not cancelable; showWaitDialog and dismissWaitDialog check for
	 * null, but onClick and queryTradeByCode's cache miss call it directly.
	 */
	private LoadingDialog2 loadingDialog;

	String inputAmount;

	private String refundOrderName;

	/**
	 * The caller's trade_no from the "model" argument; submitRefund sends it as refund_out_no, and
	 * startRefundFlow writes it into the app_para entry's trade_no.
	 */
	String refundOutNo;

	private String appId;

	private String notifyUrl;

	/**
	 * Last code passed to queryTradeByCode; external refunds send it as out_no.
	 */
	String tradeOrderNo;

	/**
	 * tradeResult, tradeAccount and tradeNo come from the CanclePayActivity result and are added
	 * to the refund request only when non-null.
	 */
	String tradeResult;

	private String tradeAccount;

	private String tradeNo;

	private Button sureButton;

	private Button sureCancelButton;

	private Button scanCodeButton;

	private TextView itemTitleView;

	private TextView tipTitleView;

	private TextView tipImageView;

	private TextView orderInfoView;

	EditText amountInput;

	View lineView;

	/**
	 * Read from the "activity" argument (default 1): 3 is a refund request, 5 an external request
	 * and 6 an app request; readArguments only starts a lookup for 3 and 5.
	 */
	int sourceType;

	private final int sourceRefund = 3;

	/**
	 * Built lazily by submitRefund and refilled on every call with the refund order number,
	 * amount, currency and operator details.
	 */
	PayCancelModel refundCancelModel;

	private final int sourceExternal = 5;

	private final int sourceApp = 6;

	private final int sourceRemote = 7;

	private final int sourceAlt = 9;

	/**
	 * Decides what the sure button does: 1 checks the manager password, 2 looks up the entered
	 * order number, 3 validates the refund amount; several constants share the value 1.
	 */
	private int refundStep;

	private final int stepPassword = 1;

	private final int stepAmountInput = 1;

	private final int stepOrderNo = 2;

	private final int stepRefundAmount = 3;

	private final int stepCardScan = 1;

	private final int stepSubmit = 1;

	private final int stepComplete = 6;

	private final int refundFlowPrimary = 1;

	private final int refundFlowSecondary = 2;

	private final int refundFlowFinal = 3;

	String refundAmountText;

	/**
	 * Request code used for CanclePayActivity in configureRefundMode and matched in
	 * onActivityResult.
	 */
	private final int payActivityRequest = 24;

	private MessageDialog resultDialog;

	private final int dialogTypeError = 32;

	/**
	 * When true, queryOrderView adds historydb=1 to the server query.
	 */
	boolean isHistoryDb = false;

	private final int defaultAppType = 1;

	/**
	 * queryTradeByCode sets this to 1 before a server lookup, so queryOrderView sends the code as
	 * ord_no instead of ord_trade_no.
	 */
	int queryMode;

	String logTag = "AliPayFragment";

	/**
	 * Records which request was submitted last: 3 for the refund, 393 for the app refund and 6 for
	 * the order view.
	 */
	int requestStage = 0;

	/**
	 * Recomputed on each configureRefundMode pass; true only when the payment type allows split
	 * refunds, the order has no app_para, and the source is neither external nor app.
	 */
	private boolean partialRefundAllowed;

	/**
	 * Token that requestOrderClose puts in the app_token query parameter; startRefundFlow sets it
	 * from the app item when it first builds appDetailInfo.
	 */
	String appToken;

	String aesKey;

	String currentAppId;

	/**
	 * Set by startRefundFlow: 1 when the current app_para entry has type "1", otherwise 2.
	 */
	int refundFlowType;

	PayOrderModel payOrderModel;

	TradeCacheModel tradeCacheModel;

	/**
	 * Locally stored apps, loaded lazily in onActivityResult; startRefundFlow and requestAppRefund
	 * index it by appItemIndex.
	 */
	List<AppGeneralData.AppItemData> appItemList;

	private List<PayListModel> payList;

	AppDetailInfo appDetailInfo;

	/**
	 * Position in payOrderModel's app_para that startRefundFlow handles; onActivityResult resets
	 * it to 0 before each flow.
	 */
	int appParaIndex;

	int selectedAppIndex;

	/**
	 * Index into appItemList of the app whose app_id matches the current app_para entry, or -1
	 * when no local app matches.
	 */
	private int appItemIndex;

	/**
	 * A new id from PayUtils.createOrderId is generated before each lookup or scan, so each refund
	 * attempt carries its own refund order number.
	 */
	private String refundOrderNo;

	String tradeDetail;

	/**
	 * Password passed in as the "pwd" argument; submitRefund sends only its SHA-1 hash as
	 * shop_pass.
	 */
	String shopPassword;

	List<CashPrintModel> printModels;

	private LinearLayout clearLayout;

	LinearLayout topLayout;

	LinearLayout detailLayout;

	private LinearLayout resultLayout;

	private ListView listView;

	int lastAction;

	/**
	 * trade_no of the current app_para entry, captured before startRefundFlow may overwrite that
	 * entry with refundOutNo.
	 */
	String appTradeNo;

	/**
	 * Requests an app token from the app's own token URL: mct_no, shop_no, a millisecond timestamp
	 * and the language are encoded, AES-encrypted with the app's key and sent in the query string
	 * with an empty body. The key is also kept in aesKey for later requests, and the reply goes to
	 * tokenCallback. If anything throws, the error is only printed and nothing is submitted.
	 */
	void requestAppToken(AppDetailInfo aAppDetailInfo) {
		String _url = aAppDetailInfo.getToken_url();
		// Token URLs may or may not end in "?"; one is added only when missing so the query can be
		// appended straight after.
		if (!_url.endsWith("?"))
			_url = _url + "?";
		List<NameValuePair> _ps = ParamListFactory.create();
		aesKey = aAppDetailInfo.getAes_key();
		try {
			Map<String, String> _paramsMap = new HashMap<String, String>();
			_paramsMap.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
			_paramsMap.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
			_paramsMap.put("timestamp", System.currentTimeMillis() + "");
			_paramsMap.put("language", ToastUtil.getLanguage(getActivity()));
			String data = ParamEncoder.encode(_paramsMap);
			data = Crypto.aesEncrypt(data, aesKey);
			HttpRequestTaskFactory _f = new HttpRequestTaskFactory(_ps);
			// Everything travels in the URL; _ps was never filled, so the request body carries no
			// fields.
			TaskManager.getInstance().submit(getActivity(), _url + "trade_type=app_token&token=" + aAppDetailInfo.getToken() + "&data=" + data, 0, tokenCallback, _f);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * Asks the server for an app's entry details: app_id is AES-encrypted with the merchant key
	 * from preferences, and the request is signed by RSA-encrypting an MD5 of the encoded token
	 * and data with the merchant public key, then hex-encoding it. The reply goes to
	 * entryCallback, and currentAppId records which app was asked for.
	 */
	private void requestAppEntry(AppGeneralData.AppItemData aAppItemData) {
		List<NameValuePair> nvps = ParamListFactory.create();
		currentAppId = aAppItemData.getApp_id();
		try {
			Map<String, String> _parasMap = new HashMap<String, String>();
			_parasMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
			String _params = ParamEncoder.encode(_parasMap);

			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("app_id", aAppItemData.getApp_id());
			String values = ParamEncoder.encode(dataMap);
			String data = Crypto.aesEncrypt(values, PrefsStore.getString(getActivity(), "aes_key", ""));
			nvps.add(new BasicNameValuePair("data", data));
			Map<String, String> _map = new HashMap<String, String>();
			_map.put("data", data);
			// The signed text is the encoded token map followed by the encoded data map; changing
			// either map or the order of concatenation changes the signature.
			String _md5Txt = Crypto.md5(_params + ParamEncoder.encode(_map));
			String _sign = Crypto.toHex(Crypto.rsaEncrypt(_md5Txt.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			nvps.add(new BasicNameValuePair("sign", _sign));
			String requestUrl = AppData.serverUrl + "/shopapp/entry?token=" + PrefsStore.getString(getActivity(), "token", "");
			HttpRequestTaskFactory _f = new HttpRequestTaskFactory(nvps);
			TaskManager.getInstance().submit(getActivity(), requestUrl, 0, entryCallback, _f);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the confirm text for a partial refund from the cached trade and shows it in a
	 * dialog whose answer reaches cancelTradeHandler. Nothing is shown when there is no cached
	 * trade, when the stored model fails to decode, or when its pmt_tag is the one value excluded
	 * here.
	 */
	private void showRefundConfirm(String amount) {
		try {
			if (tradeCacheModel != null) {
				payOrderModel = null;
				try {
					payOrderModel = AppData.gson.fromJson(CryptoUtil.decrypt(tradeCacheModel.getTrade_model()), PayOrderModel.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (payOrderModel != null && !"Chinaums".equals(payOrderModel.getPmt_tag())) {
					StringBuffer _message = new StringBuffer();
					// trade_amount is kept in minor units, so "1250" becomes 1250/100 = 12.50 on
					// screen, while the entered refund amount below is already in major units
					// ("3.5" shows as 3.50).
					_message.append(String.format(getString(R.string.jyje) + "：%.2f", ((Double.parseDouble(payOrderModel.getTrade_amount())) / 100)));
					_message.append("\n");

					_message.append(String.format(getString(R.string.refund_amt) + "：%.2f", ((Double.parseDouble(amount)))));
					_message.append("\n");

					_message.append(String.format(getString(R.string.order_no) + "：%s", payOrderModel.getOrd_no()));
					_message.append("\n");
					// The external trade number line appears only when out_no is a non-empty
					// string.
					if (payOrderModel.getOut_no() != null && payOrderModel.getOut_no().length() > 0) {
						_message.append(String.format(getString(R.string.trade_no2) + "：%s", payOrderModel.getOut_no()));
						_message.append("\n");
					}
					_message.append(String.format(getString(R.string.trade_date) + "：%s", tradeCacheModel.getTradeDate()));

					MessageDialog _dgl = new MessageDialog(getActivity(), R.style.dialogstyle2, cancelTradeHandler);
					_dgl.setContentSpan(_message.toString(), null, true);
					_dgl.setSelectedIndex(1);
					_dgl.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the app's server that the order's status has changed, here to the status passed in
	 * (startRefundFlow passes "4"). It sends the shop, the refund and original order numbers and
	 * the app trade number as AES-encrypted JSON in the query string. payOrderModel must already
	 * be set, because its ord_no is read directly; the reply goes to orderCloseCallback.
	 */
	void requestOrderClose(String aTradeNo, String aTradeStatus, AppDetailInfo aAppDetailInfo) {
		String _url = aAppDetailInfo.getToken_url();
		if (!_url.endsWith("?"))
			_url = _url + "?";
		List<NameValuePair> _ps = ParamListFactory.create();
		aesKey = aAppDetailInfo.getAes_key();
		try {
			Map<String, String> _paramsMap = new HashMap<String, String>();
			_paramsMap.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
			_paramsMap.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));

			if (AppData.getInstance().userInfo != null && AppData.getInstance().userInfo.getShop_full_name() != null && AppData.getInstance().userInfo.getShop_full_name().length() > 0)
				_paramsMap.put("shop_name", PayUtils.toUnicodeEscape(AppData.getInstance().userInfo.getShop_full_name()).replace("\\\\u", "\\u"));

			_paramsMap.put("timestamp", System.currentTimeMillis() + "");
			_paramsMap.put("language", ToastUtil.getLanguage(getActivity()));
			_paramsMap.put("refund_ord_no", refundOrderNo);
			_paramsMap.put("ord_no", payOrderModel.getOrd_no());
			_paramsMap.put("trade_no", aTradeNo);
			_paramsMap.put("status", aTradeStatus);

			String json = AppData.gson.toJson(_paramsMap).replace("\\\\u", "\\u");
			String data = Crypto.aesEncrypt(json, aesKey);
			if (!AppData.isRelease) {
				Logger.logInfo("params", json);
				Logger.logInfo("closeRequestParams", _url + "trade_type=order&app_token=" + aAppDetailInfo.getToken() + "&data=" + data);
			}
			HttpRequestTaskFactory _f = new HttpRequestTaskFactory(_ps);
			// The submitted URL takes its app_token from the appToken field, while the debug log
			// above prints appDetailInfo's token.
			TaskManager.getInstance().submit(getActivity(), _url + "trade_type=order&app_token=" + appToken + "&data=" + data, 0, orderCloseCallback, _f);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * Sends the refund itself to /payrefund and records its details in refundCancelModel; the
	 * reply goes to refundCallback. External sources (5) build the request with ApiRequest,
	 * open_id and open_key, and refer to the trade by out_no. Every other source uses
	 * ServerRequest with the login token and refers to it by ord_no plus refund_ord_no. Any
	 * exception, including a null payOrderModel when refundCancelModel is filled, ends in the
	 * catch, which shows a network error through cancelTradeHandler.
	 */
	void submitRefund(String aOrderNo, String aRefundAmount, String aShopPasswod) {
		if (getActivity() != null) {
			try {
				requestStage = refundRequestCode;
				List<NameValuePair> _nvps = ParamListFactory.create();
				Map<String, String> _senderMap = new HashMap<String, String>();
				Map<String, Object> _paramMap = new HashMap<String, Object>();

				// The "ip" field carries the shop's longitude and latitude joined by a comma, not
				// a network address.
				_paramMap.put("ip", AppData.shopLocInfo.getLontitude() + "," + AppData.shopLocInfo.getLatitude());
				_paramMap.put("refund_amount", aRefundAmount);
				_paramMap.put("shop_pass", Crypto.sha1(aShopPasswod));

				// An optional "tag" comes from SecurePrefs and is added only when that key has
				// been stored.
				SecurePrefs _prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
				String _tag = _prefs.getString("selfTelmilno", null);
				if (_tag != null)
					_paramMap.put("tag", _tag);

				if (tradeResult != null)
					_paramMap.put("trade_result", tradeResult);
				if (tradeAccount != null)
					_paramMap.put("trade_account", tradeAccount);
				if (tradeNo != null)
					_paramMap.put("trade_no", tradeNo);
				if (refundOrderName != null) {
					_paramMap.put("ord_name", refundOrderName);
				}

				String _params;
				// External refunds send the caller's own numbers and notify_url, and add open_id
				// and a timestamp to the body in plain form next to the encrypted data and sign.
				if (sourceType == sourceExternal) {

					_paramMap.put("out_no", tradeOrderNo);
					if (refundOutNo != null)
						_paramMap.put("refund_out_no", refundOutNo);
					if (notifyUrl != null)
						_paramMap.put("notify_url", notifyUrl);

					_paramMap.put("ip", AppData.shopLocInfo.getLontitude() + "," + AppData.shopLocInfo.getLatitude());
					ApiRequest _apiUtil = new ApiRequest(getActivity(), AppData.openId, AppData.openKey, _senderMap, _paramMap);
					_params = _apiUtil.buildQueryString();
					_nvps.add(new BasicNameValuePair("data", _apiUtil.encryptBody()));
					_nvps.add(new BasicNameValuePair("sign", _apiUtil.buildSign()));
					_nvps.add(new BasicNameValuePair("open_id", AppData.openId));
					_nvps.add(new BasicNameValuePair("timestamp", AppData.getInstance().getCurrentTime() + ""));

				} else {
					_senderMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
					_paramMap.put("ord_no", aOrderNo);
					_paramMap.put("refund_ord_no", refundOrderNo);
					// The order's app_para is sent as a JSON string; for app sources (6) it is
					// replaced below by a one-item list object with status "3" and the caller's
					// trade_no.
					if (payOrderModel != null && payOrderModel.getApp_para() != null)
						_paramMap.put("app_para", AppData.gson.toJson(payOrderModel.getApp_para()));
					if (sourceType == sourceApp) {
						List<PayAppInfoModel> _paras = new ArrayList<PayAppInfoModel>();
						PayAppInfoModel _appParam = new PayAppInfoModel();
						_appParam.setApp_id(appId);
						_appParam.setStatus("3");
						_appParam.setRefund_trade_no(refundOutNo);
						_appParam.setRemark("第三方应用退款订单");
						_paras.add(_appParam);

						_paramMap.put("app_para", _paras);
					}
					// tml_token is read from application-context preferences and sent only when
					// non-empty.
					String token = PrefsStore.getString(getActivity().getApplicationContext(), "tml_token", "");
					if (token.length() > 0)
						_paramMap.put("tml_token", token);

					if (!AppData.isRelease) {
						Logger.logInfo("payOrderModel", AppData.gson.toJson(payOrderModel));
						Logger.logInfo("refund request Params", AppData.gson.toJson(_paramMap));
						ImageFileUtil.writeLog("", "refund request Params : " + AppData.gson.toJson(_paramMap));
					}

					ServerRequest _apiUtil = new ServerRequest(getActivity(), _senderMap, _paramMap);
					_params = _apiUtil.buildQueryString();
					_nvps.add(new BasicNameValuePair("data", _apiUtil.encryptBody()));
					_nvps.add(new BasicNameValuePair("sign", _apiUtil.buildSign()));
				}
				// The record takes the refund_ord_no when the map has that key, which only the
				// non-external branch adds; external refunds fall back to refund_out_no, which may
				// itself be absent.
				if (refundCancelModel == null)
					refundCancelModel = new PayCancelModel();
				if (_paramMap.containsKey("refund_ord_no"))
					refundCancelModel.setOrd_no(_paramMap.get("refund_ord_no").toString());
				else
					refundCancelModel.setOrd_no((String) _paramMap.get("refund_out_no"));

				refundCancelModel.setOriginal_ord_no(aOrderNo);
				refundCancelModel.setTrade_amount(aRefundAmount);
				refundCancelModel.setTrade_no(tradeNo);
				refundCancelModel.setCurrency(payOrderModel.getCurrency());
				refundCancelModel.setCurrency_sign(payOrderModel.getCurrency_sign());
				refundCancelModel.setTrade_result(tradeResult);
				refundCancelModel.setPmt_name(payOrderModel.getPmt_name());
				refundCancelModel.setPmt_tag(payOrderModel.getPmt_tag());
				// getCurrentTime is multiplied by 1000L, so it is taken as seconds and turned into
				// milliseconds in long arithmetic before formatting.
				refundCancelModel.setRefund_time(ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L));
				if (AppData.getInstance().userInfo != null) {
					refundCancelModel.setScr_true_name(AppData.getInstance().userInfo.getTrue_name());
					refundCancelModel.setShop_full_name(AppData.getInstance().userInfo.getShop_full_name());
				}
				if (!AppData.isRelease) {
					Logger.logInfo("requestParams", AppData.gson.toJson(_paramMap));
					ImageFileUtil.writeLog("", "requestParams : " + AppData.gson.toJson(_paramMap));
				}
				HttpRequestTaskFactory _f = new HttpRequestTaskFactory(_nvps);
				// Query parameters from the request builder go in the URL, and the encrypted data
				// and signature go in the body.
				TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/payrefund?" + _params, 0, refundCallback, _f);
			} catch (Exception _err) {
				_err.printStackTrace();
				ErrorHelper.showNetworkError(getActivity(), _err, cancelTradeHandler);
			}
		}
	}

	/**
	 * Posts an app refund to the URL from the app's refund setting. The parameter map becomes JSON
	 * with the same backslash fix as requestOrderClose, is AES-encrypted with the app's key and
	 * sent as the body field "data", and the app token rides in the query string. requestStage
	 * becomes 393 and the reply goes to appRefundCallback.
	 */
	private void postAppRefund(String aPostUrl, Map<String, String> aParams, String aAesKey, String aAppToken) {
		requestStage = appRefundRequestCode;
		try {
			List<NameValuePair> _ps = ParamListFactory.create();
			Bundle _b = new Bundle();
			_b.putString("app_token", aAppToken);
			if (!AppData.isRelease)
				Logger.logInfo("requestParamss", AppData.gson.toJson(aParams));
			String data = AppData.gson.toJson(aParams).replace("\\\\u", "\\u");

			data = Crypto.aesEncrypt(data, aAesKey);
			_ps.add(new BasicNameValuePair("data", data));
			Logger.logInfo("requestParams", aPostUrl + "?" + ScreenUtil.buildQuery(_b));
			HttpRequestTaskFactory _f = new HttpRequestTaskFactory(_ps);
			TaskManager.getInstance().submit(getActivity(), aPostUrl + "?" + ScreenUtil.buildQuery(_b), 0, appRefundCallback, _f);
		} catch (Exception _err) {
			_err.printStackTrace();
		}
	}

	/**
	 * Does nothing before onViewCreated has built the dialog; a null message keeps the dialog's
	 * previous text.
	 */
	void showWaitDialog(String aMessage, boolean isCancelable) {
		if (loadingDialog != null) {
			loadingDialog.show();
			loadingDialog.setCancelable(isCancelable);
			if (aMessage != null) {
				loadingDialog.setMessage(aMessage);
			}
		}
	}

	/**
	 * Sends the printModels field and the copy count to the shared printer manager, with
	 * PrinterResultListener as the listener.
	 */
	void printReceipt(List<CashPrintModel> aPrintModels, int aPrintCount) {

		PrinterDeviceManager.getInstance().callPrintForData(getActivity(), printModels, aPrintCount, null, new PrinterResultListener(this));
	}

	/**
	 * Picks the refund route for the app_para entry at appParaIndex. For type "1" it uses the
	 * app's stored key and token to close the order on the app side, or fetches entry data first
	 * when those are missing. Any other type always fetches entry data. When no local app matches,
	 * or the order has no entry at that index, it falls back to submitRefund for the full
	 * trade_amount. appItemList must be loaded before an order with app_para gets here.
	 */
	final void startRefundFlow() {
		if (payOrderModel.getApp_para() != null && appParaIndex < payOrderModel.getApp_para().size()) {
			PayAppInfoModel _appInfo = payOrderModel.getApp_para().get(appParaIndex);
			if ("1".equals(_appInfo.getType())) {
				refundFlowType = 1;
				appTradeNo = _appInfo.getTrade_no();

				selectedAppIndex = appParaIndex;
				String _appId = payOrderModel.getApp_para().get(selectedAppIndex).getApp_id();
				appItemIndex = -1;
				// Linear search by app_id; the first match wins, and -1 stays when the app is not
				// stored locally.
				for (int i = 0; i < appItemList.size(); i++) {
					if (_appId.equals(appItemList.get(i).getApp_id())) {
						appItemIndex = i;
						break;
					}
				}
				// The entry's trade_no is replaced by the caller's trade_no, but appTradeNo above
				// has already kept the original value.
				if (refundOutNo != null)
					payOrderModel.getApp_para().get(appParaIndex).setTrade_no(refundOutNo);
				if (appItemIndex != -1) {
					// Closing directly needs the app's AES key, a non-empty app token and an
					// appToken already in the field; otherwise requestAppEntry fetches entry
					// details first.
					if (appItemList.get(appItemIndex).getAes_key() != null && appItemList.get(appItemIndex).getApp_token() != null && appItemList.get(appItemIndex).getApp_token().length() != 0 && appToken != null) {
						// An existing appDetailInfo is reused as is, so its URL and key come from
						// the first app that built it.
						if (appDetailInfo == null) {
							appDetailInfo = new AppDetailInfo();
							appDetailInfo.setTml_url(appItemList.get(appItemIndex).getTml_url());
							appDetailInfo.setAes_key(appItemList.get(appItemIndex).getAes_key());
							appToken = appItemList.get(appItemIndex).getApp_token();
						}
						showWaitDialog(getString(R.string.waitting), false);
						requestOrderClose(appTradeNo, "4", appDetailInfo);
					} else {
						showWaitDialog(getString(R.string.waitting), false);
						requestAppEntry(appItemList.get(appItemIndex));
					}
				} else {
					try {
						showWaitDialog(getString(R.string.waitting), false);
						submitRefund(payOrderModel.getOrd_no(), payOrderModel.getTrade_amount(), shopPassword);
					} catch (Exception _e) {
						dismissWaitDialog();
						ToastUtil.show(getActivity(), getString(R.string.error));
						_e.printStackTrace();
					}
				}
			} else {
				refundFlowType = 2;
				appTradeNo = _appInfo.getTrade_no();

				selectedAppIndex = appParaIndex;
				String _appId = payOrderModel.getApp_para().get(selectedAppIndex).getApp_id();
				appItemIndex = -1;
				for (int i = 0; i < appItemList.size(); i++) {
					if (_appId.equals(appItemList.get(i).getApp_id())) {
						appItemIndex = i;
						break;
					}
				}
				if (appItemIndex != -1) {
					showWaitDialog(getString(R.string.waitting), false);
					requestAppEntry(appItemList.get(appItemIndex));
				} else {
					try {
						showWaitDialog(getString(R.string.waitting), false);
						submitRefund(payOrderModel.getOrd_no(), payOrderModel.getTrade_amount(), shopPassword);
					} catch (Exception _e) {
						dismissWaitDialog();
						ToastUtil.show(getActivity(), getString(R.string.error));
						_e.printStackTrace();
					}
				}
			}
		} else {
			try {
				showWaitDialog(getString(R.string.waitting), false);
				submitRefund(payOrderModel.getOrd_no(), payOrderModel.getTrade_amount(), shopPassword);
			} catch (Exception _e) {
				dismissWaitDialog();
				ToastUtil.show(getActivity(), getString(R.string.error));
				_e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves an order or voucher code to a trade. The local cache is searched by order id within
	 * the current merchant number, and the stored model is decoded. When that finds nothing, fails
	 * to decode, or the tag is "Diy" or "Cash", the cache is searched again by voucher number. If
	 * both miss, the server is queried with queryMode 1; on any hit, configureRefundMode
	 * continues. The DAO is closed in finally whichever path runs.
	 */
	private void queryTradeByCode(String code) {
		TradeCacheDao dao = null;
		try {
			tradeOrderNo = code;
			dao = new TradeCacheDao(getActivity());
			tradeCacheModel = dao.queryTradeByOrderId(code, PrefsStore.getString(getActivity(), "mct_no", ""));
			payOrderModel = null;
			if (tradeCacheModel != null && tradeCacheModel.getTrade_model() != null) {
				try {
					payOrderModel = AppData.gson.fromJson(CryptoUtil.decrypt(tradeCacheModel.getTrade_model()), PayOrderModel.class);
					// Logging reads payOrderModel's tag, so a model that decodes to null throws
					// here and is caught by the inner handler, leaving payOrderModel null.
					LogUtil2.log(getActivity(), "quryForPos:" + code + " pmt_tag:" + payOrderModel.getPmt_tag() + " currRefundOrd:" + refundOrderNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// After the voucher lookup, payOrderModel still holds the result of the order-id
			// decode; configureRefundMode decodes the new record itself.
			if (tradeCacheModel == null || payOrderModel == null || "Diy".equals(payOrderModel.getPmt_tag()) || "Cash".equals(payOrderModel.getPmt_tag())) {
				tradeCacheModel = dao.queryTradeByVoucherNo(code, PrefsStore.getString(getActivity(), "mct_no", ""));
				if (tradeCacheModel == null) {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
					queryMode = 1;

					queryOrderView(code);

				} else {
					configureRefundMode();
				}
			} else {
				configureRefundMode();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dao != null)
				dao.close();
		}

	}

	/**
	 * Returns resultCode, resultMsg and an optional resultData to the host activity with RESULT_OK
	 * and finishes it; the fragment must still be attached.
	 */
	final void finishWithResult(String code, String message, String data) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("resultCode", code);
		bundle.putString("resultMsg", message);
		if (data != null)
			bundle.putString("resultData", data);
		intent.putExtras(bundle);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Decides how the found trade can be refunded. A trade whose refunded amount equals its
	 * nonzero amount, or a zero-amount order with related orders, is reported as already fully
	 * refunded. Certain payment tags hand over to CanclePayActivity under request code 24.
	 * Otherwise the code either shows a full-refund confirm dialog or switches the input to step 3
	 * with the remaining amount filled in.
	 */
	final void configureRefundMode() {
		// Example: amt "1000" and refundAmt "1000" parse to equal nonzero values, so the dialog
		// shows and, in refund modes, resultCode becomes "02".
		if (((tradeCacheModel.getAmt() != null) && (tradeCacheModel.getRefundAmt() != null))) {
			if ((Double.parseDouble(tradeCacheModel.getAmt())) != 0) {
				if ((Double.parseDouble(tradeCacheModel.getAmt())) == (Double.parseDouble(tradeCacheModel.getRefundAmt()))) {
					if (isRefundMode()) {
						resultCode = "02";
						resultMessage = getString(R.string.gbddyqbcx);
					}
					showResultDialog(getString(R.string.gbddyqbcx), 2, 32, getActivity(), cancelTradeHandler);
					return;
				}
			}
		}
		// Uses payOrderModel as the caller left it; it is re-decoded from tradeCacheModel only
		// after both guards have passed.
		if (payOrderModel != null && payOrderModel.getTrade_amount() != null && Double.parseDouble(payOrderModel.getTrade_amount()) == 0 && payOrderModel.getRelated_order() != null && payOrderModel.getRelated_order().size() > 0) {
			if (isRefundMode()) {
				resultCode = "02";
				resultMessage = getString(R.string.gbddyqbcx);
			}
			showResultDialog(getString(R.string.gbddyqbcx), 2, 32, getActivity(), cancelTradeHandler);
			return;
		}

		payOrderModel = null;
		try {
			payOrderModel = AppData.gson.fromJson(CryptoUtil.decrypt(tradeCacheModel.getTrade_model()), PayOrderModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		boolean hasAid = false;
		partialRefundAllowed = true;

		// These four pmt_tag values are refunded through CanclePayActivity with the voucher
		// number, and the outcome comes back to onActivityResult as request 24.
		if ("Chinaums".equals(payOrderModel.getPmt_tag()) || "Srbank".equals(payOrderModel.getPmt_tag()) || "Jjccb".equals(payOrderModel.getPmt_tag()) || "Kayouzhifu".equals(payOrderModel.getPmt_tag())) {
			Intent intent = new Intent(getActivity(), CanclePayActivity.class);
			intent.putExtra("vocherno", tradeCacheModel.getVocher_no());
			getActivity().startActivityForResult(intent, 24);
		} else {
			// Without app_para, split refunds follow pmt_split_refund of the PayTypeData whose tag
			// matches; the last match wins, and with no match the value stays true.
			if (payOrderModel.getApp_para() == null || payOrderModel.getApp_para().size() <= 0) {
				if (AppData.getInstance().payTypes != null)
					for (PayTypeData data : AppData.getInstance().payTypes) {
						if (data.getPmt_tag().equals(payOrderModel.getPmt_tag())) {
							if ("1".equals(data.getPmt_split_refund())) {
								partialRefundAllowed = true;
							} else {
								partialRefundAllowed = false;
							}

						}
					}
			} else {
				partialRefundAllowed = false;
			}
			if (sourceType == sourceExternal || sourceType == sourceApp) {
				partialRefundAllowed = false;
			}
			// When partial refunds are off, refund-request sources (3) may continue only if their
			// appid appears in app_para; other sources get a confirm dialog for the whole amount,
			// answered through cancelTradeHandler.
			if (!partialRefundAllowed) {
				if (sourceType == sourceRefund) {
					if (payOrderModel.getApp_para() != null) {
						Iterator<PayAppInfoModel> _iterator = payOrderModel.getApp_para().iterator();
						while (_iterator.hasNext()) {
							PayAppInfoModel searchAppInfo = _iterator.next();
							if (appId != null && appId.equals(searchAppInfo.getApp_id())) {
								hasAid = true;
								break;
							}
						}
					}
					if (hasAid) {
						showOrderDetailDialog();
					} else {
						showResultDialog(getString(R.string.ybzyyjydd), 2, 32, getActivity(), cancelTradeHandler);
					}
				} else if (payOrderModel != null) {
					StringBuffer _message = new StringBuffer("");
					_message.append(String.format(getString(R.string.jyje) + "：%.2f", ((Double.parseDouble(payOrderModel.getTrade_amount())) / 100)));
					_message.append("\n");
					_message.append(String.format(getString(R.string.order_no) + "：%s", payOrderModel.getOrd_no()));
					_message.append("\n");
					if (payOrderModel.getOut_no() != null && payOrderModel.getOut_no().length() > 0) {
						_message.append(String.format(getString(R.string.trade_no2) + "：%s", payOrderModel.getOut_no()));
						_message.append("\n");
					}
					_message.append(String.format(getString(R.string.trade_date) + "：%s", tradeCacheModel.getTradeDate()));

					MessageDialog _dgl = new MessageDialog(getActivity(), R.style.dialogstyle2, cancelTradeHandler);
					_dgl.setContentSpan(_message.toString(), null, true);
					_dgl.setSelectedIndex(1);
					_dgl.show();
				}
				return;
			}

			// Partial refunds switch the sure button to step 3 and hide the scan button.
			refundStep = stepRefundAmount;
			scanCodeButton.setVisibility(View.GONE);
			amountInput.setHint(getString(R.string.qsrtkje));
			itemTitleView.setText(getString(R.string.tkje) + "：");
			if ((tradeCacheModel.getAmt() != null) && (tradeCacheModel.getRefundAmt() != null)) {
				// The remaining amount is filled in: amt "1000" and refundAmt "250" give 10.00 -
				// 2.50 = "7.50".
				refundAmountText = String.format("%.2f", (Double.parseDouble(tradeCacheModel.getAmt()) / 100 - Double.parseDouble(tradeCacheModel.getRefundAmt()) / 100));
			} else {
				refundAmountText = String.format("%.2f", ((Double.parseDouble(tradeCacheModel.getAmt()) / 100)));
			}
			amountInput.setText(refundAmountText);
			amountInput.setSelection(amountInput.getText().length());
			// Plain text input with a digits-and-dot key listener allows a decimal point in the
			// amount.
			amountInput.setInputType(InputType.TYPE_CLASS_TEXT);
			amountInput.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
			amountInput.addTextChangedListener(new AmountTextWatcher(CancleTradeFragment.this));
		}
	}

	/**
	 * Looks up an order on the server's /order/view with requestStage 6. External sources (5) use
	 * ApiRequest by out_no; others use ServerRequest with the login token, the historydb flag when
	 * isHistoryDb is set, and ord_no or ord_trade_no chosen by queryMode. The reply goes to
	 * orderViewCallback. On failure, the loading dialog is closed and a toast shown only if it was
	 * showing, and the network error goes to handler rather than cancelTradeHandler.
	 */
	final void queryOrderView(String orderNo) {
		requestStage = 6;
		try {
			List<NameValuePair> _ps = ParamListFactory.create();
			Map<String, String> head = new HashMap<String, String>();
			String applyString = null;
			if (sourceType == sourceExternal) {
				Map<String, Object> _paramMap = new HashMap<String, Object>();
				_paramMap.put("out_no", orderNo);
				Logger.logInfo("requestData", AppData.gson.toJson(_paramMap));
				ApiRequest _apiUtil = new ApiRequest(getActivity(), AppData.openId, AppData.openKey, head, _paramMap);
				applyString = _apiUtil.buildQueryString();
				_ps.add(new BasicNameValuePair("data", _apiUtil.encryptBody()));
				_ps.add(new BasicNameValuePair("sign", _apiUtil.buildSign()));
				_ps.add(new BasicNameValuePair("open_id", AppData.openId));
				_ps.add(new BasicNameValuePair("timestamp", AppData.getInstance().getCurrentTime() + ""));
			} else {
				head.put("token", PrefsStore.getString(getActivity(), "token", ""));
				Map<String, Object> _paramMap = new HashMap<String, Object>();
				_paramMap.put(queryMode == 1 ? "ord_no" : "ord_trade_no", orderNo);
				if (isHistoryDb)
					_paramMap.put("historydb", "1");
				ServerRequest _apiUtil = new ServerRequest(getActivity(), head, _paramMap);
				applyString = _apiUtil.buildQueryString();
				_ps.add(new BasicNameValuePair("sign", _apiUtil.buildSign()));
				_ps.add(new BasicNameValuePair("data", _apiUtil.encryptBody()));
			}
			HttpRequestTaskFactory _f = new HttpRequestTaskFactory(_ps);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/order/view?" + applyString, 0, orderViewCallback, _f);
		} catch (Exception _e) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				Toast.makeText(getActivity(), "err", Toast.LENGTH_LONG).show();
			}
			ErrorHelper.showNetworkError(getActivity(), _e, handler);
			_e.printStackTrace();
		}
	}

	/**
	 * Reads the start arguments. Only refund-request (3) and external (5) sources carry a JSON
	 * "model" with the code to look up; any other source returns early and waits for manual input.
	 * Refund requests also get a fresh refundOrderNo, external ones a notify_url. The host's
	 * result is then set to RESULT_CANCELED, so leaving without finishWithResult reports a cancel.
	 */
	private void readArguments() {
		if (getArguments() != null) {
			sourceType = getArguments().getInt("activity", 1);
			ImageFileUtil.writeLog("", "" + sourceType);
			String code = "";
			if (sourceType == sourceRefund) {
				Type type = new StringMapTypeToken(this).getType();
				Map<String, String> map = AppData.gson.fromJson(getArguments().getString("model"), type);
				code = map.get("refund_ord_no");
				refundOrderName = map.get("refund_ord_name");
				refundOutNo = map.get("trade_no");
				appId = map.get("appid");
				refundOrderNo = PayUtils.createOrderId();
			} else if (sourceType == sourceExternal) {
				Type type = new ExternalStringMapTypeToken(this).getType();
				Map<String, String> map = AppData.gson.fromJson(getArguments().getString("model"), type);
				code = map.get("refund_ord_no");
				refundOrderName = map.get("refund_ord_name");
				refundOutNo = map.get("trade_no");

				notifyUrl = map.get("notify_url");
			} else {
				return;
			}

			queryTradeByCode(code);
			getActivity().setResult(Activity.RESULT_CANCELED);
		}

	}

	/**
	 * Safe to call at any time; only a showing dialog is dismissed.
	 */
	final void dismissWaitDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Shows trade amount, order number and trade date in a non-cancelable dialog, so the user must
	 * answer through cancelTradeHandler.
	 */
	private void showOrderDetailDialog() {
		StringBuffer _message = new StringBuffer("");
		_message.append(String.format(getString(R.string.jyje) + "：%.2f", ((Double.parseDouble(payOrderModel.getTrade_amount())) / 100))).append("\n").append(String.format(getString(R.string.order_no) + "：%s", payOrderModel.getOrd_no())).append("\n").append(String.format(getString(R.string.trade_date) + "：%s", tradeCacheModel.getTradeDate()));
		MessageDialog _dgl = new MessageDialog(getActivity(), R.style.dialogstyle2, cancelTradeHandler);
		_dgl.setContentSpan(_message.toString(), null, true);
		_dgl.setCancelable(false);
		_dgl.setSelectedIndex(1);
		_dgl.show();
	}

	/**
	 * True for refund-request, external and app sources; only these set resultCode when a refund
	 * fails.
	 */
	final boolean isRefundMode() {
		return (sourceType == 3 || sourceType == sourceExternal || sourceType == sourceApp);
	}

	/**
	 * Builds the app's own refund request. It includes the order and refund numbers, the shop
	 * number and escaped name, and each field the app's refund setting lists: trade_amount,
	 * discount_amount, no_discount_amount and trade_no. Other field names are skipped. It requires
	 * a matched app with a setting and non-null userInfo; otherwise it only shows a type error
	 * toast.
	 */
	final void requestAppRefund() {
		if (appItemIndex != -1 && appItemList.get(appItemIndex).getSetting() != null) {
			Map<String, String> _map = new HashMap<String, String>();
			_map.put("ord_no", payOrderModel.getOrd_no());
			_map.put("refund_ord_no", refundOrderNo);
			_map.put("shop_no", AppData.getInstance().userInfo.getShop_no());
			if (AppData.getInstance().userInfo.getShop_full_name() != null && AppData.getInstance().userInfo.getShop_full_name().length() > 0) {
				String _shopName = PayUtils.toUnicodeEscape(AppData.getInstance().userInfo.getShop_full_name()).replace("\\\\", "\\");
				_map.put("shop_name", _shopName);
			}
			for (SettingModel.QueryBean.FieldsBean _field : appItemList.get(appItemIndex).getSetting().getRefund().getFields()) {
				if ("trade_amount".equals(_field.getName()))
					_map.put(_field.getName(), payOrderModel.getTrade_amount());
				else if ("discount_amount".equals(_field.getName()))
					_map.put(_field.getName(), payOrderModel.getDiscount_amount());
				else if ("no_discount_amount".equals(_field.getName())) {
					// no_discount_amount is sent only when the first app_para entry has type "1"
					// and the order holds a value; any other case sends "0".
					if (payOrderModel.getApp_para() != null && "1".equals(payOrderModel.getApp_para().get(0).getType()) && payOrderModel.getNo_discount_amount() != null) {
						_map.put(_field.getName(), payOrderModel.getNo_discount_amount());
					} else {
						_map.put(_field.getName(), "0");
					}
				} else if ("trade_no".equals(_field.getName()))
					_map.put(_field.getName(), appTradeNo);
			}
			showWaitDialog(getString(R.string.waitting), false);
			postAppRefund(appItemList.get(appItemIndex).getSetting().getRefund().getUrl(), _map, appItemList.get(appItemIndex).getAes_key(), appItemList.get(appItemIndex).getApp_token());
		} else {
			Toast.makeText(getActivity(), getString(R.string.app_type_err), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.cancel_wxpay));
		}
	}

	@Override
	protected void processMessage(Message aMessage) {
		super.processMessage(aMessage);
		PermissionHelper.requestPermissions2(this, aMessage);
		// This specific what/arg1 pair restarts the app through ScreenUtil; all messages also
		// reach the permission helper first.
		if (aMessage.what == 4027 && aMessage.arg1 == 257) {
			ScreenUtil.restartApp(getActivity());
		}
	}

	/**
	 * Scales button heights, margins, text sizes and the image to the screen. It reads sureButton
	 * and the other views, so onViewCreated must assign them all before calling it.
	 */
	@Override
	protected void initView(View view) {
		int _ci01 = ScreenUtil.scaleTextSize(getActivity(), 0.078f);
		sureButton.getLayoutParams().height = _ci01;
		sureCancelButton.getLayoutParams().height = _ci01;
		tipTitleView.getLayoutParams().height = _ci01;

		float _cf01 = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
		tipTitleView.setTextSize(_cf01);
		sureButton.setTextSize(_cf01);

		_cf01 = ScreenSizes.getSmallSize(getActivity());
		itemTitleView.setTextSize(_cf01);
		orderInfoView.setTextSize(_cf01);

		TextAutoSizer.apply(amountInput, ScreenSizes.getSmallSize(getActivity()), ScreenSizes.getLargeSize(getActivity()));
		_cf01 = ScreenUtil.scaleTextSize(getActivity(), 0.031f);
		tipImageView.setTextSize(_cf01);

		ImageView _iv = (ImageView) view.findViewById(R.id.rightImageView);
		// The image is square at 27.7% of screen width, e.g. 1080 px gives (int) 299.16 = 299 px.
		int _ci02 = (int) (0.277f * AppData.screenWidth);
		_iv.getLayoutParams().width = _ci02;
		_iv.getLayoutParams().height = _ci02;

		int _ci03 = ScreenUtil.scaleTextSize(getActivity(), 0.092f);
		int _ci04 = ScreenUtil.scaleTextSize(getActivity(), 0.031f);
		RelativeLayout _edittextLayout = (RelativeLayout) view.findViewById(R.id.inputLayout);
		((ViewGroup.MarginLayoutParams) _edittextLayout.getLayoutParams()).topMargin = _ci03;
		_edittextLayout.setPadding(_ci04, 0, _ci04, 0);

		ViewGroup.MarginLayoutParams _payButtonParams = ((ViewGroup.MarginLayoutParams) sureButton.getLayoutParams());
		_payButtonParams.topMargin = _ci03;
		_payButtonParams.leftMargin = _ci04;
		_payButtonParams.rightMargin = _ci04;

		// measure(0, 0) is an unspecified measure, so the label keeps its natural text width and
		// the line view starts right after it.
		itemTitleView.measure(0, 0);
		itemTitleView.getLayoutParams().width = itemTitleView.getMeasuredWidth();
		_payButtonParams = (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
		_payButtonParams.leftMargin = itemTitleView.getMeasuredWidth();

	}

	/**
	 * Replaces any showing result dialog, so only one is on screen. The new dialog cannot be
	 * cancelled or dismissed by touch and has no cancel button, so it can only be closed through
	 * its handler; the message is used as both content and secondary text.
	 */
	public void showResultDialog(String message, int aIconRes, int aDialogType, Context context, Handler handler) {
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}
		resultDialog = new MessageDialog(context, R.style.dialogstyle2, handler);
		resultDialog.setSelectedIndex(aDialogType);
		resultDialog.setIconType(aIconRes);
		resultDialog.setCancelable(false);
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.setShowCancelButton(false);
		resultDialog.setContentSpan(message, null, true);
		resultDialog.setSecondaryText(message);
		resultDialog.show();
	}

	/**
	 * Handles the scanner (request 1) and CanclePayActivity (request 24). Both were started from
	 * the host activity, so their results arrive here only when it forwards them. A scan makes a
	 * new refund order number and looks up the code. A card result is stored for submitRefund,
	 * then either the app flow starts at index 0 or the cached order is refunded in full. A failed
	 * card result in refund modes sets "02" and shows an error dialog; other non-OK results are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		if (responseCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 1: {

				String code = data.getStringExtra("code");
				refundOrderNo = PayUtils.createOrderId();
				queryTradeByCode(code);

				break;
			}

			case payActivityRequest: {
				tradeResult = data.getStringExtra("resultinfo");
				tradeNo = data.getStringExtra("trade_no");
				tradeAccount = data.getStringExtra("trade_account");
				// App orders load appItemList once, because startRefundFlow searches it by app_id.
				if (payOrderModel.getApp_para() != null && payOrderModel.getApp_para().size() > 0) {
					if (appItemList == null)
						appItemList = new AppDataStore(getActivity()).getAllApps();
					appParaIndex = 0;
					startRefundFlow();
				} else {
					showWaitDialog(getString(R.string.refunding_wait), false);
					// Uses the cache's order id and amt, not the decoded model's values.
					submitRefund(tradeCacheModel.getOrder_id(), tradeCacheModel.getAmt(), shopPassword);
				}
			}
			}
		else if (requestCode == payActivityRequest && isRefundMode()) {
			resultCode = "02";
			resultMessage = getString(R.string.returnerror);
			showResultDialog("刷卡交易失败，请重试", 2, 32, getActivity(), cancelTradeHandler);

		}
	}

	/**
	 * The sure button works on refundStep. Step 1 checks the manager password and then animates
	 * into order-number entry. Step 2 needs at least 6 characters and starts a lookup with a fresh
	 * refund order number. Step 3 rejects empty or non-numeric amounts before showing the confirm
	 * dialog. The scan button asks for the camera permission when needed and opens BarCode with
	 * type 5.
	 */
	@Override
	public void onClick(View v) {
		String _editValue;
		switch (v.getId()) {
		case R.id.sureButton:
			switch (refundStep) {
			case stepPassword:
				_editValue = amountInput.getText().toString().trim();
				if (_editValue.length() == 0) {
					ToastUtil.show(getActivity(), getString(R.string.zgmmbnwk));
					return;
				}
				if (_editValue.equals(AppData.managerPassword)) {
					refundStep = stepOrderNo;
					amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					amountInput.setText("");
					amountInput.setHint(getString(R.string.qsrzqdpzh));
					scanCodeButton.setVisibility(View.VISIBLE);

					AlphaAnimation _a01 = new AlphaAnimation(0.3f, 1f);
					_a01.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
					_a01.setDuration(600);
					scanCodeButton.startAnimation(_a01);

					if (AppData.typeface != null)
						amountInput.setTypeface(AppData.typeface);
					itemTitleView.setText(getString(R.string.ddbh1));

					// The title slides up from one own height below, while the input below slides
					// in from one own width to the right; both take 600 ms.
					TranslateAnimation _a02 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
					_a02.setDuration(600);
					_a02.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
					itemTitleView.startAnimation(_a02);

					_a02 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					_a02.setDuration(600);
					_a02.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
					amountInput.startAnimation(_a02);

					_a01 = new AlphaAnimation(0.0f, 1f);
					_a01.setDuration(600);
					_a01.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
				} else {
					ToastUtil.show(getActivity(), getString(R.string.zgmmcw));
				}
				break;
			case stepOrderNo:
				try {
					_editValue = amountInput.getText().toString().trim();
					if (_editValue.length() < 6) {
						ToastUtil.show(getActivity(), getString(R.string.qsrzqdpzh));
						return;
					}

					refundOrderNo = PayUtils.createOrderId();
					queryTradeByCode(_editValue);
				} catch (Exception _e) {
					_e.printStackTrace();
				}
				break;
			case stepRefundAmount:
				try {
					inputAmount = amountInput.getText().toString().trim();
					if (inputAmount.length() == 0) {
						ToastUtil.show(getActivity(), getString(R.string.tkjebnwk));
						return;
					}
					try {
						Double.parseDouble(inputAmount);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ToastUtil.show(getActivity(), "请输入正确的金额格式");
						return;
					}
					showRefundConfirm(inputAmount);
				} catch (Exception _e) {
					_e.printStackTrace();
				}
				break;
			}
			break;

		case R.id.sureCancelButton:
			loadingDialog.show();
			break;
		case R.id.clearLayout:
			amountInput.setText("");
			break;
		case R.id.scanCodeButton:
			if (!ScreenUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
				// When permission is still pending this returns early; the grant later reaches
				// onRequestPermissionsResult and BarCodeScanListener.
				if (!PermissionHelper.checkPermission(getActivity(), cancelTradeHandler, 9602, true, 2))
					return;
				Intent _i = new Intent(getActivity(), BarCode.class);
				_i.putExtra("type", 5);
				getActivity().startActivityForResult(_i, 1);
			} else {
				Intent _i = new Intent(getActivity(), BarCode.class);
				_i.putExtra("type", 5);
				getActivity().startActivityForResult(_i, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
		return inflater.inflate(R.layout.cancel_cash_fragment, parent, false);
	}

	/**
	 * Clears the PosService flags set in onViewCreated and the printer manager's cache.
	 */
	@Override
	public void onDestroy() {
		PosService.serviceStarted = false;
		PosService.tradeRunning = false;

		PrinterDeviceManager.getInstance().clearCache();

		super.onDestroy();
	}

	/**
	 * Back pops this fragment's child back stack when it has entries; returning false lets the
	 * host handle the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.handlePermissionResult(getActivity(), requestCode, permissions, grantResults, handler, new BarCodeScanListener(this), true, 2);
	}

	/**
	 * Binds views and listeners, starts in order-number entry (step 2) with an optional "tradeNo"
	 * argument filled in, and creates the dialog and callbacks. Arguments must exist, since "pwd"
	 * is read without a null check. The order matters: sureButton is assigned before initView, and
	 * isHistoryDb and the callbacks are set before readArguments, which may query the server at
	 * once. PosService flags are raised here and cleared in onDestroy.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		itemTitleView = (TextView) view.findViewById(R.id.itemTitView);
		lineView = view.findViewById(R.id.lineView);
		amountInput = (EditText) view.findViewById(R.id.editTextView);
		sureCancelButton = (Button) view.findViewById(R.id.sureCancelButton);
		topLayout = (LinearLayout) view.findViewById(R.id.layout1);
		detailLayout = (LinearLayout) view.findViewById(R.id.detailLayout);
		resultLayout = (LinearLayout) view.findViewById(R.id.resLayout);
		orderInfoView = (TextView) view.findViewById(R.id.orderInfoTxtView);
		listView = (ListView) view.findViewById(R.id.mListView);
		tipTitleView = (TextView) view.findViewById(R.id.tipTitleView2);
		tipImageView = (TextView) view.findViewById(R.id.tipImageView3);
		scanCodeButton = (Button) view.findViewById(R.id.scanCodeButton);

		itemTitleView.measure(0, 0);
		ViewGroup.MarginLayoutParams _payButtonParams = (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
		_payButtonParams.leftMargin = itemTitleView.getMeasuredWidth();
		amountInput.setOnFocusChangeListener(new FocusSelectListener(this));

		shopPassword = getArguments().getString("pwd");
		amountInput.requestFocus();
		// Each setHint replaces the last, and the later ones below leave the order-number hint
		// showing.
		amountInput.setHint(R.string.inputorder);
		amountInput.setHint(getString(R.string.qsrzgmm));

		refundStep = stepOrderNo;
		amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountInput.setHint(getString(R.string.qsrzqdpzh));
		scanCodeButton.setVisibility(View.VISIBLE);
		if (AppData.typeface != null)
			amountInput.setTypeface(AppData.typeface);
		clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);
		clearLayout.setOnClickListener(this);

		sureButton = (Button) view.findViewById(R.id.sureButton);

		sureButton.setOnClickListener(this);
		scanCodeButton.setOnClickListener(this);

		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new EmptyCancelListener(this));
		loadingDialog.setCancelable(false);

		cancelCallback = new com.brilavo.smartphonepos.callback.NetStatusReporter(getActivity(), logTag, cancelTradeHandler);
		refundCallback = new com.brilavo.smartphonepos.callback.NetBusyNotifier(getActivity(), logTag, cancelTradeHandler);
		orderViewCallback = new com.brilavo.smartphonepos.callback.NetDownloadNotifier(getActivity(), logTag, cancelTradeHandler);
		entryCallback = new com.brilavo.smartphonepos.callback.NetTimeoutNotifier(getActivity(), logTag, cancelTradeHandler);
		tokenCallback = new com.brilavo.smartphonepos.callback.NetSocketNotifier(getActivity(), logTag, cancelTradeHandler);
		appRefundCallback = new com.brilavo.smartphonepos.callback.NetAuthNotifier(getActivity(), logTag, cancelTradeHandler);
		orderCloseCallback = new com.brilavo.smartphonepos.callback.NetStatusReporter(getActivity(), logTag, cancelTradeHandler);
		payList = new ArrayList<PayListModel>();
		detailLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);

		refundStep = stepOrderNo;
		amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountInput.setText("");
		amountInput.setHint(getString(R.string.qsrzqdpzh));
		scanCodeButton.setVisibility(View.VISIBLE);
		AlphaAnimation _animation = new AlphaAnimation(0.3f, 1f);
		_animation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
		_animation.setDuration(600);
		scanCodeButton.startAnimation(_animation);
		if (AppData.typeface != null)
			amountInput.setTypeface(AppData.typeface);
		itemTitleView.setText(getString(R.string.ddbh1));
		amountInput.setText(getArguments().getString("tradeNo", ""));
		initView(view);
		// Must be read before readArguments, because a server lookup there includes the historydb
		// flag.
		isHistoryDb = getArguments().getBoolean("isHistoryDb", false);

		PosService.serviceStarted = true;
		PosService.tradeRunning = true;

		readArguments();
	}
}
