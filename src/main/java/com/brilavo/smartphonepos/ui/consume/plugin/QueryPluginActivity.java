/*
 * Settles the outcome of the payment named by the "trade_no" extra and returns it to the calling
 * activity through setResult. On create, it reads a locally stored swipe record. If a card result
 * parses from it, the order is rebuilt and submitted to "/payorder"; otherwise "/order/view" is
 * queried. handleResult reacts to message codes: 4027 for dialog choices, 6110–6112 around
 * submission, and 6166–6168 around the query. The flow ends in finishWithSuccess, finishWithResult
 * or a dialog leading to one of them.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.dorvotro.sdk.models.CardResult;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.ApiRequest;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.model.TradeDbInfoModel;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询支付结果
 */

public class QueryPluginActivity extends Activity {
	
	/**
	 * Created in onCreate before the first query and passed by queryOrder to TaskManager, so it
	 * reports through handler.
	 */
	private NetDownloadNotifier orderQueryCallback;
	
	/**
	 * Created at the first submission and reused when the error dialog triggers a resubmission.
	 */
	private NetStatusReporter payOrderCallback;
	
	/**
	 * Built in the constructor, before onCreate, so it already exists when callbacks and dialogs
	 * are given it.
	 */
	private Handler handler;
	
	/**
	 * Selected index given to showError's dialog. When it returns as arg1 of 4027, the same
	 * payOrder is submitted again.
	 */
	private final int waitCode = 0x101;
	
	private MessageDialog loadingDialog;
	
	private MessageDialog messageDialog;
	
	private MessageDialog errorDialog;

	/**
	 * Set to 1 while a query is pending and 2 while a submission is pending, and reset to 0 when
	 * any result or failure message arrives.
	 */
	private int requestState;
	
	/**
	 * Selected index given to every retry dialog. When it returns as arg1 of 4027, the activity
	 * finishes with the stored result fields.
	 */
	private final int retryFlag = 0x10; 
	
	private final int successFlag = 0x01;
	
	private final int failFlag = 0x02;
	
	/**
	 * Set to this in onCreate and used as the Context for dialogs, the DAO, preferences and
	 * requests.
	 */
	QueryPluginActivity self;
	
	/**
	 * Read from the "activity" extra. The value 5 selects ApiRequest and verifyAndDecrypt. Any
	 * other value, including the default 0, selects the token-based ServerRequest with one retry.
	 */
	private int activityType;
	
	private String tradeNo;
	
	private final String logTag = "QueryPluginActivity";
	
	/**
	 * These three fields hold the reply that the retry path and a cancelled error dialog return.
	 * Each failure sets them before its dialog is shown.
	 */
	private String resultCode;
	
	private String resultData;
	
	private String resultMessage;
	
	private String traceNo;
	
	/**
	 * Chooses the key that queryOrder sends: 1 sends "ord_no", any other value sends
	 * "ord_trade_no". It starts at 1; a failed query at 1 moves it to 2 and queries once more, so
	 * the retry cannot repeat.
	 */
	private int retryStage = 1;
	
	/**
	 * Parsed from the stored record's first model. It is submitted to the server, and
	 * finishWithSuccess reads its order number and amounts.
	 */
	PayOrderModel payOrder;
	
	public QueryPluginActivity() {
		 handler = new QueryPluginHandler(this);
	}
	
	
	/**
	 * Builds one row for the success screen. The third argument is stored as listcolor: "1" marks
	 * the payable-amount row and "0" the others.
	 */
	private PayListModel createListItem(String key, String val, String align) {
		PayListModel model = new PayListModel();
		model.setListname(key);
		model.setListcolor(align);
		model.setListcontent(val);
		return model;
	}
	
