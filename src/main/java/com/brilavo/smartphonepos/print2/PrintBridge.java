/*
 * Exposes two JavaScript-callable entry points: one decrypts a print request and sends it to a
 * local cash printer and to WiFi network printers, the other begins a payment by requesting an
 * entry from the server. Replies go to callbackHandler as message 4323, AES-encrypted with the key
 * registered for the caller's appId; arg1 is 2 for print replies and 1 for pay replies. Print
 * progress lives in shared fields: expectedResponses counts the requested print categories (at
 * most two), doneFlags marks completion, and checkResponse sends the reply once enough are done.
 */
package com.brilavo.smartphonepos.print2;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.GoToPrintModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayWebBackModel;
import com.brilavo.smartphonepos.model.PrinterInfoData;
import com.brilavo.smartphonepos.model.ThirdAppReqModel;
import com.brilavo.smartphonepos.model.ThirdPayReplyModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.wifiprinter.Printer;
import com.brilavo.smartphonepos.wifiprinter.WifiSocketService;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintBridge {
	/**
	 * Receives dialog button presses and WiFi socket events, since both the dialogs and each
	 * WifiSocketService are built with this handler.
	 */
	Handler handler = new PrintMessageHandler(PrintBridge.this);
	/**
	 * What code for a WiFi entry that could not be connected; both arg1 and arg2 carry the printer
	 * index.
	 */
	private final int msgPrinterFail = 18;
	Activity activity;
	Handler callbackHandler;
	/**
	 * Created lazily by gotopay and passed to TaskManager with the entry request, so it must exist
	 * before requestEntry runs.
	 */
	private NetDownloadNotifier jsPayBridge;
	public static String currentKey;
	public static PayWebBackModel payWebBack;

	// 获取多个WIFI打印机列表
	List<PrinterInfoData> wifiPrinters;

	/**
	 * Number of print categories in the current request: 0, 1 or 2, counting cash once and WiFi
	 * once no matter how many entries each has.
	 */
	private int expectedResponses;
	private boolean cashPrinted;
	/**
	 * Two completion flags read by checkResponse; they are replaced on every print request.
	 */
	boolean[] doneFlags;
	/**
	 * One slot per WiFi printer, indexed like wifiPrinters and sockets.
	 */
	boolean[] failedFlags;
	private List<CashPrintModel> cashPrintModels;
	/**
	 * Reply model for the current print request; it is serialized only when a reply is sent, so
	 * changes made before checkResponse fires are included.
	 */
	Model response;
	StringBuffer progressText;
	MessageDialog printDialog;
	public static int activeTaskCount = 0;
	private final int statusFailure = 1;
	private final int statusSuccess = 2;
	/**
	 * One socket service per WiFi printer; a slot stays null when that entry was missing its
	 * address or port.
	 */
	WifiSocketService[] sockets;
	/**
	 * Set once the first entry request is made; gotopay only calls requestEntry while it is false.
	 */
	boolean entryRequested;
	int pendingCount;
	int printCount;
	int payType;
	ThirdAppReqModel thirdAppReq;
	String appId, payData;
	ThirdPayReplyModel thirdPayReply;
	boolean requestBusy;// 当前请求占用
	MessageDialog securityDialog;

	/**
	 * callbackHandler receives every encrypted reply that this bridge produces.
	 */
	public PrintBridge(Activity activity, Handler callbackHandler) {
		this.activity = activity;
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Sends the print reply when enough categories are done: with two, both doneFlags must be
	 * true; with one, either flag is enough; with zero, nothing is sent. For example, one cash
	 * entry and three WiFi entries give expectedResponses 2, so the reply waits for both flags.
	 * Here i is passed as arg2, and any failure, including encryption, is printed and no reply is
	 * sent.
	 */
	void checkResponse(int i) {
		//判断所有打印结束后进行回调
		try {
			Logger.logInfo("checkResponse:",
					expectedResponses + "    " + doneFlags[0] + "   " + doneFlags[1]);
			if (expectedResponses == 2) {// 含两类打印时需两类都完成后回调
				if (doneFlags[0] && doneFlags[1])
					callbackHandler.sendMessage(callbackHandler.obtainMessage(
							4323, 2,
							i, Crypto.aesEncrypt(AppData.gson.toJson(response),
									AppData.appKeys.get(appId))));
			} else if (expectedResponses == 1) {
				if (doneFlags[0] || doneFlags[1])
					callbackHandler.sendMessage(callbackHandler.obtainMessage(
							4323, 2,
							i, Crypto.aesEncrypt(AppData.gson.toJson(response),
									AppData.appKeys.get(appId))));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	//启动打印线程
	void startPrintThread(final Printer prt,final int i){
		// Each job runs on its own new thread and gets this bridge, the printer index and the
		// printer.
		new Thread(new PrintJobRunnable(this, i, prt)).start();
	}

	/**
	 * Replaces any visible printing dialog with a new non-cancellable one whose only button is
	 * "跳过" (skip), then sets the detail text; button presses go to handler.
	 */
	void showPrintingDialog(String detail) {
		try {
			if (printDialog != null && printDialog.isShowing()) {
				printDialog.dismiss();
			}
			printDialog = new MessageDialog(activity, R.style.dialogstyle2,
					handler);
			printDialog.setContentSpan("网络打印机打印中", null, true);
			printDialog.setSelectedIndex(1);
			printDialog.setCancelable(false);
			printDialog.setCanceledOnTouchOutside(false);
			printDialog.setShowSureButton(true);
			printDialog.setShowCancelButton(false);
			printDialog.setSureText("跳过");
			printDialog.show();
			printDialog.setSecondaryText(detail);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The models and appId go to PrinterCallback along with this bridge, so completion handling
	 * can reach the shared state.
	 */
	void printCashModels(final List<CashPrintModel> printModels,
			final String appId) {
		PrinterDeviceManager.getInstance().callPrintForData(activity,
				printModels, 1, callbackHandler,
				new PrinterCallback(this, printModels, appId));//打印单据内容
	}

	/**
	 * Builds a signed request to /shopapp/entry. The app_id is encoded and AES-encrypted with the
	 * stored aes_key into "data". The signature is the MD5 of the encoded token parameter followed
	 * by the encoded data parameter, RSA-encrypted with the stored merchant public key and
	 * hex-encoded. Exceptions are printed and swallowed.
	 */
	private void requestEntry(String appId) {
		List<NameValuePair> params = ParamListFactory.create();
		this.appId = appId;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PrefsStore.getString(activity, "token", ""));
			String param1 = ParamEncoder.encode(map);
			map = new HashMap<String, String>();
			map.put("app_id", appId);
			String data = Crypto.aesEncrypt(ParamEncoder.encode(map),
					PrefsStore.getString(activity, "aes_key", ""));
			params.add(new BasicNameValuePair("data", data));
			map = new HashMap<String, String>();
			map.put("data", data);
			String param2 = ParamEncoder.encode(map);
			// Token part first, then data part; swapping them changes the hash.
			String sign = Crypto.md5(param1 + param2);
			String signed = Crypto.toHex(Crypto.rsaEncrypt(sign.getBytes(),
					PrefsStore.getString(activity, "merchant_public_key", "")));
			params.add(new BasicNameValuePair("sign", signed));
			HttpRequestTaskFactory requestFactory = new HttpRequestTaskFactory(
					params);
			// The token goes into the URL query; in the body it appears only inside the signature.
			TaskManager.getInstance().submit(
					activity,
					AppData.serverUrl
							+ "/shopapp/entry?token="
							+ PrefsStore.getString(activity, "token", "")
							+ "", 0, jsPayBridge, requestFactory);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//引擎打印参数设置
	@JavascriptInterface
	public void goToPrintBySetting(String appId, String data) {//授权码，打印内容
		// Decrypts data with the appId's key into a GoToPrintModel. The first type "1" entry with
		// content starts a cash print, and type "2" entries with content are collected for WiFi
		// printing. The reply starts as errcode 0 "ok".
		this.appId = appId;
		response = new Model();
		response.setErrcode(0);
		response.setMsg("ok");

		if (AppData.appKeys.containsKey(appId)) {//判断授权列表是否有该授权id
			try {
				String json = Crypto.aesDecrypt(data,
						AppData.appKeys.get(appId));
				GoToPrintModel prtModel = AppData.gson
						.fromJson(json, GoToPrintModel.class);
				// An empty or missing printer list replies at once with "打印数据不能为空" (print data
				// cannot be empty) and arg2 1, and returns before any tracking state is reset.
				if (prtModel.getPrinter() == null
						|| prtModel.getPrinter().size() == 0) {
					response.setErrcode(0);
					response.setMsg("打印数据不能为空");
					callbackHandler.sendMessage(callbackHandler.obtainMessage(
							4323, 2, 1,
							Crypto.aesEncrypt(AppData.gson.toJson(response),
									AppData.appKeys.get(appId))));
					return;
				}
				// Resets the per-request tracking state that checkResponse and the callbacks
				// share, so a new request overwrites one still in progress.
				doneFlags = new boolean[2];
				doneFlags[0] = false;
				doneFlags[1] = false;
				expectedResponses = 0;
				boolean doCashPrint = false;
				wifiPrinters = null;
				for (int i = 0; i < prtModel.getPrinter().size(); i++) {
					// Only the first type "1" entry counts: doCashPrint is set even when its
					// content is empty, so later type "1" entries fail both tests and are skipped.
					if("1".equals(prtModel.getPrinter().get(i).getType()) && !doCashPrint){
						if (prtModel.getPrinter().get(i).getContent() != null
								&& prtModel.getPrinter().get(i).getContent()
								.size()>0) {
							expectedResponses++;
							cashPrintModels = new ArrayList<CashPrintModel>();
							ScreenUtil.logDebug("prtModel1", AppData.gson.toJson(prtModel));

							CashPrintModel cashPrintModel = PrintConstant.transferPrintFormat(prtModel.getPrinter().get(i).getContent());
							ScreenUtil.logDebug("prtModel", AppData.gson.toJson(cashPrintModel));

							cashPrintModels.add(cashPrintModel);
							// Cash printing starts inside the loop, before any WiFi connection is
							// opened.
							printCashModels(cashPrintModels,appId);
						}
						doCashPrint = true;
					}else if("2".equals(prtModel.getPrinter().get(i).getType()) && prtModel.getPrinter().get(i).getContent() != null
							&& prtModel.getPrinter().get(i).getContent().size() > 0){//wifi打印资料
						// The WiFi category is counted only when the list is first created, so
						// three WiFi entries still add 1 to expectedResponses.
						if (wifiPrinters == null) {
							wifiPrinters = new ArrayList<PrinterInfoData>();
							expectedResponses++;
						}
						wifiPrinters.add(prtModel.getPrinter().get(i));
					}
				}

				// 循环打印
				if(wifiPrinters != null && wifiPrinters.size() > 0){
					// This duplicates showPrintingDialog but also resets progressText, so the
					// status lines start empty.
					if(printDialog != null){
						printDialog.dismiss();
						printDialog = null;
					}
					progressText = new StringBuffer();
					printDialog = new MessageDialog(activity, R.style.dialogstyle2, handler);
					printDialog.setContentSpan("网络打印机打印中", null, true);
					printDialog.setSelectedIndex(1);
					printDialog.setCancelable(false);
					printDialog.setCanceledOnTouchOutside(false);
					printDialog.setShowSureButton(true);
					printDialog.setShowCancelButton(false);
					printDialog.setSureText("跳过");
					printDialog.show();

					// The index i is given to each WifiSocketService and used in failure messages,
					// so handler events can be matched to wifiPrinters.
					sockets = new WifiSocketService[wifiPrinters.size()];
					failedFlags = new boolean[wifiPrinters.size()];
					for(int i = 0;i < wifiPrinters.size();i++){
						// An entry without info, address or port is marked failed and reported
						// through msgPrinterFail instead of being connected.
						if(wifiPrinters.get(i) != null && wifiPrinters.get(i).getInfo() != null && wifiPrinters.get(i).getInfo().getAddress() != null && wifiPrinters.get(i).getInfo().getPort() != null){
							PrinterInfoData printerinfo = wifiPrinters.get(i);

							sockets[i] = new WifiSocketService(activity,handler,i);
							try {
								// A non-numeric port is printed and swallowed; the entry is still
								// shown as connecting and is not marked failed.
								sockets[i].connect(printerinfo.getInfo().getAddress(), Integer.parseInt(printerinfo.getInfo().getPort()));
							}catch (NumberFormatException e){
								e.printStackTrace();
							}
							progressText.append(printerinfo.getInfo().getAddress() + "连接中;");
							printDialog.setSecondaryText(progressText.toString());
						}else{
							failedFlags[i] = true;
							handler.sendMessage(handler.obtainMessage(msgPrinterFail ,i,i));
						}

					}


				}else if(doCashPrint && expectedResponses > 0){
					// For a cash-only request, no reply is sent here; it is left to the cash print
					// path.
					cashPrinted = true;
				}else {
					// Reached when nothing is printable, e.g. the only type "1" entry had empty
					// content: expectedResponses is 0, so "ok" is replied at once with arg2 0.
					try {
						callbackHandler
								.sendMessage(callbackHandler.obtainMessage(
										4323,
										2, 0,
										Crypto.aesEncrypt(
												AppData.gson.toJson(response),
												AppData.appKeys.get(appId))));
					}catch (Exception e){
						e.printStackTrace();
					}

				}

			} catch (Exception e) {
				// Decryption, parsing or dispatch failures turn the reply into errcode 1 with arg2
				// 1.
				response.setErrcode(1);
				try {
					callbackHandler
							.sendMessage(callbackHandler.obtainMessage(
									4323,
									2, 1,
									Crypto.aesEncrypt(
											AppData.gson.toJson(response),
											AppData.appKeys.get(appId))));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
		} else {
			// An appId missing from appKeys also gets an errcode 1 reply.
			response.setErrcode(1);
			try {
				callbackHandler.sendMessage(callbackHandler.obtainMessage(
						4323, 2,
						1, Crypto.aesEncrypt(
								AppData.gson.toJson(response),
								AppData.appKeys.get(appId))));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Begins a third-party payment. A reply (arg1 1, arg2 1) is sent only on rejection: unknown
	 * appId, requestBusy already set, or PosService.tradeRunning. If encryption fails, an empty
	 * string is sent instead. Otherwise a non-cancellable dialog without buttons ("正在进入安全环境",
	 * entering secure environment) is shown, and appId and data are stored for the entry request.
	 */
	@JavascriptInterface
	public void gotopay(String appId, String data) {

		thirdPayReply = new ThirdPayReplyModel();
		thirdPayReply.setErrcode(0);
		thirdPayReply.setMsg("success");

		if (!AppData.isRelease) {
			Logger.logInfo("currReq", appId + "   " + data);
			Logger.logInfo("appdata", data);
		}
		String reply = "";
		if (AppData.appKeys.containsKey(appId)) {

			if (requestBusy) {// 已经在请求了
				thirdPayReply.setErrcode(1);
				thirdPayReply.setMsg("请求太频繁,请稍后请求");
				try {
					reply = Crypto.aesEncrypt(
							AppData.gson.toJson(thirdPayReply),
							AppData.appKeys.get(appId));
				} catch (Exception e) {
					e.printStackTrace();
				}
				callbackHandler.sendMessage(callbackHandler.obtainMessage(
						4323, 1, 1, reply));

				return;
			}
			// Busy is set before branching; the trade-running branch clears it again, while the
			// other path posts ClearBusyRunnable with a 3000 ms delay.
			requestBusy = true;
			if(!PosService.tradeRunning){
				callbackHandler.postDelayed(new ClearBusyRunnable(PrintBridge.this), 3000);
				if (securityDialog != null && securityDialog.isShowing()) {
					securityDialog.dismiss();
				}
				securityDialog = new MessageDialog(activity, R.style.dialogstyle2, handler);
				securityDialog.setCancelable(false);
				securityDialog.setShowCancelButton(false);
				securityDialog.setShowSureButton(false);
				securityDialog.setShowButtonLayout(false);
				securityDialog.setContentSpan("正在进入安全环境", null, true);
				securityDialog.show();

				this.appId = appId;
				this.payData = data;
				// Created once and reused for later entry requests.
				if (jsPayBridge == null) {
					jsPayBridge = new NetDownloadNotifier(activity, "JsForPosPay", handler);
				}

				// After the first entry request, later calls still show the dialog and update
				// appId and payData but send no new request.
				if (!entryRequested) {
					entryRequested = true;

					requestEntry(appId);
				}
			}else {
				thirdPayReply.setErrcode(1);
				requestBusy = false;
				thirdPayReply.setMsg("正在进行交易中,请稍后请求");
				try {
					reply = Crypto.aesEncrypt(AppData.gson
							.toJson(thirdPayReply), AppData.appKeys
							.get(appId));
				} catch (Exception e) {
					e.printStackTrace();
				}
				callbackHandler.sendMessage(callbackHandler.obtainMessage(
						4323, 1, 1, reply));
			}
		} else {
			thirdPayReply.setErrcode(1);
			thirdPayReply.setMsg("err");
			try {
				reply = Crypto.aesEncrypt(AppData.gson
						.toJson(thirdPayReply), AppData.appKeys
						.get(appId));
			} catch (Exception e) {
				e.printStackTrace();
			}
			callbackHandler.sendMessage(callbackHandler.obtainMessage(
					4323, 1, 1, reply));
		}
	}

}
