/*
 * Payment screen for one order: it shows the order number and amount, then either draws the
 * server's trade QR code for the customer to scan (any "type" argument other than 2) or hosts a
 * barcode-scanning child fragment so the cashier scans the customer's payment code (type 2). A
 * scanned code is matched by its two-digit prefix to a configured payment type and posted as a pay
 * order. A code with any other prefix is routed to an in-house member-card app through an entry
 * request. The network callbacks are built with mainHandler or uiHandler. pollRunnable,
 * queryRunnable and countdownRunnable drive status polling, cancel confirmation and a 60-second
 * wait countdown. Flags such as paying, sendError, cancelRequested and finishing, together with
 * downloadState and endCheckState, block re-entry and decide whether polling restarts after a
 * pause. onViewCreated must run first, because it builds payOrder, payResult, the callbacks,
 * waitDialog and the scanner that every later step uses.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.codec.ApiRequest;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.devices.BarcodeScanner;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.SelectDialog;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.CouponAppResultData;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.SettingModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.scan.BarCodeFragment;
import com.brilavo.smartphonepos.ui.scan.ScanCallbacks;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 扫码支付界面类
 */
public class ScanInOneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True when the cashier scans the customer's code (argument type 2) and false when the QR code
     * is shown; handleScanCode ignores every code unless this is set, and it is saved and restored
     * as "isScanMode".
     */
    boolean scanMode;
    private TextView orderView;
    private TextView amountView;
    private ImageView qrImageView;
    /**
     * QR image built in showQrCode from payResult's trade_qrcode; recycled in onDestroy if still
     * live.
     */
    private Bitmap qrBitmap;
    /**
     * Key-event scanner fed by handleKeyEvent; it is created in onViewCreated with uiHandler, so
     * handleKeyEvent must not run before the view exists.
     */
    private ScanCallbacks barCodeScanner;
    private Bitmap logoBitmap;
    private LinearLayout imageLayout;

    /**
     * Outgoing order decoded from the "payListModel" argument; handleScanCode and submitPay fill
     * its payment fields before it is serialized into the pay request, and closeAndFinish caches
     * it.
     */
    PayOrderModel payOrder;
    /**
     * Order data decoded from the "model" argument; submitPay copies its amounts and pmt_tag into
     * payOrder, so handleScanCode writes the chosen tag here as well as into payOrder.
     */
    PayOrderResultModel payResult;

    private LinearLayout closeLayout;
    private LinearLayout showNumLayout;
    private TextView moneyView;

    /**
     * Set in QR mode and cleared in scan mode; only when it is set do onResume and
     * onViewStateRestored restart status polling.
     */
    boolean firstQuery;
    String scannedCode;
    private BarCodeFragment barCodeFragment;
    private FrameLayout scanLayout;
    private LinearLayout codeContentLayout;
    /**
     * Created in onViewCreated; showWaitDialog and the dialog part of startCountdown do nothing
     * while it is still null.
     */
    LoadingDialog2 waitDialog;
    /**
     * Set by submitPay as soon as a pay request is being built; cancelOrder takes its quick exit
     * only while this is false.
     */
    boolean sendError;
    /**
     * Scanned member code, sent as the value of each required "text" field in the modeScan query
     * built by queryOrder.
     */
    private String inputCode;
    /**
     * When non-null, appended as a second line under the countdown text in startCountdown.
     */
    String extraTip;
    /**
     * Order key used by submitPay and queryTrade: payResult's out_no when come is 5, otherwise its
     * ord_no.
     */
    String orderNo;
    /**
     * While set, handleScanCode drops every incoming code.
     */
    boolean codeBusy;
    /** Mode to return to after a temporary mode-3 coupon request. */
    int unusedMode;
    /** Resubmits of the current coupon request; three attempts in all. */
    int unusedCounter;
    /** Set while the coupon reply asks for the member-card flow. */
    boolean unusedFlag;
    boolean sureButtonFlag;

    /**
     * Values of appMode: queryOrder builds a trade request for modeQuery and a query request for
     * modeScan, and getPollDelay treats 1 and 2 as requests that queryCallback carries.
     */
    private final int modeScan = 1;
    private final int modeQuery = 2;
    private final int modeQuick = 3;
    int appMode;

    /**
     * stateScan doubles as the endCheckState value meaning polling is active; onPause and onResume
     * compare against it.
     */
    private final int stateScan = 1;
    private final int stateQuery = 2;
    int resultState;

    /**
     * Per-app key taken from the app detail in requestAppToken and used there to encrypt the token
     * request.
     */
    String aesKey;
    AppDetailInfo appDetail;
    private SettingModel appSetting;
    String appId;

    /**
     * Built on the first unrecognized scan from AppDataStore, keeping only apps whose app_inside
     * is "1"; appIndex is the position of the one whose app_id equals FileUtils.terminalId, or -1
     * if none matches.
     */
    List<AppGeneralData.AppItemData> appItems;
    /**
     * From the "notify_url" argument; when non-empty it is added as notify_url to pay requests and
     * to the quick-pay result.
     */
    String notifyUrl;
    /**
     * Entries of payOrder's app_para whose type is not "1".
     */
    List<PayAppInfoModel> appParaList;
    /**
     * queryOrder reads its first element's isQuickPay as rows_id in modeQuery, so it must hold at
     * least one entry by then.
     */
    List<CouponAppResultData> couponList;
    int appIndex;
    /**
     * When set, a scanned code with no payment prefix is refused with a dialog instead of starting
     * a member-card lookup.
     */
    boolean orderLinked;
    /**
     * cancelOrder sets this on its slow path, where a pay request may already be in flight.
     */
    boolean cancelRequested = false;
    /**
     * cancelOrder sets this on its quick path, before any pay request was sent.
     */
    boolean cancelPending = false;
    /**
     * While set, finishWithResult returns without finishing and handleScanCode drops codes.
     */
    boolean finishing = false;

    private final int requestScanCode = 8200;
    private final int requestScanCodeBack = 8201;
    private final int requestAlipayCode = 8208;
    private final int requestWeixinCode = 8209;
    /**
     * Value 16 is stored in lastRequestType by requestQueryOrder to mark a member-card query.
     */
    private final int requestCodeBase = 16;

    /**
     * Seconds shown by the wait countdown; startCountdown sets it to 60 and stopCountdown to 0.
     */
    int countdownSeconds;
    String countdownMessage;
    boolean countdownCancelable;
    boolean toDoData;
    private List<PayTypeData> payTypeList;

    int pollCount = 0;
    private LoadingDialog2 processDialog;
    /**
     * Cleared in queryTrade when building the status query throws.
     */
    boolean payQueryFailed;
    int orderState;
    boolean queryWaiting;

    /**
     * Handler passed to dialogs, the key scanner and payCallback; mainHandler serves the status,
     * pay, entry and token callbacks.
     */
    Handler uiHandler = new ScanInOneHandler(this);

    /**
     * Set to stateReady once the view is built or the QR code is drawn; onPause and onResume only
     * manage polling when it is ready.
     */
    int downloadState = 0;
    private final int stateReady = 1;
    private final int stateDone = 2;
    /**
     * 0 after onCreate, stateScan while polling has been started by onResume, and stateDone after
     * onPause stops polling or the fragment is destroyed.
     */
    int endCheckState = 0;

    private String tag = "ScanInOneFragment";
    /**
     * Receives /paystatus replies; its timestamp is the key cancelRequests uses to drop the
     * in-flight status query.
     */
    NetDownloadNotifier queryCallback;
    /**
     * Receives /payorder replies from submitPay.
     */
    private NetPingNotifier submitCallback;
    /**
     * Kind of the last request sent: 1 for a status query, 5 for a pay submit, 16 for a
     * member-card query, 0 when none was sent.
     */
    int lastRequestType = 0;
    boolean paying;
    TaskKey timerTask = null;
    /**
     * Handler for pollRunnable and for the replies of the entry, token, status and pay callbacks.
     */
    Handler mainHandler = new ScanInOneMainHandler(this);

    /**
     * Incremented by queryTrade only while timeStarted is set; schedulePoll stops polling and
     * closes the screen once it reaches 200.
     */
    int elapsedTime = 0;
    private boolean timeStarted = false;
    Runnable queryRunnable = new QueryCheckRunnable(this);
    Runnable countdownRunnable = new CountdownRunnable(this);
    private final int pollInterval = 200;
    /**
     * Delay in milliseconds before the first status poll when onResume or onViewStateRestored
     * restarts polling.
     */
    private final int maxWaitTime = 3000;
    Runnable pollRunnable = new CheckTaskRunnable(this);
    private final int maxRetry = 5;
    int retryCount = 0;
    private final int retryStep = 1;
    /**
     * The "come_from" argument, default 1; the value 5 switches submitPay and queryTrade to
     * open-API signing with openId and openKey and the out_no key instead of the token-signed
     * request.
     */
    int come;

    private NetAuthNotifier entryCallback;
    private NetSocketNotifier tokenCallback;
    private Button sureButton;
    private LinearLayout buttonLayout;
    private LinearLayout contentLayout;
    private TextView itemLeftView;

    public ScanInOneFragment() {
        super();
    }

    /**
     * Mode 1 shows the QR panel, hides the scanner and enables the title back button; mode 2 does
     * the reverse and also resets the title style; any other value changes nothing. In mode 1
     * showQrCode runs first, so polling may already be scheduled when scanMode becomes false.
     */
    private void switchScanMode(int mode) {
        switch (mode) {
            case 1:
                showQrCode();
                scanMode = false;
                codeContentLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.GONE);
                ((ScanInOneActivity) getActivity()).setTitleBackEnabled(true);
                break;
            case 2:
                scanMode = true;
                codeContentLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                ((ScanInOneActivity) getActivity()).setTitleBackEnabled(false);
                ((ScanInOneActivity) getActivity()).setTitleStyle(0, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps at most one poll queued by removing any pending pollRunnable before posting it again
     * after delayMillis. Once elapsedTime has reached 200 it stops polling instead: it dismisses
     * the wait dialog and sets cancelStatus to 5, so closeAndFinish skips caching the trade and
     * just finishes. For example, 199 posts another poll, while 200 closes the screen.
     */
    void schedulePoll(long delayMillis) {
        if (!AppData.isRelease) {
            Logger.logInfo("netpay", "startNetPay");
        }
        if (elapsedTime < 200) {
            mainHandler.removeCallbacks(pollRunnable);
            mainHandler.postDelayed(pollRunnable, delayMillis);
        } else {
            LogUtil2.log(getActivity(), "curtime<MaxTime:" + elapsedTime);
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            cancelStatus = 5;
            closeAndFinish();
        }
    }

    /**
     * Sends the app_token request for one member-card app; the reply goes to tokenCallback on
     * mainHandler, which is built on first use and reused after that.
     */
    void requestAppToken(AppDetailInfo appDetail) {
        if (tokenCallback == null) {
            tokenCallback = new NetSocketNotifier(getActivity(), tag, mainHandler);
        }

        String tokenUrl = appDetail.getToken_url();
        // The query string is glued on directly below, so a URL without a trailing "?" gets one; a
        // URL ending in "api" becomes "api?trade_type=app_token&token=…&data=…".
        if (!tokenUrl.endsWith("?")) {
            tokenUrl = tokenUrl + "?";
        }

        List<NameValuePair> paramList = ParamListFactory.create();

        // Kept in the field as well as used right away, so later steps can reach the same key.
        aesKey = appDetail.getAes_key();

        try {
            Map<String, String> paramss = new HashMap<String, String>();
            paramss.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
            paramss.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
            paramss.put("timestamp", "" + System.currentTimeMillis());
            paramss.put("language", ToastUtil.getLanguage(getActivity()));
            // data is the form-encoded mct_no, shop_no, timestamp and language, AES-encrypted with
            // the app's own key; any failure here is only printed, and no request is sent.
            String uuu = Crypto.aesEncrypt(ParamEncoder.encode(paramss), aesKey);

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(paramList);
            TaskManager.getInstance().submit(getActivity(),
                    tokenUrl + "trade_type=app_token&token=" + appDetail.getToken() + "&data=" + uuu, 0, tokenCallback,
                    factory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a member-card app session: it records appId and posts data, the app_id encrypted with
     * the stored "aes_key", to /shopapp/entry with the token in the URL. The reply goes to
     * entryCallback on mainHandler, and any failure shows a network error through uiHandler.
     */
    private void requestAppEntry(AppGeneralData.AppItemData itemData) {
        List<NameValuePair> requestParams = ParamListFactory.create();

        if (entryCallback == null) {
            entryCallback = new NetAuthNotifier(getActivity(), tag, mainHandler);
        }

        appId = itemData.getApp_id();

        try {
            Map<String, String> paramss = new HashMap<String, String>();
            paramss.put("token", PrefsStore.getString(getActivity(), "token", ""));

            String paramsContent = ParamEncoder.encode(paramss);

            Map<String, String> paramss1 = new HashMap<String, String>();
            paramss1.put("app_id", itemData.getApp_id());
            String uuu = Crypto.aesEncrypt(ParamEncoder.encode(paramss1),
                    PrefsStore.getString(getActivity(), "aes_key", ""));
            requestParams.add(new BasicNameValuePair("data", uuu));
            Map<String, String> signParamss = new HashMap<String, String>();
            signParamss.put("data", uuu);

            String signParams = ParamEncoder.encode(signParamss);

            // The signature is the MD5 of the encoded token parameters followed by the encoded
            // data parameter; it is RSA-encrypted with the stored merchant public key and sent as
            // hex.
            String signContent = Crypto.md5(paramsContent + signParams);
            String cipherText = Crypto.toHex(Crypto.rsaEncrypt(signContent.getBytes(),
                    PrefsStore.getString(getActivity(), "merchant_public_key", "")));
            requestParams.add(new BasicNameValuePair("sign", cipherText));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(requestParams);
            String actionUrl = AppData.serverUrl + "/shopapp/entry?token="
                    + PrefsStore.getString(getActivity(), "token", "");
            TaskManager.getInstance().submit(getActivity(), actionUrl, 0, entryCallback, factory);
        } catch (Exception ie) {
            ie.printStackTrace();
            ErrorHelper.showNetworkError(getActivity(), ie, uiHandler);
        }
    }

    /**
     * Entry point for every scanned code. A code is dropped unless scan mode is on, no payment is
     * running, and it is 10 to 30 characters long; it is also dropped while codeBusy or finishing
     * is set. An accepted code is matched by prefix to a payment type and submitted, or passed to
     * the member-card flow.
     */
    void handleScanCode(final String scannedCode) {
        if (!scanMode || paying || scannedCode == null) {
            return;
        } else if (scannedCode.length() > 30 || scannedCode.length() < 10) {
            return; // 不合法数据
        }
        if (codeBusy || finishing) {
            return; // 忙，不处理
        }

        try {
            if (barCodeFragment != null && barCodeFragment.getCallback() != null) {
                barCodeFragment.getCallback().reset();
            }
            this.scannedCode = scannedCode;
            // Prefixes 10 to 15 take the first pay type whose pmt_tag contains "Weixin". For
            // example, an 18-digit code starting "13" lands here. The tag goes into payResult too,
            // because submitPay copies pmt_tag from payResult back into payOrder.
            if (scannedCode.startsWith("13") || scannedCode.startsWith("10") || scannedCode.startsWith("11")
                    || scannedCode.startsWith("12") || scannedCode.startsWith("14") || scannedCode.startsWith("15")) {
                // 微信刷卡支付
                String payFlag = null;
                for (PayTypeData selData : payTypeList) {
                    if (selData.getPmt_tag() != null && selData.getPmt_tag().indexOf("Weixin") != -1) {
                        payFlag = selData.getPmt_tag();
                        payOrder.setPmt_tag(payFlag);
                        payResult.setPmt_tag(payFlag);
                        payOrder.setOrd_name(selData.getPmt_name());
                        payOrder.setPmt_name(selData.getPmt_name());
                        break;
                    }
                }
                // Only when a matching type exists does the payment start, with a countdown that
                // cannot be cancelled; otherwise paying stays false, so the cashier can scan
                // again.
                if (payFlag != null) {
                    payOrder.setAuth_code(scannedCode);
                    paying = true;
                    startCountdown(getString(R.string.paying), false);
                    submitPay(scannedCode);
                } else {
                    DialogHelper.showMessageDialog("无支持微信支付方式", 2, getActivity(), uiHandler);
                }
            } else if (scannedCode.startsWith("28") || scannedCode.startsWith("25") || scannedCode.startsWith("26")
                    || scannedCode.startsWith("27") || scannedCode.startsWith("29") || scannedCode.startsWith("30")) {
                // 支付宝刷卡支付
                String payFlag = null;
                for (PayTypeData selData : payTypeList) {
                    if (selData.getPmt_tag() != null && selData.getPmt_tag().indexOf("Alipay") != -1) {
                        payFlag = selData.getPmt_tag();
                        payOrder.setPmt_tag(payFlag);
                        payOrder.setOrd_name(selData.getPmt_name());
                        payResult.setPmt_tag(payFlag);
                        payOrder.setPmt_name(selData.getPmt_name());
                        break;
                    }
                }
                if (payFlag != null) {
                    payOrder.setAuth_code(scannedCode);
                    paying = true;
                    startCountdown(getString(R.string.paying), false);
                    submitPay(scannedCode);
                } else {
                    DialogHelper.showMessageDialog("无支持支付宝支付方式", 2, getActivity(), uiHandler);
                }
            } else if (scannedCode.startsWith("62")) {
                // 银联二维码
                String payFlag = null;
                for (PayTypeData selData : payTypeList) {
                    if (selData.getPmt_tag() != null && selData.getPmt_tag().indexOf("Union") != -1
                            && selData.getPmt_type() != null && selData.getPmt_type().indexOf("2,3") != -1) {
                        payFlag = selData.getPmt_tag();
                        payOrder.setPmt_tag(payFlag);
                        payOrder.setOrd_name(selData.getPmt_name());
                        payResult.setPmt_tag(payFlag);
                        payOrder.setPmt_name(selData.getPmt_name());
                        break;
                    }
                }
                if (payFlag != null) {
                    payOrder.setAuth_code(scannedCode);
                    paying = true;
                    startCountdown(getString(R.string.paying), false);
                    submitPay(scannedCode);
                } else {
                    DialogHelper.showMessageDialog("无支持银联扫码支付方式", 2, getActivity(), uiHandler);
                }
            } else if (scannedCode.startsWith("01")) {
                String payFlag = null;
                for (PayTypeData selData : payTypeList) {
                    if (selData.getPmt_tag() != null && selData.getPmt_tag().indexOf("DCpay") != -1) {
                        payFlag = selData.getPmt_tag();
                        payOrder.setPmt_tag(payFlag);
                        payResult.setPmt_tag(payFlag);
                        payOrder.setOrd_name(selData.getPmt_name());
                        payOrder.setPmt_name(selData.getPmt_name());
                        break;
                    }
                }
                if (payFlag != null) {
                    payOrder.setAuth_code(scannedCode);
                    paying = true;
                    startCountdown(getString(R.string.paying), false);
                    submitPay(scannedCode);
                } else {
                    DialogHelper.showMessageDialog("不支持该支付方式", 2, getActivity(), uiHandler);
                }
            } else if (orderLinked) {
                DialogHelper.showMessageDialog("该订单号已被关联，以退出扫码后重试", 2, getActivity(), uiHandler);
            } else {
                // ResetPayingFlagRunnable is posted on the base handler five seconds out, before
                // the lookup below sets paying.
                handler.postDelayed(new ResetPayingFlagRunnable(this), 5000);

                // appItems and appIndex are worked out only on the first member code and reused
                // afterwards; an empty list leaves appIndex at -1.
                if (appItems == null) {
                    appItems = new ArrayList<>();
                    AppDataStore dataStore = new AppDataStore(getActivity());
                    List<AppGeneralData.AppItemData> ascItems = dataStore.getAllApps();

                    for (int i = 0; i < ascItems.size(); i++) {
                        if ("1".equals(ascItems.get(i).getApp_inside())) {
                            appItems.add(ascItems.get(i));
                        }
                    }

                    appIndex = -1;
                    for (int i = 0; i < appItems.size(); i++) {
                        if (FileUtils.terminalId.equals(appItems.get(i).getApp_id())) {
                            appIndex = i;
                            break;
                        }
                    }
                }

                if (!AppData.isRelease) {
                    Logger.logInfo("currPosition", "" + appIndex);
                }

                // With a matching app, the code becomes inputCode, the app's setting and modeScan
                // are chosen, and an entry request opens the app session behind a wait dialog.
                if (appIndex != -1) {
                    this.inputCode = scannedCode;
                    this.appSetting = appItems.get(appIndex).getSetting();
                    this.appMode = modeScan;

                    this.paying = true;
                    showWaitDialog(getString(R.string.waitting));
                    requestAppEntry(appItems.get(appIndex));
                } else {
                    DialogHelper.showMessageDialog("尚未开通会员卡应用", 2, getActivity(), uiHandler);
                }
            }

        } catch (Exception ex) {
            LogUtil2.log(getActivity(), "doWithCodeException->" + ex.getLocalizedMessage());
            paying = false;
            stopCountdown();
        }
    }

    /**
     * Posts a member-card query or trade request to the app's own URL. The body is the JSON of
     * paramss AES-encrypted with the app key, and app_token goes in the URL query. Replies go to
     * payCallback, which is built on first use with uiHandler, unlike the other request callbacks.
     * lastRequestType becomes 16, so cancelRequests does not use queryCallback's key for it.
     */
    private void requestQueryOrder(String url, Map<String, String> paramss, String appKey, String appToken) {
        if (payCallback == null) {
            payCallback = new NetDownloadNotifier(getActivity(), tag, uiHandler);
        }

        lastRequestType = this.requestCodeBase;
        try {
            List<NameValuePair> requestParams = ParamListFactory.create();
            Bundle paramsBundle = new Bundle();
            paramsBundle.putString("app_token", appToken);
            if (!AppData.isRelease) {
                Logger.logInfo("requestParamss", AppData.gson.toJson(paramss));
            }
            String uuu = Crypto.aesEncrypt(AppData.gson.toJson(paramss), appKey);
            requestParams.add(new BasicNameValuePair("data", uuu));
            if (!AppData.isRelease) {
                Logger.logInfo("requestParams", url + "?" + ScreenUtil.buildQuery(paramsBundle));
            }
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(requestParams);
            TaskManager.getInstance().submit(getActivity(), url + "?" + ScreenUtil.buildQuery(paramsBundle), 0,
                    payCallback, factory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lazily creates a second loading dialog, shows it, and then applies the cancel flag and
     * message; a null message falls back to the generic waiting text.
     */
    void showProcessDialog(String msg, boolean cancelable) {
        if (processDialog == null) {
            processDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        }

        processDialog.show();
        processDialog.setCancelable(cancelable);
        if (msg != null) {
            processDialog.setMessage(msg);
        } else {
            processDialog.setMessage(getString(R.string.waitting));
        }
    }

    /**
     * Built on the first requestQueryOrder and reused after that.
     */
    private NetDownloadNotifier payCallback;

    /**
     * Returns queryCallback's timestamp for request kinds 1 and 2, and 0 for any other kind;
     * cancelRequests uses the result as the TaskManager key to remove.
     */
    private long getPollDelay(int checkType) {
        switch (checkType) {
            case modeScan:
            case modeQuery:
                return queryCallback.getTimestamp();
            default:
                return 0;
        }
    }

    /**
     * Shows the wait dialog in cancelable form.
     */
    void showWaitDialog(String msg) {
        this.showWaitDialog(msg, true);
    }

    /**
     * Does nothing until onViewCreated has created waitDialog; a null message falls back to the
     * generic waiting text.
     */
    void showWaitDialog(String msg, boolean cancelable) {
        if (waitDialog != null) {
            waitDialog.show();
            waitDialog.setCancelable(cancelable);
            if (msg != null) {
                waitDialog.setMessage(msg);
            } else {
                waitDialog.setMessage(getString(R.string.waitting));
            }
        }
    }

    /**
     * Returns RESULT_OK with "end" = 2 to the host activity and finishes it, unless finishing is
     * already set.
     */
    final void finishWithResult() {
        if (finishing) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("end", 2);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Builds and sends the pay order for a scanned authorization code, and does nothing when the
     * fragment is detached. It sets sendError and lastRequestType 5 first, so cancelOrder and
     * cancelRequests treat a payment as possibly in flight. The reply goes to submitCallback on
     * mainHandler.
     */
    private void submitPay(String authCode) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        if (getActivity() != null) {
            sendError = true;
            lastRequestType = 5;
            List<NameValuePair> requestParams = ParamListFactory.create();
            Map<String, String> paramss = new HashMap<String, String>();
            Type mapType = new MapTypeToken(this).getType();
            payOrder.setAuth_code(authCode);
            payOrder.setPmt_tag(payResult.getPmt_tag());
            // Amounts are copied as text through string concatenation, so a null amount becomes
            // the text "null".
            payOrder.setOriginal_amount(payResult.getOriginal_amount() + "");
            payOrder.setDiscount_amount(payResult.getDiscount_amount() + "");
            payOrder.setIgnore_amount(payResult.getIgnore_amount() + "");
            payOrder.setTrade_amount(payResult.getTrade_amount() + "");

            String netSign;
            // The open-API path turns payOrder into a string map through its JSON, drops
            // tml_token, adds notify_url when it is non-empty and "ip" as "longitude,latitude",
            // and signs with openId and openKey. open_id and timestamp are added as form fields.
            if (come == 5) {
                Gson gson = AppData.gson;
                payOrder.setOut_no(this.orderNo);
                Map<String, String> parasss = gson.fromJson(gson.toJson(payOrder), mapType);
                if (parasss.containsKey("tml_token")) {
                    parasss.remove("tml_token");
                }
                if (notifyUrl != null && notifyUrl.length() > 0) {
                    parasss.put("notify_url", notifyUrl);
                }
                parasss.put("ip", AppData.shopLocInfo.getLontitude() + "," + AppData.shopLocInfo.getLatitude());
                if (!AppData.isRelease) {
                    Logger.logInfo("requestData", AppData.gson.toJson(parasss));
                }
                ApiRequest netAPI = new ApiRequest(getActivity(), AppData.openId, AppData.openKey, paramss, parasss);
                netSign = netAPI.buildQueryString();
                requestParams.add(new BasicNameValuePair("data", netAPI.encryptBody()));
                requestParams.add(new BasicNameValuePair("sign", netAPI.buildSign()));
                requestParams.add(new BasicNameValuePair("open_id", AppData.openId));
                requestParams.add(new BasicNameValuePair("timestamp", "" + AppData.getInstance().getCurrentTime()));
            } else {
                paramss.put("token", PrefsStore.getString(getActivity(), "token", ""));
                payOrder.setOrd_no(orderNo);

                // The currency comes from "usedCurrency" (default the text "null"), overridden by
                // a non-empty "currencySometime". The part after the first comma is taken up to
                // its first space, so "1,USD x" would give "USD". A value with no comma sets no
                // currency.
                String isCurrency = PrefsStore.getString(getActivity(), "usedCurrency", "null");
                String sometimeCurrency = PrefsStore.getString(getActivity(), "currencySometime", "");
                if (sometimeCurrency.length() > 0) {
                    isCurrency = sometimeCurrency;
                }
                if (!isCurrency.equals("null")) {
                    String[] arri = isCurrency.split(",");
                    if (arri.length > 1) {
                        String[] arry = arri[1].split(" ");

                        payOrder.setCurrency(arry[0]);
                    }
                }
                payOrder.setTml_token(PrefsStore.getString(getActivity(), "tml_token", ""));
                SecurePrefs secPerf = new SecurePrefs(getActivity(), "sharedpreferencesName");
                // A "selfTelmilno" value from the secure preferences, when present, is sent as the
                // order tag.
                String tag = secPerf.getString("selfTelmilno", null);
                if (tag != null) {
                    payOrder.setTag(tag);
                }
                if (!AppData.isRelease) {
                    ScreenUtil.logDebug("requestParams", AppData.gson.toJson(payOrder));
                }
                Gson gson = AppData.gson;
                Map<String, String> parasss = gson.fromJson(gson.toJson(payOrder), mapType);
                parasss.put("ip", AppData.shopLocInfo.getLontitude() + "," + AppData.shopLocInfo.getLatitude());
                if (notifyUrl != null && notifyUrl.length() > 0) {
                    parasss.put("notify_url", notifyUrl);
                }
                ServerRequest netAPI = new ServerRequest(getActivity(), paramss, parasss);
                netSign = netAPI.buildQueryString();
                requestParams.add(new BasicNameValuePair("data", netAPI.encryptBody()));
                requestParams.add(new BasicNameValuePair("sign", netAPI.buildSign()));
            }

            LogUtil2.log(getActivity(), "sendTheCodeRequest->" + orderNo);
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(requestParams);
            // The signed query string from the request builder forms the /payorder URL, while data
            // and sign travel as form fields.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/payorder?" + netSign, 0,
                    submitCallback, factory);
        }
    }

    /**
     * Starts a 60-second wait countdown shown in waitDialog and posts countdownRunnable after one
     * second. If a countdown is already running, only the stored message and cancel flag change,
     * and the remaining seconds carry on. The first text reads like "<message> 60S", with extraTip
     * on a second line when it is set.
     */
    final void startCountdown(String message, boolean cancelable) {
        this.countdownMessage = message;
        this.countdownCancelable = cancelable;
        if (countdownRunning) {
            return;
        }

        countdownSeconds = 60;
        countdownRunning = true;
        if (waitDialog != null) {
            waitDialog.show();
            waitDialog.setCancelable(cancelable);
            if (countdownMessage == null) {
                countdownMessage = getString(R.string.waitting);
            }

            StringBuffer sb = new StringBuffer();
            sb.append(String.format(countdownMessage + " %dS", countdownSeconds));
            if (extraTip != null) {
                sb.append("\n");
                sb.append(extraTip);
            }
            waitDialog.setMessage(sb.toString());
        }
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Cancels from the wait dialog or exit prompt. Before any pay request in scan mode, it stops
     * polling and finishes at once. Otherwise it marks cancelRequested. With retries left
     * (queryRetryLimit is 15 after onViewCreated), it shows a confirm-wait dialog and runs
     * queryRunnable after one second. With no retries left, it finishes directly.
     */
    final void cancelOrder() {
        LogUtil2.log(getActivity(),
                "cancleOrder->" + sendError + "_" + scanMode + "_" + finishing + "_" + cancelPending);
        if (!sendError && scanMode) {
            cancelPending = true;
            mainHandler.removeCallbacks(pollRunnable);
            showProcessDialog(getString(R.string.waitting), false);
            finishWithResult();
        } else {
            this.cancelRequested = true;
            if (queryRetryLimit > 0) {
                showProcessDialog(getString(R.string.query_confirm_wait), false);
                handler.postDelayed(queryRunnable, 1000);
            } else {
                showProcessDialog(getString(R.string.waitting), false);
                finishWithResult();
            }
        }
    }

    /**
     * A cancelStatus of 3 or less, including the default 0, stores the encrypted payOrder JSON in
     * the trade cache with status "4" and shows a toast. The poll timeout sets 5, which skips
     * caching. Either way, the activity finishes with "end" = 2.
     */
    final void closeAndFinish() {
        if (cancelStatus <= 3) {
            TradeCacheDao cacheDao = new TradeCacheDao(getActivity());
            cacheDao.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(payOrder)), payOrder.getOrd_no(), null,
                    PrefsStore.getString(getActivity(), "mct_no", ""), payOrder.getTrade_amount(), null, "4");
            cacheDao.close();
            Toast.makeText(getActivity(), getString(R.string.qqddcg), Toast.LENGTH_LONG).show();
        }
        Intent data = new Intent();
        data.putExtra("end", 2);

        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    final void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    final void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Resets the countdown so the next startCountdown begins again at 60, removes the pending
     * tick, and dismisses waitDialog even if showWaitDialog opened it.
     */
    final void stopCountdown() {
        countdownSeconds = 0;
        countdownMessage = null;
        countdownRunning = false;
        handler.removeCallbacks(countdownRunnable);
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Removes the timer task's request and the last status query from TaskManager by their
     * timestamps; for a pay submit or member-card query, getPollDelay yields key 0.
     */
    private synchronized void cancelRequests() {
        if (this.timerTask != null) {
            long key = this.timerTask.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(key);
        }
        if (lastRequestType != 0) {
            long key = getPollDelay(lastRequestType);
            TaskManager.getInstance().removeByTimestamp(key);
        }
    }

    /**
     * Draws payResult's trade QR code as a square as tall as the display, and marks the download
     * ready. When a bitmap exists it is shown flush, and the first status poll is scheduled three
     * seconds out. Otherwise a grey placeholder with vertical margins is shown, and no poll is
     * scheduled. A null trade_qrcode keeps any bitmap made earlier.
     */
    final void showQrCode() {
        final int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        final int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        //获取二维码
        if (payResult.getTrade_qrcode() != null) {
            qrBitmap = PrintConstant.createQRImage(payResult.getTrade_qrcode(), height, height);
        }

        downloadState = stateReady;
        if (qrBitmap != null) {
            qrImageView.setImageBitmap(qrBitmap);
            qrImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            qrImageView.setBackgroundColor(Color.argb(0, 0, 0, 0));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrImageView.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            imageLayout.setPadding(0, 0, 0, 0);
            schedulePoll(3000);
        } else {
            qrImageView.setImageResource(R.drawable.default_img_icon);
            qrImageView.setScaleType(ImageView.ScaleType.CENTER);
            qrImageView.setBackgroundColor(Color.rgb(243, 243, 243));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrImageView.getLayoutParams();
            params.topMargin = (int) getActivity().getResources().getDimension(R.dimen.vertical_margin);
            params.bottomMargin = (int) getActivity().getResources().getDimension(R.dimen.vertical_margin);
        }
    }

    /**
     * 主动取消交易
     */
    final void showCancelConfirm() {
        if (getActivity() != null) {
            // Built with mainHandler, whereas showExitConfirm passes uiHandler.
            SelectDialog backTipDialog = new SelectDialog(getActivity(), R.style.dialogstyle2, mainHandler);
            String msgInfo = getString(R.string.cxddzfcc);
            SpannableString sp2 = new SpannableString(msgInfo);
            ForegroundColorSpan what2 = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
            sp2.setSpan(what2, 0, msgInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            backTipDialog.setTitle(getString(R.string.zfcxts), 11);
            backTipDialog.setCancelText(getString(R.string.exit), 12);
            backTipDialog.setCancelable(false);
            backTipDialog.setSpannedContent("",
                    sp2, true);
            backTipDialog.setSecondContent(getString(R.string.sfcxcx), true);
            backTipDialog.show();
        }
    }

    /**
     * Builds the member-card request for the current appMode and sends it through
     * requestQueryOrder; any other mode, or a setting without a query section, sends nothing. In
     * modeQuery it refuses with a toast when payOrder already carries any app_para entry whose
     * type is not "1".
     */
    final void queryOrder() {
        Map<String, String> requestParamss = null;
        if (appMode == modeQuery) {

            int couponnnum = 0;
            if (payOrder.getApp_para() != null) {
                for (PayAppInfoModel curCoupon : payOrder.getApp_para()) {
                    if (!"1".equals(curCoupon.getType())) {
                        couponnnum++;
                    }
                }
            }

            if (couponnnum > 0) {
                Toast.makeText(getActivity(), getString(R.string.ready_used_coupon), Toast.LENGTH_SHORT).show();
                return;
            }
            // modeQuery checks for a query section but reads the field list and URL from the trade
            // section, so both must be present.
            if (appSetting != null && appSetting.getQuery() != null) {
                requestParamss = new HashMap<>();

                requestParamss.put("ord_no", payOrder.getOrd_no());
                requestParamss.put("app_id", appItems.get(appIndex).getApp_id());
                requestParamss.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
                requestParamss.put("rows_id", couponList.get(0).getIsQuickPay());
                for (SettingModel.QueryBean.FieldsBean field : appSetting.getTrade().getFields()) {
                    if ("true".equals(field.getRequired())) {
                        if ("hidden".equals(field.getType())) {
                            if ("trade_amount".equals(field.getName())) {
                                // Required hidden fields are filled from payOrder: trade_amount
                                // from original_amount, discount_amount as is, and
                                // no_discount_amount as "0" when it is missing or empty; other
                                // hidden names are left out.
                                requestParamss.put(field.getName(), payOrder.getOriginal_amount());
                            } else if ("discount_amount".equals(field.getName())) {
                                requestParamss.put(field.getName(), payOrder.getDiscount_amount());
                            } else if ("no_discount_amount".equals(field.getName())) {
                                if (payOrder.getNo_discount_amount() != null && payOrder.getNo_discount_amount().length() > 0)
                                    requestParamss.put(field.getName(), payOrder.getNo_discount_amount());
                                else
                                    requestParamss.put(field.getName(), "0");
                            }
                        }
                    }

                }
                showWaitDialog(getString(R.string.waitting));

                String url = appSetting.getTrade().getUrl();

                requestQueryOrder(url, requestParamss, appItems.get(appIndex).getAes_key(),
                        appItems.get(appIndex).getApp_token());
            }

        } else if (appMode == modeScan) {
            if (appSetting != null && appSetting.getQuery() != null) {
                requestParamss = new HashMap<>();
                requestParamss.put("ord_no", payOrder.getOrd_no());
                requestParamss.put("app_id", appItems.get(appIndex).getApp_id());
                requestParamss.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
                for (SettingModel.QueryBean.FieldsBean field : appSetting.getQuery().getFields()) {
                    if ("true".equals(field.getRequired())) {
                        if ("text".equals(field.getType())) {
                            // Each required "text" field receives the scanned member code,
                            // whatever the field's name.
                            requestParamss.put(field.getName(), this.inputCode);
                        } else if ("hidden".equals(field.getType())) {
                            if ("trade_amount".equals(field.getName())) {
                                // The amount is round-tripped through Long, so "00150" is sent as
                                // "150"; a non-integer text throws NumberFormatException out of
                                // this method.
                                if (payOrder.getOriginal_amount() != null)
                                    requestParamss.put(field.getName(),
                                            Long.parseLong(payOrder.getOriginal_amount()) + "");
                                else {
                                    requestParamss.put(field.getName(), payOrder.getOriginal_amount());
                                }
                            } else if ("discount_amount".equals(field.getName())) {
                                requestParamss.put(field.getName(), payOrder.getDiscount_amount());
                            } else if ("no_discount_amount".equals(field.getName())) {
                                if (payOrder.getNo_discount_amount() != null && payOrder.getNo_discount_amount().length() > 0)
                                    requestParamss.put(field.getName(), payOrder.getNo_discount_amount());
                                else
                                    requestParamss.put(field.getName(), "0");
                            }
                        }
                    }

                }
                showWaitDialog(getString(R.string.waitting));

                String url = appSetting.getQuery().getUrl();

                requestQueryOrder(url, requestParamss, appItems.get(appIndex).getAes_key(),
                        appItems.get(appIndex).getApp_token());
            }
        }

    }

    /* 查单 */
    final void queryTrade() {
        if (timeStarted) {
            elapsedTime++;
        }
        if (getActivity() != null) {
            try {
                lastRequestType = 1;
                List<NameValuePair> requestParams = ParamListFactory.create();
                Map<String, String> paramsMap = new HashMap<String, String>();
                Map<String, Object> paramss = new HashMap<String, Object>();
                String netSign = "";
                if (come == 5) {
                    paramss.put("out_no", orderNo);
                    if (!AppData.isRelease) {
                        Logger.logInfo("requestData", AppData.gson.toJson(paramss));
                    }
                    ApiRequest netAPI = new ApiRequest(getActivity(), AppData.openId, AppData.openKey, paramsMap, paramss);
                    netSign = netAPI.buildQueryString();
                    requestParams.add(new BasicNameValuePair("data", netAPI.encryptBody()));
                    requestParams.add(new BasicNameValuePair("sign", netAPI.buildSign()));
                    requestParams.add(new BasicNameValuePair("open_id", AppData.openId));
                    requestParams.add(new BasicNameValuePair("timestamp", "" + AppData.getInstance().getCurrentTime()));
                } else {
                    paramsMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
                    paramss.put("ord_no", orderNo);
                    ServerRequest netAPI = new ServerRequest(getActivity(), paramsMap, paramss);
                    netSign = netAPI.buildQueryString();
                    requestParams.add(new BasicNameValuePair("data", netAPI.encryptBody()));
                    requestParams.add(new BasicNameValuePair("sign", netAPI.buildSign()));
                }

                LogUtil2.log(getActivity(), "queryTrade->" + orderNo);
                HttpRequestTaskFactory factory = new HttpRequestTaskFactory(requestParams);
                TaskManager.getInstance().submit(getActivity(),
                        AppData.serverUrl + "/paystatus?" + netSign, 0, queryCallback, factory);
            } catch (Exception ex) {
                LogUtil2.log(getActivity(), "reqCodePayErr_" + (ex != null ? ex.getMessage() : "ex_null"));
                payQueryFailed = false;
                DialogHelper.showMessageDialog("err", 2, getActivity(), uiHandler);
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(AppData.isBankEdition ? "示例收款台" : getString(R.string.syt));
        }
    }

    /**
     * Sizes the layout from the display. The QR box is half the screen width in both height and
     * width, the amount panel is 24.5% of the height, and the bottom bar is 10 dp with a matching
     * content margin. Text sizes are scaled from the display.
     */
    @Override
    protected void initView(View view) {
        int imageHeigth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 1.0f * 0.5f);
        imageLayout.getLayoutParams().height = imageHeigth;

        qrImageView.getLayoutParams().width = imageHeigth;

        showNumLayout.getLayoutParams().height = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 1.0f * 0.245f);

        int bottomHeight = (int) (10 * AppData.screenDensity);
        buttonLayout.getLayoutParams().height = bottomHeight;
        ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).bottomMargin = bottomHeight;

        this.sureButton.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.028f));

        View tipLayout = view.findViewById(R.id.tipLayout);
        tipLayout.getLayoutParams().height = ScreenUtil.scaleTextSize(getActivity(), 0.081f);

        float size1 = ScreenUtil.scaleTextSize(getActivity(), 0.025f);
        itemLeftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);
        TextView itemLeftView2 = (TextView) view.findViewById(R.id.itemLeftTxtView2);
        itemLeftView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);

        TextView tipView = (TextView) view.findViewById(R.id.tipTxtView);
        tipView.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.028f));

        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(), 0.04f));
        // Unlike the other sizes, this one is divided by the screen density before being applied
        // as dip.
        orderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                ScreenUtil.scaleTextSize(getActivity(), 0.0468f) / AppData.screenDensity);
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(), 0.062f));

        // Both labels are measured and set to the wider width so their values line up; for
        // example, widths 120 and 96 give both 120, and the divider lines are indented by 120.
        itemLeftView.measure(0, 0);
        itemLeftView2.measure(0, 0);

        int newWidth = 0;
        if (itemLeftView.getMeasuredWidth() > itemLeftView2.getMeasuredWidth()) {
            newWidth = itemLeftView.getMeasuredWidth();
        } else {
            newWidth = itemLeftView2.getMeasuredWidth();

        }
        itemLeftView.getLayoutParams().width = newWidth;
        itemLeftView2.getLayoutParams().width = newWidth;

        ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.lineView1).getLayoutParams()).leftMargin = newWidth;
        ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.lineView2).getLayoutParams()).leftMargin = newWidth;
        // The bank edition shows a bottom logo and lifts the content by the logo height plus 15
        // dp.
        if (AppData.isBankEdition) {
            ImageView iconImageView = (ImageView) view.findViewById(R.id.iconBotImageView);
            iconImageView.setBackgroundResource(R.drawable.img_srbank_logo_bot2);
            iconImageView.measure(0,0);
            ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).bottomMargin = iconImageView.getMeasuredHeight() + (int) (15*AppData.screenDensity);
            ((ViewGroup.MarginLayoutParams) iconImageView.getLayoutParams()).bottomMargin = (int) (15*AppData.screenDensity);
            titleInterface.setTitle("示例收款台");
            view.findViewById(R.id.bankPosTextView).setVisibility(View.VISIBLE);
            LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.imageLayout);
            ((ViewGroup.MarginLayoutParams) imageLayout.getLayoutParams()).topMargin = 0;

            LinearLayout payInfoLayout = (LinearLayout) view.findViewById(R.id.payInfoLayout);
            payInfoLayout.setPadding(payInfoLayout.getPaddingLeft(),0,payInfoLayout.getPaddingRight(),payInfoLayout.getPaddingBottom());
        }
    }

    /**
     * Forwards hardware key events to the scanner and returns whether it consumed them.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return barCodeScanner.dispatchKeyEvent(event);
    }

    /**
     * Sets RESULT_OK with "end" = 1, an isQuickPay flag, the notify URL when it is non-empty, and
     * payOrder as JSON under "listmodel"; it does not finish the activity.
     */
    public void setQuickPayResult() {
        Intent data = new Intent();
        data.putExtra("end", 1);
        Bundle bd = new Bundle();
        bd.putString("isQuickPay", "1");
        if (notifyUrl != null && notifyUrl.length() > 0) {
            bd.putString("notify_url", notifyUrl);
        }
        bd.putString("listmodel", AppData.gson.toJson(payOrder));
        data.putExtras(bd);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1118 with RESULT_OK and non-empty extras is handled; its "code" is shown
        // through ShowMessageRunnable 300 ms later, behind a wait dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 1118 && data.getExtras() != null && data.getExtras().size() > 0) {
            String barresult = data.getExtras().getString("code");
            showWaitDialog(getString(R.string.waitting));

            uiHandler.postDelayed(new ShowMessageRunnable(this, barresult), 300);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both the close button and the confirm button open the exit confirmation rather than
        // closing directly.
        switch (viewId) {
            case R.id.closeButton:
            case R.id.sureButton:
                showExitConfirm();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is neither stateScan nor stateDone, so the first onResume in QR mode can start
        // polling.
        endCheckState = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alipay_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Tears down in order: it recycles bitmaps, marks checking done, removes every TaskManager
        // task queued under tag, and dismisses the dialog. It then removes pending query and poll
        // posts and stops the countdown, so no runnable or reply reaches a destroyed fragment.
        LogUtil2.log(getActivity(), "ScanInOneFragmentOnDestory");
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        this.endCheckState = stateDone;
        try {
            TaskManager.getInstance().removeByKey(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // release logo image
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
        }

        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }

        handler.removeCallbacks(queryRunnable);
        mainHandler.removeCallbacks(pollRunnable);
        stopCountdown();

        // Only on the I9000S model is a hardware scanner driven, and here it is stopped and
        // released; Errors are swallowed, and Exceptions are logged.
        if ("I9000S".equalsIgnoreCase(android.os.Build.MODEL)) {
            try {
                BarcodeScanner.getInstance(getActivity().getApplicationContext()).stopScan();
                BarcodeScanner.getInstance(getActivity().getApplicationContext()).release(getActivity());
            } catch (Error error) {
            } catch (Exception exception) {
                Logger.logException("err", exception);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, opens the exit confirmation and is
        // consumed; held-key repeats and all other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	showExitConfirm();
            return true;
        }
        return false;
    }

    final void showExitConfirm() {
        // Same prompt whether it comes from the back key or either button; results go to
        // uiHandler.
        SelectDialog backTipDialog = new SelectDialog(getActivity(), R.style.dialogstyle2, uiHandler);
        String tipText = getString(R.string.qqrgkmyzfbdd);
        SpannableString sp2 = new SpannableString(tipText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
        sp2.setSpan(colorSpan, 0, tipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        backTipDialog.setSpannedContent("",
                sp2, true);
        backTipDialog.setSecondContent(getString(R.string.ssqxbdd), true);
        backTipDialog.show();
    }

    @Override
    public void onPause() {
        // Stops polling only when it is active, marking it done and dropping in-flight requests,
        // so that the next onResume starts it again.
        if (downloadState == stateReady && endCheckState == stateScan) {
            endCheckState = stateDone;
            mainHandler.removeCallbacks(pollRunnable);
            cancelRequests();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling in QR mode once the view is ready and polling is not already active;
        // schedulePoll clears any queued poll, so this and onViewStateRestored still leave only
        // one.
        if (downloadState == stateReady) {
            if (this.endCheckState != stateScan) {
                if (firstQuery) {
                    endCheckState = stateScan;
                    schedulePoll(maxWaitTime);
                }
            }
        }

        // On the I9000S model the hardware scanner is started on every resume; Errors are
        // swallowed.
        if ("I9000S".equalsIgnoreCase(android.os.Build.MODEL)) {
            try {
                BarcodeScanner.getInstance(getActivity().getApplicationContext())
                        .startScanner(this.getActivity());
            } catch (Error Error) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // The static open-API id and key are saved with the flags, so that onViewStateRestored can
        // put them back if the process is restarted. The child scanner's tag is saved so it is
        // found again rather than added twice, and payTypeList is saved as JSON.
        if (out != null) {
            out.putString("open_id", AppData.openId);
            out.putString("open_key", AppData.openKey);
            out.putBoolean("isScanMode", scanMode);
            out.putBoolean("toDoData", this.paying);
            out.putBoolean("isSendErr", this.sendError);
            out.putInt("ifdownsucc", this.downloadState);
            out.putInt("ifEndCheck", endCheckState);
            out.putBoolean("isFirstQueryData", this.firstQuery);
            if (barCodeFragment != null) {
                out.putString("barCodeFragment", barCodeFragment.getTag());
            }
            if (this.payTypeList != null) {
                out.putString("checkList", AppData.gson.toJson(this.payTypeList));
            }
        }
        super.onSaveInstanceState(out);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the poll counter, reads the arguments, builds payResult and payOrder, fills the
        // order and amount views, creates callbacks and dialogs, and sets up either the scanner or
        // the QR panel.
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        elapsedTime = 0;
        timeStarted = false;

        qrImageView = (ImageView) view.findViewById(R.id.alipayimg);
        orderView = (TextView) view.findViewById(R.id.order);
        amountView = (TextView) view.findViewById(R.id.amount);
        imageLayout = (LinearLayout) view.findViewById(R.id.imageLayout);
        moneyView = (TextView) view.findViewById(R.id.moneyView);
        closeLayout = (LinearLayout) view.findViewById(R.id.closeButton);
        itemLeftView = (TextView) view.findViewById(R.id.itemLeftTxtView);
        showNumLayout = (LinearLayout) view.findViewById(R.id.showNumLayout);
        this.buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        sureButton = (Button) view.findViewById(R.id.sureButton);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);

        codeContentLayout = (LinearLayout) view.findViewById(R.id.codeContentLayout);
        scanLayout = (FrameLayout) view.findViewById(R.id.scanLayout);
        try {
            Gson gson = new GsonBuilder().create();
            Type mapType = new PayOrderResultToken(this).getType();

            String model = null;

            if (getArguments() != null) {
                model = getArguments().getString("model");
                // come_from defaults to 1, so only an explicit 5 selects open-API signing.
                this.come = getArguments().getInt("come_from", 1);
                notifyUrl = getArguments().getString("notify_url", null);
                this.payOrder = AppData.gson.fromJson(getArguments().getString("payListModel"), PayOrderModel.class);

                // Type 2 is scan mode without a first query; any other type shows the QR code and
                // polls.
                if (getArguments().getInt("type") == 2) {
                    scanMode = true;
                    firstQuery = false;
                } else {
                    scanMode = false;
                    firstQuery = true;
                }

                appParaList = new ArrayList<>();
                if (payOrder.getApp_para() != null) {
                    for (PayAppInfoModel model1 : payOrder.getApp_para()) {
                        if (!"1".equals(model1.getType())) {
                            appParaList.add(model1);
                        }

                    }
                }
            }
            // With no model the activity is finished but execution continues; the null payResult
            // check below then returns.
            if (model == null) {
                Toast.makeText(getActivity(), getString(R.string.cryxz), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                if (scanMode) {
                    payResult = (PayOrderResultModel) gson.fromJson(model, mapType);

                } else {
                    payResult = (PayOrderResultModel) gson.fromJson(model, mapType);
                    // QR mode also needs ord_no and trade_amount, and without them it finishes and
                    // returns.
                    if (payResult.getOrd_no() == null || payResult.getTrade_amount() == null) {
                        Toast.makeText(getActivity(), getString(R.string.cryxz), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        return;
                    }
                }
            }
            if (AppData.typeface != null) {
                orderView.setTypeface(AppData.typeface);
                amountView.setTypeface(AppData.typeface);
                moneyView.setTypeface(AppData.typeface);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers a missing model and any parse failure caught above.
        if (payResult == null) {
            Toast.makeText(getActivity(), getString(R.string.cryxz), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("enter " + payResult.getPmt_tag() + "," + payResult.getPmt_name() + "\t");
        sb.append("ord_no:" + payResult.getOrd_no() + "\t");
        sb.append("amount:" + payResult.getTrade_amount());
        LogUtil2.log(getActivity(), sb.toString());
        sb.delete(0, sb.length());

        if (come == 5) {
            this.orderNo = payResult.getOut_no();
            orderView.setText(payResult.getOut_no());
        } else {
            this.orderNo = payResult.getOrd_no();
            orderView.setText(payResult.getOrd_no());
        }
        // trade_amount is in hundredths: "1250" is shown as "12.50".
        amountView.setText(String.format("%.2f", Double.parseDouble(payResult.getTrade_amount()) / 100));
        moneyView.setText(String.format("%.2f", Double.parseDouble(payResult.getTrade_amount()) / 100));

        // Both callbacks report to mainHandler and share tag, which onDestroy uses to remove their
        // tasks.
        queryCallback = new NetDownloadNotifier(getActivity(), tag, mainHandler);
        submitCallback = new NetPingNotifier(getActivity(), tag, mainHandler);

        waitDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // Cancelling the wait dialog goes through CancelExitListener.
        waitDialog.setOnCancelListener(new CancelExitListener(this));
        waitDialog.setCancelable(true);

        closeLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        sureButton.setText(this.getString(R.string.confirm));
        sureButton.setVisibility(View.GONE);

        titleInterface.setRightClickListener(new ActionClickListener(this));

        barCodeScanner = new ScanCallbacks(uiHandler);
        barCodeScanner.setOnScanListener(new ScanResultListener(this));

        downloadState = stateReady;
        if (scanMode) {
            // After a restore the existing child fragment is looked up by its saved tag;
            // payTypeList is then filled from the saved JSON in onViewStateRestored, which runs
            // after this method.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("barCodeFragment")) {
                    barCodeFragment = (BarCodeFragment) getActivity().getSupportFragmentManager().findFragmentByTag(savedInstanceState.getString("barCodeFragment"));
                }
            } else {
                // Scan-specific pay types take priority over the general list.
                if (AppData.getInstance().scanPayTypes != null) {
                    payTypeList = AppData.getInstance().scanPayTypes;
                } else {
                    payTypeList = AppData.getInstance().payTypes;
                }

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                barCodeFragment = new BarCodeFragment();

                Bundle args = new Bundle();
                args.putString("amount", payResult.getTrade_amount());
                args.putString("trade_no", orderNo);

                barCodeFragment.setArguments(args);

                ft.add(R.id.scanLayout, barCodeFragment, "barCodeFragment");

                // Allows the commit even if state has already been saved, instead of throwing.
                ft.commitAllowingStateLoss();
            }

            barCodeFragment.setOnCodeListener(new BarCodeListener(this));
            barCodeFragment.setTitle(getString(R.string.barcode));

            try {
                // Failures while switching to scan mode are logged rather than thrown.
                switchScanMode(2);
            } catch (Exception ex) {
                Logger.logException("netCodeErr", ex);
            }
        } else {
            switchScanMode(1);
        }

        // A positive limit sends cancelOrder down its confirm-wait path.
        queryRetryLimit = 15;

        initView(view);

        LogUtil2.log(getActivity(), "ScanInOneFragment onCreate->");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restores the values saved by onSaveInstanceState under the same keys, including the
        // static open-API id and key, and restarts polling in QR mode.
        if (savedInstanceState != null) {
            AppData.openId = savedInstanceState.getString("open_id");
            AppData.openKey = savedInstanceState.getString("open_key");

            this.scanMode = savedInstanceState.getBoolean("isScanMode");
            this.paying = savedInstanceState.getBoolean("toDoData");
            this.sendError = savedInstanceState.getBoolean("isSendErr");
            this.downloadState = savedInstanceState.getInt("ifdownsucc");
            this.endCheckState = savedInstanceState.getInt("ifEndCheck");
            this.firstQuery = savedInstanceState.getBoolean("isFirstQueryData");
            if (savedInstanceState.containsKey("checkList")) {
                Type mapType = new PayTypeListToken(this).getType();
                payTypeList = AppData.gson.fromJson(savedInstanceState.getString("checkList"), mapType);
            }
            if (this.firstQuery) {
                schedulePoll(maxWaitTime);
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * 0 by default; closeAndFinish caches the trade when it is 3 or less, and the poll timeout
     * sets it to 5.
     */
    int cancelStatus;

    /**
     * Set to 15 in onViewCreated; cancelOrder checks whether it is still positive.
     */
    int queryRetryLimit;
    /**
     * Set by startCountdown and cleared by stopCountdown; while it is set, startCountdown does not
     * restart the count.
     */
    boolean countdownRunning;
}