	/**
	 * Clears the reference only when the dialog is showing, so a dialog that is not showing stays
	 * referenced.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	void handleResult(Message msg) {
		Object data;
		String result;
		Model model;
		switch (msg.what) {
		case 4027:
			switch (msg.arg1) {
			// Finishes with whatever was stored before the retry dialog opened, for example "01"
			// and the network message after 6167.
			case retryFlag:
				finishWithResult(resultCode, resultMessage, resultData);
				break;
			// Resubmits the unchanged payOrder behind a loading dialog that cannot be cancelled.
			case waitCode:
				// 重新提交订单
				showLoading(getString(R.string.waitting), false);
				submitPayOrder(payOrder);
				break;
			default:
				break;
			}
			break;
		case 6110:
			requestState = 0;
			// Unlike dismissLoading, this reads loadingDialog directly, so a loading dialog must
			// have been created before this message arrives.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			break;
		case 6111:
			requestState = 0;
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The text from obj is discarded. The dialog shows conn_err when a network is
			// available and net_err when none is, and obj must be non-null for toString.
			result = msg.obj.toString();
			if (NetworkUtil2.isNetworkAvailable(self, true)) {
				result = getString(R.string.conn_err);
			} else {
				result = getString(R.string.net_err);
			}
			showError(result);
			break;
		case 6112:
			// 订单提交结果
			requestState = 0;
			data = msg.obj;
			if (data != null) {
				result = data.toString();
				StringBuffer sb = new StringBuffer("");
				model = null;
				// Any parse exception is printed and leaves model null, which leads to the
				// returnerror dialog.
				try {
					ScreenUtil.logDebug(
							"aliResult",
							result);
					model = AppData.gson.fromJson(result, Model.class);
					Logger.logInfo("submitOrder", model.getRet() + "  " + model.getMsg());
					sb.append("交易提交结果\t");
					sb.append("ret=" + model.getRet() + "\t");
					sb.append("msg=" + model.getMsg());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model == null) {
					result = getString(R.string.returnerror);
					showError(result);
				} else {
					// ret 0 means the order was accepted. The reply is verified and decrypted, but
					// the success screen is given the serialized payOrder.
					if (model.getRet() == 0) {
						String json = null;
						try {
							json = PayUtils.verifyAndDecrypt(self, model,
									AppData.openKey);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (json != null) {
							if (!AppData.isRelease) {
								ScreenUtil.logDebug(
										"json",
										json);
							}
							PayOrderResultModel payModel = null;
							try {
								payModel = AppData.gson.fromJson(json,
										PayOrderResultModel.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
						String modelJson = AppData.gson.toJson(payOrder);
						finishWithSuccess(modelJson);
					} else {
						// A nonzero ret shows the server's message in the error dialog, whose
						// button resubmits.
						result = model.getMsg();
						showError(result);
					}
				}
				// When parsing failed nothing was appended, so an empty line is logged.
				LogUtil2.log(self, sb.toString());
				sb.delete(0, sb.length());
			} else {
				result = "err";
				showError(result);
			}
			break;
		case 6166:
			requestState = 0;
			dismissLoading();
			break;
		case 6167:
			requestState = 0;
			dismissLoading();
			data = msg.obj;
			if (data != null) {
				// The cast requires a String. A null obj shows nothing and leaves the activity
				// waiting.
				result = (String) data;
				resultCode = "01";
				if (NetworkUtil2.isNetworkAvailable(self, true)) {
					resultMessage = getString(R.string.conn_err);
				} else {
					resultMessage = getString(R.string.net_err);
				}
				// This dialog does not query again: its button finishes with "01" and the network
				// message.
				showRetryDialog(resultMessage, 0x02, retryFlag, self, handler);
			}
			break;
		case 6168:
			// 订单查询结果
			requestState = 0;
			dismissLoading();
			data = msg.obj;
			model = null;
			if (data != null) {
				result = data.toString();
				try {
					Logger.logInfo(
							"cancelResult",
							result);
					// Parse exceptions are swallowed on purpose, leaving model null so the
					// returnerror case below handles them.
					model = AppData.gson.fromJson(result, Model.class);
				} catch (Exception e) {
					// 解析失败时按返回错误处理
				}
				if (model == null) {
					// Each failure below stores "02" and its message before showing the retry
					// dialog, so the retry path returns the same text that was shown.
					resultCode = "02";
					resultMessage = getString(R.string.returnerror);
					showRetryDialog(getString(R.string.returnerror), 0x02, retryFlag, self, handler);
				} else {
					if (model.getErrcode() == 0) {
						TradeDataDo tradeData = null;
						String json = null;
						try {
							// Type 5 replies are checked with the open key. Other types go through
							// buildResponse. An exception from either leaves json null, which is
							// reported as sign_err.
							if (activityType == 5) {
								json = PayUtils.verifyAndDecrypt(self, model,
										AppData.openKey);
							} else {
								json = PayUtils.buildResponse(self, model);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (json == null) {
							resultCode = "02";
							resultMessage = getString(R.string.sign_err);
							showRetryDialog(getString(R.string.sign_err), 0x02, retryFlag, self, handler);
						} else {
							Logger.logInfo("json", json);
							try {
								tradeData = AppData.gson.fromJson(json,
										TradeDataDo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							// Success returns "00", "ok" and the decrypted JSON itself as
							// resultData, without showing the success screen.
							if (tradeData != null) {
								// 交易成功
								resultCode = "00";
								resultMessage = "ok";
								resultData = json;
								finishWithResult(resultCode, resultMessage, resultData);
							} else {
								// 交易失败
								resultCode = "02";
								resultMessage = getString(R.string.returnerror);
								showRetryDialog(getString(R.string.returnerror), 0x02, retryFlag, self, handler);
							}

						}
					} else {
						if (activityType == 5) {
							resultCode = "02";
							resultMessage = model.getMsg();
							showRetryDialog(model.getMsg(), 0x02, retryFlag, self, handler);
						} else {
							if (retryStage == 1) {
								//重试查询
								retryStage = 2;
								// dismissLoading ran at the top of this case, so a new loading
								// dialog is shown for the second query.
								showLoading(getString(R.string.waitting), true);
								queryOrder(tradeNo);
							} else {
								resultCode = "02";
								resultMessage = model.getMsg();
								showRetryDialog(model.getMsg(), 0x02, retryFlag, self, handler);
							}
						}
					}
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Fills payOrder from a swiped-card result. It sets the payment tag and the matching
	 * configured name (a single space if none matches), the current time, the trace as trade
	 * number, the card number as account and the full result as JSON. It then caches receipts and
	 * submits the order. payOrder must already be set.
	 */
	private void handleCardResult(CardResult result) {
		// 刷卡返回
		payOrder.setPmt_tag("Kayouzhifu");
		payOrder.setPmt_name(" ");
		if (AppData.getInstance().payTypes != null) {
			for (PayTypeData data : AppData.getInstance().payTypes) {
				if ("Kayouzhifu".equals(data.getPmt_tag())) {
					payOrder.setPmt_name(data.getPmt_name());
					break;
				}
			}
		}
		// The time is multiplied by the long literal 1000L, so the product is computed in long and
		// cannot overflow int.
		payOrder.setTrade_pay_time(ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L));
		payOrder.setOrd_name("钉子支付");
		// 交易流水号
		traceNo = result.getTrace();
		payOrder.setTrade_no(result.getTrace());
		payOrder.setTrade_account(result.getCard_number());
		payOrder.setTrade_result(AppData.gson.toJson(result));
		
