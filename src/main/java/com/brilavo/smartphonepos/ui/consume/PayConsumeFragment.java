/*
 * Runs the checkout screen for a single order. It builds a grid of payment types, filtered by the
 * shop currency and the current mode. Once a type is chosen, it either posts a signed order to the
 * server or starts a payment activity with request code 1118. onViewCreated reads the call options
 * and then calls initPayTypes, which creates the network reporters and finally loadArguments, so
 * payOrder exists only after that chain has run. Results return through onActivityResult: it
 * records the payment details in the order and in the encrypted trade cache, submits the order,
 * and passes control to onPayFinished, which queues receipts, sets the activity result and
 * finishes. The flags isPaySuccess, isLockTrade, isDoPay and isClosing are shared by the click,
 * close and destroy paths to block actions while a trade is in flight or done.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;
import com.google.gson.reflect.TypeToken;
import com.dorvotro.sdk.models.CardResult;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.PayTypeAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.PayOrderView;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.dialog.ChangeClearAmountDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.AliPayModel;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.OrderInfoModel;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayBackModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.SettingModel;
import com.brilavo.smartphonepos.model.WxPayModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.ApiRequest;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.storage.PayHelper;
import com.brilavo.smartphonepos.ui.consume.couponapp.CouponAppActivity;
import com.brilavo.smartphonepos.ui.consume.dorvotro.DorvoTroActivity;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;
import com.brilavo.smartphonepos.ui.consume.scaninone.ScanInOneActivity;
import com.brilavo.smartphonepos.ui.consume.wxpay.NetPayActivity;
import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.FileLogger;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for four view ids in onClick; the grid's item clicks and long clicks go to
 * separate listener classes that receive this fragment.
 */
