/*
 * Runs as a started Android background service that does five jobs: it drives the terminal's
 * start-up chain of signed server requests, resubmits cached payment orders, replays refunds for
 * cached coupon records, answers trade commands that arrive over bluetooth, and downloads update
 * packages with a progress notification. Each request method builds its parameters and submits
 * them through TaskManager with a callback bound to a handler, then returns. Replies come back
 * later as Message codes, which handleMessage dispatches; there each success starts the next
 * request and each failure either reissues the request or reports. Final results go to the static
 * handler as message 14696, with initType in arg1 and a status code in arg2. onStart picks the job
 * from the useType of the OrderItem extra, and retry counters, queue indexes and busy flags live
 * in fields shared across these steps.
 */
package com.brilavo.smartphonepos.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.bluetooth.BluetoothConnection;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetBusyNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetLoginNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetRetryNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.callback.NetSyncNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.callback.NetUploadNotifier;
import com.brilavo.smartphonepos.callback.StopNetNotifier;
import com.brilavo.smartphonepos.cash.TradeManager;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.dialog.UpdateVersionDialog;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.CancleBackModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.OrderItem;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayBackModel;
import com.brilavo.smartphonepos.model.PayErrModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.ResultOrderModel;
import com.brilavo.smartphonepos.model.SettingModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.consume.cancel.CancleTradeActivity;
import com.brilavo.smartphonepos.util.AppVersion;
import com.brilavo.smartphonepos.util.ByteUtil;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.OverlayHelper;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SecurityUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.widget.CommDialogView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PosService extends Service {
	/**
	 * Static receiver for results leaving the service: 14696 for init and pay-list outcomes, 4027
	 * when a download ends, 8344 for a package name. Every send checks it for null first, so with
	 * no receiver set the result is dropped.
	 */
	public static Handler handler;
	/**
	 * Read by handleBluetoothMessage: while it is true, a bluetooth command is refused with code
	 * 2005 before its payload is parsed.
	 */
	public static boolean tradeRunning;
	public static boolean serviceStarted;

	private NetRetryNotifier userInfoCallback;
	private StopNetNotifier onlineCallback;
	private NetBusyNotifier cdkeyCallback;
	private PayOrderModel payOrder;
	CancleBackModel cancelBackModel;
	/**
	 * Index into the list returned by querySubmitTrades. It starts at the last entry and moves
	 * down one after each failed submission (case 6112); sendNextPayData wraps it back to the last
	 * entry once it falls below zero.
	 */
	private int payIndex;
	int cancelIndex;
	/**
	 * Set by startSyncThread so that useType 3 starts the polling thread only while this is false;
	 * onCreate resets it.
	 */
	boolean syncRunning;
	CommDialogView checkDialog;
	PayErrModel errPayModel;
	TradeManager errTradeChecker;
	private BluetoothConnection btConnection;
	/**
	 * Busy flag for sendNextPayData. It is set before a submission and cleared by replies 6110,
	 * 6111 and 6112 or by a build failure in postPayOrder, so a second call returns at once until
	 * one of these clears it.
	 */
	private boolean payDataSending;
	private int timeRetryCount;
	/**
	 * One attempt counter shared by every step of the init chain, reset to 0 when a step succeeds.
	 * With maxRetry 2, each step gets one reissue: the first failure makes it 1 (1 < 2, so the
	 * request is reissued), and the second makes it 2 and reports to handler.
	 */
	private int retryCount;
	private int shopInitMode;
	/**
	 * Activation key taken from the tml_no reply; checkCdkey resends it on each retry.
	 */
	private String cdkey;
	private boolean payIndexInitialized;
	/**
	 * Which cached coupon record processCancelCoupons works on. It is first set to the last entry
	 * and later clamped back into range if the list has shrunk.
	 */
	private int couponIndex;
	private boolean couponIndexInitialized;
	private int queryState;
	private PosService serviceInstance;
	/**
	 * Coupon record whose apps are being refunded. Its order id goes into each refund request and
	 * is used to delete the record once every app is done.
	 */
	private TradeCacheModel currentCancelTrade;
	/**
	 * Content length read by DownloadTask and used as the divisor of the progress percentage in
	 * case 1; downloadedSize is the matching sum of bytes counted by the threads.
	 */
	private int totalSize;
	private List<PayAppInfoModel> cancelAppList;
	private int downloadedSize;
	/**
	 * Position in cancelAppList of the app being refunded; only a successful refund reply (case
	 * 6198) advances it.
	 */
	private int cancelAppIndex;
	private RemoteViews notificationView;
	private AppDetailInfo appDetail;
	NotificationManager notificationManager;
	private int currentAppIndex;
	private Notification notification;
	/**
	 * App id of the last entry request, used when storing the app token from the 6288 reply.
	 */
	private String appId;
	String apkPath;
	/**
	 * AES key from the app detail. It is kept so the 6288 token reply is decrypted with the same
	 * key the token request was encrypted with.
	 */
	private String aesKey;
	/**
	 * True from beginDownloadThread until the download completes, fails or is cancelled; useType 1
	 * ignores a new download request while it is set.
	 */
	private boolean downloadActive;
	/**
	 * Busy flag for the coupon refund run. It is set by processCancelCoupons and cleared when the
	 * run finishes or any step of the entry, token and refund chain fails.
	 */
	private boolean cancelCouponRunning;
	/**
	 * Polled by every DownloadThread read loop; useType 2 clears it, so running threads stop after
	 * their current read.
	 */
	boolean downloading;
	String downloadUrl;
	private int initType;
	int pollCount;
	private NetStatusReporter payOrderCallback;
	/**
	 * Kept with tradeAppId so that case 6119 can repeat an order query with the refund-number
	 * field.
	 */
	private String tradeNo;
	private NetStatusReporter payOrderRetryCallback;
	private String tradeAppId;
	private NetLoginNotifier qrCodeListCallback;
	private NetUploadNotifier queryOrderCallback;
	private NetTimeoutNotifier entryCallback;
	private NetSocketNotifier tokenCallback;
	private NetAuthNotifier refundCallback;
	private NetPingNotifier systemTimeCallback;
	private NetDownloadNotifier payListCallback;
	private NetSyncNotifier tmlNoCallback;

	private final String serviceTag = "posService";
	/**
	 * 0 means an APK download into rootDir. 1 means a zip download into zipDir, which is merged
	 * into apkFile while downloading. onStart sets it from the type extra.
	 */
	int packageType = 0;
	private String logTag = "PosService";
	/**
	 * Attempt limit compared against retryCount with <, so a value of 2 allows exactly one reissue
	 * per step.
	 */
	private final int maxRetry = 2;
	private String downloadFileName = "";
	private String downloadFileNameRaw = "";
	File apkFile = null;
	private Handler serviceHandler;
	private Handler secondaryHandler;
	Handler checkErrHandler;
	private final int stateRequest = 3;
	private final int stateTimeout = 5;
	private final int stateRefresh = 360;
	private final int stateCheckCode = 393;
	private final int statePending = 3;
	/**
	 * 1 queries orders by app_trade_no and 2 by app_refund_trade_no. Each bluetooth query command
	 * resets it to 1 before calling queryPayOrder.
	 */
	private int tradeMode = 1;

	/**
	 * The handlers are built here, before onCreate runs, so they exist when callbacks are created.
	 * Callbacks made in onCreate and the lazily made ones get serviceHandler,
	 * payOrderRetryCallback gets checkErrHandler, and the bluetooth connection gets
	 * secondaryHandler.
	 */
	public PosService() {
		serviceHandler = new PosServiceHandler(this);
		secondaryHandler = new BluetoothMessageHandler(this);
		this.checkErrHandler = new PosHandler(this);
	}

	/**
	 * Reports the terminal as online using the same signing as requestAppEntry, requestQrCodes and
	 * requestTmlNo. The data map is AES-encrypted with the stored aes_key into data. The encoded
	 * token pair followed by the encoded data pair is MD5-hashed, RSA-encrypted with
	 * merchant_public_key and hex-encoded as sign. Cases 6153 to 6155 reissue this request when a
	 * reply fails.
	 */
	private void requestTerminalOnline() {
		List<NameValuePair> params = ParamListFactory.create();
		// The callback is made once and reused by every retry of this request.
		if (onlineCallback == null) {
			onlineCallback = new StopNetNotifier(this, logTag, serviceHandler);
		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PrefsStore.getString(this, "token", ""));
			String dataUpperStr = ParamEncoder.encode(map);
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("device_code", ScreenUtil.getDeviceCode(this));
			dataMap.put("tml_no", PrefsStore.getString(this, "tml_no", ""));
			String key = PrefsStore.getString(this, "aes_key", "");
			String data = Crypto.aesEncrypt(ParamEncoder.encode(dataMap), key);
			params.add(new BasicNameValuePair("data", data));
			Map<String, String> dataUpperMap = new HashMap<String, String>();
			dataUpperMap.put("data", data);
			// The signed text is the token pair followed by the data pair; changing that order
			// changes the MD5 and therefore the sign.
			dataUpperStr += ParamEncoder.encode(dataUpperMap);
			String key1 = PrefsStore.getString(this, "merchant_public_key", "");
			String sign = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(dataUpperStr).getBytes(), key1));
			params.add(new BasicNameValuePair("sign", sign));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this, AppData.serverUrl + "/terminal/online?token="
					+ PrefsStore.getString(this, "token", ""), 0, onlineCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatcher for messages on the service's own handler. Each server request owns a group of
	 * codes, whose log texts mark them as stop, error or success. Success branches follow one
	 * pattern: parse the body as Model, on ret 0 unwrap it with PayUtils.buildResponse, store what
	 * is needed and start the next request. Failure branches bump a retry counter and either
	 * reissue the request or post a final 14696 to handler.
	 */
	void handleMessage(Message message) {
		String httpError;
		// Final outcomes go to handler as 14696 with arg1 = initType. arg2 is 0 when the pay list
		// loaded; 1 for a server, sign or parse error with a text; 2 for a connection or network
		// text chosen by NetworkUtil2; and 3 with a bare err text from the stop-type codes.
		switch (message.what) {
		case 1: {
			// Progress tick that DownloadTask posts every second. For example, 512 of 2048 bytes
			// gives (int)(0.25 * 100) = 25. Only a value of exactly 100 turns the notification
			// into an install prompt.
			int percent = (int) (1.0 * downloadedSize / totalSize * 100);
			UpdateVersionDialog.getInstance().setProgressPercent(percent);
			notificationView.setProgressBar(R.id.progressBar1, 100, percent, false);
			notificationView.setTextViewText(R.id.textView1, "完成" + percent + "%");
			if (percent == 100) {
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri;//android N 进行适配
				// For zip packages, the file produced by ScreenUtil.mergeFiles is installed.
				// Otherwise, or when merging gave no file, the downloaded file at apkPath is used.
				if (apkFile != null && packageType == 1) {
					// Below API 24 a file URI can be handed to the installer. From API 24 it must
					// go through the FileProvider with a read grant, or the installer is refused
					// access.
					if (Build.VERSION.SDK_INT < 24) {
						uri = Uri.fromFile(apkFile);
					} else {
						uri = FileProvider.getUriForFile(getApplicationContext(), SecurityUtil.getFileProviderAuthority(), apkFile);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				} else {
					if (Build.VERSION.SDK_INT < 24) {
						uri = Uri.fromFile(new File(apkPath));
					} else {
						Log.e("haha", SecurityUtil.getFileProviderAuthority());
						uri = FileProvider.getUriForFile(getApplicationContext(), SecurityUtil.getFileProviderAuthority(), new File(apkPath));
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				PendingIntent completeIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = completeIntent;
				notification.tickerText = "下载完成!";
				notification.defaults = Notification.DEFAULT_SOUND;
				notificationView.setTextViewText(R.id.textView1, "下载完成");
				downloadActive = false;
				UpdateVersionDialog.getInstance().setSureListener(new UpdateInstallListener(this));
				UpdateVersionDialog.getInstance().setProgressText("下载完成");
				if (handler != null) {
					// Tells the receiver the download has finished; arg1 and arg2 both carry 13.
					Message msg = handler.obtainMessage(4027, 13, 13);
					handler.sendMessage(msg);
				}
			}
			// Posted again on every tick so the progress bar and text refresh.
			notificationManager.notify(R.string.app_name, notification);
			break;
		}
		// Failure posted by DownloadTask, either from an exception or from an error flag on thread
		// 0. The notification becomes a dismissible notice, the update dialog offers a retry
		// button, and handler gets a bare 4027.
		case 2: {
			notificationManager.cancel(R.string.app_name);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			PendingIntent errIntent = PendingIntent.getActivity(this, R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = errIntent;
			notification.tickerText = "连接网络超时!";
			notificationView.setTextViewText(R.id.textView1, "连接网络超时");
			notificationView.setViewVisibility(R.id.progressBar1, View.GONE);
			downloadActive = false;
			notificationManager.notify(R.string.app_name, notification);
			UpdateVersionDialog.getInstance().showButton("重试", new UpdateDialogListener(this));
			UpdateVersionDialog.getInstance().setProgressText("更新失败，请稍后再试");
			if (handler != null) {
				handler.sendEmptyMessage(4027);
			}
			break;
		}
		// These replies only release the submission busy flag. payIndex is left as it was, so the
		// next sendNextPayData picks the same cached order again.
		case 6110:
		case 6111:
			payDataSending = false;
			break;
		// Submission reply. On ret 0 with errcode 0, or on ret 8005, the cached order is removed
		// from the submit queue. Any other parsed reply steps payIndex down so the next call tries
		// a different order. An empty body changes nothing but the busy flag.
		case 6112:
			payDataSending = false;
			if (message.obj != null) {
				ScreenUtil.logDebug("delete ok:" + payIndex, "");
				String aliResult = message.obj.toString();
				Model m = null;
				try {
					ScreenUtil.logDebug("aliResult", aliResult);
					m = AppData.gson.fromJson(aliResult, Model.class);
					Logger.logInfo("submitOrder", m.getRet() + "  " + m.getMsg());
				} catch (Exception e) {
				}
				if (m != null) {
					if (m.getRet() == 0) {
						if (m.getErrcode() == 0) {
							try {
								String returnJson = PayUtils.buildResponse(this, m);
								if (returnJson != null) {
									ScreenUtil.logDebug("json", returnJson);
									try {
										PayOrderResultModel model = AppData.gson.fromJson(returnJson, PayOrderResultModel.class);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									}
								}
								// Deletion is keyed by the order number of the payOrder that
								// sendNextPayData loaded before this submission.
								new TradeCacheDao(this).deleteSubmitTrade(payOrder.getOrd_no());
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					} else {
						if (8005 == m.getRet()) {
							new TradeCacheDao(this).deleteSubmitTrade(payOrder.getOrd_no());
							break;
						}
						ScreenUtil.logDebug("aliResult err", m.getRet() + "   " + m.getMsg());
					}
					// With three cached orders, repeated failures try indexes 2, 1 and 0. The
					// value then reaches -1, which sendNextPayData wraps back to 2.
					payIndex--;
				}
			}
			break;
		// Writes a framed error reply with code 2007 and a network-error text to the bluetooth
		// peer.
		case 6117:
			btConnection.write(buildJsonResponse(Integer.parseInt("2007"), 1, "网络异常"));
			btConnection.flush();
			break;
		case 6118:
			btConnection.write(buildJsonResponse(1, 1, "err"));
			btConnection.flush();
			break;
		// Order-query reply for a bluetooth query command. When a body is present, one framed
		// reply goes to the peer. An unparseable body, or an unwrapped body that fails to build or
		// parse, gets code 2008.
		case 6119:
			queryState = 0;
			if (message.obj != null) {
				String queryJson = message.obj.toString();
				Model m = null;
				try {
					Logger.logInfo("QueryTrade", queryJson);
					m = AppData.gson.fromJson(queryJson, Model.class);
				} catch (Exception e) {
				}
				if (m == null) {
					btConnection.write(buildJsonResponse(Integer.parseInt("2008"), 1, "返回数据json解析异常"));
					btConnection.flush();
					break;
				}
				if (m.getErrcode() == 0) {
					String returnJson;
					try {
						returnJson = PayUtils.buildResponse(this, m);
					} catch (Exception e) {
						e.printStackTrace();
						returnJson = null;
					}
					if (returnJson != null) {
						Logger.logInfo("QueryTradeJson", returnJson);
						TradeDataDo tradeDataDo;
						try {
							tradeDataDo = AppData.gson.fromJson(returnJson, TradeDataDo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							tradeDataDo = null;
						}
						if (tradeDataDo != null) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("ret", "0");
							map.put("msg", "ok");
							// trade_result is cleared before serialising so the reply carries no
							// value for it. The map is then turned to JSON, unicode-escaped and
							// framed by buildRawResponse with the 4-digit length prefix.
							tradeDataDo.setTrade_result(null);
							map.put("data", tradeDataDo);
							btConnection.write(buildRawResponse(PayUtils.toUnicodeEscape(AppData.gson.toJson(map))));
							btConnection.flush();
							break;
						}
						btConnection.write(buildJsonResponse(Integer.parseInt("2008"), 1, "返回数据json解析异常"));
						btConnection.flush();
						break;
					}
					btConnection.write(buildJsonResponse(Integer.parseInt("2008"), 1, "返回数据json解析异常"));
					btConnection.flush();
					break;
				}
				// first query by trade number, then retry once as a refund trade number
				if (tradeMode == 1) {
					tradeMode = 2;
					queryPayOrder(tradeNo, tradeAppId);
					break;
				}
				btConnection.write(buildJsonResponse(Integer.parseInt("2008"), 1, "订单已取消或不存在"));
				btConnection.flush();
			}
			break;
		// QR-code list failure: requestQrCodes is reissued once, then handler gets arg2 2 with a
		// connection or network text depending on whether NetworkUtil2 sees a network.
		case 6137: {
			String tip = (String) message.obj;
			if (NetworkUtil2.isNetworkAvailable(this, true)) {
				httpError = getString(R.string.conn_err);
			} else {
				httpError = getString(R.string.net_err);
			}
			retryCount++;
			if (!AppData.debugMode) {
				ImageFileUtil.writeLog("", "posServiceGetQrCodeStop_" + retryCount);
			}
			if (retryCount < maxRetry) {
				requestQrCodes();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 2, httpError);
					handler.sendMessage(msg);
				}
			}
			break;
		}
		// The other QR-code list failure code. It follows the same single reissue, but its final
		// report is arg2 3 with the text err.
		case 6138:
			retryCount++;
			if (!AppData.debugMode) {
				ImageFileUtil.writeLog("", "posServiceGetQrCodeError_" + retryCount);
			}
			if (retryCount < maxRetry) {
				requestQrCodes();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 3, "err");
					handler.sendMessage(msg);
				}
			}
			break;
		// QR-code list reply. A non-empty unwrapped body is stored as payCode and the chain moves
		// on to requestPayList. Every retry branch in this case reissues requestPayList rather
		// than the QR-code request.
		case 6139:
			if (null != message.obj) {
				Model m;
				String bodyJson = message.obj.toString();
				try {
					m = AppData.gson.fromJson(bodyJson, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
					m = null;
				}
				if (!AppData.debugMode) {
					ImageFileUtil.writeLog("", (m != null) ? "posServiceGetQrCodeSuc:"
							+ m.getRet() + "_" + retryCount
							: "posServiceGetQrCodeSuc:null_" + retryCount);
				}
				if (m != null && m.getRet() == 0) {
					try {
						String returnJson = PayUtils.buildResponse(this, m);
						if (!TextUtils.isEmpty(returnJson)) {
							PrefsStore.putString(getApplicationContext(), "payCode", returnJson);
							// Reset before moving on, so the pay-list step starts with its own
							// fresh attempt count.
							retryCount = 0;
							if (!AppData.debugMode) {
								ImageFileUtil.writeLog("", "posServiceGetPayTask_" + retryCount);
							}
						} else {
							// An empty unwrapped body counts as a failed attempt. While below
							// maxRetry, it falls through to requestPayList just like a success.
							retryCount++;
							if (retryCount >= maxRetry) {
								if (handler != null) {
									Message msg = handler.obtainMessage(14696, initType, 1, "sign_err");
									handler.sendMessage(msg);
								}
								break;
							}
						}
						requestPayList();
					} catch (Exception e) {
						retryCount++;
						if (retryCount < maxRetry) {
							requestPayList();
						} else {
							if (handler != null) {
								Message msg = handler.obtainMessage(14696, initType, 1, "err");
								handler.sendMessage(msg);
							}
						}
						e.printStackTrace();
					}
				} else if (m != null && m.getMsg() != null) {
					retryCount++;
					if (retryCount < maxRetry) {
						requestPayList();
					} else {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, m.getMsg());
							handler.sendMessage(msg);
						}
					}
				} else {
					retryCount++;
					if (retryCount < maxRetry) {
						requestPayList();
					} else {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.returnerror));
							handler.sendMessage(msg);
						}
					}
				}
			}
			break;
		// Terminal-online failure: one reissue, then handler gets arg2 3.
		case 6153:
			queryState = 0;
			retryCount++;
			if (!AppData.debugMode) {
				ImageFileUtil.writeLog("", "posServiceTermianlOnlineStop_" + retryCount);
			}
			if (retryCount < maxRetry) {
				requestTerminalOnline();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 3, "err");
					handler.sendMessage(msg);
				}
			}
			break;
		// Terminal-online failure with a network check: one reissue, then handler gets arg2 2 with
		// the connection or network text.
		case 6154: {
			queryState = 0;
			String tip = (String) message.obj;
			if (NetworkUtil2.isNetworkAvailable(this, true)) {
				httpError = getString(R.string.conn_err);
			} else {
				httpError = getString(R.string.net_err);
			}
			if (!AppData.debugMode) {
				ImageFileUtil.writeLog("", "posServiceTermianlOnlineError_" + retryCount);
			}
			retryCount++;
			if (retryCount < maxRetry) {
				requestTerminalOnline();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 2, httpError);
					handler.sendMessage(msg);
				}
			}
			break;
		}
		// Terminal-online reply. tml_token from the unwrapped body is stored, the heartbeat
		// service is started unless UserPrefs reports the default token, and the chain continues
		// with requestQrCodes.
		case 6155:
			queryState = 0;
			if (null != message.obj) {
				Model m;
				String bodyJson = message.obj.toString();
				try {
					m = AppData.gson.fromJson(bodyJson, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
					m = null;
				}
				if (!AppData.debugMode) {
					ImageFileUtil.writeLog("", (m != null) ? "posServiceTermianlOnlineSuc_"
							+ m.getRet() + "_" + retryCount
							: "posServiceTermianlOnlineSuc_null_" + retryCount);
				}
				if (m != null && m.getRet() == 0) {
					try {
						String returnJson = PayUtils.buildResponse(this, m);
						if (!AppData.debugMode) {
							Logger.logInfo("tmlOnLineReturn", returnJson);
						}
						if (!TextUtils.isEmpty(returnJson)) {
							// JSONObject.getString throws when tml_token is absent. That lands in
							// the catch below and counts as a failed attempt.
							PrefsStore.putString(this, "tml_token", new JSONObject(returnJson).getString("tml_token"));
							if (!UserPrefs.isDefaultToken(this)) {
								startService(new Intent(this, HeartbeatService.class));
							}
							Logger.logInfo("task 2 onLine success", "");
							retryCount = 0;
							if (!AppData.debugMode) {
								ImageFileUtil.writeLog("", "posServiceGetQrCode");
							}
							requestQrCodes();
						} else {
							retryCount++;
							if (retryCount < maxRetry) {
								requestTerminalOnline();
							} else {
								if (handler != null) {
									Message msg = handler.obtainMessage(14696, initType, 1, "err");
									handler.sendMessage(msg);
								}
							}
						}
					} catch (Exception e) {
						retryCount++;
						if (retryCount < maxRetry) {
							requestTerminalOnline();
						} else {
							if (handler != null) {
								Message msg = handler.obtainMessage(14696, initType, 1, "err");
								handler.sendMessage(msg);
							}
						}
						e.printStackTrace();
					}
				} else if (m != null && m.getMsg() != null) {
					retryCount++;
					if (retryCount < maxRetry) {
						requestTerminalOnline();
					} else {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, m.getMsg());
							handler.sendMessage(msg);
						}
					}
				} else {
					retryCount++;
					if (retryCount < maxRetry) {
						requestTerminalOnline();
					} else {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.returnerror));
							handler.sendMessage(msg);
						}
					}
				}
			}
			break;
		// Terminal-number failure: requestTmlNo is reissued once, then handler gets arg2 3.
		case 6158:
			queryState = 0;
			retryCount++;
			if (retryCount < maxRetry) {
				requestTmlNo();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 3, "err");
					handler.sendMessage(msg);
				}
			}
			break;
		// Terminal-number failure with a network check. The text is also written to the log file
		// outside debug mode before the single reissue.
		case 6159: {
			queryState = 0;
			retryCount++;
			String tip = (String) message.obj;
			if (NetworkUtil2.isNetworkAvailable(this, true)) {
				httpError = getString(R.string.conn_err);
			} else {
				httpError = getString(R.string.net_err);
			}
			if (!AppData.debugMode) {
				ImageFileUtil.writeLog("", "posServiceGetTmlNoError:" + httpError);
			}
			if (retryCount < maxRetry) {
				requestTmlNo();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 2, httpError);
					handler.sendMessage(msg);
				}
			}
			break;
		}
		// Terminal-number reply; tml_no is stored. A cdkey that is present and not the text null
		// marks the terminal activated and clears the trial value. Otherwise add_days is saved as
		// the trial value and activation is cleared.
		case 6160:
			queryState = 0;
			if (null != message.obj) {
				Model m;
				String bodyJson = message.obj.toString();
				try {
					m = AppData.gson.fromJson(bodyJson, Model.class);
				} catch (Exception e) {
					Logger.logException("getTmlNo", e);
					m = null;
				}
				if (!AppData.debugMode) {
					ImageFileUtil.writeLog("", (m != null) ? "posServiceGetTmlNoSuc:"
							+ m.getRet() + "_" + retryCount
							: "posServiceGetTmlNoSuc_null");
				}
				if (m != null && m.getRet() == 0) {
					try {
						String returnJson = PayUtils.buildResponse(this, m);
						if (!AppData.debugMode) {
							Logger.logInfo("getTmlNoReturn", returnJson);
						}
						if (!TextUtils.isEmpty(returnJson)) {
							JSONObject jsonObject = new JSONObject(returnJson);
							PrefsStore.putString(this, "tml_no", jsonObject.getString("tml_no"));
							if (!TextUtils.isEmpty(jsonObject.getString("cdkey")) && !"null".equals(jsonObject.getString("cdkey"))) {
								PrefsStore.putBoolean(this, "isAtv", true);
								PrefsStore.putString(this, "try", "");

								// The next step depends on tmlNoEnabled and the default-token
								// check. With tmlNoEnabled off, it is always requestQrCodes with
								// tml_token cleared. With it on, a non-default token with a cdkey
								// goes to checkCdkey, and every other case goes to
								// requestTerminalOnline.
								if (!UserPrefs.isDefaultToken(this)) {
									retryCount = 0;
									cdkey = jsonObject.getString("cdkey");
									if (!AppData.tmlNoEnabled) {
										requestQrCodes();
										PrefsStore.putString(serviceInstance, "tml_token", "");
									} else {
										if (!AppData.debugMode) {
											ImageFileUtil.writeLog("", "posServiceTermianlOnline");
										}
										checkCdkey(cdkey);
									}
								} else {
									retryCount = 0;
									if (!AppData.tmlNoEnabled) {
										requestQrCodes();
										PrefsStore.putString(serviceInstance, "tml_token", "");
									} else {
										requestTerminalOnline();
									}
								}
							} else {
								PrefsStore.putString(this, "try", jsonObject.getString("add_days"));
								PrefsStore.putBoolean(this, "isAtv", false);

								retryCount = 0;
								if (!AppData.tmlNoEnabled) {
									requestQrCodes();
									PrefsStore.putString(serviceInstance, "tml_token", "");
								} else {
									if (!AppData.debugMode) {
										ImageFileUtil.writeLog("", "posServiceTermianlOnline");
									}
									requestTerminalOnline();
								}
							}
							Logger.logInfo("task 2 getTmlno success", "");
						} else {
							retryCount++;
							if (retryCount < maxRetry) {
								requestTmlNo();
							} else {
								if (handler != null) {
									Message msg = handler.obtainMessage(14696, initType, 1, "sign_err");
									handler.sendMessage(msg);
								}
							}
						}
					} catch (Exception e) {
						retryCount++;
						if (retryCount < maxRetry) {
							requestTmlNo();
						} else {
							if (handler != null) {
								Message msg = handler.obtainMessage(14696, initType, 1, "err");
								handler.sendMessage(msg);
							}
						}
						e.printStackTrace();
					}
				} else {
					if (m != null && m.getMsg() != null) {
						retryCount++;
						if (retryCount < maxRetry) {
							requestTmlNo();
						} else {
							if (handler != null) {
								Message msg = handler.obtainMessage(14696, initType, 1, m.getMsg());
								handler.sendMessage(msg);
							}
						}
					} else {
						retryCount++;
						if (retryCount < maxRetry) {
							requestTmlNo();
						} else {
							if (handler != null) {
								Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.returnerror));
								handler.sendMessage(msg);
							}
						}
					}
				}
			}
			break;
		// Pay-list stop code: requestPayList is reissued once, then handler gets arg2 3 with no
		// text.
		case 6166:
			queryState = 0;
			retryCount++;
			if (retryCount < maxRetry) {
				requestPayList();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 3);
					handler.sendMessage(msg);
				}
			}
			break;
		// Pay-list failure with a network check. It acts only when obj carries a text, then
		// reissues once or reports arg2 2.
		case 6167:
			queryState = 0;
			if (!AppData.debugMode) {
				ImageFileUtil.writeLog("", "posServiceGetPayTaskError_" + retryCount);
			}
			if (message.obj != null) {
				String tip = (String) message.obj;
				if (NetworkUtil2.isNetworkAvailable(this, true)) {
					httpError = getString(R.string.conn_err);
				} else {
					httpError = getString(R.string.net_err);
				}
				retryCount++;
				if (retryCount < maxRetry) {
					requestPayList();
				} else {
					if (handler != null) {
						Message msg = handler.obtainMessage(14696, initType, 2, httpError);
						handler.sendMessage(msg);
					}
				}
			}
			break;
		// Pay-list reply. The unwrapped JSON is parsed as a PayTypeData list, optional extra
		// entries are put at the front, the list is published to AppData.payTypes, and handler
		// receives 14696 with arg2 0 and the raw JSON.
		case 6168:
			queryState = 0;
			if (null != message.obj) {
				Model m = null;
				String bodyJson = message.obj.toString();
				try {
					m = AppData.gson.fromJson(bodyJson, Model.class);
					if (!AppData.debugMode && m != null) {
						ImageFileUtil.writeLog("", "posServiceGetPayTaskSuc_" + m.getRet());
					}
				} catch (Exception e) {
				}
				if (m == null) {
					retryCount++;
					if (retryCount < maxRetry) {
						requestPayList();
					} else {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.returnerror));
							handler.sendMessage(msg);
						}
					}
				} else if (m.getRet() == 0) {
					try {
						String returnJson = PayUtils.buildResponse(this, m);
						if (returnJson != null) {
							Type collectionType = new PayTypeListToken(this).getType();
							List<PayTypeData> list = AppData.gson.fromJson(returnJson, collectionType);
							// Both extra entries borrow the icon of the Cash entry when the list
							// has one. Scan-pay is inserted at index 0 after the dynamic code, so
							// with both flags on the order is scan-pay, dynamic code, then the
							// server's entries.
							if (AppData.dynamicCodeEnabled) {
								PayTypeData payTypeData = new PayTypeData();
								payTypeData.setPmt_name("动态聚合码");
								payTypeData.setPmt_tag("PaymentCodeOne");
								payTypeData.setPmt_currency("CNY");
								payTypeData.setPmt_type("");
								for (PayTypeData data : list) {
									if ("Cash".equals(data.getPmt_tag())) {
										payTypeData.setPmt_icon(data.getPmt_icon());
										break;
									}
								}
								list.add(0, payTypeData);
							}
							if (AppData.scanPayEnabled) {
								PayTypeData payTypeData = new PayTypeData();
								payTypeData.setPmt_name("扫码付");
								payTypeData.setPmt_tag("ScanInOne");
								payTypeData.setPmt_currency("CNY");
								payTypeData.setPmt_type("");
								for (PayTypeData data : list) {
									if ("Cash".equals(data.getPmt_tag())) {
										payTypeData.setPmt_icon(data.getPmt_icon());
										break;
									}
								}
								list.add(0, payTypeData);
							}
							AppData.getInstance().payTypes = list;
							ScreenUtil.logDebug("jsonParse:", returnJson);
							Logger.logInfo("task ok getPayList success", "");
							if (handler != null) {
								Logger.logInfo("sendHandler return:", "14696");
								Message msg = handler.obtainMessage(14696, initType, 0, returnJson);
								handler.sendMessage(msg);
							}
						} else {
							if (handler != null) {
								Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.sign_err));
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.check_pay_way));
							handler.sendMessage(msg);
						}
					}
				} else {
					if (handler != null) {
						Message msg = handler.obtainMessage(14696, initType, 1, m.getMsg());
						handler.sendMessage(msg);
					}
				}
			}
			break;
		// Server-time failures retry quietly while timeRetryCount stays below 3, so three attempts
		// in all; nothing is reported to handler.
		case 6186:
			queryState = 0;
			timeRetryCount++;
			if (timeRetryCount < 3) {
				requestSystemTime();
			}
			break;
		case 6187:
			queryState = 0;
			timeRetryCount++;
			if (message.obj != null) {
				String timeJE = (String) message.obj;
				if (NetworkUtil2.isNetworkAvailable(this, true)) {
					getString(R.string.conn_err);
				} else {
					getString(R.string.net_err);
				}
				if (timeRetryCount < 3) {
					requestSystemTime();
				}
			}
			break;
		// Server-time reply. The timestamp is stored next to the local clock in seconds, so the
		// pair records the offset between the two clocks: server 1000 read at local 990 is a
		// 10-second difference. A non-numeric timestamp resets both to 0.
		case 6188:
			queryState = 0;
			if (message.obj != null) {
				String timeJL = message.obj.toString();
				Map<String, String> map = null;
				try {
					Logger.logInfo("getSystemTime result", timeJL);
					Type collectionType = new PosStringMapToken(this).getType();
					map = AppData.gson.fromJson(timeJL, collectionType);
				} catch (Exception e) {
				}
				if (map == null) {
					timeRetryCount++;
					if (timeRetryCount < 3) {
						requestSystemTime();
					}
					break;
				}
				Logger.logInfo("getSystemTime Suc", map.get("timestamp"));
				try {
					AppData.serverTimeBase = Long.parseLong(map.get("timestamp"));
					AppData.localTimeBase = System.currentTimeMillis() / 1000;
				} catch (NumberFormatException e) {
					AppData.serverTimeBase = 0;
					AppData.localTimeBase = 0;
					e.printStackTrace();
				}
			}
			break;
		// Failure codes of the coupon refund chain. Clearing the busy flag lets the next
		// processCancelCoupons start the record again from its first app.
		case 6196:
		case 6286:
		case 6296:
			queryState = 0;
			cancelCouponRunning = false;
			break;
		case 6197:
			queryState = 0;
			cancelCouponRunning = false;
			break;
		// Refund reply for one app. Success advances to the next app in cancelAppList. Any failure
		// ends the run and leaves the record in the cache for a later attempt.
		case 6198:
			queryState = 0;
			if (message.obj != null) {
				String resultJson = message.obj.toString();
				Model m = null;
				try {
					ScreenUtil.logDebug("result", resultJson);
					m = AppData.gson.fromJson(resultJson, Model.class);
				} catch (Exception e) {
				}
				if (m == null || m.getRet() != 0) {
					cancelCouponRunning = false;
					break;
				}
				cancelAppIndex++;
				processNextCancelApp();
			}
			break;
		// Cdkey-check failure with a network check: checkCdkey is reissued once, then handler gets
		// arg2 2.
		case 6268: {
			String tip = (String) message.obj;
			if (NetworkUtil2.isNetworkAvailable(this, true)) {
				httpError = getString(R.string.conn_err);
			} else {
				httpError = getString(R.string.net_err);
			}
			retryCount++;
			if (retryCount < maxRetry) {
				checkCdkey(cdkey);
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 2, httpError);
					handler.sendMessage(msg);
				}
			}
			break;
		}
		// Cdkey-check stop code: one reissue, then handler gets arg2 3.
		case 6269:
			retryCount++;
			if (retryCount < maxRetry) {
				checkCdkey(cdkey);
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 3, "err");
					handler.sendMessage(msg);
				}
			}
			break;
		// Cdkey-check reply. The data field is hex and is RSA-decrypted with tlinx_public_key from
		// key.properties into a JSON map. activate equal to "1" resets the counter and continues
		// with requestTerminalOnline. Any other value reports error_cdkey.
		case 6270:
			if (message.obj != null) {
				String data = message.obj.toString();
				Logger.logInfo("checkCdkeyReturn", data);
				Model model;
				try {
					model = AppData.gson.fromJson(data, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
					model = null;
				}
				if (model != null && model.getRet() == 0) {
					try {
						String data2 = new String(Crypto.rsaDecrypt(Crypto.hexToBytes(model.getData()),
								ParamEncoder.loadProperties(this, "key.properties").getProperty("tlinx_public_key")));
						Logger.logInfo("data2:", data2);
						if (!TextUtils.isEmpty(data2)) {
							Map<String, Object> map;
							try {
								Type collectionType = new PosStringMapToken(this).getType();
								map = AppData.gson.fromJson(data2, collectionType);
							} catch (Exception e) {
								e.printStackTrace();
								map = null;
							}
							if (map != null) {
								Logger.logInfo("check cd key success", "");
								if ("1".equals(map.get("activate"))) {
									retryCount = 0;
									requestTerminalOnline();
									break;
								}
								if (handler == null) {
									break;
								}
								Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.error_cdkey));
								handler.sendMessage(msg);
							} else {
								if (handler == null) {
									break;
								}
								Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.returnerror));
								handler.sendMessage(msg);
							}
						} else {
							retryCount++;
							if (retryCount < maxRetry) {
								checkCdkey(cdkey);
								break;
							}
							if (handler == null) {
								break;
							}
							Message msg = handler.obtainMessage(14696, initType, 1, "sign_err");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Unlike the other steps, a decrypt or parse exception here is reported at
						// once rather than retried.
						retryCount++;
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, "err");
							handler.sendMessage(msg);
						}
						e.printStackTrace();
					}
				} else if (model != null && model.getMsg() != null) {
					retryCount++;
					if (handler != null) {
						Message msg = handler.obtainMessage(14696, initType, 1, model.getMsg());
						handler.sendMessage(msg);
					}
				} else {
					retryCount++;
					if (retryCount < maxRetry) {
						checkCdkey(cdkey);
					} else {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.returnerror));
							handler.sendMessage(msg);
						}
					}
				}
			}
			break;
		// Failure codes that end the coupon refund run and clear the query state.
		case 6287:
		case 6297:
			cancelCouponRunning = false;
			queryState = 0;
			break;
		// App-token reply. data is AES-decrypted with the aesKey saved by requestAppToken. The
		// app_token is stored for appId in AppDataStore and in appDetail, then requestRefund sends
		// the refund for the current app.
		case 6288:
			if (message.obj != null) {
				String tokenBody = message.obj.toString();
				Model model;
				try {
					ScreenUtil.logDebug("tokenResult", tokenBody);
					model = AppData.gson.fromJson(tokenBody, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
					model = null;
				}
				if (model != null && model.getRet() == 0) {
					try {
						String msg = Crypto.aesDecrypt(model.getData(), aesKey);
						Log.d("mainModel", "data = " + msg);
						ScreenUtil.logDebug("dataJson", msg);
						String appToken = new JSONObject(msg).getString("app_token");
						new AppDataStore(this).updateAppToken(appToken, this.appId);
						appDetail.setApp_token(appToken);
						requestRefund();
					} catch (Exception e) {
						cancelCouponRunning = false;
						e.printStackTrace();
					}
					break;
				}
				cancelCouponRunning = false;
			}
			break;
		// App-entry reply. The unwrapped JSON becomes appDetail, which supplies the token URL, the
		// keys and the refund settings for the next two steps.
		case 6298:
			queryState = 0;
			if (message.obj != null) {
				String modelJson = message.obj.toString();
				Model model;
				try {
					ScreenUtil.logDebug("strModel", modelJson);
					model = AppData.gson.fromJson(modelJson, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
					model = null;
				}
				if (model != null && model.getRet() == 0) {
					String dataJson = "";
					try {
						dataJson = PayUtils.buildResponse(this, model);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ScreenUtil.logDebug("data:", dataJson);
					if (!TextUtils.isEmpty(dataJson)) {
						appDetail = AppData.gson.fromJson(dataJson, AppDetailInfo.class);
						requestAppToken(appDetail);
					}
					break;
				}
				cancelCouponRunning = false;
			}
			break;
		// User-info failure with a network check: one reissue of requestUserInfo, then handler
		// gets arg2 2.
		case 6810: {
			String tip = (String) message.obj;
			if (NetworkUtil2.isNetworkAvailable(this, true)) {
				httpError = getString(R.string.conn_err);
			} else {
				httpError = getString(R.string.net_err);
			}
			if (!AppData.debugMode) {
				ImageFileUtil.writeLog("", "posServiceInitShopInfoStop_" + retryCount + "_" + httpError);
			}
			retryCount++;
			if (retryCount < maxRetry) {
				requestUserInfo();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 2, httpError);
					handler.sendMessage(msg);
				}
			}
			break;
		}
		// User-info stop code: one reissue, then handler gets arg2 3.
		case 6811:
			retryCount++;
			if (!AppData.debugMode) {
				ImageFileUtil.writeLog("", "posServiceInitShopInfoError_" + retryCount);
			}
			if (retryCount < maxRetry) {
				requestUserInfo();
			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage(14696, initType, 3, "err");
					handler.sendMessage(msg);
				}
			}
			break;
		// User-info reply, the first step of the useType 15 init. The shop record is saved to
		// prefs and AppDataStore and parsed into AppData.userInfo. The chain then goes to
		// requestTmlNo when tmlNoEnabled is on; otherwise it goes to requestQrCodes with both
		// terminal values cleared.
		case 6812:
			if (null != message.obj) {
				Model m;
				String userJson = message.obj.toString();
				try {
					m = AppData.gson.fromJson(userJson, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
					m = null;
				}
				if (!AppData.debugMode) {
					ImageFileUtil.writeLog("", "posServiceInitShopInfoSuc_"
							+ (m != null ? m.getRet() : "null")
							+ "_currInitRequestTime:" + retryCount);
				}
				if (m != null && m.getRet() == 0) {
					try {
						String returnJson = PayUtils.buildResponse(this, m);
						if (!TextUtils.isEmpty(returnJson)) {
							PrefsStore.putString(serviceInstance, "shopInfoData", returnJson);
							JSONObject jsonObject = new JSONObject(returnJson);
							new AppDataStore(this).saveUserData(jsonObject);
							String shop_no = jsonObject.getString("shop_no");
							PrefsStore.putString(this, "shop_no", shop_no);
							PrefsStore.putString(this, "mct_name", jsonObject.getString("mct_name"));
							PrefsStore.putString(this, "staff_name", jsonObject.getString("true_name"));
							PrefsStore.putString(this, "scr_id", jsonObject.getString("scr_id"));
							// Role flags come from a substring test on the roles_id text. Staff
							// and manager builds check 308; other builds with checkRole316 on
							// check 316.
							if (AppData.staffRole || AppData.managerRole) {
								AppData.hasRole308 = jsonObject.getString("roles_id").contains("308");
							} else if (AppData.checkRole316) {
								AppData.hasRole316 = jsonObject.getString("roles_id").contains("316");
							}
							PrefsStore.putString(this, "extraUsername2", shop_no);
							AppData.getInstance().userInfo = AppData.gson.fromJson(returnJson, UserInfoModel.class);
							if (!AppData.debugMode) {
								Logger.logInfo("appData userInfo", AppData.gson.toJson(AppData.getInstance().userInfo));
								Logger.logInfo("task 1 getUserData success", "");
							}
							retryCount = 0;
							if (AppData.tmlNoEnabled) {
								if (!AppData.debugMode) {
									ImageFileUtil.writeLog("", "posServiceGetTmlNo");
								}
								requestTmlNo();
							} else {
								requestQrCodes();
								PrefsStore.putString(serviceInstance, "tml_token", "");
								PrefsStore.putString(serviceInstance, "tml_no", "");
							}
						} else {
							retryCount++;
							if (retryCount < maxRetry) {
								requestUserInfo();
							} else {
								if (handler != null) {
									Message msg = handler.obtainMessage(14696, initType, 1, "sign_err");
									handler.sendMessage(msg);
								}
							}
						}
					} catch (Exception e) {
						retryCount++;
						if (retryCount < maxRetry) {
							requestUserInfo();
						} else {
							if (handler != null) {
								Message msg = handler.obtainMessage(14696, initType, 1, "err");
								handler.sendMessage(msg);
							}
						}
						e.printStackTrace();
					}
				} else if (m != null && m.getMsg() != null) {
					retryCount++;
					if (retryCount < maxRetry) {
						requestUserInfo();
					} else {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, m.getMsg());
							handler.sendMessage(msg);
						}
					}
				} else {
					retryCount++;
					if (retryCount < maxRetry) {
						requestUserInfo();
					} else {
						if (handler != null) {
							Message msg = handler.obtainMessage(14696, initType, 1, getString(R.string.returnerror));
							handler.sendMessage(msg);
						}
					}
				}
			}
			break;
		// Result of an abnormal-trade check, handled only when arg1 is 36. In obj, index 0 is a
		// response code, 2 a bill id, and 3 and 4 two candidates for the amount.
		case 10086:
			if (message.arg1 != 36) {
				break;
			}
			Object[] objs = (Object[]) message.obj;
			if (objs != null) {
				Logger.logInfo("checkRes", objs[0].toString());
				Logger.logInfo("checkRes", objs[1].toString());
				// Code 00 completes the pending payment locally. The bill id and amount are filled
				// in, a trade row dated today is inserted, the result is cached encrypted, the
				// submit queue is started, and any pending cancel error is checked next.
				if ("00".equals(objs[0].toString())) {
					PayBackModel payBackModel = errPayModel.getModel();
					payBackModel.setBillid(objs[2] != null ? objs[2].toString() : null);
					if (objs[2] != null) {
						String money = "";
						if (objs[3] != null) {
							// The amount comes from index 3 when present, otherwise from index 4,
							// otherwise it is an empty text.
							money = objs[3].toString();
						} else if (objs[4] != null) {
							money = objs[4].toString();
						}
						payBackModel.setAmount(money);
						TradeDao tradeDao = new TradeDao(this);
						Calendar cal = Calendar.getInstance();
						// Calendar.MONTH counts from 0, hence the +1.
						tradeDao.insertTrade("", money, objs[2].toString(), cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
					}
					new TradeCacheDao(this).insertResultTrade(CryptoUtil.encrypt(AppData.gson.toJson(payBackModel)),
							payBackModel.getOrderid(), objs[2] != null ? objs[2].toString() : null);
					checkDialog.setContent("正在同步数据");
					sendNextPayData();
					errTradeChecker.clearTradeError(this);
					OverlayHelper.removeOverlay(getApplicationContext());
					if (errTradeChecker.hasCancelError()) {
						showErrTradeDialog();
					} else {
						errTradeChecker.release();
						errTradeChecker = null;
					}
					break;
				}
				// Codes Y4 and OD clear the recorded error without saving a trade. -H and every
				// other code keep the error and the overlay, and set the dialog buttons for
				// another check.
				if (!"Y4".equals(objs[0].toString()) && !"OD".equals(objs[0].toString())) {
					if ("-H".equals(objs[0].toString())) {
						checkDialog.setContent("请开启POS后，重试");
						checkDialog.setSureClickListener(new SyncCheckQuickListener(this));
						checkDialog.setCancelClickListener(new DismissListener(this));
					} else {
						checkDialog.setContent("检查异常，请重试确保交易同步");
						checkDialog.setSureClickListener(new SyncCheckAltListener(this));
						checkDialog.setCancelClickListener(new DismissAltListener(this));
					}
					break;
				}
				errTradeChecker.clearTradeError(this);
				errTradeChecker.release();
				errTradeChecker = null;
			}
			// Reached when obj is null or after Y4 or OD; the overlay is removed in both cases.
			OverlayHelper.removeOverlay(getApplicationContext());
			break;
		default:
			break;
		}
	}

	/**
	 * Requests an app token from the app's own token URL. Merchant number, shop number, a
	 * millisecond timestamp and the language are AES-encrypted with the app's aes_key and sent in
	 * the query string together with the app's token; the body params stay empty. A URL without a
	 * trailing ? gets one, so .../token becomes .../token?trade_type=app_token&...
	 */
	private void requestAppToken(AppDetailInfo model) {
		String url = model.getToken_url();
		if (!url.endsWith("?")) {
			url += "?";
		}
		List<NameValuePair> params = ParamListFactory.create();
		aesKey = model.getAes_key();
		try {
			Map<String, String> pairs = new HashMap<String, String>();
			pairs.put("mct_no", PrefsStore.getString(this, "mct_no", ""));
			pairs.put("shop_no", PrefsStore.getString(this, "shop_no", ""));
			pairs.put("timestamp", "" + System.currentTimeMillis());
			pairs.put("language", ToastUtil.getLanguage(this));
			String data = Crypto.aesEncrypt(ParamEncoder.encode(pairs), aesKey);
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this, url + "trade_type=app_token&token=" + model.getToken() + "&data="
					+ data, 0, tokenCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static entry point that forwards to the instance dispatcher; it takes the service explicitly
	 * so a holder of the reference can deliver messages.
	 */
	static void handleMessage(PosService posService, Message message) {
		posService.handleMessage(message);
	}

	/**
	 * Checks the activation key. The device code (left out in offline or kiosk mode), Build.MODEL,
	 * the cdkey and the merchant name are encoded, RSA-encrypted with tlinx_public_key and
	 * hex-encoded as the only parameter, data; no sign is sent. Cases 6268 to 6270 reissue it on
	 * failure.
	 */
	private void checkCdkey(String cdkey) {
		List<NameValuePair> params = ParamListFactory.create();
		if (this.cdkeyCallback == null) {
			this.cdkeyCallback = new NetBusyNotifier(this, logTag, serviceHandler);
		}
		try {
			Map<String, String> pairs = new HashMap<String, String>();
			if (!AppData.isOfflineMode && !AppData.kioskMode) {
				pairs.put("device_code", ScreenUtil.getDeviceCode(this));
			}
			pairs.put("tml_type", Build.MODEL);
			pairs.put("cdkey", cdkey);
			pairs.put("mct_name", PrefsStore.getString(this, "mct_name", ""));
			String src = ParamEncoder.encode(pairs);
			params.add(new BasicNameValuePair("data", Crypto.toHex(Crypto.rsaEncrypt(src.getBytes(),
					ParamEncoder.loadProperties(this, "key.properties").getProperty("tlinx_public_key")))));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this,
					AppData.serverUrl + "/terminal/cdkey_check",
					0, this.cdkeyCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries an order on the server. It remembers the trade number and app id so case 6119 can
	 * repeat the query with the other field. ServerRequest builds the query string, the sign and
	 * the encrypted body from the token map and the data map.
	 */
	private void queryPayOrder(String trade_no, String appid) {
		this.tradeNo = trade_no;
		this.tradeAppId = appid;
		queryState = 3;
		if (queryOrderCallback == null) {
			queryOrderCallback = new NetUploadNotifier(this, serviceTag, serviceHandler);
		}
		try {
			List<NameValuePair> params = ParamListFactory.create();
			Map<String, String> upperMap = new HashMap<String, String>();
			upperMap.put("token", PrefsStore.getString(this, "token", ""));
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("app_id", appid);
			// tradeMode only picks the field name; the same number is sent either as the app's
			// trade number or as its refund trade number.
			dataMap.put(tradeMode == 1 ? "app_trade_no" : "app_refund_trade_no", trade_no);
			if (!AppData.debugMode) {
				Logger.logInfo("queryMode", AppData.gson.toJson(dataMap));
			}
			ServerRequest serverRequest = new ServerRequest(this, upperMap, dataMap);
			String query = serverRequest.buildQueryString();
			params.add(new BasicNameValuePair("sign", serverRequest.buildSign()));
			params.add(new BasicNameValuePair("data", serverRequest.encryptBody()));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this, AppData.serverUrl + "/order/view?" + query, 0,
					queryOrderCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the app's own refund URL. The params are turned to JSON and AES-encrypted with the
	 * app key into data, and app_token goes in the query string built from the Bundle.
	 */
	private void postAppRequest(String url, Map<String, String> params, String key, String token) {
		queryState = stateCheckCode;
		try {
			List<NameValuePair> httpParams = ParamListFactory.create();
			Bundle bundle = new Bundle();
			bundle.putString("app_token", token);
			Logger.logInfo("requestParams", AppData.gson.toJson(params));
			String data = Crypto.aesEncrypt(AppData.gson.toJson(params), key);
			httpParams.add(new BasicNameValuePair("data", data));
			Logger.logInfo("requestParams", url + "?" + ScreenUtil.buildQuery(bundle));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(httpParams);
			TaskManager.getInstance().submit(this, url + "?" + ScreenUtil.buildQuery(bundle), 0, refundCallback,
					taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// reply frame: command byte, 2-byte length, JSON body, all prefixed by a 4-digit ASCII length
	private byte[] buildBinaryResponse(byte cmd, int rspCode, int code, String msg) {
		Model m = new Model();
		m.setMsg(msg);
		m.setRet(rspCode);
		m.setErrcode(code);
		String response = AppData.gson.toJson(m);
		byte[] sizeBk = new byte[] { (byte) (response.getBytes().length / 255), (byte) (response.getBytes().length % 255) };
		byte[] responseContent = ByteUtil.concat(ByteUtil.concat(new byte[] { cmd }, sizeBk), response.getBytes());
		int dataLen = responseContent.length;
		responseContent = ByteUtil.concat(new byte[] { (byte) (dataLen / 1000 + 0x30), (byte) ((dataLen % 1000) / 100 + 0x30),
				(byte) ((dataLen % 100) / 10 + 0x30), (byte) (dataLen % 10 + 0x30) }, responseContent);
		Logger.logInfo("btResp", new String(responseContent)
				+ "   " + ByteUtil.toHexString(responseContent));
		return responseContent;
	}

	/**
	 * Frames a ret, errcode and msg JSON behind four ASCII digits giving its byte length; a
	 * 57-byte body gets the prefix 0057. All values are stored as strings and msg is
	 * unicode-escaped first, so the length counts the bytes after escaping.
	 */
	private byte[] buildJsonResponse(int rspCode, int code, String msg) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("msg", PayUtils.toUnicodeEscape(msg));
		map.put("ret", "" + rspCode);
		map.put("errcode", "" + code);
		String con = AppData.gson.toJson(map);
		int length = con.getBytes().length;
		byte[] resp = ByteUtil.concat(new byte[] { (byte) (length / 1000 + 0x30), (byte) ((length % 1000) / 100 + 0x30),
				(byte) ((length % 100) / 10 + 0x30), (byte) (length % 10 + 0x30) }, con.getBytes());
		Logger.logInfo("btResp", new String(resp)
				+ "   " + ByteUtil.toHexString(resp));
		return resp;
	}

	/**
	 * Submits through payOrderRetryCallback, which onCreate bound to checkErrHandler instead of
	 * serviceHandler.
	 */
	private void postCancelData() {
		List<NameValuePair> params = ParamListFactory.create();
		HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
		TaskManager.getInstance().submit(this, "", 0, payOrderRetryCallback, taskFactory);
	}

	/**
	 * Handles data from the bluetooth peer (what 6552). obj is text split on <br>. Part 0, logged
	 * as macData, is mixed into the binary-frame key. Part 1 is Base64 whose first four bytes are
	 * the ASCII decimal length of the payload that follows. The payload is first read as JSON; if
	 * that gives no map, it is read as a binary frame.
	 */
	void handleBluetoothMessage(Message message) {
		if (message.what == 6552) {
			try {
				Logger.logInfo("btStrat", message.obj.toString());
				ScreenUtil.wakeScreen(this);
				// Commands are refused with 2001 until a logged-in user with a scr_id is loaded,
				// and with 2005 while tradeRunning is set.
				if (AppData.getInstance().userInfo == null
						|| AppData.getInstance().userInfo.getScr_id() == null
						|| AppData.getInstance().userInfo.getScr_id().length() == 0) {
					btConnection.write(buildJsonResponse(Integer.parseInt("2001"), 0, "请登录收银台"));
					btConnection.flush();
					return;
				}
				if (tradeRunning) {
					btConnection.write(buildJsonResponse(Integer.parseInt("2005"), 0, "交易进行中，请稍后"));
					btConnection.flush();
					return;
				}
				String[] strs = message.obj.toString().split("<br>");
				Logger.logInfo("macData", strs[0]);
				byte[] bt = Base64.decode(strs[1], Base64.DEFAULT);
				Logger.logInfo("bt recv", ByteUtil.toHexString(bt));
				// Example: a prefix made of the characters 0123 gives size 123, so bytes 4 up to
				// 126 are the payload.
				int size = Integer.parseInt(new String(ByteUtil.slice(bt, 0, 4)));
				Logger.logInfo("size", "" + size);
				byte[] byteTradeData = ByteUtil.slice(bt, 4, size);
				Map<String, Object> map = null;
				try {
					Logger.logInfo("", "recvMap parse data:" + new String(byteTradeData));
					Type collectionType = new PosObjectMapToken(this).getType();
					map = AppData.gson.fromJson(new String(byteTradeData), collectionType);
				} catch (Exception e) {
					Logger.logInfo("", "recvMap parse err");
					e.printStackTrace();
				}
				if (map != null) {
					Logger.logInfo("recvMap is not null", "");

					String encodeVer;
					if (map.containsKey("encodever")) {
						encodeVer = map.get("encodever").toString();
					} else {
						encodeVer = "1";
					}
					// v wins over encodever when both are present. Gson reads untyped JSON numbers
					// as doubles, so %.0f turns 1.0 into "1" before the comparison.
					if (map.containsKey("v")) {
						try {
							encodeVer = String.format("%.0f", Double.parseDouble(map.get("v").toString()));
						} catch (NumberFormatException e) {
							encodeVer = map.get("v").toString();
							e.printStackTrace();
						}
					}
					// Version 0 carries data as a plain JSON object. tradetype 1 pays, 2 opens the
					// cancel screen and 3 queries an order; a missing tradetype counts as 1.
					if ("0".equals(encodeVer)) {
						Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
						if (dataMap != null) {
							Logger.logInfo("dataMap:", AppData.gson.toJson(dataMap));
						} else {
							Logger.logInfo("dataMap is null", "");
						}
						String tradeType;
						if (map.containsKey("tradetype")) {
							try {
								tradeType = String.format("%.0f", Double.parseDouble(map.get("tradetype").toString()));
							} catch (NumberFormatException e) {
								tradeType = map.get("tradetype").toString();
								e.printStackTrace();
							}
						} else {
							tradeType = "1";
						}
						if ("1".equals(tradeType)) {
							try {
								double amount = Double.parseDouble(((String) dataMap.get("amount")).toString());
								String trade_no = ((String) dataMap.get("trade_no")).toString();
								String appid = ((String) dataMap.get("appid")).toString();

								// Refuses with 2006 when any cached type-0 record of this merchant
								// already holds a type-1 app entry with the same trade_no, so the
								// same PC order number is not opened again while it is still
								// queued.
								TradeCacheDao tDao = new TradeCacheDao(this);
								List<TradeCacheModel> oList = tDao.queryTradesByType(PrefsStore.getString(this, "mct_no", ""), 0);
								boolean find = false;
								for (TradeCacheModel tcm : oList) {
									PayOrderModel pom = AppData.gson.fromJson(CryptoUtil.decrypt(tcm.getTrade_model()), PayOrderModel.class);
									if (pom.getApp_para() != null && pom.getApp_para().size() > 0) {
										for (PayAppInfoModel pm : pom.getApp_para()) {
											if ("1".equals(pm.getType()) && pm.getTrade_no() != null && pm.getTrade_no().equals(trade_no)) {
												find = true;
												break;
											}
										}
									}
									if (find) {
										break;
									}
								}
								if (find) {
									tDao.close();
									btConnection.write(buildJsonResponse(Integer.parseInt("2006"), 0, "订单号已存在，请勿重复提交"));
									btConnection.flush();
									return;
								}
								tDao.close();

								// Builds a one-item order with a fresh order id and no discount.
								// The amount is rounded to a whole number by %.0f, so 12.5 becomes
								// 13. ConsumeActivity then opens it as activity 3, and the peer
								// gets ret 0 at once, before the payment itself finishes.
								PayOrderModel model = new PayOrderModel();
								model.setOrd_no(PayUtils.createOrderId());
								model.setTrade_amount(String.format("%.0f", amount));
								model.setOriginal_amount(String.format("%.0f", amount));
								model.setNo_discount_amount("0");
								model.setOrd_name("PC蓝牙订单");

								List<PayAppInfoModel> payAppInfos = new ArrayList<PayAppInfoModel>();
								PayAppInfoModel info = new PayAppInfoModel();
								info.setAmount(String.format("%.0f", amount));
								info.setApp_id(appid);
								info.setRemark("PC蓝牙订单");
								info.setCard_bag("0");
								info.setTrade_no(trade_no);
								info.setDiscount("0");
								info.setType("1");
								payAppInfos.add(info);
								model.setApp_para(payAppInfos);

								Intent intent = new Intent(this, ConsumeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("model", AppData.gson.toJson(model));
								intent.putExtra("activity", 3);
								this.startActivity(intent);

								btConnection.write(buildJsonResponse(0, 0, "ok"));
								btConnection.flush();
								return;
							} catch (Exception e) {
								btConnection.write(buildJsonResponse(Integer.parseInt("2002"), 0, "传入参数异常"));
								btConnection.flush();
								e.printStackTrace();
							}
							Logger.logInfo("trade cmd end", "");
							return;
						} else if ("2".equals(tradeType)) {
							// Cancel is handed to CancleTradeActivity with the data map as JSON;
							// the peer gets ok as soon as the screen is started.
							if (dataMap != null) {
								Intent intent = new Intent(this, CancleTradeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("model", AppData.gson.toJson(dataMap));
								intent.putExtra("activity", 6);
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.startActivity(intent);
								btConnection.write(buildJsonResponse(0, 0, "ok"));
							} else {
								btConnection.write(buildJsonResponse(Integer.parseInt("2002"), 0, "传入参数异常"));
							}
							btConnection.flush();
						} else if ("3".equals(tradeType)) {
							// No reply is written on this path; the answer goes out from case 6119
							// once the server responds.
							if (dataMap != null) {
								String trade_no = (String) dataMap.get("trade_no");
								tradeMode = 1;
								tradeNo = trade_no;
								tradeAppId = (String) dataMap.get("appid");
								String appid = (String) dataMap.get("appid");
								queryPayOrder(trade_no, appid);
								return;
							}
							btConnection.write(buildJsonResponse(Integer.parseInt("2002"), 0, "传入参数异常"));
							btConnection.flush();
						} else {
							btConnection.write(buildJsonResponse(Integer.parseInt("2003"), 0, "错误交易类型"));
							btConnection.flush();
						}
					} else if ("1".equals(encodeVer)) {
						String shopNo;
						if (map.containsKey("shopno")) {
							shopNo = map.get("shopno").toString();
						} else {
							shopNo = "";
						}
						String storeNo;
						if (map.containsKey("storeno")) {
							storeNo = map.get("storeno").toString();
						} else {
							storeNo = "";
						}
						String tradeType;
						if (map.containsKey("tradetype")) {
							try {
								tradeType = String.format("%.0f", Double.parseDouble(map.get("tradetype").toString()));
							} catch (NumberFormatException e) {
								tradeType = map.get("tradetype").toString();
								e.printStackTrace();
							}
						} else {
							tradeType = "1";
						}
						// toString on a missing data key throws; the outer catch answers that with
						// 1002.
						String encodeData = map.get("data").toString();

						if ("1".equals(tradeType)) {
							try {
								String aesKey = ScreenUtil.md5("1234567890" + shopNo + storeNo);
								String dataJson = Crypto.aesDecrypt(encodeData, aesKey);
								Logger.logInfo("encodeData", dataJson);
								Type collectionType = new PosStringMapToken(this).getType();
								Map<String, Object> dataMap = AppData.gson.fromJson(dataJson, collectionType);

								double amount = Double.parseDouble(dataMap.get("amount").toString());
								String trade_no = dataMap.get("trade_no").toString();
								String appid = dataMap.get("appid").toString();

								PayOrderModel model = new PayOrderModel();
								model.setOrd_no(PayUtils.createOrderId());
								model.setTrade_amount(String.format("%.0f", amount));
								model.setOriginal_amount(String.format("%.0f", amount));
								model.setNo_discount_amount("0");
								model.setOrd_name("PC蓝牙订单");

								List<PayAppInfoModel> payAppInfos = new ArrayList<PayAppInfoModel>();
								PayAppInfoModel info = new PayAppInfoModel();
								info.setAmount(String.format("%.0f", amount));
								info.setApp_id(appid);
								info.setRemark("PC蓝牙订单");
								info.setCard_bag("0");
								info.setTrade_no(trade_no);
								info.setDiscount("0");
								info.setType("1");
								payAppInfos.add(info);
								model.setApp_para(payAppInfos);

								Intent intent = new Intent(this, ConsumeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("model", AppData.gson.toJson(model));
								intent.putExtra("activity", 3);
								this.startActivity(intent);

								btConnection.write(buildJsonResponse(0, 0, "ok"));
								btConnection.flush();
								return;
							} catch (Exception e) {
								btConnection.write(buildJsonResponse(Integer.parseInt("2002"), 0, "参数异常"));
								btConnection.flush();
								e.printStackTrace();
							}
							Logger.logInfo("trade cmd end", "");
							return;
						} else if ("2".equals(tradeType)) {
							String aesKey = ScreenUtil.md5("1234567890" + shopNo + storeNo);
							String dataJson = Crypto.aesDecrypt(encodeData, aesKey);
							Logger.logInfo("encodeData", dataJson);
							Map<String, Object> dataMap;
							try {
								Type collectionType = new PosObjectMapToken(this).getType();
								dataMap = AppData.gson.fromJson(dataJson, collectionType);
							} catch (Exception e) {
								e.printStackTrace();
								dataMap = null;
							}
							if (dataMap != null) {
								Intent intent = new Intent(this, CancleTradeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("model", AppData.gson.toJson(dataMap));
								intent.putExtra("activity", 6);
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.startActivity(intent);
								btConnection.write(buildJsonResponse(0, 0, "ok"));
							} else {
								btConnection.write(buildJsonResponse(Integer.parseInt("2002"), 0, "传入参数异常"));
							}
							btConnection.flush();
						} else if ("3".equals(tradeType)) {
							String aesKey = ScreenUtil.md5("1234567890" + shopNo + storeNo);
							String dataJson = Crypto.aesDecrypt(encodeData, aesKey);
							Logger.logInfo("encodeData", dataJson);
							Map<String, Object> dataMap;
							try {
								Type collectionType = new PosObjectMapToken(this).getType();
								dataMap = AppData.gson.fromJson(dataJson, collectionType);
							} catch (Exception e) {
								e.printStackTrace();
								dataMap = null;
							}
							if (dataMap != null) {
								String trade_no = (String) dataMap.get("trade_no");
								tradeMode = 1;
								String appid = (String) dataMap.get("appid");
								queryPayOrder(trade_no, appid);
								return;
							}
							btConnection.write(buildJsonResponse(Integer.parseInt("2002"), 0, "参数异常"));
							btConnection.flush();
						} else {
							btConnection.write(buildJsonResponse(Integer.parseInt("2003"), 0, "错误交易类型"));
							btConnection.flush();
						}
					} else {
						btConnection.write(buildJsonResponse(Integer.parseInt("1002"), 0, "传入错误版本类型"));
						btConnection.flush();
					}
					return;
				}

				// binary frame: "TTG" header, 2-byte length, then the command payload
				Logger.logInfo("content", new String(byteTradeData) + "  "
						+ ByteUtil.toHexString(byteTradeData));
				Logger.logInfo("transfer content", ByteUtil.toHexString(byteTradeData));
				byte[] zoneHead = ByteUtil.slice(byteTradeData, 0, 3);
				// The header check is only logged; parsing goes on even when the three bytes do
				// not match.
				if (84 == zoneHead[0] && 84 == zoneHead[1] && 71 == zoneHead[2]) {
					Logger.logInfo("protrol head ok", "");
				}
				byte[] zoneLen = ByteUtil.slice(byteTradeData, 3, 2);
				// Same base-255 length as buildBinaryResponse: bytes 1 and 45 give 1 * 255 + 45 =
				// 300.
				int dataLen = (zoneLen[0] & 0xff) * 255 + (zoneLen[1] & 0xff);
				Logger.logInfo("protrolSize", "" + dataLen);
				byte[] dataContent = ByteUtil.slice(byteTradeData, 5, dataLen);
				Logger.logInfo("protrolContent", ByteUtil.toHexString(dataContent));

				boolean haveData;
				// Command byte 81 pays, 83 cancels and 85 queries; each reply uses the request
				// byte plus one. After the command byte come the shopNo length, shopNo, the
				// storeNo length, storeNo, a 2-byte data size, then data. With lengths 3 and 2:
				// shopNo is at 2-4, the storeNo length at 5, storeNo at 6-7, the size at 8-9 and
				// data from 10.
				if (dataContent[0] == 81) {
					Logger.logInfo("this is trade cmd", "");
					byte shopNoSize = ByteUtil.slice(dataContent, 1, 1)[0];
					String shopNo_1 = new String(ByteUtil.slice(dataContent, 2, shopNoSize));
					Logger.logInfo("shopNoInfo", "shopNoSize:" + (int) shopNoSize + "     shopNo:" + shopNo_1);
					byte storeNoSize = ByteUtil.slice(dataContent, shopNoSize + 2, 1)[0];
					String storeNo_1 = new String(ByteUtil.slice(dataContent, shopNoSize + 3, storeNoSize));
					Logger.logInfo("storeNoInfo", "storeNoSize:" + (int) storeNoSize + "   storeNo:" + storeNo_1);
					byte[] dataSizeByte = ByteUtil.slice(dataContent, shopNoSize + 3 + storeNoSize, 2);
					int dataSize = (dataSizeByte[0] & 0xff) * 255 + (dataSizeByte[1] & 0xff);
					String data_1 = new String(ByteUtil.slice(dataContent, shopNoSize + 5 + storeNoSize, dataSize));
					Logger.logInfo("dataInfo", "dataSize:" + dataSize + "    dataContent:" + data_1);
					// This key mixes in the first text part, where JSON version 1 uses the fixed
					// prefix instead.
					String aesKey = ScreenUtil.md5(strs[0] + shopNo_1 + storeNo_1);
					String dataJson = Crypto.aesDecrypt(data_1, aesKey);
					Logger.logInfo("encodeData", dataJson);
					try {
						Type collectionType = new PosObjectMapToken(this).getType();
						Map<String, Object> dataMap = AppData.gson.fromJson(dataJson, collectionType);

						double amount = Double.parseDouble(dataMap.get("amount").toString());
						String trade_no = dataMap.get("trade_no").toString();
						String appid = dataMap.get("appid").toString();

						PayOrderModel model = new PayOrderModel();
						model.setOrd_no(PayUtils.createOrderId());
						model.setTrade_amount(String.format("%.0f", amount));
						model.setOriginal_amount(String.format("%.0f", amount));
						model.setNo_discount_amount("0");
						model.setOrd_name("PC蓝牙订单");

						List<PayAppInfoModel> payAppInfos = new ArrayList<PayAppInfoModel>();
						PayAppInfoModel info = new PayAppInfoModel();
						info.setAmount(String.format("%.0f", amount));
						info.setApp_id(appid);
						info.setRemark("PC蓝牙订单");
						info.setCard_bag("0");
						info.setTrade_no(trade_no);
						info.setDiscount("0");
						info.setType("1");
						payAppInfos.add(info);
						model.setApp_para(payAppInfos);

						Intent intent = new Intent(this, ConsumeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("model", AppData.gson.toJson(model));
						intent.putExtra("activity", 3);
						this.startActivity(intent);

						btConnection.write(buildBinaryResponse((byte) 82, 0, 0, "ok"));
						btConnection.flush();
						return;
					} catch (Exception e) {
						btConnection.write(buildBinaryResponse((byte) 82, Integer.parseInt("1002"), 0, "参数异常"));
						btConnection.flush();
						e.printStackTrace();
						Logger.logInfo("trade cmd end", "");
					}
					// Reached only when the pay branch threw. The 1002 reply written in the catch
					// is flushed again after the branches.
					haveData = true;
				} else if (dataContent[0] == 83) {
					Logger.logInfo("this is cancel cmd", "");
					byte shopNoSize = ByteUtil.slice(dataContent, 1, 1)[0];
					String shopNo_1 = new String(ByteUtil.slice(dataContent, 2, shopNoSize));
					Logger.logInfo("shopNoInfo", "shopNoSize:" + (int) shopNoSize + "     shopNo:" + shopNo_1);
					byte storeNoSize = ByteUtil.slice(dataContent, shopNoSize + 2, 1)[0];
					String storeNo_1 = new String(ByteUtil.slice(dataContent, shopNoSize + 3, storeNoSize));
					Logger.logInfo("storeNoInfo", "storeNoSize:" + (int) storeNoSize + "   storeNo:" + storeNo_1);
					byte[] dataSizeByte = ByteUtil.slice(dataContent, shopNoSize + 3 + storeNoSize, 2);
					int dataSize = (dataSizeByte[0] & 0xff) * 255 + (dataSizeByte[1] & 0xff);
					String data_1 = new String(ByteUtil.slice(dataContent, shopNoSize + 5 + storeNoSize, dataSize));
					Logger.logInfo("dataInfo", "dataSize:" + dataSize + "    dataContent:" + data_1);
					String aesKey = ScreenUtil.md5(strs[0] + shopNo_1 + storeNo_1);
					String dataJson = Crypto.aesDecrypt(data_1, aesKey);
					Logger.logInfo("encodeData", dataJson);
					Map<String, Object> dataMap;
					try {
						Type collectionType = new PosObjectMapToken(this).getType();
						dataMap = AppData.gson.fromJson(dataJson, collectionType);
					} catch (Exception e) {
						e.printStackTrace();
						dataMap = null;
					}
					if (dataMap != null) {
						Intent intent = new Intent(this, CancleTradeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("model", AppData.gson.toJson(dataMap));
						intent.putExtra("activity", 6);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.startActivity(intent);
						btConnection.write(buildBinaryResponse((byte) 84, 0, 0, "ok"));
						btConnection.flush();
					} else {
						// This failure reply is written here and sent by the flush after the
						// branches.
						btConnection.write(buildBinaryResponse((byte) 84, Integer.parseInt("1002"), 0, "参数异常"));
					}
					haveData = true;
				} else if (dataContent[0] == 85) {
					Logger.logInfo("this is query cmd", "");
					byte shopNoSize = ByteUtil.slice(dataContent, 1, 1)[0];
					String shopNo_1 = new String(ByteUtil.slice(dataContent, 2, shopNoSize));
					Logger.logInfo("shopNoInfo", "shopNoSize:" + (int) shopNoSize + "     shopNo:" + shopNo_1);
					byte storeNoSize = ByteUtil.slice(dataContent, shopNoSize + 2, 1)[0];
					String storeNo_1 = new String(ByteUtil.slice(dataContent, shopNoSize + 3, storeNoSize));
					Logger.logInfo("storeNoInfo", "storeNoSize:" + (int) storeNoSize + "   storeNo:" + storeNo_1);
					byte[] dataSizeByte = ByteUtil.slice(dataContent, shopNoSize + 3 + storeNoSize, 2);
					int dataSize = (dataSizeByte[0] & 0xff) * 255 + (dataSizeByte[1] & 0xff);
					String data_1 = new String(ByteUtil.slice(dataContent, shopNoSize + 5 + storeNoSize, dataSize));
					Logger.logInfo("dataInfo", "dataSize:" + dataSize + "    dataContent:" + data_1);
					String aesKey = ScreenUtil.md5(strs[0] + shopNo_1 + storeNo_1);
					String dataJson = Crypto.aesDecrypt(data_1, aesKey);
					Logger.logInfo("encodeData", dataJson);
					Map<String, Object> dataMap;
					try {
						Type collectionType = new PosObjectMapToken(this).getType();
						dataMap = AppData.gson.fromJson(dataJson, collectionType);
					} catch (Exception e) {
						e.printStackTrace();
						dataMap = null;
					}
					if (dataMap != null) {
						String trade_no = (String) dataMap.get("trade_no");
						tradeMode = 1;
						queryPayOrder(trade_no, (String) dataMap.get("appid"));
						// A query's reply waits for case 6119, so the shared flush below is
						// skipped.
						haveData = false;
					} else {
						haveData = true;
						btConnection.write(buildBinaryResponse((byte) 86, Integer.parseInt("1002"), 0, "参数异常"));
					}
				} else {
					// An unknown command byte writes no reply; only the flush below runs.
					haveData = true;
				}

				// Parses the raw payload once more; the results are discarded and any exception is
				// only printed.
				try {
					Type collectionType = new PosObjectMapToken(this).getType();
					Map<String, Object> dataMap = AppData.gson.fromJson(new String(byteTradeData), collectionType);
					Double.parseDouble(dataMap.get("amount").toString());
					dataMap.get("trade_no").toString();
					dataMap.get("appid").toString();
					Integer.parseInt(dataMap.get("cmd").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!haveData) {
					return;
				}
				btConnection.flush();
			} catch (Exception e) {
				btConnection.write(buildJsonResponse(Integer.parseInt("1002"), 0, "传入参数解析出错"));
				btConnection.flush();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static entry point for bluetooth messages that forwards to the instance method.
	 */
	static void handleBluetoothMessage(PosService posService, Message message) {
		posService.handleBluetoothMessage(message);
	}

	/**
	 * First step of refunding one app. It stores appId for the later token update and requests the
	 * app's entry detail, signed in the same way as requestTerminalOnline; cases 6296 to 6298
	 * handle the outcome.
	 */
	private void requestAppEntry(String appId) {
		List<NameValuePair> params = ParamListFactory.create();
		this.appId = appId;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PrefsStore.getString(this, "token", ""));
			String dataUpperStr = ParamEncoder.encode(map);
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("app_id", appId);
			String key = PrefsStore.getString(this, "aes_key", "");
			String data = Crypto.aesEncrypt(ParamEncoder.encode(dataMap), key);
			params.add(new BasicNameValuePair("data", data));
			Map<String, String> dataUpperMap = new HashMap<String, String>();
			dataUpperMap.put("data", data);
			dataUpperStr += ParamEncoder.encode(dataUpperMap);
			String key1 = PrefsStore.getString(this, "merchant_public_key", "");
			String sign = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(dataUpperStr).getBytes(), key1));
			params.add(new BasicNameValuePair("sign", sign));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this, AppData.serverUrl + "/shopapp/entry?token="
					+ PrefsStore.getString(this, "token", ""), 0, entryCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an ongoing notification whose tap sends this service an OrderItem with useType 2,
	 * which onStart treats as a cancel, then starts the download. notificationManager,
	 * notification and notificationView are created only here, and case 1, case 2 and useType 2
	 * all depend on them.
	 */
	final void startDownload(String filename, String url) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "准备下载", System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent startIntent = new Intent("com.brilavo.smartpos");
		Bundle bundle = new Bundle();
		OrderItem orderItem = new OrderItem();
		orderItem.setUseType(2);
		bundle.putSerializable("item", orderItem);
		startIntent.putExtras(bundle);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent stopIntent = PendingIntent.getService(this, R.string.app_name, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationView = new RemoteViews(getPackageName(), R.layout.notificatitle);
		notificationView.setTextViewText(R.id.textView1, "准备下载");
		notification.contentView = notificationView;
		notification.contentIntent = stopIntent;
		notificationManager.notify(R.string.app_name, notification);
		beginDownloadThread(filename, url);
	}

	/**
	 * Starts a refund run for one cached coupon record unless a run is already active. The
	 * record's trade_model is parsed directly as a PayAppInfoModel list, without the decryption
	 * used for the payment queue. processNextCancelApp then walks the list app by app through
	 * cases 6298, 6288 and 6198. A failure clears the flag, and the next call restarts the record
	 * at couponIndex from its first app.
	 */
	final synchronized void processCancelCoupons() {
		if (cancelCouponRunning) {
			return;
		}
		cancelCouponRunning = true;
		List<TradeCacheModel> sourceList = new TradeCacheDao(this).queryCouponInfo(PrefsStore.getString(this, "mct_no", ""));
		ScreenUtil.logDebug("checkCancelCouponInfo", "checkCancelCouponInfo  size:"
				+ sourceList.size() + "   currPosition:" + couponIndex);
		if (sourceList.size() > 0) {
			if (!couponIndexInitialized) {
				couponIndexInitialized = true;
				couponIndex = sourceList.size() - 1;
			}
			// couponIndex is kept inside the current list, which may have shrunk since the last
			// run; for example, 4 with a 3-entry list becomes 2.
			if (couponIndex < 0) {
				couponIndex = sourceList.size() - 1;
			} else if (couponIndex >= sourceList.size()) {
				couponIndex = sourceList.size() - 1;
			}
			ScreenUtil.logDebug("checkCancelCouponInfo detail", AppData.gson.toJson(sourceList.get(couponIndex))
					+ "     data:" + sourceList.get(couponIndex).getTrade_model());
			Type collectionType = new PayAppListToken(this).getType();
			currentCancelTrade = sourceList.get(couponIndex);
			cancelAppList = AppData.gson.fromJson(sourceList.get(couponIndex).getTrade_model(), collectionType);
			cancelAppIndex = 0;
			processNextCancelApp();
		} else {
			cancelCouponRunning = false;
		}
	}

	/**
	 * Picks the target path from packageType, creating only the final directory level if missing,
	 * and starts a one-thread DownloadTask that writes to apkPath.
	 */
	private void beginDownloadThread(String filename, String url) {
		downloadActive = true;
		File file_root = new File(FileUtils.rootDir);
		if (!file_root.exists()) {
			file_root.mkdir();
		}
		if (packageType == 0) {
			if (filename == null) {
				apkPath = FileUtils.rootDir + "pos-app.apk";
			} else {
				apkPath = resolveInDir(FileUtils.rootDir, filename);
			}
		} else {
			File file6 = new File(FileUtils.zipDir);
			if (!file6.exists()) {
				file6.mkdir();
			}
			if (filename == null) {
				apkPath = FileUtils.zipDir + "pos-app.zip";
			} else {
				apkPath = resolveInDir(FileUtils.zipDir, filename);
			}
		}
		new DownloadTask(url, 1, apkPath).start();
	}

	/**
	 * Keeps a caller-supplied name inside dir. If the canonical path of dir + filename stays under
	 * dir, that path is used. Otherwise, or if canonicalising fails, only the last name component
	 * is kept, so ../x.apk becomes dir + x.apk. dir is joined without a separator, as the pos-app
	 * paths above also do.
	 */
	private String resolveInDir(String dir, String filename) {
		try {
			String basePath = new File(dir).getCanonicalPath() + File.separator;
			if (new File(dir + filename).getCanonicalPath().startsWith(basePath)) {
				return dir + filename;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir + new File(filename).getName();
	}

	/**
	 * Same 4-digit ASCII length framing as buildJsonResponse, applied to text that is already
	 * built; e.g. a 1234-byte body gets the prefix 1234.
	 */
	private byte[] buildRawResponse(String content) {
		int length = content.getBytes().length;
		byte[] resp = ByteUtil.concat(new byte[] { (byte) (length / 1000 + 0x30), (byte) ((length % 1000) / 100 + 0x30),
				(byte) ((length % 100) / 10 + 0x30), (byte) (length % 10 + 0x30) }, content.getBytes());
		Logger.logInfo("btResp", new String(resp) + "   " + ByteUtil.toHexString(resp));
		return resp;
	}

	/**
	 * Decrypts the recorded cancel error into errPayModel, shows an overlay dialog and asks
	 * errTradeChecker to check it, passing checkErrHandler. If decrypting or parsing throws,
	 * errPayModel keeps whatever value it held before.
	 */
	private void showErrTradeDialog() {
		try {
			errPayModel = AppData.gson.fromJson(CryptoUtil.decrypt(errTradeChecker.getCancelError()), PayErrModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (errPayModel != null) {
			checkDialog = new CommDialogView(getApplicationContext());
			checkDialog.setContent("存在异常交易，正在检查中");
			checkDialog.setClearLayoutShown(false);
			OverlayHelper.showOverlay(checkDialog.getView(), getApplicationContext());
			errTradeChecker.sendResultTo(0, errPayModel.getSn(), checkErrHandler);
		}
	}

	/**
	 * When every app of the record has been refunded, the coupon record is deleted and the run
	 * ends; otherwise the next app's entry request is sent.
	 */
	private void processNextCancelApp() {
		Logger.logInfo("currCancelAppConponPosition ", "" + cancelAppIndex);
		if (cancelAppIndex < cancelAppList.size()) {
			currentAppIndex = cancelAppIndex;
			requestAppEntry(cancelAppList.get(currentAppIndex).getApp_id());
		} else {
			Logger.logInfo("currCancelAppConponPosition delete", currentCancelTrade.getOrder_id());
			new TradeCacheDao(this).deleteCouponInfo(currentCancelTrade.getOrder_id());
			cancelCouponRunning = false;
		}
	}

	/**
	 * Fetches the payment types. ServerRequest signs only the token map, since this request has no
	 * data map; the sign goes in the body and the signed fields go in the query string.
	 */
	private void requestPayList() {
		queryState = 3;
		if (payListCallback == null) {
			payListCallback = new NetDownloadNotifier(this, logTag, serviceHandler);
		}
		try {
			List<NameValuePair> params = ParamListFactory.create();
			Map<String, String> upperParams = new HashMap<String, String>();
			upperParams.put("token", PrefsStore.getString(getApplicationContext(), "token", ""));
			ServerRequest serverRequest = new ServerRequest(getApplicationContext(), upperParams, null);
			params.add(new BasicNameValuePair("sign", serverRequest.buildSign()));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(getApplicationContext(), AppData.serverUrl + "/paylist?" + serverRequest.buildQueryString(), 0,
					payListCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored payCode first, so it stays empty until case 6139 saves a new one.
	 */
	private void requestQrCodes() {
		PrefsStore.putString(getApplicationContext(), "payCode", "");
		List<NameValuePair> params = ParamListFactory.create();
		try {
			Map<String, String> upperParams = new HashMap<String, String>();
			upperParams.put("token", PrefsStore.getString(this, "token", ""));
			String dataUpperStr = ParamEncoder.encode(upperParams);
			Map<String, String> dataParams = new HashMap<String, String>();
			dataParams.put("shop_no", PrefsStore.getString(this, "shop_no", ""));
			String key = PrefsStore.getString(this, "aes_key", "");
			String data = Crypto.aesEncrypt(ParamEncoder.encode(dataParams), key);
			params.add(new BasicNameValuePair("data", data));
			Map<String, String> dataUpperParams = new HashMap<String, String>();
			dataUpperParams.put("data", data);
			dataUpperStr += ParamEncoder.encode(dataUpperParams);
			String key1 = PrefsStore.getString(this, "merchant_public_key", "");
			String sign = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(dataUpperStr).getBytes(), key1));
			params.add(new BasicNameValuePair("sign", sign));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(getApplicationContext(), AppData.serverUrl + "/shop/qrcode_list?token="
					+ PrefsStore.getString(this, "token", ""), 0, qrCodeListCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the terminal number. The device code is added only when tmlNoEnabled is on.
	 * tml_type is a fixed text for the default token and Build.MODEL otherwise, and the AppVersion
	 * code and name are sent as well.
	 */
	private void requestTmlNo() {
		List<NameValuePair> params = ParamListFactory.create();
		if (tmlNoCallback == null) {
			tmlNoCallback = new NetSyncNotifier(this, logTag, serviceHandler);
		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PrefsStore.getString(this, "token", ""));
			String dataUpperStr = ParamEncoder.encode(map);
			Map<String, String> dataMap = new HashMap<String, String>();
			if (AppData.tmlNoEnabled) {
				dataMap.put("device_code", ScreenUtil.getDeviceCode(this));
			}
			dataMap.put("tml_type", UserPrefs.isDefaultToken(this) ? "1234567890" : Build.MODEL);
			dataMap.put("version_code", "" + AppVersion.getVersionCode());
			dataMap.put("version_name", AppVersion.getVersionName());
			String dataStr = ParamEncoder.encode(dataMap);
			if (!AppData.debugMode) {
				Logger.logInfo("requestTml", dataStr);
			}
			String key = PrefsStore.getString(this, "aes_key", "");
			String data = Crypto.aesEncrypt(dataStr, key);
			params.add(new BasicNameValuePair("data", data));
			Map<String, String> dataUpperMap = new HashMap<String, String>();
			dataUpperMap.put("data", data);
			dataUpperStr += ParamEncoder.encode(dataUpperMap);
			String key1 = PrefsStore.getString(this, "merchant_public_key", "");
			String sign = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(dataUpperStr).getBytes(), key1));
			params.add(new BasicNameValuePair("sign", sign));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this, AppData.serverUrl + "/terminal/tml_no?token="
					+ PrefsStore.getString(this, "token", ""), 0, tmlNoCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the user and shop record that starts the useType 15 init. The sign covers the token
	 * pair; cases 6810 to 6812 reissue it on failure.
	 */
	private void requestUserInfo() {
		List<NameValuePair> params = ParamListFactory.create();
		if (userInfoCallback == null) {
			userInfoCallback = new NetRetryNotifier(this, logTag, serviceHandler);
		}
		try {
			Map<String, String> upperParams = new HashMap<String, String>();
			upperParams.put("token", PrefsStore.getString(this, "token", ""));
			String dataUpperStr = ParamEncoder.encode(upperParams);
			String sign;
			if (!TextUtils.isEmpty("")) {
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("src_id", "");
				String data = Crypto.aesEncrypt(ParamEncoder.encode(dataParams),
						PrefsStore.getString(this, "aes_key", ""));
				Map<String, String> dataUpperParams = new HashMap<String, String>();
				dataUpperParams.put("data", data);
				sign = ParamEncoder.encode(dataUpperParams);
				params.add(new BasicNameValuePair("data", data));
			} else {
				sign = "";
			}
			dataUpperStr += sign;
			String key = PrefsStore.getString(this, "merchant_public_key", "");
			sign = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(dataUpperStr).getBytes(), key));
			params.add(new BasicNameValuePair("sign", sign));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this, AppData.serverUrl + "/user?token=" + PrefsStore.getString(this, "token", ""),
					0, userInfoCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the refund for the current app of the current coupon record: order id, merchant and
	 * shop numbers, an optional shop name, and the app's trade number for every refund field named
	 * trade_no. Nothing is sent while appDetail is null.
	 */
	private void requestRefund() {
		if (appDetail != null) {
			Map<String, String> dataParam = new HashMap<String, String>();
			dataParam.put("ord_no", currentCancelTrade.getOrder_id());
			dataParam.put("mct_no", PrefsStore.getString(serviceInstance, "mct_no", ""));
			dataParam.put("shop_no", PrefsStore.getString(serviceInstance, "shop_no", ""));
			if (AppData.getInstance().userInfo != null
					&& AppData.getInstance().userInfo.getShop_full_name() != null
					&& AppData.getInstance().userInfo.getShop_full_name().length() > 0) {
				// replace turns each two-backslash u sequence left by the escaping into a
				// single-backslash one.
				dataParam.put("shop_name", PayUtils.toUnicodeEscape(
						AppData.getInstance().userInfo.getShop_full_name()).replace("\\\\u", "\\u"));
			}
			for (SettingModel.QueryBean.FieldsBean bean : appDetail.getSetting().getRefund().getFields()) {
				if ("trade_no".equals(bean.getName())) {
					dataParam.put(bean.getName(), cancelAppList.get(currentAppIndex).getTrade_no());
				}
			}
			postAppRequest(appDetail.getSetting().getRefund().getUrl(), dataParam, appDetail.getAes_key(), appDetail.getApp_token());
		}
	}

	/**
	 * Picks the cancel record at cancelIndex modulo the list size (index 5 with 3 records gives
	 * 2), decrypts it into cancelBackModel and calls postCancelData. With no records, nothing
	 * happens.
	 */
	final synchronized void sendNextCancelData() {
		Logger.logInfo("", "sendCancelData");
		List<ResultOrderModel> tmlist = new TradeCacheDao(this).queryCancelTrades();
		if (tmlist.size() > 0) {
			if (tmlist.size() == 1) {
				cancelIndex = 0;
			} else {
				cancelIndex %= tmlist.size();
			}
			cancelBackModel = AppData.gson.fromJson(CryptoUtil.decrypt(tmlist.get(cancelIndex).getModel()), CancleBackModel.class);
			postCancelData();
		}
	}

	/**
	 * Loads the cached orders of the current merchant, takes the one at payIndex, decrypts it into
	 * payOrder and submits it. It is synchronized and guarded by payDataSending, and an empty
	 * queue just releases the flag.
	 */
	final synchronized void sendNextPayData() {
		if (payDataSending) {
			return;
		}
		payDataSending = true;
		List<TradeCacheModel> tmlist = new TradeCacheDao(this).querySubmitTrades(PrefsStore.getString(this, "mct_no", ""));
		ScreenUtil.logDebug("sendPayData", "readySendPayData  size:" + tmlist.size()
				+ "   currPosition:" + payIndex);
		if (tmlist.size() > 0) {
			// On the first call, payIndex starts at the last position of the list.
			if (!payIndexInitialized) {
				payIndexInitialized = true;
				payIndex = tmlist.size() - 1;
			}
			if (payIndex < 0) {
				payIndex = tmlist.size() - 1;
			} else if (payIndex >= tmlist.size()) {
				payIndex = tmlist.size() - 1;
			}
			ScreenUtil.logDebug("sendPayData detail",
					AppData.gson.toJson(tmlist.get(payIndex)) + "     data:"
							+ CryptoUtil.decrypt(tmlist.get(payIndex).getTrade_model()));
			payOrder = AppData.gson.fromJson(CryptoUtil.decrypt(tmlist.get(payIndex).getTrade_model()), PayOrderModel.class);
			postPayOrder();
		} else {
			payDataSending = false;
		}
	}

	/**
	 * Marks the sync as running before the thread starts, so a second useType 3 in the meantime
	 * does not start another.
	 */
	private void startSyncThread() {
		syncRunning = true;
		new Thread(new PosPollRunnable(this)).start();
	}

	/**
	 * The order goes through JSON into a map so extra keys can be added. ip carries
	 * longitude,latitude from AppData.shopLocInfo, and tml_token is added only when one is stored.
	 * Replies come through payOrderCallback on serviceHandler.
	 */
	private void postPayOrder() {
		try {
			List<NameValuePair> params = ParamListFactory.create();
			Map<String, String> upperMap = new HashMap<String, String>();
			upperMap.put("token", PrefsStore.getString(this, "token", ""));
			Type collectionType = new PosTypeToken(this).getType();
			Map<String, Object> dataMap = AppData.gson.fromJson(AppData.gson.toJson(payOrder), collectionType);
			dataMap.put("ip", AppData.shopLocInfo.getLontitude() + "," + AppData.shopLocInfo.getLatitude());
			String mTmlToken = PrefsStore.getString(getApplicationContext(), "tml_token", "");
			if (mTmlToken.length() > 0) {
				dataMap.put("tml_token", mTmlToken);
			}
			ScreenUtil.logDebug("postParams", AppData.gson.toJson(dataMap));
			ServerRequest serverRequest = new ServerRequest(this, upperMap, dataMap);
			params.add(new BasicNameValuePair("data", serverRequest.encryptBody()));
			params.add(new BasicNameValuePair("sign", serverRequest.buildSign()));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this, AppData.serverUrl + "/payorder?" + serverRequest.buildQueryString(), 0,
					payOrderCallback, taskFactory);
		} catch (Exception e) {
			// The flag is released here because no reply will arrive to clear it.
			payDataSending = false;
			e.printStackTrace();
		}
	}

	/**
	 * Sends a plain request to serverUrl with its last path segment removed, so a base ending in
	 * /api/v2 is called at .../api; a trailing slash is just dropped. It relies on
	 * systemTimeCallback, which only useType 13 creates.
	 */
	private void requestSystemTime() {
		this.queryState = 3;
		try {
			List<NameValuePair> params = ParamListFactory.create();
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			TaskManager taskManager = TaskManager.getInstance();
			String url = AppData.serverUrl;
			if (url.indexOf("/") != -1) {
				url = url.substring(0, url.lastIndexOf("/"));
			}
			Logger.logInfo("getSystemtime url", url);
			taskManager.submit(getApplicationContext(), url, 0, systemTimeCallback, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binding is not offered; the service works only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Creates the callbacks that are used without a null check: payment submit and retry, app
	 * entry, app token, refund and QR-code list. The others are made lazily by their request
	 * methods.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		serviceInstance = this;
		payOrderCallback = new NetStatusReporter(this, logTag, serviceHandler);
		payOrderRetryCallback = new NetStatusReporter(this, logTag, checkErrHandler);
		entryCallback = new NetTimeoutNotifier(this, logTag, serviceHandler);
		tokenCallback = new NetSocketNotifier(this, logTag, serviceHandler);
		refundCallback = new NetAuthNotifier(this, logTag, serviceHandler);
		qrCodeListCallback = new NetLoginNotifier(this, logTag, serviceHandler);
		syncRunning = false;
		pollCount = 0;
	}

	/**
	 * Dispatches on the useType of the item extra. Whenever extras are present the item must be
	 * too, or getUseType fails; the type extra sets packageType for downloads.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.size() > 0) {
			OrderItem orderItem = (OrderItem) bundle.getSerializable("item");
			this.packageType = bundle.getInt("type", 0);
			int useType = orderItem.getUseType();
			Intent intent2;
			String apkUrl;
			switch (useType) {
			case 1:
				// Starts an update download under the default name unless one is already active;
				// the update dialog is shown first so progress has somewhere to show.
				if (downloadActive) {
					break;
				}
				intent2 = new Intent(getApplication(), UpdateVersionDialog.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(intent2);
				apkUrl = bundle.getString("url");
				this.downloadUrl = apkUrl;
				downloading = true;
				startDownload(null, apkUrl);
				break;
			// Cancel from the notification tap. Clearing downloading stops the download threads
			// after their current read. This depends on the notification built by startDownload.
			case 2:
				downloading = false;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				PendingIntent cancelIntent = PendingIntent.getActivity(this, R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = cancelIntent;
				notification.tickerText = "取消下载!";
				notificationView.setTextViewText(R.id.textView1, "下载取消");
				notificationView.setViewVisibility(R.id.progressBar1, View.GONE);
				downloadActive = false;
				notificationManager.notify(R.string.app_name, notification);
				break;
			case 3:
				if (!syncRunning) {
					startSyncThread();
				}
				break;
			case 6:
				new Thread(new ApkCleanupTask(this)).start();
				break;
			// Trade errors are checked first. A cancel error is handled here only when there is no
			// trade error; otherwise it is taken up in case 10086 after the trade error clears
			// with code 00.
			case 9:
				if (errTradeChecker == null) {
					errTradeChecker = new TradeManager(this, serviceHandler);
				}
				Logger.logInfo("check_err_trade", "" + errTradeChecker.hasTradeError());
				if (errTradeChecker.hasTradeError()) {
					try {
						errPayModel = AppData.gson.fromJson(CryptoUtil.decrypt(errTradeChecker.getTradeError()), PayErrModel.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (errPayModel != null) {
						checkDialog = new CommDialogView(getApplicationContext());
						checkDialog.setContent("存在异常交易，正在检查中");
						checkDialog.setClearLayoutShown(false);
						OverlayHelper.showOverlay(checkDialog.getView(), getApplicationContext());
						// Unlike showErrTradeDialog, this calls sendResult without passing
						// checkErrHandler.
						errTradeChecker.sendResult(0, errPayModel.getSn());
					}
				} else if (errTradeChecker.hasCancelError()) {
					showErrTradeDialog();
				}
				break;
			// Named download. The name gets .zip or .apk by packageType, becoming default.zip or
			// default.apk when empty, and beginDownloadThread then resolves it inside the target
			// directory.
			case 10:
				intent2 = new Intent(getApplication(), UpdateVersionDialog.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(intent2);
				downloadFileName = bundle.getString("filename");
				downloadFileNameRaw = bundle.getString("filename", "");
				if (downloadFileName == null || downloadFileName.length() == 0) {
					if (packageType == 1) {
						downloadFileName = "default.zip";
					} else {
						downloadFileName = "default.apk";
					}
				} else {
					if (packageType == 1) {
						downloadFileName += ".zip";
					} else {
						downloadFileName += ".apk";
					}
				}
				apkUrl = bundle.getString("url");
				downloadUrl = apkUrl;
				downloading = true;
				startDownload(downloadFileName, apkUrl);
				break;
			case 11:
				String pck = bundle.getString("pckname");
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(8344, pck));
				}
				break;
			// Refreshes only the pay list, with initType 12 so its 14696 outcome can be told apart
			// from the full init (15).
			case 12:
				if (payListCallback == null) {
					payListCallback = new NetDownloadNotifier(this, logTag, serviceHandler);
				}
				retryCount = 0;
				initType = 12;
				requestPayList();
				break;
			case 13:
				Logger.logInfo("getSystemTime", "");
				if (systemTimeCallback == null) {
					systemTimeCallback = new NetPingNotifier(this, logTag, serviceHandler);
				}
				timeRetryCount = 0;
				requestSystemTime();
				break;
			// Listening needs both the switch extra and the stored bluetoothSerSwitch preference,
			// which defaults to true; otherwise the connection is stopped.
			case 16:
				if (btConnection == null) {
					btConnection = new BluetoothConnection(this, secondaryHandler);
				}
				if (bundle.getBoolean("switch") && new SecurePrefs(this, "sharedpreferencesName").getBoolean("bluetoothSerSwitch", true)) {
					btConnection.listen();
				} else {
					btConnection.stop();
				}
				break;
			// Full init chain: user info, then the terminal number (when enabled), then the cdkey
			// check or terminal online, then QR codes, then the pay list, each step with one
			// retry. The outcome is reported as 14696 with arg1 15.
			case 15:
				initType = 15;
				retryCount = 0;
				shopInitMode = 1;
				if (!AppData.debugMode) {
					ImageFileUtil.writeLog("", "posServiceInitShopInfo");
				}
				requestUserInfo();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Downloads the inclusive byte range startPos..endPos using an HTTP Range header and writes it
	 * at the same offset of a shared file. The bytes counted, the finished flag and the error flag
	 * are read by DownloadTask's polling loop.
	 */
	class DownloadThread extends Thread {

		private boolean finished;
		private int downloaded;
		private boolean error;
		private URL url;
		private File file;
		private int startPos;
		private int currentPos;
		private int endPos;

		public DownloadThread(URL url, File file, int startPos, int endPos) {
			this.url = url;
			this.file = file;
			this.startPos = startPos;
			this.currentPos = startPos;
			this.endPos = endPos;
		}

		public int getDownloaded() {
			return downloaded;
		}

		public boolean isError() {
			return error;
		}

		public boolean isFinished() {
			return finished;
		}

		@Override
		public void run() {
			RandomAccessFile rf = null;
			BufferedInputStream bis = null;
			try {
				byte[] buffer = new byte[1024];
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setAllowUserInteraction(true);
				conn.setRequestProperty("Range", "bytes=" + startPos + "-" + this.endPos);
				rf = new RandomAccessFile(this.file, "rw");
				rf.seek(startPos);
				bis = new BufferedInputStream(conn.getInputStream());
				int len;
				// The loop stops at the end of the range, at the end of the stream, or when
				// useType 2 clears downloading.
				while (currentPos <= endPos && downloading) {
					len = bis.read(buffer, 0, 1024);
					if (len == -1) {
						break;
					}
					rf.write(buffer, 0, len);
					currentPos = currentPos + len;
					// The last read may run past endPos, and only bytes inside the range are
					// counted. For range 0..999 and one 1024-byte read, currentPos becomes 1024
					// and the count is 1024 - (1024 - 999) + 1 = 1000.
					if (currentPos > endPos) {
						downloaded += len - (currentPos - endPos) + 1;
					} else {
						downloaded += len;
					}
				}
				bis.close();
				rf.close();
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			} finally {
				// finished is set even after an error, so DownloadTask's waiting loop can end.
				finished = true;
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (rf != null) {
					try {
						rf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reads the content length, splits it into threadCount ranges and polls the threads every
	 * second. It posts progress as message 1, and posts failure as message 2 when thread 0 reports
	 * an error or an exception occurs.
	 */
	class DownloadTask extends Thread {

		private int blockSize;
		private int remainder;
		private boolean allDone;
		private String url;
		private int threadCount;
		private String filePath;

		public DownloadTask(String url, int threadCount, String filePath) {
			this.url = url;
			this.threadCount = threadCount;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			DownloadThread[] threads = new DownloadThread[threadCount];
			try {
				URL url1 = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
				// Asking for the identity encoding keeps the reported content length equal to the
				// file's size rather than a compressed size.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setConnectTimeout(10000);
				totalSize = conn.getContentLength();
				conn.disconnect();
				// Example with 1000 bytes and 3 threads: block 333, remainder 1, and ranges 0-332,
				// 333-665 and 666-999, the last thread taking the remainder. beginDownloadThread
				// uses one thread, which gives 0-999.
				blockSize = totalSize / threadCount;
				remainder = totalSize % threadCount;
				File file = new File(filePath);
				// An old file is removed first because the threads write at offsets and would
				// otherwise leave stale bytes past the new end.
				if (file.exists()) {
					file.delete();
				}
				for (int i = 0; i < threadCount; i++) {
					DownloadThread dt;
					if (i == threadCount - 1) {
						dt = new DownloadThread(url1, file, i * blockSize, (i + 1)
								* blockSize - 1 + remainder);
					} else {
						dt = new DownloadThread(url1, file, i * blockSize, (i + 1)
								* blockSize - 1);
					}
					dt.setName("Thread" + i);
					dt.start();
					threads[i] = dt;
				}
				allDone = false;
				while (!allDone) {
					int sum = 0;
					allDone = true;
					for (int i = 0; i < threads.length; i++) {
						sum += threads[i].getDownloaded();
						if (!threads[i].isFinished()) {
							allDone = false;
						}
					}
					downloadedSize = sum;
					// For zip packages the merge runs on every tick, and its latest result is what
					// case 1 installs at 100 percent.
					if (packageType == 1) {
						apkFile = ScreenUtil.mergeFiles(new File(filePath), new File(FileUtils.outputDir));
					}
					// Progress is posted every second with a one-second delay, so the last tick
					// after the loop ends still reports the final count.
					serviceHandler.sendEmptyMessageDelayed(1, 1000);
					Thread.sleep(1000);
				}
				// Only thread 0's error flag is checked, which covers the single thread this
				// service starts.
				if (threads[0].isError()) {
					serviceHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				serviceHandler.sendEmptyMessage(2);
				e.printStackTrace();
			}
			super.run();
		}
	}
}