		if (result != null) {
			List<CashPrintModel> models = new ArrayList<CashPrintModel>();
			// Caches one receipt model per copy in AppData.printCount. A value of zero or less caches an
			// empty list.
			for (int i = 0; i < AppData.printCount; i++) {
				models.add(PrintConstant.getPosPrinter(result));
			}
			PrinterDeviceManager.getInstance().setCacheModel(models);
		}
		// 提交订单
		showLoading(getString(R.string.waitting), false);
		submitPayOrder(payOrder);
	}
	
	/**
	 * Sends payOrder to /payorder. Its fields are serialized to JSON and read back as a string
	 * map, and the shop location is added. ApiRequest then supplies the query string, encrypted
	 * body and signature, sent with open_id and timestamp.
	 */
	private void submitPayOrder(PayOrderModel payOrder) {
		if (payOrderCallback == null) {
			payOrderCallback = new NetStatusReporter(self, logTag, handler);
		}
		requestState = 2;
		try {
			List<NameValuePair> params = ParamListFactory.create();
			
			Map<String, String> header = new HashMap<>();
			
			String orderJson = AppData.gson.toJson(payOrder);
			
			// The token carries the full Map type to Gson at runtime, which plain generics cannot
			// do because of erasure.
			Type type = new QueryPluginObjectMapToken(this).getType();
			
			Map<String, String> param = AppData.gson.fromJson(orderJson, type);
			// Longitude comes first: longitude 113.2 and latitude 23.1 give "113.2,23.1".
			param.put("ip", AppData.shopLocInfo.getLontitude() + "," + AppData.shopLocInfo.getLatitude());

			ApiRequest api = new ApiRequest(self, AppData.openId, AppData.openKey, header, param);
			if (!AppData.isRelease) {
				Logger.logInfo("apk requestParams", AppData.gson.toJson(param));
			}
			String paramStr = api.buildQueryString();
			params.add(new BasicNameValuePair("data", api.encryptBody()));
			params.add(new BasicNameValuePair("sign", api.buildSign()));
			params.add(new BasicNameValuePair("open_id", AppData.openId));
			params.add(new BasicNameValuePair("timestamp", AppData.getInstance().getCurrentTime() + ""));
			HttpRequestTaskFactory httpRequest = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(self, AppData.serverUrl + "/payorder" + "?" + paramStr,
					0, payOrderCallback, httpRequest);
		} catch (Exception e) {
			// Failures here are logged and shown as an error dialog.
			ImageFileUtil.writeLog("", "successBack : " + e.getMessage());
			e.printStackTrace();
			// A failure before submission resets the state and shows the error dialog, whose
			// button retries the same submission.
			requestState = 0;
			dismissLoading();
			showError(getString(R.string.returnerror));
		}
	}
	
	/**
	 * Posts a query to /order/view. Non-5 types send the stored token and the serial under the key
	 * chosen by retryStage. Type 5 sends the serial as "out_no" with open_id and timestamp.
	 */
	private void queryOrder(String serialNo) {
		requestState = 1;
		try {
			List<NameValuePair> params = ParamListFactory.create();
			
			Map<String, String> header = new HashMap<>();
			
			Map<String, String> data = new HashMap<>();
			
			String paramStr;
			
			if (activityType != 5) {
					
				// A missing token is sent as an empty string rather than left out.
				header.put("token", PrefsStore.getString(self, "token", ""));
				data.put(retryStage == 1 ? "ord_no" : "ord_trade_no", serialNo);
				ServerRequest svr = new ServerRequest(self, header, data);
				
				paramStr = svr.buildQueryString();
				
				params.add(new BasicNameValuePair("sign", svr.buildSign()));
				params.add(new BasicNameValuePair("data", svr.encryptBody()));
			} else {
				data.put("out_no", serialNo);
				Logger.logInfo("requestData", AppData.gson.toJson(data));
				ApiRequest api = new ApiRequest(self, AppData.openId, AppData.openKey,
						header, data);
				paramStr = api.buildQueryString();
				params.add(new BasicNameValuePair("data", api.encryptBody()));
				params.add(new BasicNameValuePair("sign", api.buildSign()));
				params.add(new BasicNameValuePair("open_id", AppData.openId));
				params.add(new BasicNameValuePair("timestamp", AppData.getInstance().getCurrentTime() + ""));
			}
			
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(self, AppData.serverUrl + "/order/view" + "?" + paramStr, 0,
					orderQueryCallback, factory);
		} catch (Exception e) {
			// The toast appears only when a loading dialog was showing, but ErrorHelper reports
			// the exception in every case.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				Toast.makeText(self, "err", Toast.LENGTH_SHORT).show();
			}
			ErrorHelper.showNetworkError(self,
					e, handler);
			e.printStackTrace();
		}
	}
	
	private void showLoading(String progress, boolean backAble) {
		// Only one loading dialog is kept: a showing one is replaced by a new one that cannot be
		// cancelled and has no buttons.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new MessageDialog(this, R.style.dialogstyle2, handler);
		loadingDialog.setCancelable(false);
		loadingDialog.setShowButtonLayout(false);
		loadingDialog.setContentSpan(progress, null, true);
		loadingDialog.show();
	}
	
	
	/**
	 * 返回交易数据并打开成功界面
	 * @param json
	 */
	
	final void finishWithSuccess(String json) {
		TradeDao dao = new TradeDao(self);
		//删除收银结果信息
		dao.deleteTradeSwipSucByOrderid(payOrder.getOut_no());	
		dao.close();
		
		Intent resultIntent = new Intent();
		Bundle resultBundle = new Bundle();
		resultBundle.putString("resultCode", "00");
		resultBundle.putString("resultMsg", "ok");
		resultBundle.putString("resultData", AppData.gson.toJson(payOrder));
		resultIntent.putExtras(resultBundle);
		// The calling activity receives "00" and the order JSON when this activity finishes below.
		self.setResult(self.RESULT_OK, resultIntent);
		
		//打开成功界面
		Intent success = new Intent(self, PaySuccessActivity.class);
		success.putExtra("model", json);
		List<PayListModel> infos = new ArrayList<PayListModel>();
		infos.add(createListItem(getString(R.string.ddbh), payOrder.getOut_no(), "0"));
		// Amounts are stored in hundredths: "1234" shows as 12.34 after the currency sign. Text
		// that is not numeric throws NumberFormatException.
		infos.add(createListItem(getString(R.string.print_xfje),
				String.format("%s %.2f", payOrder.getCurrency_sign(), 
						Double.parseDouble(payOrder.getOriginal_amount()) / 100),
				"0"));
		// The discount row adds discount and ignore amounts before dividing, so 200 plus 34 shows
		// as 2.34.
		infos.add(createListItem(getString(R.string.order_yhje),
				String.format("%s %.2f", payOrder.getCurrency_sign(), 
						(Double.parseDouble(payOrder.getDiscount_amount()) 
								+ Double.parseDouble(payOrder.getIgnore_amount())) / 100),
				"0"
				));
		infos.add(createListItem(getString(R.string.yfje),
				String.format("%s %.2f", payOrder.getCurrency_sign(), 
						Double.parseDouble(payOrder.getTrade_amount()) / 100),
				"1"
				));
		//showInfo 为付款信息
		success.putExtra("showInfo", AppData.gson.toJson(infos));
		startActivity(success);
		finish();
	}
	
	/**
	 * 返回交易数据
	 * @param resultCode
	 * @param resultMsg
	 * @param resultData
	 */
	
	private void finishWithResult(String resultCode, String resultMsg, String resultData) {
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("resultCode", resultCode);
		bundle.putString("resultMsg", resultMsg);
		// A null resultData leaves the key out of the bundle instead of storing null.
		if (resultData != null) {
			bundle.putString("resultData", resultData);
		}
		returnIntent.putExtras(bundle);
		self.setResult(self.RESULT_OK, returnIntent);
		self.finish();
	}
	
	private void showError(String msg) {
		messageDialog = new MessageDialog(self, R.style.dialogstyle2, handler);
		// Only the confirm button is shown, and it carries waitCode. Pressing back instead
		// finishes with the stored result fields, which may still be null.
		messageDialog.setShowCancelButton(false);
		messageDialog.setSelectedIndex(waitCode);
		messageDialog.setContentSpan(msg, null, true);
		messageDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// 下单失败
				finishWithResult(resultCode, resultMessage, resultData);
			}
		});
		messageDialog.show();
	}
	/**
	 * A showing retry dialog is dismissed first so only one is visible. The new dialog cannot be
	 * closed by back or by an outside tap.
	 */
	@SuppressWarnings("deprecation")
	public void showRetryDialog(String content, int icon, int index,
			Context context, Handler handler) {
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		errorDialog = new MessageDialog(context, R.style.dialogstyle2, handler);
		errorDialog.setSelectedIndex(index);
		errorDialog.setIconType(icon);
		errorDialog.setCancelable(false);
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.setShowCancelButton(false);
		errorDialog.setContentSpan(content, null, true);
		errorDialog.setExtraData(content);
		errorDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		self = this;
		// Without extras, getExtras returns null and the call throws. The catch leaves tradeNo
		// null, so the check below finishes the activity.
		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			tradeNo = bundle.getString("trade_no");
			// getInt returns 0 when "activity" is absent, which takes the non-5 path.
			activityType = bundle.getInt("activity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (tradeNo == null || tradeNo.length() == 0)  {
			finish();
			return ;
		}
		
		// Created only after tradeNo passes the check, and before any call to queryOrder.
		if (orderQueryCallback == null) {
			orderQueryCallback = new NetDownloadNotifier(self, logTag, handler);
		}
		//查询交易数据
		TradeDao dao = new TradeDao(this);
		TradeDbInfoModel model = dao.queryTradeSwipSuc(tradeNo);
		dao.close();
		if (model != null) {
			CardResult result = null;
			try {
				payOrder = AppData.gson.fromJson(model.getModel1(), PayOrderModel.class);
				result = AppData.gson.fromJson(model.getModel2(), CardResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			// Only a parsed card result resubmits the order. A record that fails to parse, or one
			// with no card result, falls back to a query, whose loading dialog can be cancelled
			// with back.
			if (result != null) {
				handleCardResult(result);
			} else {
				showLoading(getString(R.string.waitting), true);
				queryOrder(tradeNo);
			}
		} else {
			//查询结果
			showLoading(getString(R.string.waitting), true);
			queryOrder(tradeNo);
		}
	}
}