public class PayConsumeFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Read from the "activity" argument, defaulting to 1. The value 5 (FROM_OUT_APP) switches
	 * signing to the open-API path, hides the card coupon button and changes receipt and result
	 * handling; 2 and 6 change what onPayFinished shows, and 1 makes a cancelled trade resume with
	 * a new order number.
	 */
	int comeFrom;
	/**
	 * Set to true by the net-pay paths and to false by the direct-request paths, so it records
	 * which kind of request was made last.
	 */
	boolean isNetPay;

	private final int requestPayCode = 1007;
	/**
	 * Copy of selectedPayIndex taken when the net-pay activity is launched; -1 until then.
	 */
	private int netPayIndex = -1;

	/**
	 * Values stored in pendingAction before each request. The refund uses 80, the preorder 60, the
	 * pay-order request 6, the Alipay preorder 3 and commitPayOrder 1. ACTION_ALIPAY_PREORDER and
	 * REQUEST_ACTION_3 share the value 3.
	 */
	private final int ACTION_REFUND_COUPON = 80;
	private final int REQUEST_ACTION_3 = 3;
	/**
	 * Index given to the error dialog when the server returned code 9999; every other code gets
	 * REQUEST_ACTION_3. The dialog reports the index to mainHandler.
	 */
	private final int ERROR_RETRY_CODE = 102;

	private final int ACTION_PAY_NORMAL = 1;
	private final int ACTION_PAY_NET = 2;
	private final int ACTION_ALIPAY_PREORDER = 3;
	private final int FROM_OUT_APP = 5;
	private final int ACTION_PAY_ORDER = 6;

	/**
	 * Request codes for activities started from this screen. Payment activities use 1118 instead,
	 * which onActivityResult checks before these.
	 */
	private final int REQUEST_BAR_CODE = 1001;
	private final int REQUEST_COUPON = 1002;
	private final int REQUEST_CHANGE_AMOUNT = 1003;
	private final int REQUEST_REMARK = 1005;
	private final int REQUEST_CASH_DIALOG = 1010;

	/**
	 * Last request kind, written by each request method before it submits, so the reply handlers
	 * can tell which call answered.
	 */
	int pendingAction;

	/**
	 * Original amount in currency units (cents divided by 100), set in loadArguments and passed to
	 * the coupon activity as "money".
	 */
	private double originalMoney = 0.0;
	private final int LIST_COLUMN_COUNT = 16;

	/**
	 * Ids given to dialogs so that their button presses come back to mainHandler with these
	 * values.
	 */
	private final int DIALOG_CHANGE_AMOUNT = 291;
	private final int DIALOG_EXIT_CONFIRM = 293;
	private final int DIALOG_EXIT_ALT = 294;

	/**
	 * Permission request codes checked in onRequestPermissionsResult; the scan-in-one camera
	 * request uses the literal 3 instead of a constant.
	 */
	private final int PERMISSION_CAMERA = 1;
	private final int PERMISSION_NET = 2;

	private LinearLayout cashCouponLayout;
	private Button cardCouponButton;
	private ImageView closeButton;
	/**
	 * Index into payTypes of the type being paid with; -1 means none. initPayTypes resets it, and
	 * it is cleared again after each finished or cancelled attempt.
	 */
	int selectedPayIndex;
	/**
	 * Index into appPayList used by changeOrderNo and refundCoupon; the shown code never changes
	 * it from 0.
	 */
	int selectedAppIndex = 0;
	private GridView payTypeGrid;
	private PayTypeAdapter payTypeAdapter;
	private MessageDialog errorDialog;
	private MessageDialog changeAmountDialog;
	private TextView cashCouponText;
	private ImageView cashCouponImage;
	/**
	 * Label/value rows for the success screen, cleared and rebuilt by onPayFinished for each
	 * result.
	 */
	private List<PayListModel> payListItems;
	/**
	 * Set once a payment has been accepted; together with isLockTrade it blocks closing, coupon
	 * changes and the cancel-status update in onDestroy.
	 */
	boolean isPaySuccess;
	/**
	 * True while a payment activity is running or after a trade ends by cancel; onActivityResult
	 * clears it first thing.
	 */
	boolean isLockTrade;
	/**
	 * Linked coupon or app entries whose type is not "1"; when non-empty, closing asks for
	 * confirmation and the grid may be limited to the first entry's payments.
	 */
	List<PayAppInfoModel> appPayList;

	AppDetailInfo appDetail;
	/**
	 * Receipt model filled from arguments or from the card result; its list rows are edited in
	 * place by initArguments.
	 */
	PayModel payModelResult;
	PayBackModel payBackModel;
	LoadingDialog2 waitingDialog;
	/**
	 * True while a user-entered amount replaces the trade amount; previousTradeAmount holds the
	 * value to restore.
	 */
	boolean isAmountChanged;
	private String previousTradeAmount;
	String changeAmountInput, confirmedAmount;
	/**
	 * Toggled with ^= true each time applyChangedAmount runs from a click or a result.
	 */
	boolean isClearZero;
	private LinearLayout ticketScheduleLayout;

	private AppData appDataRef;
	List<PayTypeData> payTypes;

	boolean isStartedByCall = false;
	boolean isAllAuth = false;
	boolean isAllAuthFinish = false;

	/**
	 * AES key of the linked app, set by requestAppToken; changeOrderNo refunds directly only when
	 * this and appDetail are already known.
	 */
	String aesKey;
	/**
	 * Old order number whose coupon is refunded after changeOrderNo issues a new one;
	 * discountOrderState is set to 2 at that point.
	 */
	String pendingOrdNo;
	private String previousOrdNo;
	int discountOrderState;
	/**
	 * Message codes given to the StatusNotifier instances, so replies to the shop entry, token and
	 * refund requests reach mainHandler as start, success and error messages.
	 */
	private final int REQ_SHOP_ENTRY = 0x6001, REQ_SHOP_ENTRY_OK = 0x6002,
			REQ_SHOP_ENTRY_ERR = 0x6003;
	private final int REQ_TOKEN = 0x6005, REQ_TOKEN_OK = 0x6006,
			REQ_TOKEN_ERR = 0x6007;
	private final int REQ_REFUND = 0x6008, REQ_REFUND_OK = 0x6009,
			REQ_REFUND_ERR = 0x6010;

	/**
	 * Gate flags checked by onClick; isClosing is also set by markClosing and onDestroy.
	 */
	boolean isDoPay = false;
	boolean isClosing = false;
	/**
	 * True when the grid has been limited to the payments listed by the first linked coupon entry.
	 */
	boolean isPayListReady = false;

	/**
	 * Options from the fragment arguments: isNeedCash keeps the Cash type, showDetail shows the
	 * success screen for external calls, and isNeedPrint queues receipts for them.
	 */
	private boolean isNeedCash;
	LinearLayout parentLayout;
	private boolean showDetail;
	private boolean isNeedPrint;
	String logTag = "PayFragment";
	com.brilavo.smartphonepos.scheduler.TaskKey paymentState = null;

	PayOrderModel payOrder;
	PayOrderView payCallback;
	private com.brilavo.smartphonepos.callback.StatusNotifier shopEntryRequest;
	private com.brilavo.smartphonepos.callback.StatusNotifier tokenRequest;
	private com.brilavo.smartphonepos.callback.StatusNotifier refundRequest;
	private com.brilavo.smartphonepos.callback.NetStatusReporter payOrderRequest;
	private com.brilavo.smartphonepos.callback.NetStatusReporter alipayRequest;
	private com.brilavo.smartphonepos.callback.NetDownloadNotifier payOrderTask;
	private com.brilavo.smartphonepos.callback.NetSocketNotifier preorderRequest;
	/**
	 * Payment tag and mode requested by an external caller; when set, onViewCreated starts that
	 * payment at once without showing the grid.
	 */
	private String pmtTagArg;
	private String pmtTypeArg;
	/**
	 * App id from the last shop entry request, kept for the reply handler.
	 */
	String shopEntryAppId;
	/**
	 * Callback URL from the arguments, copied into every signed order request and into the payment
	 * activities' intents.
	 */
	String notifyUrl;

	/**
	 * Extra key/value data sent with the order, such as change and cash-used figures, the payer
	 * account id and member card amounts.
	 */
	Map<String, String> extraData;

	private AdapterView.OnItemClickListener itemClickListener = new PayTypeClickListener(
			this);

	/**
	 * Receives dialog buttons, token, shop entry and refund replies, and the commitPayOrder reply.
	 */
	Handler mainHandler = new PayConsumeHandler(this);

	/**
	 * Receives replies to the Alipay preorder, pay-order and preorder requests, which are kept
	 * apart from commitPayOrder's replies on mainHandler.
	 */
	private Handler requestHandler = new PayResultHandler(this);

	public PayConsumeFragment() {
	}

	/**
	 * Runs the action chosen for the selected pay type. Action 1 posts to /payorder, action 4
	 * posts a preorder, and action 2 opens NetPayActivity; any other value does nothing. Every
	 * branch reads payTypes at selectedPayIndex, so a valid selection must exist before this is
	 * called.
	 */
	void doPayTypeAction(int action) {
		switch (action) {
		case ACTION_PAY_NORMAL:
			isNetPay = false;
			showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
			payOrder.setPmt_tag(payTypes.get(selectedPayIndex).getPmt_tag());
			requestPayOrder(payOrder);
			break;
		case 4:
			isNetPay = false;
			showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
			payOrder.setPmt_tag(payTypes.get(selectedPayIndex).getPmt_tag());
			requestPreorder(payOrder);
			break;
		case ACTION_PAY_NET:
			netPayIndex = selectedPayIndex;
			isNetPay = true;
			payOrder.setPmt_tag(payTypes.get(netPayIndex).getPmt_tag());
			// The net-pay activity gets a trimmed result model holding only the amounts, order
			// number and tag, plus the full order as "payListModel".
			Intent intent = new Intent(getActivity(), NetPayActivity.class);
			Type type = new TypeToken<PayOrderResultModel>() {
			}.getType();
			try {
				PayOrderResultModel payOrderResultModel = new PayOrderResultModel();
				payOrderResultModel.setOriginal_amount(payOrder
						.getOriginal_amount());
				payOrderResultModel.setOrd_no(payOrder.getOrd_no());
				payOrderResultModel.setTrade_amount(payOrder.getTrade_amount());
				payOrderResultModel.setIgnore_amount(payOrder
						.getIgnore_amount());
				payOrderResultModel.setDiscount_amount(payOrder
						.getDiscount_amount());
				payOrderResultModel.setPmt_tag(payTypes.get(selectedPayIndex)
						.getPmt_tag());
				if (comeFrom == FROM_OUT_APP) {
					payOrderResultModel.setOut_no(payOrder.getOut_no());
					if (notifyUrl != null) {
						intent.putExtra("notify_url", notifyUrl);
					}
				}
				String json = AppData.gson.toJson(payOrderResultModel, type);
				intent.putExtra("model", json);
				intent.putExtra("payListModel", AppData.gson.toJson(payOrder));
				intent.putExtra("type", 2);
				intent.putExtra("come_from", comeFrom);
				intent.putExtra("title",
						payTypes.get(selectedPayIndex).getPmt_name());
				intent.putExtra("isAllAuth", isAllAuth);
				intent.putExtra("isAllAuthFinish", isAllAuthFinish);
				// Before the activity starts, the order is cached encrypted with status "3", keyed
				// by ord_no, so an interrupted trade can still be found in the cache.
				TradeCacheDao dao = new TradeCacheDao(getActivity());
				String en = CryptoUtil.encrypt(AppData.gson
						.toJson(payOrder));
				dao.updateTrade(en, payOrder.getOrd_no(), null,
						PrefsStore.getString(getActivity(), "mct_no", ""),
						payOrder.getTrade_amount(), null, "3");
				dao.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Locks the trade until onActivityResult clears the lock; the activity, not the
			// fragment, starts the payment with code 1118.
			isLockTrade = true;
			getActivity().startActivityForResult(intent, 1118);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a one-button error dialog. For example, retCode 9999 gives index 102
	 * (ERROR_RETRY_CODE) and any other code gives 3, and mainHandler receives that index when the
	 * dialog is confirmed.
	 */
	void showErrorDialog(int retCode, String message) {
		LogUtil2.log(getActivity(),
				"submit err res:" + message);
		errorDialog = new MessageDialog(getActivity(),
				com.brilavo.smartphonepos.sxnx.R.style.dialogstyle2, mainHandler);
		errorDialog.setShowCancelButton(false);
		errorDialog.setSelectedIndex(9999 == retCode ? ERROR_RETRY_CODE
				: REQUEST_ACTION_3);
		errorDialog.setContentSpan(message, null, true);
		errorDialog
				.setOnCancelListener(new ForceSubmitCancelListener(this));
		errorDialog.show();
	}

	/**
	 * Requests an app token from the app's token_url. Mct_no, shop_no, a millisecond timestamp and
	 * the language are AES-encrypted with the app's key and put in the query, and the reply goes
	 * to mainHandler under the REQ_TOKEN codes.
	 */
	void requestAppToken(AppDetailInfo appDetailInfo) {
		String url = appDetailInfo.getToken_url();
		// Makes sure the parameters can be appended: for example "x/token" becomes "x/token?",
		// while "x/token?" is left as it is.
		if (!url.endsWith("?")) {
			url = url + "?";
		}
		List<NameValuePair> nameValuePairs = ParamListFactory
				.create();
		// Stored in a field, because refundCoupon and changeOrderNo later depend on this key being
		// known.
		aesKey = appDetailInfo.getAes_key();
		// The reporter is created once and reused for later token requests.
		if (tokenRequest == null) {
			tokenRequest = new com.brilavo.smartphonepos.callback.StatusNotifier(
					getActivity(), logTag, REQ_TOKEN, REQ_TOKEN_OK,
					REQ_TOKEN_ERR, mainHandler);
		}
		try {
			Map<String, String> pms = new HashMap<>();
			pms.put("mct_no",
					PrefsStore.getString(getActivity(), "mct_no", ""));
			pms.put("shop_no", PrefsStore.getString(getActivity(),
					"shop_no", ""));
			pms.put("timestamp", "" + System.currentTimeMillis());
			pms.put("language", ToastUtil.getLanguage(getActivity()));
			String dataTemp = Crypto.aesEncrypt(ParamEncoder.encode(pms), aesKey);
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					url + "trade_type=app_token&token=" + appDetailInfo.getToken()
							+ "&data=" + dataTemp, 0, tokenRequest, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the order to /payorder with replies going to payOrderTask on requestHandler. In-app
	 * orders are signed with the login token by ServerRequest; external orders are signed with
	 * openId and openKey by ApiRequest and also carry open_id and a timestamp. Exceptions are
	 * printed and no request is sent.
	 */
	private void requestPayOrder(PayOrderModel payOrder) {
		pendingAction = ACTION_PAY_ORDER;
		try {
			List<NameValuePair> nameValuePairs = ParamListFactory
					.create();
			Map<String, String> headers = new HashMap<>();
			if (comeFrom != FROM_OUT_APP) {
				headers.put("token",
						PrefsStore.getString(getActivity(), "token", ""));
			}
			Type hkdType = new TypeToken<Map<String, Object>>() {
			}.getType();
			if (!AppData.isRelease) {
				Logger.logInfo("requestParams",
						AppData.gson.toJson(payOrder));
			}
			String orderJson = AppData.gson.toJson(payOrder);
			// The order is turned into JSON and back so its fields become a map for
			// signing.
			Map<String, Object> params = (Map<String, Object>) AppData.gson
					.fromJson(orderJson, hkdType);
			// The "ip" entry holds the shop location as "longitude,latitude", for example
			// "121.4,31.2".
			params.put(
					"ip",
					AppData.shopLocInfo.getLontitude() + ","
							+ AppData.shopLocInfo.getLatitude());
			if (notifyUrl != null) {
				params.put("notify_url", notifyUrl);
			}
			String queryString;

			if (comeFrom != FROM_OUT_APP) {
				ServerRequest serverRequest = new ServerRequest(getActivity(),
						headers, params);
				queryString = serverRequest.buildQueryString();
				nameValuePairs.add(new BasicNameValuePair("data",
						serverRequest.encryptBody()));
				nameValuePairs.add(new BasicNameValuePair("sign", serverRequest
						.buildSign()));
			} else {
				// External calls must not carry the terminal token, so it is removed before
				// signing.
				if (params.containsKey("tml_token")) {
					params.remove("tml_token");
				}
				if (!AppData.isRelease) {
					Logger.logInfo("requestParams", AppData.gson.toJson(params));
				}
				ApiRequest apiRequest = new ApiRequest(getActivity(),
						AppData.openId, AppData.openKey, headers,
						params);
				queryString = apiRequest.buildQueryString();
				nameValuePairs.add(new BasicNameValuePair("data",
						apiRequest.encryptBody()));
				nameValuePairs.add(new BasicNameValuePair("sign", apiRequest
						.buildSign()));
				nameValuePairs.add(new BasicNameValuePair("open_id",
						AppData.openId));
				nameValuePairs.add(new BasicNameValuePair("timestamp",
						"" + AppData.getInstance().getCurrentTime()));
			}
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl + "/payorder?" + queryString,
					0, payOrderTask, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints a received-amount slip on a background thread. Trailing zeros are trimmed first:
	 * "12.00" becomes "12" and "12.50" becomes "12.5", while "12.05" is left unchanged. Only the
	 * first matching rule applies, and a null or empty amount is printed as it is.
	 */
	private void printReceivedAmount(String money) {
		if (null != money && money.length() > 0) {
			if (money.contains(".00")) {
				money = money.replace(".00", "");
			} else if (money.lastIndexOf("0") == (money.length() - 1)) {
				money = money.substring(0, money.length() - 1);
			}
		}
		StringBuffer content = new StringBuffer().append("您已收款")
				.append(money).append("元");
		new Thread(new AmountPrintTask(this, content)).start();
	}

	/**
	 * Sends the user id, total fee and order id, encrypted with CryptoUtil, to the preorder
	 * service, with the reply going to alipayRequest on requestHandler. If encryption throws, the
	 * request goes out without a data pair.
	 */
	private void requestAliPreorder(String realAmount, String orderid) {
		pendingAction = ACTION_ALIPAY_PREORDER;
		try {
			List<NameValuePair> nameValuePairs = ParamListFactory
					.create();
			AppData application = (AppData) getActivity()
					.getApplication();
			AliPayModel orderModel = new AliPayModel();
			orderModel.setUserid(AppData.landModel.getUserid());
			orderModel.setTotal_fee(realAmount);
			orderModel.setOut_trade_no(orderid);
			try {
				nameValuePairs.add(new BasicNameValuePair("data", CryptoUtil
						.encrypt(AppData.gson.toJson(orderModel))));
			} catch (Exception ex) {
			}
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					nameValuePairs);
			TaskManager.getInstance().submit(getActivity(),
					"https://api.pos-gateway.example/self/alipayPreorder", 0,
					alipayRequest, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one success-screen row. Color "1" marks the amount payable row and "0" the others.
	 */
	private void addPayListItem(String label, String value, String color) {
		PayListModel model = new PayListModel();
		model.setListname(label);
		model.setListcolor(color);
		model.setListcontent(value);
		payListItems.add(model);
	}

	/**
	 * Posts a coupon refund to the app's refund URL with app_token in the query string. Params are
	 * sent as JSON AES-encrypted with the app key, and the reply goes to mainHandler under the
	 * REQ_REFUND codes.
	 */
	private void requestRefundCoupon(String url,
			Map<String, String> params, String aesKey, String app_token) {
		pendingAction = ACTION_REFUND_COUPON;
		if (refundRequest == null) {
			refundRequest = new com.brilavo.smartphonepos.callback.StatusNotifier(
					getActivity(), logTag,
					REQ_REFUND, REQ_REFUND_OK, REQ_REFUND_ERR, mainHandler);
		}
		try {
			List<NameValuePair> nameValuePairs = ParamListFactory
					.create();
			Bundle bundle = new Bundle();
			bundle.putString("app_token", app_token);
			LogUtil2.log("PosService", "refundCouponTrade->"
					+ AppData.gson.toJson(params), 2);
			String biz_content = Crypto.aesEncrypt(AppData.gson.toJson(params),
					aesKey);
			nameValuePairs.add(new BasicNameValuePair("data", biz_content));
			// the query carries the app token, so only the url is logged
			Logger.logInfo("requestParams", url);
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					url + "?" + ScreenUtil.buildQuery(bundle),
					0, refundRequest, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like requestPayOrder but marks pendingAction 60, adds jump_url "payapp", and posts to
	 * /preorder/index with the reply going to preorderRequest.
	 */
	private void requestPreorder(PayOrderModel payOrder) {
		pendingAction = 60;
		try {
			List<NameValuePair> nameValuePairs = ParamListFactory
					.create();
			Map<String, String> headers = new HashMap<>();
			if (comeFrom != FROM_OUT_APP) {
				headers.put("token",
						PrefsStore.getString(getActivity(), "token", ""));
			}
			Type mapType = new TypeToken<Map<String, Object>>() {
			}.getType();
			if (!AppData.isRelease) {
				Logger.logInfo("requestParams",
						AppData.gson.toJson(payOrder));
			}
			String orderJson = AppData.gson.toJson(payOrder);
			Map<String, Object> params = (Map<String, Object>) AppData.gson
					.fromJson(orderJson, mapType);
			params.put(
					"ip",
					AppData.shopLocInfo.getLontitude() + ","
							+ AppData.shopLocInfo.getLatitude());
			params.put("jump_url", "payapp");
			if (notifyUrl != null) {
				params.put("notify_url", notifyUrl);
			}
			String queryString;

			if (comeFrom != FROM_OUT_APP) {
				ServerRequest serverRequest = new ServerRequest(getActivity(),
						headers, params);
				queryString = serverRequest.buildQueryString();
				nameValuePairs.add(new BasicNameValuePair("data",
						serverRequest.encryptBody()));
				nameValuePairs.add(new BasicNameValuePair("sign", serverRequest
						.buildSign()));
			} else {
				if (params.containsKey("tml_token")) {
					params.remove("tml_token");
				}
				if (!AppData.isRelease) {
					Logger.logInfo("requestParams", AppData.gson.toJson(params));
				}
				ApiRequest apiRequest = new ApiRequest(getActivity(),
						AppData.openId, AppData.openKey, headers,
						params);
				queryString = apiRequest.buildQueryString();
				nameValuePairs.add(new BasicNameValuePair("data",
						apiRequest.encryptBody()));
				nameValuePairs.add(new BasicNameValuePair("sign", apiRequest
						.buildSign()));
				nameValuePairs.add(new BasicNameValuePair("open_id",
						AppData.openId));
				nameValuePairs.add(new BasicNameValuePair("timestamp",
						"" + AppData.getInstance().getCurrentTime()));
			}
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl + "/preorder/index?" + queryString,
					0, preorderRequest, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for the entry data of a linked app, with the reply going to mainHandler
	 * under the REQ_SHOP_ENTRY codes. The body is the app id AES-encrypted with the stored key.
	 * The sign is the hex form of the RSA-encrypted MD5 of the encoded token header followed by
	 * the encoded data pair, using the stored merchant public key.
	 */
	void requestShopEntry(String appId) {
		List<NameValuePair> nameValuePairs = ParamListFactory.create();
		shopEntryAppId = appId;
		if (shopEntryRequest == null) {
			shopEntryRequest = new com.brilavo.smartphonepos.callback.StatusNotifier(
					getActivity(), logTag, REQ_SHOP_ENTRY, REQ_SHOP_ENTRY_OK,
					REQ_SHOP_ENTRY_ERR, mainHandler);
		}
		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("token",
					PrefsStore.getString(getActivity(), "token", ""));
			String headerParams = ParamEncoder.encode(headers);
			Map<String, String> body = new HashMap<>();
			body.put("app_id", appId);
			String data = Crypto.aesEncrypt(ParamEncoder.encode(body),
					PrefsStore.getString(getActivity(), "aes_key", ""));
			nameValuePairs.add(new BasicNameValuePair("data", data));
			Map<String, String> signParams = new HashMap<>();
			signParams.put("data", data);
			String sign = Crypto.toHex(Crypto.rsaEncrypt(
					Crypto.md5(headerParams
							+ ParamEncoder.encode(signParams)).getBytes(),
					PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			nameValuePairs.add(new BasicNameValuePair("sign", sign));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl + "/shopapp/entry?token="
							+ PrefsStore.getString(getActivity(), "token", ""),
					0, shopEntryRequest, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a one-button message with index 10088 and the caller's code. Any tip still on screen
	 * is dismissed first, so only one is ever shown through this field.
	 */
	final void showTipDialog(String msg, int code) {
		if (changeAmountDialog != null && changeAmountDialog.isShowing()) {
			changeAmountDialog.dismiss();
		}
		changeAmountDialog = new MessageDialog(getActivity(),
				com.brilavo.smartphonepos.sxnx.R.style.dialogstyle2, mainHandler);
		changeAmountDialog.setSelectedIndex(10088);
		changeAmountDialog.setExtraCode(code);
		changeAmountDialog.setShowCancelButton(false);
		changeAmountDialog.setContentSpan(msg, null, true);
		changeAmountDialog.show();
	}

	/**
	 * Submits the order to /payorder with the reply going to payOrderRequest on mainHandler; this
	 * is the call that records a paid trade. The pair order is data and sign for in-app calls, and
	 * data, sign, open_id and timestamp for external calls.
	 */
	void commitPayOrder(PayOrderModel payOrder) {
		pendingAction = ACTION_PAY_NORMAL;
		try {
			List<NameValuePair> nameValuePairs = ParamListFactory
					.create();
			Map<String, String> headers = new HashMap<>();
			Type mapType = new TypeToken<Map<String, Object>>() {
			}.getType();
			Map<String, Object> params = (Map<String, Object>) AppData.gson
					.fromJson(AppData.gson.toJson(payOrder), mapType);
			params.put(
					"ip",
					AppData.shopLocInfo.getLontitude() + ","
							+ AppData.shopLocInfo.getLatitude());
			if (comeFrom != FROM_OUT_APP) {
				headers.put("token",
						PrefsStore.getString(getActivity(), "token", ""));
				// The terminal token is added only for in-app calls and only when one is stored;
				// an empty preference leaves it out.
				String tmlToken = PrefsStore.getString(getActivity(),
						"tml_token", "");
				if (tmlToken.length() > 0) {
					params.put("tml_token", tmlToken);
				}
			}
			if (notifyUrl != null) {
				params.put("notify_url", notifyUrl);
			}
			String queryString;
			BasicNameValuePair lastPair;
			if (comeFrom != FROM_OUT_APP) {
				ServerRequest serverRequest = new ServerRequest(getActivity(),
						headers, params);
				queryString = serverRequest.buildQueryString();
				if (!AppData.isRelease) {
					Logger.logInfo("comm requestParams",
							AppData.gson.toJson(params));
					ImageFileUtil.writeLog("", "comm requestParams"
							+ AppData.gson.toJson(params));
				}
				nameValuePairs.add(new BasicNameValuePair("data",
						serverRequest.encryptBody()));
				lastPair = new BasicNameValuePair("sign",
						serverRequest.buildSign());
			} else {
				if (params.containsKey("tml_token")) {
					params.remove("tml_token");
				}
				ApiRequest apiRequest = new ApiRequest(getActivity(),
						AppData.openId, AppData.openKey, headers, params);
				if (!AppData.isRelease) {
					Logger.logInfo("apk requestParams",
							AppData.gson.toJson(params));
				}
				queryString = apiRequest.buildQueryString();
				nameValuePairs.add(new BasicNameValuePair("data",
						apiRequest.encryptBody()));
				nameValuePairs.add(new BasicNameValuePair("sign", apiRequest
						.buildSign()));
				nameValuePairs.add(new BasicNameValuePair("open_id",
						AppData.openId));
				lastPair = new BasicNameValuePair("timestamp", ""
						+ AppData.getInstance().getCurrentTime());
			}
			// Whichever pair the branch chose goes last: the sign for in-app calls, or the
			// timestamp for external calls.
			nameValuePairs.add(lastPair);
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					nameValuePairs);
			TaskManager.getInstance().submit(getActivity(),
					AppData.serverUrl + "/payorder?" + queryString, 0,
					payOrderRequest, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling the submit error dialog sends the order again, the same as its confirm button.
	 */
	void submitForceOrder(String orderJson) {
		// Parses the order again from the JSON the dialog kept, so the resent order is the one
		// that failed rather than the current payOrder.
		showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
		commitPayOrder(AppData.gson.fromJson(orderJson, PayOrderModel.class));
	}

	/**
	 * Ends a successful trade. It clears cache rows, decides how receipts are printed, sets
	 * RESULT_OK with the order JSON, shows the success screen where the caller mode needs it, and
	 * finishes the activity in every branch. payOrder must hold the final paid values before this
	 * runs.
	 */
	void onPayFinished(String orderJson) {
		// For the card tag, the swipe success record is deleted by ord_no, or by out_no when there
		// is no ord_no.
		if ("Kayouzhifu".equals(payOrder.getPmt_tag())) {
			TradeDao swipDao = new TradeDao(getActivity());
			if (payOrder.getOrd_no() != null) {
				String orderid = payOrder.getOrd_no();
				swipDao.deleteTradeSwipSucByOrderid(orderid);
			} else if (payOrder.getOut_no() != null) {
				String outNo = payOrder.getOut_no();
				swipDao.deleteTradeSwipSucByOrderid(outNo);
			}
			swipDao.close();
		}
		// The submit-pending copy is no longer needed once the trade has finished.
		TradeCacheDao dao = new TradeCacheDao(getActivity());
		dao.deleteSubmitTrade(payOrder.getOrd_no());
		dao.close();
		if (comeFrom != FROM_OUT_APP) {
			String payType = null;
			if (selectedPayIndex != -1) {
				payType = payTypes.get(selectedPayIndex).getPmt_type();
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("print check:pay_type" + payType + " "
					+ payOrder.getPmt_tag());
			LogUtil2.log(getActivity(), buffer.toString());
			buffer.delete(0, buffer.length());
			// For in-app calls, types whose pmt_type contains "5" or "1", and the four listed
			// tags, go to printCashReceipt. Any other type queues AppData.printCount formatted
			// receipts in the printer manager.
			if (payType != null
					&& (payType.contains("5") || payType.contains("1"))
					|| "Chinaums".equals(payOrder.getPmt_tag())
					|| "Srbank".equals(payOrder.getPmt_tag())
					|| "Jjccb".equals(payOrder.getPmt_tag())
					|| "Kayouzhifu".equals(payOrder.getPmt_tag())) {
				printCashReceipt();
			} else {
				List<CashPrintModel> prList = new ArrayList<>();
				for (int i = 0; i < AppData.printCount; i++) {
					prList.add(PrintConstant.getPrintFormat(getActivity(),
							payOrder, extraData, i, payOrder.getPmt_tag()));
				}
				ImageFileUtil.writeLog("", "prList = " + AppData.gson.toJson(prList));
				PrinterDeviceManager.getInstance().setCacheModel(prList);
			}
		} else if (showDetail && isNeedPrint
				&& !"Chinaums".equals(payOrder.getPmt_tag())
				&& !"Srbank".equals(payOrder.getPmt_tag())
				&& !"Jjccb".equals(payOrder.getPmt_tag())
				&& !"Kayouzhifu".equals(payOrder.getPmt_tag())) {
			try {
				List<CashPrintModel> prList = new ArrayList<>();
				for (int i = 0; i < AppData.printCount; i++) {
					prList.add(PrintConstant.getPrintFormat(getActivity(),
							payOrder, extraData, i, payOrder.getPmt_tag()));
				}
				PrinterDeviceManager.getInstance().setCacheModel(prList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		intent.putExtra("model", orderJson);
		getActivity().setResult(Activity.RESULT_OK, intent);
		refreshPayDisplay();
		// For comeFrom 2, the rows go back in the result intent instead of a success activity.
		// Amounts are cents, so an original "1234" shows as "12.34". The discount row adds
		// discount and ignore, so "100" and "34" give 1.34.
		if (comeFrom == 2) {
			payListItems.clear();
			addPayListItem(getString(com.brilavo.smartphonepos.sxnx.R.string.ddbh),
					payOrder.getOrd_no(), "0");
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.print_xfje),
					String.format("%s %.2f", payOrder.getCurrency_sign(),
							Double.parseDouble(payOrder.getOriginal_amount())
									/ 100.0), "0");
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.order_yhje),
					String.format(
							"%s %.2f",
							payOrder.getCurrency_sign(),
							(Double.parseDouble(payOrder
									.getDiscount_amount()) + Double
									.parseDouble(payOrder
											.getIgnore_amount())) / 100.0),
					"0");
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.yfje),
					String.format("%s %.2f", payOrder.getCurrency_sign(),
							Double.parseDouble(payOrder.getTrade_amount())
									/ 100.0), "1");
			intent.putExtra("showInfo", AppData.gson.toJson(payListItems));
		} else if (comeFrom != FROM_OUT_APP && comeFrom != 6) {
			Intent intent2 = new Intent(getActivity(),
					PaySuccessActivity.class);
			intent2.putExtra("model", orderJson);
			payListItems.clear();
			if (comeFrom == FROM_OUT_APP) {
				addPayListItem(
						getString(com.brilavo.smartphonepos.sxnx.R.string.ddbh),
						payOrder.getOut_no(), "0");
			} else {
				addPayListItem(
						getString(com.brilavo.smartphonepos.sxnx.R.string.ddbh),
						payOrder.getOrd_no(), "0");
			}
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.print_xfje),
					String.format("%s %.2f",
							payOrder.getCurrency_sign(),
							Double.parseDouble(payOrder
									.getOriginal_amount()) / 100.0), "0");
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.order_yhje),
					String.format(
							"%s %.2f",
							payOrder.getCurrency_sign(),
							(Double.parseDouble(payOrder
									.getDiscount_amount()) + Double
									.parseDouble(payOrder
											.getIgnore_amount())) / 100.0),
					"0");
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.yfje),
					String.format(
							"%s %.2f",
							payOrder.getCurrency_sign(),
							Double.parseDouble(payOrder
									.getTrade_amount()) / 100.0), "1");
			intent2.putExtra("showInfo", AppData.gson.toJson(payListItems));
			getActivity().startActivity(intent2);
		} else if (showDetail) {
			Intent intent2 = new Intent(getActivity(),
					PaySuccessActivity.class);
			intent2.putExtra("model", orderJson);
			payListItems.clear();
			if (comeFrom == FROM_OUT_APP) {
				addPayListItem(
						getString(com.brilavo.smartphonepos.sxnx.R.string.ddbh),
						payOrder.getOut_no(), "0");
			} else {
				addPayListItem(
						getString(com.brilavo.smartphonepos.sxnx.R.string.ddbh),
						payOrder.getOrd_no(), "0");
			}
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.print_xfje),
					String.format("%s %.2f",
							payOrder.getCurrency_sign(),
							Double.parseDouble(payOrder
									.getOriginal_amount()) / 100.0), "0");
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.order_yhje),
					String.format(
							"%s %.2f",
							payOrder.getCurrency_sign(),
							(Double.parseDouble(payOrder
									.getDiscount_amount()) + Double
									.parseDouble(payOrder
											.getIgnore_amount())) / 100.0),
					"0");
			addPayListItem(
					getString(com.brilavo.smartphonepos.sxnx.R.string.yfje),
					String.format(
							"%s %.2f",
							payOrder.getCurrency_sign(),
							Double.parseDouble(payOrder
									.getTrade_amount()) / 100.0), "1");
			intent2.putExtra("showInfo", AppData.gson.toJson(payListItems));
			getActivity().startActivity(intent2);
		}
		getActivity().finish();
	}

	/**
	 * Shows the shared loading dialog with the given text, or the default waiting text when msg is
	 * null. Nothing happens before initPayTypes has created the dialog.
	 */
	final void showWaitingDialog(String msg) {
		if (waitingDialog != null) {
			waitingDialog.show();
			waitingDialog.setCancelable(false);

			if (msg != null) {
				waitingDialog.setMessage(msg);
			} else {
				waitingDialog
						.setMessage(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
			}
		}
	}

	/**
	 * Undoes a manual amount: restores the saved trade amount, zeroes the ignored part and flips
	 * isAmountChanged, which is true whenever the callers use this. The confirm-dialog label is
	 * then shown again.
	 */
	final void resetAmountChange() {
		payOrder.setTrade_amount(previousTradeAmount);
		payOrder.setIgnore_amount("0");
		isAmountChanged = !isAmountChanged;
		payCallback.showConfirmDialog(
				getString(com.brilavo.smartphonepos.sxnx.R.string.change_amt_clear_zero), this);
	}

	/**
	 * Applies the pending amount input, converting units to cents, so "12.3" becomes "1230". The
	 * ignored part is zeroed and the confirm-dialog label is shown again.
	 */
	final void applyChangedAmount() {
		confirmedAmount = changeAmountInput;

		payOrder.setTrade_amount(String.format("%.0f",
				Double.parseDouble(confirmedAmount) * 100.0));
		payOrder.setIgnore_amount("0");

		payCallback.showConfirmDialog(
				getString(com.brilavo.smartphonepos.sxnx.R.string.change_amt_clear_zero), this);
	}

	/**
	 * Replaces ord_no with a fresh id and caches the order under the new number with status "3".
	 * When the first linked entry's type is not "1", its coupon on the old number is then
	 * refunded, asking for shop entry first if the app key or details are still unknown.
	 */
	final void changeOrderNo() {
		StringBuffer buffer = new StringBuffer();
		previousOrdNo = payOrder.getOrd_no();
		buffer.append("更新订单号  " + "原ord_no:" + payOrder.getOrd_no() + "\t");
		payOrder.setOrd_no(PayUtils.createOrderId());
		buffer.append("change " + "新 ord_no:" + payOrder.getOrd_no() + "\t");
		buffer.append("trade_amt:" + payOrder.getTrade_amount());
		LogUtil2.log(getActivity(),
				buffer.toString());
		buffer.delete(0, buffer.length());

		TradeCacheDao dao = new TradeCacheDao(getActivity());
		String en = CryptoUtil.encrypt(AppData.gson
				.toJson(payOrder));
		dao.insertTrade(en, payOrder.getOrd_no(), null,
				PrefsStore.getString(getActivity(), "mct_no", ""),
				payOrder.getTrade_amount(),
				ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime()
						* 1000L),
				"3");
		dao.close();
		refreshPayDisplay();

		if (payOrder.getApp_para() != null
				&& payOrder.getApp_para().size() > 0
				&& !"1".equals(payOrder.getApp_para().get(0)
						.getType())) {
			showWaitingDialog("优惠权益更换订单中");
			// The refund must target the number the coupon was bound to, so the old number is kept
			// before the new one is used.
			pendingOrdNo = previousOrdNo;
			discountOrderState = 2;
			if (aesKey != null && appDetail != null) {
				refundCoupon();
			} else {
				requestShopEntry(appPayList.get(selectedAppIndex)
						.getApp_id());
			}
		}
	}

	/**
	 * A zero trade amount ("0" or "0.00") hides the grid and shows the confirm button with the
	 * cash icon, since there is nothing left to charge. Any other amount shows the grid.
	 */
	private void updatePayButton() {
		if (Double.parseDouble(payOrder.getTrade_amount()) == 0.0) {
			cashCouponText.setText(getString(com.brilavo.smartphonepos.sxnx.R.string.sure));
			cashCouponImage
					.setImageResource(com.brilavo.smartphonepos.sxnx.R.drawable.img_pay_cash);
			cashCouponLayout.setVisibility(View.VISIBLE);
			payTypeGrid.setVisibility(View.GONE);
		} else {
			cashCouponLayout.setVisibility(View.GONE);
			payTypeGrid.setVisibility(View.VISIBLE);
		}
	}

	final void dismissWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	/**
	 * Builds payTypes and the grid, then creates the reporters, the loading dialog and the reset
	 * flags, and ends by loading the order. A stored currency has the form "something,CODE SIGN";
	 * for example "x,TWD NT$" selects types whose currency is "*" or contains "TWD". A stored
	 * value without a comma leaves the list empty.
	 */
	private void initPayTypes() {

		payTypes = new ArrayList<>();
		String currUserCurrency = PrefsStore.getString(getActivity(),
				"usedCurrency", "null");
		String currencySometime = PrefsStore.getString(getActivity()
				.getApplicationContext(), "currencySometime", "");
		// A non-empty currencySometime overrides the usedCurrency preference.
		if (currencySometime.length() > 0) {
			currUserCurrency = currencySometime;
		}
		if (comeFrom == FROM_OUT_APP) {
			if (!currUserCurrency.equals("null")) {
				String shopCurrencies[] = currUserCurrency.split(",");
				if (shopCurrencies.length > 1) {
					String currency[] = shopCurrencies[1].split(" ");
					for (PayTypeData data : AppData.getInstance().payTypes) {
						if ("*".equals(data.getPmt_currency())
								|| (data.getPmt_currency() != null && data
										.getPmt_currency().contains(currency[0]))) {
							payTypes.add(data);
						}
					}
				}
			} else {
				for (PayTypeData data : AppData.getInstance().payTypes) {
					if ("*".equals(data.getPmt_currency())
							|| "CNY".equals(data.getPmt_currency())) {
						payTypes.add(data);
					}
				}
			}
		} else {
			if (!currUserCurrency.equals("null")) {
				String shopCurrencies[] = currUserCurrency.split(",");
				if (shopCurrencies.length > 1) {
					String currency[] = shopCurrencies[1].split(" ");
					for (PayTypeData data : AppData.getInstance().payTypes) {
						if ("*".equals(data.getPmt_currency())
								|| (data.getPmt_currency() != null && data
										.getPmt_currency().contains(currency[0]))) {
							// In-app calls drop Cash when the caller disabled it, and in limited
							// mode drop types whose pmt_type contains "1", "5" or "6".
							if (!isNeedCash && "Cash".equals(data.getPmt_tag())) {

							} else if (AppData.limitedMode
									&& (data.getPmt_type().contains("1")
											|| data.getPmt_type().contains("5")
											|| data.getPmt_type().contains("6"))) {

							} else {
								payTypes.add(data);
							}
						}
					}
				}
			} else {
				payTypes.addAll(AppData.getInstance().payTypes);
			}
		}

		appPayList = new ArrayList<>();
		// Second pass: an entry is removed when its pmt_type is "6", when
		// PayHelper.isPayTypeSupported returns true for its tag, or when it is Cash in limited
		// mode. Decrementing i after each removal makes the loop test the element that moved into
		// that slot.
		for (int i = 0; i < payTypes.size(); i++) {
			if ((payTypes.get(i).getPmt_type() != null && payTypes.get(i)
					.getPmt_type().equalsIgnoreCase("6"))
					|| PayHelper
							.isPayTypeSupported(payTypes.get(i).getPmt_tag(),
									(AppData.getInstance().payTypes != null) ? AppData
											.getInstance().payTypes
											: AppData.getInstance().appPayTypes)
					|| ("Cash".equals(payTypes.get(i).getPmt_tag()) && AppData.limitedMode)) {
				payTypes.remove(i);
				i--;
			}
		}
		// The adapter is sized from the grid's measured width and height at this moment.
		payTypeAdapter = new PayTypeAdapter(getActivity(), payTypes,
				handler, payTypeGrid.getMeasuredWidth(),
				payTypeGrid.getMeasuredHeight());
		payTypeGrid.setAdapter(payTypeAdapter);
		payTypeGrid.setOnItemClickListener(itemClickListener);
		payTypeGrid.smoothScrollToPosition(0);
		closeButton.setOnClickListener(this);
		cardCouponButton.setOnClickListener(this);
		// Three reporters post to requestHandler and payOrderRequest posts to mainHandler, so the
		// commitPayOrder reply is handled apart from the other order replies.
		alipayRequest = new com.brilavo.smartphonepos.callback.NetStatusReporter(
				getActivity(), logTag, requestHandler);
		payOrderTask = new com.brilavo.smartphonepos.callback.NetDownloadNotifier(
				getActivity(), logTag, requestHandler);
		preorderRequest = new com.brilavo.smartphonepos.callback.NetSocketNotifier(
				getActivity(), logTag, requestHandler);
		payOrderRequest = new com.brilavo.smartphonepos.callback.NetStatusReporter(
				getActivity(), logTag, mainHandler);
		waitingDialog = new LoadingDialog2(getActivity(),
				com.brilavo.smartphonepos.sxnx.R.style.dialogstyle2);
		selectedPayIndex = -1;
		isDoPay = false;
		isClosing = false;
		isLockTrade = false;

		// Runs last because it loads payOrder and calls refreshPayDisplay, which needs the views
		// and payTypeAdapter set up above.
		loadArguments();

	}

	/**
	 * Queues the linked app's print lines when the first linked entry has type "1" and carries
	 * print data. The app name is looked up in AppDataStore and becomes the first line when found.
	 * The lines are added to an existing printer cache list, or a new list is created.
	 */
	private void printCashReceipt() {
		if (payOrder.getApp_para() != null
				&& "1".equals(payOrder.getApp_para().get(0)
						.getType())) {
			try {
				// the service's print lines are appended to the receipt
				CashPrintModel cashPrintModel = new CashPrintModel();
				List<CashPrintDet> content = new ArrayList<>();
				cashPrintModel.setContent(content);
				String app_name = null;
				AppDataStore dataStore = new AppDataStore(getActivity());
				for (AppGeneralData.AppItemData appModel : dataStore
						.getAllApps()) {
					if (payOrder.getApp_para().get(0).getApp_id()
							.equals(appModel.getApp_id())) {
						app_name = appModel.getApp_name();
						break;
					}
				}
				if (app_name != null) {
					content.add(PrintConstant.addItem("交易来源：" + app_name, 0, 0));
				}
				if (payOrder.getApp_para() != null
						&& payOrder.getApp_para().size() > 0
						&& payOrder.getApp_para().get(0).getPrint() != null) {
					CashPrintModel print = PrintConstant.transferPrintFormat(payOrder
							.getApp_para().get(0).getPrint());
					if (print != null) {
						for (CashPrintDet det : print.getContent()) {
							content.add(det);
						}
					}
					if (PrinterDeviceManager.getInstance().getCacheModel() != null) {
						PrinterDeviceManager.getInstance().getCacheModel()
								.add(cashPrintModel);
						return;
					}
					List<CashPrintModel> cachePrints = new ArrayList<>();
					cachePrints.add(cashPrintModel);
					Logger.logInfo("requestPrinter",
							AppData.gson.toJson(cachePrints));
					PrinterDeviceManager.getInstance().setCacheModel(
							cachePrints);
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refunds the coupons bound to pendingOrdNo, using the refund fields and URL from appDetail's
	 * settings; nothing happens while appDetail is null. Only fields named trade_no get a value
	 * here.
	 */
	final void refundCoupon() {
		if (null == appDetail) {
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("ord_no", pendingOrdNo);
		params.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
		params.put("shop_no",
				PrefsStore.getString(getActivity(), "shop_no", ""));
		if (AppData.getInstance().userInfo != null
				&& AppData.getInstance().userInfo.getShop_full_name() != null
				&& AppData.getInstance().userInfo.getShop_full_name().length() > 0) {
			// The shop name is sent as Unicode escapes, and any doubled backslash before "u" is
			// collapsed to a single one.
			String shopName = PayUtils.toUnicodeEscape(AppData.getInstance().userInfo
					.getShop_full_name());
			shopName = shopName.replace("\\\\u", "\\u");
			params.put("shop_name", shopName);
		}
		List<SettingModel.QueryBean.FieldsBean> refundFields = appDetail
				.getSetting().getRefund().getFields();
		for (SettingModel.QueryBean.FieldsBean field : refundFields) {
			if ("trade_no".equals(field.getName())) {
				if (appPayList.get(selectedAppIndex).getMore() != null
						&& appPayList.get(selectedAppIndex).getMore().size() > 0) {
					// Joins the main trade number with every extra one, so "T1" with extras "T2"
					// and "T3" gives "T1,T2,T3"; the trailing comma is removed last.
					StringBuffer sbuffer = new StringBuffer();
					sbuffer.append(appPayList.get(selectedAppIndex).getTrade_no());
					sbuffer.append(",");
					List<PayAppInfoModel> list = appPayList.get(
							selectedAppIndex).getMore();
					for (PayAppInfoModel model : list) {
						sbuffer.append(model.getTrade_no());
						sbuffer.append(",");
					}
					sbuffer.delete(sbuffer.length() - 1, sbuffer.length());
					params.put(field.getName(), sbuffer.toString());
				} else {
					params.put(field.getName(), appPayList.get(selectedAppIndex)
							.getTrade_no());
				}
			}
		}
		requestRefundCoupon(appDetail.getSetting().getRefund().getUrl(),
				params, appDetail.getAes_key(), appDetail.getApp_token());
	}

	/**
	 * Called after a payment activity returns without success. For types whose pmt_type contains
	 * "2" or "3", or for the wallet and scan tags listed, the selection is cleared and the order
	 * gets a new number, except that external calls finish instead. An external call started with
	 * a tag only clears that tag and keeps the order. Other types return unchanged.
	 */
	private void checkResumePay() {
		LogUtil2.log(getActivity(),
				"PayConsumeFragment onResume-->curselect:" + selectedPayIndex);
		if (selectedPayIndex >= 0 && payTypes != null
				&& selectedPayIndex < payTypes.size() && !isPaySuccess) {
			String pmt_type = payTypes.get(selectedPayIndex).getPmt_type();
			if (pmt_type != null
					&& (pmt_type.contains("2") || pmt_type.contains("3"))) {
				if (comeFrom == FROM_OUT_APP) {
					if (pmtTagArg != null) {
						pmtTagArg = null;
						pmtTypeArg = null;
						return;
					}
					selectedPayIndex = -1;
					getActivity().finish();
					return;
				}
				selectedPayIndex = -1;
			} else {
				String tag = payTypes.get(selectedPayIndex).getPmt_tag();
				if (!tag.equals("Alipay") && !tag.equals("Alipay1")
						&& !tag.equals("Baifubao") && !tag.equals("Weixin")
						&& !tag.equals("Weixin1") && !tag.equals("WeixinTWXG")
						&& !tag.equals("ScanInOne")) {
					return;
				}
				selectedPayIndex = -1;
				if (comeFrom == FROM_OUT_APP) {
					getActivity().finish();
					return;
				}
			}
			changeOrderNo();
		}
	}

	/**
	 * Submits a member-card payment: marks success, sets the "Diy" tag, caches a submit record
	 * with status "1", sends the order, then attaches extraData and updates the cached row. The
	 * request is sent before extraData is attached to the order; only the cached copy gets it.
	 */
	private void submitMemberCardPay() {
		LogUtil2.log(getActivity(), "会员卡支付提交->" + payOrder.getOrd_no());
		isPaySuccess = true;
		payOrder.setOrd_name(PayUtils.createOrderName(getActivity(), payOrder));
		payOrder.setPmt_name("会员卡支付");
		payOrder.setPmt_tag("Diy");
		if (extraData == null) {
			extraData = new HashMap<>();
		}
		payOrder.setTrade_pay_time(ScreenUtil.formatDateTime(AppData.getInstance()
				.getCurrentTime() * 1000L));
		TradeCacheDao cacheDao = new TradeCacheDao(getActivity());
		cacheDao.insertSubmitTrade(
				CryptoUtil.encrypt(AppData.gson.toJson(payOrder)),
				payOrder.getOrd_no(),
				PrefsStore.getString(getActivity(), "mct_no", ""),
				payOrder.getTrade_amount(), "1");
		showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
		commitPayOrder(payOrder);
		payOrder.setExtra(extraData);
		cacheDao.updateTrade(
				CryptoUtil.encrypt(AppData.gson.toJson(payOrder)),
				payOrder.getOrd_no(), payOrder.getTrade_no(),
				PrefsStore.getString(getActivity(), "mct_no", ""),
				payOrder.getTrade_amount(), payOrder.getTrade_pay_time(), "1");
		cacheDao.close();
		// Clears the unfinished-trade flag that loadArguments set when the order was opened.
		PrefsStore.putBoolean(getActivity(), "exist_err_trade", false);
	}

	/**
	 * Redraws the order summary through the host in mode 3, then updates the confirm/grid switch
	 * from the current trade amount.
	 */
	final void refreshPayDisplay() {
		payCallback.showPayOrder(3, payOrder);
		updatePayButton();
	}

	@Override
	public void refreshData() {

		if (titleInterface != null)
			titleInterface.setTitle(getString(com.brilavo.smartphonepos.sxnx.R.string.syt));

	}

	/**
	 * Applies messages routed to this fragment by bundle "type". Type 33 starts best-type, barcode
	 * or phone flows; type 34 starts network payments; types 24, 32 and 25 load receipt models,
	 * and when a model fails its checks a toast is shown and the activity finishes.
	 */
	@Override
	public void initArguments(Bundle bundle) {
		if (bundle != null) {
			int type = bundle.getInt("type");
			switch (type) {
			case 33:
				int besttype = bundle.getInt("besttype");
				switch (besttype) {
				case 1:
					// The half-second delay lets the current message finish before BestTypeTask
					// runs.
					mainHandler.postDelayed(new BestTypeTask(this), 500L);
					break;
				case 3:
					if (ScreenUtil.hasPermission(getActivity(),
							Manifest.permission.CAMERA)) {
						Intent intent = new Intent(getActivity(),
								BarCode.class);
						getActivity().startActivityForResult(intent,
								REQUEST_BAR_CODE);

					} else {
						// From API 23 the permission prompt goes through DialogHelper; its confirm
						// reaches processMessage as 4024 with arg1 1, which requests the camera.
						if (Build.VERSION.SDK_INT >= 23) {
							DialogHelper
									.showConfirmDialog(
											false,
											getActivity().getString(
													com.brilavo.smartphonepos.sxnx.R.string.confirm),
											getActivity().getString(
													com.brilavo.smartphonepos.sxnx.R.string.app_name)
													+ "APP"
													+ getActivity()
															.getString(
																	com.brilavo.smartphonepos.sxnx.R.string.permissions_camera),
											PERMISSION_CAMERA, getActivity(),
											handler);
						} else {
							MessageDialog dialog = new MessageDialog(
									getActivity(),
									com.brilavo.smartphonepos.sxnx.R.style.dialogstyle2, mainHandler);
							dialog.setContentSpan(
									getString(com.brilavo.smartphonepos.sxnx.R.string.request_permission),
									null, true);
							dialog.setSelectedIndex(257);
							dialog.show();
						}
					}
					break;
				case 2:
					String phone = bundle.getString("phone");
					mainHandler.postDelayed(new SendPayDataTask(this, phone), 500L);
					break;
				}
				break;
			case 34:
				int requestType = bundle.getInt("requestType");
				switch (requestType) {
				// Request 65816 sends a preorder for payModelResult's amount and order id; nettype
				// only sets isNetPay, and any other nettype does nothing.
				case 65816:
					int nettype = bundle.getInt("nettype");
					switch (nettype) {
					case 1:
						isNetPay = false;
						showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
						requestAliPreorder("" + payModelResult.getRealamount(),
								payModelResult.getOrderid());
						break;
					case 2:
						isNetPay = true;
						showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
						requestAliPreorder("" + payModelResult.getRealamount(),
								payModelResult.getOrderid());
						break;
					}

					break;
				// Only nettype 2 acts, opening NetPayActivity with the total fee and order id;
				// nettype 1 does nothing.
				case 65841:
					int payType = bundle.getInt("nettype");
					switch (payType) {
					case 1:
						break;
					case 2:
						Intent intent = new Intent(getActivity(),
								NetPayActivity.class);
						Type type2 = new TypeToken<WxPayModel>() {
						}.getType();
						try {
							OrderInfoModel orderModel = new WxPayModel();
							orderModel
									.setTotal_fee("" + payModelResult.getRealamount());
							orderModel.setOut_trade_no(payModelResult
									.getOrderid());
							String json = AppData.gson
									.toJson(orderModel, type2);
							intent.putExtra("model", json);
							intent.putExtra("type", 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getActivity().startActivityForResult(intent, 1118);
						break;
					}

					break;
				case 65843:
					doPayTypeAction(bundle.getInt("nettype"));
					break;
				}
				break;
			case 24:
				payBackModel = null;
				try {
					payBackModel = AppData.gson.fromJson(
							bundle.getString("backModel"), PayBackModel.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (payBackModel != null) {
					mainHandler.sendMessage(mainHandler.obtainMessage(3));
				} else {
					showToast("err", 3000);
					getActivity().finish();
				}
				break;
			case 32:
				payBackModel = null;
				PayModel pay_model = null;
				try {
					pay_model = AppData.gson.fromJson(bundle.getString("model"),
							PayModel.class);
					payBackModel = AppData.gson.fromJson(
							bundle.getString("backModel"), PayBackModel.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The model is accepted only with a non-negative amount, a non-empty order id and
				// at least one row; its values are copied into the existing payModelResult rather
				// than replacing it.
				if (pay_model != null && payBackModel != null
						&& pay_model.getRealamount() >= 0
						&& pay_model.getOrderid() != null
						&& !pay_model.getOrderid().equals("")
						&& pay_model.getList() != null
						&& pay_model.getList().size() > 0) {

					payModelResult.setChargeamount(pay_model.getChargeamount());
					payModelResult.setErrcode(pay_model.getErrcode());
					payModelResult.setMsg(pay_model.getMsg());
					payModelResult.setOrderid(pay_model.getOrderid());
					payModelResult.setType(pay_model.getType());
					payModelResult.setRealamount(pay_model.getRealamount());
					payModelResult.setRet(pay_model.getRet());
					payModelResult.setStatus(pay_model.getStatus());
					payModelResult.setUcid(pay_model.getUcid());
					payModelResult.getList().clear();
					for (int i = 0; i < pay_model.getList().size(); i++) {
						payModelResult.getList().add(pay_model.getList().get(i));
					}
					payBackModel.setOrderid(pay_model.getOrderid());

					// Status 1 gives verifycancel "0" and any other status "1".
					if (payModelResult.getStatus() == 1) {
						payBackModel.setVerifycancel("0");

					} else {
						payBackModel.setVerifycancel("1");
					}

					Type extraType = new TypeToken<Map<String, String>>() {
					}.getType();
					extraData = AppData.gson
							.fromJson(bundle.getString("extra"), extraType);
					if (extraData == null) {
						extraData = new HashMap<>();
					}
					// After each original-amount row, when a member-card amount is present, a
					// discount row and a card row are inserted. For example "20.00元" with
					// payamount "15" gives a discount of "5.00" at i+1 and "15" at i+2.
					for (int i = 0; i < payModelResult.getList().size(); i++) {
						if ((payModelResult.getList().get(i).getListname() != null && payModelResult
								.getList().get(i).getListname()
								.indexOf("原始金额") != -1)) {
							if (extraData.containsKey("payamount")) {
								try {
									PayListModel model = new PayListModel();
									model.setListcolor("0");
									model.setListname("优惠金额");
									model.setListcontent(String.format(
											"%.2f",
											Double.parseDouble(payModelResult
													.getList().get(i)
													.getListcontent()
													.replace("元", ""))
													- Double.parseDouble(extraData
															.get("payamount"))));
									payModelResult.getList().add(i + 1, model);
									PayListModel moo = new PayListModel();
									moo.setListcolor("0");
									moo.setListname("会员卡支付");
									moo.setListcontent(extraData
											.get("payamount"));

									payModelResult.getList().add(i + 2, moo);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}

					// A zero real amount leaves nothing payable, so payable and discount rows are
					// removed; i is decremented to recheck the shifted slot.
					if (payModelResult.getRealamount() == 0) {
						for (int i = 0; i < payModelResult.getList().size(); i++) {
							if ((payModelResult.getList().get(i).getListname() != null && payModelResult
									.getList().get(i).getListname()
									.indexOf("应付金额") != -1)
									|| (payModelResult.getList().get(i)
											.getListname() != null && payModelResult
											.getList().get(i).getListname()
											.indexOf("折扣") != -1)) {
								payModelResult.getList().remove(i);
								i--;
							}
						}
					}
					// The first points row is renamed to the running total, and the points for
					// this purchase are inserted just before it.
					if (extraData.containsKey("consumePoint")) {
						for (int i = 0; i < payModelResult.getList().size(); i++) {
							if ((payModelResult.getList().get(i).getListname() != null && payModelResult
									.getList().get(i).getListname()
									.indexOf("积分") != -1)) {
								payModelResult.getList()
										.get(i).setListname("累计积分");
								if (extraData.containsKey("consumePoint")) {
									PayListModel model = new PayListModel();
									model.setListcolor("0");
									model.setListname("本次积分");
									model.setListcontent(extraData
											.get("consumePoint"));
									payModelResult.getList().add(i, model);
								}
								break;
							}
						}
					}
					Logger.logInfo("vipcardstate", AppData.gson.toJson(payBackModel));
					mainHandler.sendMessage(mainHandler.obtainMessage(3));
				} else {
					showToast("err", 3000);
					getActivity().finish();
				}
				break;
			case 25:
				PayModel paymodel = null;
				try {
					paymodel = AppData.gson.fromJson(bundle.getString("model"),
							PayModel.class);

				} catch (Exception e) {
					e.printStackTrace();
				}

				Logger.logInfo("model!=null", "paymodel");

				if (paymodel != null && paymodel.getRealamount() >= 0
						&& paymodel.getOrderid() != null
						&& !paymodel.getOrderid().equals("")
						&& paymodel.getList() != null
						&& paymodel.getList().size() > 0) {
					payModelResult.setChargeamount(paymodel.getChargeamount());
					payModelResult.setErrcode(paymodel.getErrcode());
					payModelResult.setMsg(paymodel.getMsg());
					payModelResult.setOrderid(paymodel.getOrderid());
					payModelResult.setType(paymodel.getType());
					payModelResult.setRealamount(paymodel.getRealamount());
					payModelResult.setRet(paymodel.getRet());
					payModelResult.setStatus(paymodel.getStatus());
					payModelResult.setUcid(paymodel.getUcid());
					payModelResult.getList().clear();
					for (int i = 0; i < paymodel.getList().size(); i++) {
						payModelResult.getList().add(paymodel.getList().get(i));
					}
					payBackModel.setOrderid(paymodel.getOrderid());
					payCallback.showPayOrder(3, payOrder);
					if (payModelResult.getStatus() == 1) {
						payBackModel.setVerifycancel("0");
					} else {
						payBackModel.setVerifycancel("1");
					}

					// For a zero amount, the icon of the first pay entry with code "002" is loaded
					// from the memory cache when available, with the launcher icon as fallback,
					// and the confirm button replaces the grid.
					if (payModelResult.getRealamount() == 0) {
						for (int i = 0; i < AppData.landModel.getPay().size(); i++) {
							if ("002".equals(AppData.landModel.getPay().get(i)
									.getPaycode())) {
								cashCouponText
										.setText(getString(com.brilavo.smartphonepos.sxnx.R.string.sure));
								ImageLoader2 imageLoader2 = ImageLoader2
										.getInstance(getActivity());
								Bitmap bitmap = imageLoader2.loadInto(
										BitmapMemoryCache.bitmaps,
										AppData.landModel.getPay()
												.get(i).getPayicon(),
										cashCouponImage, new BitmapLoadCallback(this),
										cashCouponImage.getMeasuredWidth(),
										cashCouponImage.getMeasuredHeight());
								if (bitmap != null) {
									cashCouponImage.setImageBitmap(bitmap);
								} else {
									cashCouponImage
											.setImageResource(com.brilavo.smartphonepos.sxnx.R.drawable.ic_launcher);
								}
								break;
							}
						}
						cashCouponLayout.setVisibility(View.VISIBLE);
						payTypeGrid.setVisibility(View.GONE);
					} else {
						cashCouponLayout.setVisibility(View.GONE);
						payTypeGrid.setVisibility(View.VISIBLE);
					}
				} else {
					showToast("err", 3000);
					getActivity().finish();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Message 4024 comes from the permission confirm dialogs: arg1 1 requests the camera with code
	 * 1 for the barcode scan, and 9604 requests it with code 3 for scan-in-one. The result arrives
	 * in onRequestPermissionsResult.
	 */
	@Override
	protected void processMessage(Message msg) {
		super.processMessage(msg);
		if (msg.what == 4024) {
			DialogHelper.dismissAll();
			switch (msg.arg1) {
			case 1:
				requestPermissions(
						new String[] { Manifest.permission.CAMERA },
						PERMISSION_CAMERA);
				break;
			case 9604:
				requestPermissions(
						new String[] { Manifest.permission.CAMERA },
						3);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sizes controls from the screen height: on a 1920-pixel screen the close button gets 124 px
	 * and the card coupon button 155 px. The choose layout's bottom margin matches the coupon
	 * button, or is 0 when the button is hidden.
	 */
	@Override
	protected void initView(View view) {
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		closeButton.getLayoutParams().height = (int) (screenHeight * 0.065f);
		int height = 0;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((LinearLayout) view
				.findViewById(com.brilavo.smartphonepos.sxnx.R.id.chooseLayout)).getLayoutParams();
		if (cardCouponButton.getVisibility() == View.VISIBLE) {
			height = (int) (screenHeight * 0.081f);
			cardCouponButton.getLayoutParams().height = height;
		}
		params.bottomMargin = height;

		cardCouponButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				ScreenSizes.getMediumSize(getActivity()));
		cashCouponText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				ScreenSizes.getMediumSize(getActivity()));
	}

	/**
	 * Returns true and shows an exit confirmation with DIALOG_EXIT_CONFIRM when linked coupon
	 * entries exist; closing waits for that dialog.
	 */
	public boolean hasCouponApplied() {
		boolean invalidateOrder = (appPayList != null && appPayList.size() > 0);
		if (invalidateOrder) {
			DialogHelper.createMessageDialog(
					getActivity(), "当前交易存在关联优惠券，是否要退出交易?", 2, DIALOG_EXIT_CONFIRM,
					"是的", "返回", false, mainHandler);
		}
		return invalidateOrder;
	}

	public void markClosing() {
		isClosing = true;
	}

	/**
	 * Reads the order from the "model" argument. It fills empty amounts, sets the currency and
	 * terminal token, stamps create_time, and caches the order with status "3" and the original
	 * amount. It also sets the unfinished-trade flag, which is cleared only on success. Any
	 * exception is printed, and payOrder may then stay null.
	 */
	public void loadArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				comeFrom = bundle.getInt("activity", 1);
				Type orderType = new TypeToken<PayOrderModel>() {
				}.getType();
				payOrder = AppData.gson.fromJson(bundle.getString("model"),
						orderType);
				if (payOrder.getExtra() != null) {
					extraData = payOrder.getExtra();
				}
				Logger.logInfo("curr Extra", AppData.gson.toJson(extraData));
				// TWD and NT$ are the defaults, kept only when no currency string below has the
				// "x,CODE SIGN" shape.
				payOrder.setCurrency("TWD");
				payOrder.setCurrency_sign("NT$");
				// missing amounts get their initial values
				if (payOrder.getTrade_amount() == null
						|| payOrder.getTrade_amount().length() == 0) {
					payOrder.setTrade_amount(payOrder.getOriginal_amount());
				}
				if (payOrder.getIgnore_amount() == null
						|| payOrder.getIgnore_amount().length() == 0) {
					payOrder.setIgnore_amount("0");
				}
				if (payOrder.getDiscount_amount() == null
						|| payOrder.getDiscount_amount().length() == 0) {
					payOrder.setDiscount_amount("0");
				}
				String currUserCurrency = PrefsStore.getString(
						getActivity().getApplicationContext(), "usedCurrency",
						"null");
				String currencySometime = PrefsStore.getString(
						getActivity().getApplicationContext(),
						"currencySometime", "");
				if (!AppData.isRelease) {
					Logger.logInfo("currUserCurrency", currUserCurrency);
					Logger.logInfo("currencySometime", currencySometime);
				}
				if (currencySometime.length() > 0) {
					currUserCurrency = currencySometime;
				}
				// External calls take the currency from the rmb resource string; in-app calls use
				// the stored shop currency and fall back to that resource.
				if (comeFrom == FROM_OUT_APP) {
					String demo_currcency_sign = getString(com.brilavo.smartphonepos.sxnx.R.string.rmb);
					String demo_currcency[] = demo_currcency_sign.split(",");
					if (demo_currcency.length > 1) {
						String currency[] = demo_currcency[1].split(" ");
						payOrder.setCurrency(currency[0]);
						if (currency.length > 1) {
							payOrder.setCurrency_sign(currency[1]);
						}
					}
				} else {
					if (!currUserCurrency.equals("null")) {
						String shopCurrencies[] = currUserCurrency.split(",");
						if (shopCurrencies.length > 1) {
							String currency[] = shopCurrencies[1].split(" ");
							payOrder.setCurrency(currency[0]);
							if (currency.length > 1) {
								payOrder.setCurrency_sign(currency[1]);
							}
						}
					} else {
						String currcency_sign = getString(com.brilavo.smartphonepos.sxnx.R.string.rmb);
						String currcency[] = currcency_sign.split(",");
						if (currcency.length > 1) {
							String currency[] = currcency[1].split(" ");
							payOrder.setCurrency(currency[0]);
							if (currency.length > 1) {
								payOrder.setCurrency_sign(currency[1]);
							}
						}
					}
				}
				String token = PrefsStore.getString(getActivity(), "tml_token",
						"");
				if (token.length() > 0) {
					payOrder.setTml_token(token);
				}

				// getCurrentTime is in seconds, hence the multiplication by 1000 before
				// formatting.
				payOrder.setCreate_time(ScreenUtil.formatDateTime(AppData.getInstance()
						.getCurrentTime() * 1000L));
				originalMoney = Double.parseDouble(payOrder.getOriginal_amount()) / 100.0;
				payListItems = new ArrayList<>();
				TradeCacheDao cacheDao = new TradeCacheDao(getActivity());
				String temp = CryptoUtil.encrypt(AppData.gson
						.toJson(payOrder));
				cacheDao.insertTrade(temp, payOrder.getOrd_no(), "",
						PrefsStore.getString(getActivity(), "mct_no", ""),
						payOrder.getOriginal_amount(),
						payOrder.getCreate_time(), "3");
				cacheDao.close();
				PrefsStore.putBoolean(getActivity(), "exist_err_trade",
						true);
				refreshPayDisplay();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Exit is allowed only while no payment activity holds the trade and no payment has succeeded.
	 */
	public boolean canExitPay() {

		return !isLockTrade && !isPaySuccess;
	}

	/**
	 * Handles every returned activity. Code 1118 carries payment results: "end" 1 is success, 2 is
	 * a cancel or failure, and anything else ends the trade. Other codes cover the remark,
	 * barcode, coupon and amount dialogs. The trade cache is opened at the start and closed before
	 * returning to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (!AppData.isRelease) {
			Logger.logInfo("onActivityResult", requestCode + "  "
					+ resultCode);
			ImageFileUtil.writeLog("", "onActivityResult = " + requestCode + "  " + resultCode);
		}

		FileLogger.debug("Paycons", "curselect:" + selectedPayIndex);

		LogUtil2.log(getActivity(),
				"PayConsumeFragment onActivityResult-->" + requestCode
						+ "  resultCode:" + resultCode);

		// Any return from a launched activity ends its hold on the trade.
		isLockTrade = false;
		TradeCacheDao cacheDao = new TradeCacheDao(getActivity());
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				if (requestCode == REQUEST_REMARK) {
					if (data.getExtras() != null && data.getExtras().size() > 0) {
						payOrder.setRemark(data.getExtras().getString(
								"content"));
					}
				} else if (requestCode == 1118) {
					int end = data.getIntExtra("end", 0);
					if (end == 1) {
						String out_no;
						// Limited mode prints a received-amount slip right away from the trade
						// amount in cents, so "1250" prints as 12.5.
						if (AppData.limitedMode) {
							printReceivedAmount(String.format(
									"%.2f",
									Double.parseDouble(payOrder
											.getTrade_amount()) / 100.0));
						}
						showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
						isPaySuccess = true;
						payOrder.setPmt_tag(payTypes.get(selectedPayIndex)
								.getPmt_tag());
						payOrder.setPmt_name(payTypes.get(selectedPayIndex)
								.getPmt_name());
						payOrder.setTrade_pay_time(ScreenUtil.formatDateTime(AppData
								.getInstance().getCurrentTime() * 1000L));
						payOrder.setOrd_name(PayUtils.createOrderName(getActivity(), payOrder));
						payTypes.get(selectedPayIndex).getPmt_type();
						PrefsStore.putBoolean(getActivity(), "exist_err_trade", false);
						// Cash stores change and cash-used figures in extraData and trade_result.
						// It submits when the network is up; otherwise it finishes locally with
						// only the submit record cached.
						if ("Cash".equals(payTypes.get(selectedPayIndex)
								.getPmt_tag())) {
							data.getStringExtra("money");

							if (extraData == null) {
								extraData = new HashMap<>();
							}
							extraData.put("zl",
									data.getStringExtra("zl"));
							extraData.put("xjsy",
									data.getStringExtra("xjsy"));
							payOrder.setExtra(extraData);
							payOrder.setTrade_result(AppData.gson
									.toJson(extraData));
							String en = CryptoUtil.encrypt(AppData.gson
									.toJson(payOrder));
							cacheDao.insertSubmitTrade(
									en,
									payOrder.getOrd_no(),
									PrefsStore.getString(getActivity(), "mct_no", ""),
									payOrder.getTrade_amount(), "1");
							if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
								showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
								commitPayOrder(payOrder);
							} else {

								onPayFinished(AppData.gson.toJson(payOrder));
							}

							out_no = "";
						} else if ("Chinaums".equals(payTypes
								.get(selectedPayIndex).getPmt_tag())) {
							String jsonConsumeResult = data
									.getStringExtra("resultinfo");
							ConsumeResult result = AppData.gson.fromJson(
									jsonConsumeResult, ConsumeResult.class);
							out_no = result.getSerialNo();
							payOrder.setTrade_no(result.getSerialNo());
							payOrder.setTrade_account(result.getCardNo());
							payOrder.setTrade_result(AppData.gson
									.toJson(result));
							String en = CryptoUtil.encrypt(AppData.gson
									.toJson(payOrder));
							cacheDao.insertSubmitTrade(
									en,
									payOrder.getOrd_no(),
									PrefsStore.getString(getActivity(), "mct_no", ""),
									payOrder.getTrade_amount(), "1");
							if (result != null) {
								List<CashPrintModel> cacheDatas = new ArrayList<>();
								for (int i = 0; i < AppData.printCount; i++) {
									CashPrintModel model = PrintConstant
											.getPosPrinter(getActivity(),
													result, i);
									cacheDatas.add(model);
								}
								PrinterDeviceManager.getInstance().setCacheModel(
										cacheDatas);
							}
							if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
								showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
								commitPayOrder(payOrder);
							} else {

								onPayFinished(AppData.gson.toJson(payOrder));
							}
						} else if ("Kayouzhifu".equals(payTypes.get(
								selectedPayIndex).getPmt_tag())) {
							String jsonnib = data.getStringExtra("listmodel");
							payModelResult = AppData.gson.fromJson(jsonnib,
									PayModel.class);
							String jsonCardResult = data
									.getStringExtra("resultinfo");
							CardResult result = AppData.gson.fromJson(
									jsonCardResult, CardResult.class);
							payBackModel.setAmount(String.format("%.2f",
									Double.parseDouble(result
											.getAmount()) / 100.0));
							payBackModel.setCardno(result.getCard_number());
							payBackModel.setBillid(result.getTrace());
							if (payModelResult.getStatus() == 1) {
								payBackModel.setVerifycancel("0");

							} else {
								payBackModel.setVerifycancel("1");
							}
							payOrder.setOrd_name(PayUtils.createOrderName(
									getActivity(), payOrder));
							out_no = result.getTrace();
							payOrder.setTrade_no(result.getTrace());
							payOrder.setTrade_account(result.getCard_number());
							payOrder.setTrade_result(AppData.gson
									.toJson(result));
							String en = CryptoUtil.encrypt(AppData.gson
									.toJson(payOrder));
							cacheDao.insertSubmitTrade(
									en,
									payOrder.getOrd_no(),
									PrefsStore.getString(getActivity(), "mct_no", ""),
									payOrder.getTrade_amount(), "1");
							if (result != null) {
								List<CashPrintModel> cacheDatas = new ArrayList<>();
								for (int i = 0; i < AppData.printCount; i++) {
									CashPrintModel model = PrintConstant
											.getPosPrinter(result);
									cacheDatas.add(model);
								}
								PrinterDeviceManager.getInstance().setCacheModel(
										cacheDatas);
							}
							showWaitingDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.waitting));
							commitPayOrder(payOrder);
						} else {
							if ("ScanInOne".equals(payTypes.get(
									selectedPayIndex).getPmt_tag())) {
								// The scan activity returns the whole order, which replaces
								// payOrder. A wallet or Union tag finishes like a code payment;
								// any other tag is treated as a member-card payment with its
								// linked entries.
								payOrder = AppData.gson.fromJson(
										data.getExtras().getString("listmodel"),
										PayOrderModel.class);
								if (payOrder.getPmt_tag() != null
										&& (payOrder.getPmt_tag().contains("Weixin")
												|| payOrder.getPmt_tag().contains("Alipay") || payOrder
													.getPmt_tag().contains("Union"))) {
									String responseJwt = data
											.getStringExtra("payBackModel");
									PayOrderResultModel payResult = AppData.gson.fromJson(
											responseJwt, PayOrderResultModel.class);
									payOrder.setTrade_pay_time(ScreenUtil.formatDateTime(AppData
											.getInstance().getCurrentTime() * 1000L));
									out_no = payResult.getTrade_no();
									if (extraData == null) {
										extraData = new HashMap<>();
									}
									extraData.put("openId",
											payResult.getTrade_account());
									// The server's order number, amounts, account and pay time
									// overwrite the local ones before onPayFinished builds
									// receipts and results from them.
									payOrder.setOrd_no(payResult.getOrd_no());
									if (payResult.getTrade_account() != null) {
										payOrder.setTrade_account(payResult
												.getTrade_account());
									}
									if (payResult.getDiscount_amount() != null
											&& payResult.getDiscount_amount()
													.length() > 0) {
										payOrder.setDiscount_amount(payResult
												.getDiscount_amount());
									}
									payOrder.setTrade_amount(payResult.getTrade_amount());
									payOrder.setTrade_no(payResult.getTrade_no());
									payOrder.setExtra(extraData);
									if (payResult.getTrade_pay_time() != null) {
										payOrder.setTrade_pay_time(payResult
												.getTrade_pay_time());
									}
									if (payResult.getTrade_discout_amount() != null) {
										payOrder.setTrade_discout_amount(payResult
												.getTrade_discout_amount());
									}
									if (AppData.useShopOrderName) {
										payOrder.setOrd_name(AppData.getInstance().userInfo
												.getShop_full_name()
												+ " - "
												+ payResult.getOrd_no());
									}
									onPayFinished(AppData.gson.toJson(payOrder));
								} else {
									if (payOrder.getApp_para() != null) {
										for (PayAppInfoModel appInfo : payOrder
												.getApp_para()) {
											if (!"1".equals(appInfo.getType())) {
												appPayList.add(appInfo);
											}
										}
									}
									refreshPayDisplay();
									submitMemberCardPay();
									out_no = "";
								}

							} else {
								data.getStringExtra("openId");
								data.getStringExtra("thdstatus");

								String responseJwt = data.getStringExtra("payBackModel");
								PayOrderResultModel payResult = AppData.gson.fromJson(
										responseJwt, PayOrderResultModel.class);
								out_no = payResult.getTrade_no();
								if (extraData == null) {
									extraData = new HashMap<>();
								}
								extraData.put("openId",
										payResult.getTrade_account());
								payOrder.setOrd_no(payResult.getOrd_no());
								if (payResult.getTrade_account() != null) {
									payOrder.setTrade_account(payResult
											.getTrade_account());
								}
								if (payResult.getDiscount_amount() != null
										&& payResult.getDiscount_amount().length() > 0) {
									payOrder.setDiscount_amount(payResult
											.getDiscount_amount());
								}
								payOrder.setTrade_amount(payResult.getTrade_amount());
								payOrder.setTrade_no(payResult.getTrade_no());
								payOrder.setExtra(extraData);
								if (payResult.getTrade_pay_time() != null) {
									payOrder.setTrade_pay_time(payResult
											.getTrade_pay_time());
								}
								if (payResult.getTrade_result() != null) {
									payOrder.setTrade_result(payResult
											.getTrade_result().toString());
								}
								if (!AppData.isRelease) {
									ImageFileUtil.writeLog("", "code pay result json:"
											+ AppData.gson.toJson(payResult));
								}
								if (payResult.getTrade_discout_amount() != null) {
									payOrder.setTrade_discout_amount(payResult
											.getTrade_discout_amount());
								}
								if (AppData.useShopOrderName) {
									payOrder.setOrd_name(AppData.getInstance().userInfo
											.getShop_full_name()
											+ " - "
											+ payResult.getOrd_no());
								}

								onPayFinished(AppData.gson.toJson(payOrder));
							}
							selectedPayIndex = -1;
						}
						// External trades get a new cache row keyed by out_no with the openId in
						// the merchant column; in-app trades update the row keyed by ord_no. Both
						// use status "1".
						if (comeFrom == FROM_OUT_APP) {
							cacheDao.insertTrade(
									CryptoUtil.encrypt(AppData.gson
											.toJson(payOrder)),
									payOrder.getOut_no(), out_no,
									AppData.openId,
									payOrder.getTrade_amount(),
									payOrder.getTrade_pay_time(), "1");
						} else {
							cacheDao.updateTrade(
									CryptoUtil.encrypt(AppData.gson
											.toJson(payOrder)),
									payOrder.getOrd_no(), out_no,
									PrefsStore.getString(getActivity(), "mct_no", ""),
									payOrder.getTrade_amount(),
									payOrder.getTrade_pay_time(), "1");
						}
					} else if (end == 2) {
						// when called from outside, a failed or cancelled trade is returned to the caller
						if (comeFrom == 1) {
							checkResumePay();
						} else {
							// External callers get RESULT_CANCELED with the returned message, or
							// the default cancel text when the activity sent none.
							isLockTrade = true;
							selectedPayIndex = -1;
							Intent intent = new Intent();
							String msg = "交易取消";
							if (data != null && data.getStringExtra("msg") != null) {
								msg = data.getStringExtra("msg");
							}
							LogUtil2.log(getActivity(), "tradeEnd=2_"
									+ msg);
							intent.putExtra("msg", msg);
							getActivity().setResult(Activity.RESULT_CANCELED, intent);
							getActivity().finish();
						}
					} else {
						isLockTrade = true;
						selectedPayIndex = -1;
						showToast(getString(com.brilavo.smartphonepos.sxnx.R.string.trade_cancel), 3000);
						getActivity().finish();
					}
				} else {
					switch (requestCode) {
					case REQUEST_BAR_CODE:
						if (resultCode == Activity.RESULT_OK) {
							String phone = data.getExtras().getString("phone");
							Bundle bundle = new Bundle();
							bundle.putInt("type", 65833);
							bundle.putString("model",
									AppData.gson.toJson(payBackModel));
							bundle.putString("listmodel",
									AppData.gson.toJson(payModelResult));
							bundle.putString("wingPhone", phone);
							// Hands the scanned phone and the receipt models to the host as
							// request type 65833.
							payCallback.navigateTo(3, bundle, 2);
						}

						break;
					case REQUEST_COUPON:
						// This may already issue a new order number before the returned coupon
						// order replaces payOrder.
						checkResumePay();
						if (data.getExtras() != null
								&& data.getExtras().size() > 0) {
							// Manual amount changes are undone before the coupon's order replaces
							// payOrder.
							if (isAmountChanged) {
								resetAmountChange();
							}
							if (isClearZero) {
								applyChangedAmount();
							}
							payOrder = AppData.gson.fromJson(data.getExtras()
									.getString("listmodel"), PayOrderModel.class);
							if (payOrder.getApp_para() != null) {
								for (PayAppInfoModel model : payOrder
										.getApp_para()) {
									if (!"1".equals(model.getType())) {
										appPayList.add(model);
									}
								}
							}

							// Without a linked entry whose type is not "1" the grid is not limited.
							// If the first one lists payments, the grid is limited to the shop pay
							// types with those tags, in the listed order.
							if (appPayList.isEmpty() || appPayList.get(0).getPayment() == null
									|| appPayList.get(0).getPayment().size() <= 0) {

								isPayListReady = false;
							} else {

								payTypes.clear();
								isPayListReady = true;
								for (String pmttag : appPayList.get(0)
										.getPayment()) {
									for (PayTypeData payTypeData : AppData.getInstance().payTypes) {
										if (pmttag.equals(payTypeData
												.getPmt_tag())) {
											payTypes.add(payTypeData);
										}
									}
								}
								payTypeAdapter.notifyDataSetChanged();

							}
							refreshPayDisplay();
							String playPay = data.getExtras().getString("isQuickPay");
							if ("1".equals(playPay)) {
								submitMemberCardPay();
							}

						}
						break;
					// An extra of -1 means no amount was entered. Otherwise the trade amount is
					// set in cents and the ignored part is original minus trade minus discount:
					// original 1000, input 9.5 and discount 0 give trade 950 and ignore 50.
					case REQUEST_CHANGE_AMOUNT:
						double lastUserSpecifiedAmount = data.getDoubleExtra(
								"changemoney", -1.0);
						if (lastUserSpecifiedAmount != -1.0) {
							if (isClearZero) {
								applyChangedAmount();
								refreshPayDisplay();
								isClearZero ^= true;
							}
							previousTradeAmount = payOrder.getTrade_amount();
							isAmountChanged = true;
							payCallback.showConfirmDialog(
									getString(com.brilavo.smartphonepos.sxnx.R.string.reset), this);
							payOrder.setTrade_amount(String.format("%.0f",
									lastUserSpecifiedAmount * 100.0));
							payOrder.setIgnore_amount(""
									+ (Long.parseLong(payOrder
											.getOriginal_amount())
											- Long.parseLong(payOrder
													.getTrade_amount()) - Long
												.parseLong(payOrder
														.getDiscount_amount())));
							refreshPayDisplay();
						}

						break;
					default:
						break;
					}
				}

			}

		} else {
			// A cancelled payment from an external call with a tag returns RESULT_CANCELED to the
			// caller; in-app cancels leave the screen open.
			if (requestCode == 1118) {
				if (pmtTagArg != null) {
					Intent intent = new Intent();
					String msg = "交易取消";
					if (data != null && data.getStringExtra("msg") != null) {
						msg = data.getStringExtra("msg");
					}
					intent.putExtra("msg", msg);
					getActivity().setResult(Activity.RESULT_CANCELED, intent);
					getActivity().finish();
				}

			} else if (requestCode == REQUEST_COUPON) {
				if (data != null) {
					boolean isNeedChange = data.getBooleanExtra("isNeedChangeOrd", false);
					if (isNeedChange) {
						checkResumePay();
						changeOrderNo();
					}
				}

			}
		}

		cacheDao.close();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The host activity must implement PayOrderView; if the cast fails the activity is finished.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			this.payCallback = (PayOrderView) activity;
		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.brilavo.smartphonepos.sxnx.R.id.cardCouponButton:
			// The coupon screen opens only while no payment is running, done or closing, and any
			// manual amount change is undone before the order is passed on.
			if (!isPaySuccess && !isLockTrade && !isDoPay && !isClosing) {

				if (isAmountChanged) {
					resetAmountChange();
					refreshPayDisplay();
				}
				if (isClearZero) {
					applyChangedAmount();
					refreshPayDisplay();
					isClearZero ^= true;
				}
				Intent intent = new Intent(getActivity(),
						CouponAppActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("money", originalMoney);
				bundle.putString("paymodel", AppData.gson.toJson(payOrder));
				intent.putExtras(bundle);
				getActivity().startActivityForResult(intent, REQUEST_COUPON);
			}
			break;
		case com.brilavo.smartphonepos.sxnx.R.id.closeButton:
			if (!AppData.isRelease) {
				ImageFileUtil.writeLog("", "closeButton->" + "isPaySuccess:" + isPaySuccess + "_isLockTrade:" + isLockTrade + "_isDoPay:" + isDoPay);
			}
			// Linked coupons are checked first; their dialog handles the exit, so navigateBack is
			// not called here.
			if (hasCouponApplied()) {
				break;
			}
			if (!isPaySuccess && !isLockTrade && !isDoPay) {
				isClosing = true;
				payCallback.navigateBack();
			}
			break;
		case com.brilavo.smartphonepos.sxnx.R.id.ticket_schedule2:

			submitMemberCardPay();
			break;
		// The button toggles: it undoes a manual amount, then a pending clear-zero, and only when
		// neither is active does it open the amount dialog sized from the parent layout.
		case com.brilavo.smartphonepos.sxnx.R.id.changeClearAmt:
			if (isAmountChanged) {
				resetAmountChange();
				refreshPayDisplay();
			} else if (isClearZero) {
				applyChangedAmount();
				refreshPayDisplay();
				isClearZero ^= true;
			} else {

				ChangeClearAmountDialog changeClearAmountDialog = new ChangeClearAmountDialog(
						getActivity(), com.brilavo.smartphonepos.sxnx.R.style.dialog_upanim, parentLayout.getMeasuredHeight(), DIALOG_CHANGE_AMOUNT,
						mainHandler);
				changeClearAmountDialog.show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(
				com.brilavo.smartphonepos.sxnx.R.layout.pay_consume_layout, null);

		return layout;
	}

	/**
	 * When the screen closes with a trade neither paid nor locked, the cached row is marked status
	 * "4", so it is not left marked as open.
	 */
	@Override
	public void onDestroy() {
		isClosing = true;
		dismissWaitingDialog();
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		if (!isPaySuccess && !isLockTrade && payOrder != null) {
			TradeCacheDao chacheDao = new TradeCacheDao(getActivity());
			String temp = CryptoUtil.encrypt(AppData.gson
					.toJson(payOrder));
			chacheDao.updateTrade(temp, payOrder.getOrd_no(), null,
					PrefsStore.getString(getActivity(), "mct_no", ""),
					payOrder.getTrade_amount(), null, "4");
			chacheDao.close();
		}

		StringBuffer buffer = new StringBuffer("");
		buffer.append("订单结束：");
		buffer.append("isPaySuccess=").append(isPaySuccess).append("\t");
		buffer.append("isLockTrade=").append(isLockTrade);
		LogUtil2.log(getActivity(),
				buffer.toString());
		buffer.delete(0, buffer.length());
		super.onDestroy();
	}

	/**
	 * Code 1 opens the barcode scanner, 2 starts net pay and 3 opens ScanInOneActivity with the
	 * trimmed result model. A denial or an empty result shows the permission toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (PERMISSION_CAMERA == requestCode && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(getActivity(), BarCode.class);
			getActivity().startActivityForResult(intent, REQUEST_BAR_CODE);

		} else if (PERMISSION_NET == requestCode && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			doPayTypeAction(ACTION_PAY_NET);
		} else if (3 == requestCode && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			Intent intent = new Intent(getActivity(), ScanInOneActivity.class);

			PayOrderResultModel payOrderResultModel = new PayOrderResultModel();
			payOrderResultModel.setOriginal_amount(payOrder.getOriginal_amount());
			payOrderResultModel.setOrd_no(payOrder.getOrd_no());
			payOrderResultModel.setTrade_amount(payOrder.getTrade_amount());
			payOrderResultModel.setIgnore_amount(payOrder.getIgnore_amount());
			payOrderResultModel.setDiscount_amount(payOrder.getDiscount_amount());
			payOrderResultModel.setPmt_tag(payTypes.get(selectedPayIndex).getPmt_tag());
			if (comeFrom == FROM_OUT_APP) {
				payOrderResultModel.setOut_no(payOrder.getOut_no());
				if (notifyUrl != null) {
					intent.putExtra("notify_url", notifyUrl);
				}
			}
			String json = AppData.gson.toJson(payOrderResultModel);
			intent.putExtra("model", json);
			intent.putExtra("payListModel", AppData.gson.toJson(payOrder));
			intent.putExtra("type", 2);
			intent.putExtra("title", payTypes.get(selectedPayIndex).getPmt_name());
			getActivity().startActivityForResult(intent, 1118);
			// Locked after the launch, so the close and coupon buttons stay blocked until
			// onActivityResult clears the lock.
			isLockTrade = true;

		} else {
			ToastUtil.show(getActivity(),
					getString(com.brilavo.smartphonepos.sxnx.R.string.tip_open_need_permission));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads the call options, binds views, builds the grid and order, and sets the card coupon
	 * button. It then runs initView and, for calls that name a tag, starts that payment at once.
	 * The activity finishes early when no shop pay types are loaded.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		titleInterface.setTitleRes(getResources().getColor(com.brilavo.smartphonepos.sxnx.R.color.syt_bg_color));
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				comeFrom = bundle.getInt("activity", 1);
				String paramShowDetail = bundle.getString("showDetail");
				String paramIsNeedPrint = bundle.getString("isNeedPrint");
				String paramIsNeedCash = bundle
						.getString("isNeedCash", "1");
				notifyUrl = bundle.getString("notify_url");

				pmtTagArg = bundle.getString("pmt_tag", null);
				pmtTypeArg = bundle.getString("pmt_type", null);

				if (!AppData.isRelease)
					Logger.logInfo("params_detail", "" + paramShowDetail);
				// A missing showDetail counts as shown, while printing needs an explicit "1";
				// isNeedCash defaults to "1".
				showDetail = !("0".equals(paramShowDetail));
				isNeedPrint = ("1".equals(paramIsNeedPrint));
				isNeedCash = ("1".equals(paramIsNeedCash));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		payBackModel = new PayBackModel();
		titleInterface.setTitleRes(getResources().getColor(com.brilavo.smartphonepos.sxnx.R.color.syt_bg_color));
		this.appDataRef = (AppData) getActivity().getApplication();
		this.closeButton = (ImageView) view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.closeButton);
		this.payTypeGrid = (GridView) view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.mGridView);
		this.cardCouponButton = (Button) view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.cardCouponButton);
		this.cashCouponLayout = (LinearLayout) view
				.findViewById(com.brilavo.smartphonepos.sxnx.R.id.cashCouponButton);
		this.cashCouponImage = (ImageView) view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.cashCouponImageView);
		this.cashCouponText = (TextView) view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.cashCouponTxtView);
		this.ticketScheduleLayout = (LinearLayout) view
				.findViewById(com.brilavo.smartphonepos.sxnx.R.id.ticket_schedule2);
		parentLayout = (LinearLayout) view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.mParentLayout);
		if (AppData.getInstance().payTypes == null && comeFrom != FROM_OUT_APP) {
			getActivity().finish();
			return;
		} else if (AppData.getInstance().payTypes == null && comeFrom == FROM_OUT_APP) {
			getActivity().finish();
			return;
		}
		// Must run before the card coupon check below, because it loads payOrder.
		initPayTypes();
		if (comeFrom != FROM_OUT_APP) {
			if (payOrder.getApp_para() != null
					&& payOrder.getApp_para().size() > 0) {
				// The card coupon button is shown only for in-app orders whose first linked entry
				// has type "1" and card_bag "1".
				if ("1".equals(payOrder.getApp_para().get(0)
						.getType())
						&& "1".equals(payOrder.getApp_para().get(0)
						.getCard_bag())) {
					cardCouponButton.setVisibility(View.VISIBLE);
				} else {
					cardCouponButton.setVisibility(View.GONE);
				}
			}
		} else {
			cardCouponButton.setVisibility(View.GONE);
		}
		view.setOnClickListener(this);
		ticketScheduleLayout.setOnClickListener(this);
		payCallback.showConfirmDialog(getString(com.brilavo.smartphonepos.sxnx.R.string.change_amt_clear_zero), this);
		payTypeGrid.setOnItemLongClickListener(new PayTypeLongClickListener(
				this));

		titleInterface.setRightButton(getString(com.brilavo.smartphonepos.sxnx.R.string.add_remark),
				new RemarkButtonListener(this));

		initView(view);
		// An external call naming a tag skips the grid. The first pay type whose tag contains that
		// word is selected, pmt_type "2" means net pay and any other value normal pay, and a type
		// with no pmt_type counts as unsupported.
		if (pmtTagArg != null) {
			if (comeFrom == FROM_OUT_APP) {
				LogUtil2.log(getActivity(), "appCall:out_no" + payOrder.getOut_no() + " amt:" + payOrder.getTrade_amount());
			}
			isStartedByCall = true;
			getActivity().setTheme(android.R.style.Theme_Translucent_NoTitleBar);
			getActivity().setContentView(com.brilavo.smartphonepos.sxnx.R.layout.dialog);
			Intent intent = null;
			if ("Alipay".equals(pmtTagArg)) {
				String modes = "";
				for (int i = 0; i < payTypes.size(); i++) {
					PayTypeData data = payTypes.get(i);
					if (data.getPmt_tag() != null && data.getPmt_tag().indexOf("Alipay") != -1) {
						selectedPayIndex = i;
						modes = data.getPmt_type();
						data.getPmt_tag();
						break;
					}
				}
				// For example pmtTypeArg "2" runs doPayTypeAction(2), while "1", null or any other
				// value runs doPayTypeAction(1).
				if (modes.length() > 0) {
					int type;
					if ("1".equals(pmtTypeArg) || !"2".equals(pmtTypeArg)) {
						type = ACTION_PAY_NORMAL;
					} else {
						type = ACTION_PAY_NET;
					}
					switch (type) {
					case ACTION_PAY_NORMAL:
						doPayTypeAction(ACTION_PAY_NORMAL);
						break;
					case ACTION_PAY_NET:
						doPayTypeAction(ACTION_PAY_NET);
						break;
					default:
						break;
					}
				} else {
					intent = new Intent();
					intent.putExtra("msg", "不支持支付方式");

					getActivity().setResult(Activity.RESULT_CANCELED, intent);
					getActivity().finish();
				}

			} else if ("Weixin".equals(pmtTagArg)) {
				String modes = "";
				for (int i = 0; i < payTypes.size(); i++) {
					PayTypeData data = payTypes.get(i);
					if (data.getPmt_tag() != null && data.getPmt_tag().indexOf("Weixin") != -1) {
						selectedPayIndex = i;
						modes = data.getPmt_type();
						data.getPmt_tag();
						break;
					}
				}
				if (modes.length() > 0) {
					int type;
					if ("1".equals(pmtTypeArg) || !"2".equals(pmtTypeArg)) {
						type = ACTION_PAY_NORMAL;
					} else {
						type = ACTION_PAY_NET;
					}
					switch (type) {
					case ACTION_PAY_NORMAL:
						doPayTypeAction(ACTION_PAY_NORMAL);
						break;
					case ACTION_PAY_NET:
						doPayTypeAction(ACTION_PAY_NET);
						break;
					default:
						break;
					}
				} else {
					intent = new Intent();
					intent.putExtra("msg", "不支持支付方式");

					getActivity().setResult(Activity.RESULT_CANCELED, intent);
					getActivity().finish();
				}

			} else if ("CardPay".equals(pmtTagArg)) {
				String kaoyou = "";
				for (int i = 0; i < payTypes.size(); i++) {
					PayTypeData data = payTypes.get(i);
					if ("Kayouzhifu".equals(data.getPmt_tag())) {
						selectedPayIndex = i;
						data.getPmt_type();
						kaoyou = data.getPmt_tag();
						break;
					}
				}
				// selectedPayIndex is still -1 from initPayTypes unless the loop found the card
				// tag, so -1 here means no card contract. Otherwise the card activity gets the
				// amount in units, so "1250" becomes "12.5".
				if (selectedPayIndex != -1) {
					if ("Kayouzhifu".equals(kaoyou)) {
						Intent loginIntent = new Intent(getActivity(),
								DorvoTroActivity.class);
						Bundle bundleSubmit = new Bundle();
						bundleSubmit.putString("model", AppData.gson.toJson(payBackModel));
						bundleSubmit.putString("listmodel", AppData.gson.toJson(payOrder));
						bundleSubmit.putString("money",
								"" + Double.parseDouble(payOrder.getTrade_amount()) / 100.0);
						loginIntent.putExtras(bundleSubmit);
						getActivity().startActivityForResult(loginIntent, 1118);
					} else {
						intent = new Intent();
						intent.putExtra("msg", "不支持支付方式");

						getActivity().setResult(Activity.RESULT_CANCELED, intent);
						getActivity().finish();
					}
				} else {
					intent = new Intent();
					intent.putExtra("msg", "未开通刷卡合同");

					getActivity().setResult(Activity.RESULT_CANCELED, intent);
					getActivity().finish();
				}
			} else {
				intent = new Intent();
				intent.putExtra("msg", "不支持支付方式");

				getActivity().setResult(Activity.RESULT_CANCELED, intent);
				getActivity().finish();
			}
		}
		LogUtil2.log(getActivity(),
				"PayConsumeFragment onCreate-->" + (notifyUrl != null ? notifyUrl : ""));
		super.onViewCreated(view, savedInstanceState);
	}

}
