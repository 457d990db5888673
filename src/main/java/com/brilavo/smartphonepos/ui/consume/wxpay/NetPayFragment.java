/*
 * Runs one payment screen for an order passed in the fragment arguments. It either shows a QR code
 * and polls the server for the trade status, or opens a barcode scanner and sends the scanned
 * customer code as a payment. onViewCreated parses the order, creates the three network notifiers
 * that report to queryHandler, and picks the mode; in QR mode onResume starts polling through
 * schedulePoll, which keeps re-posting getQueryStatusRunnable while queryCount is below MAX_TIME.
 * A scanned code goes through onCodeScanned to sendCodeRequest or queryPreAuth, and isPaying
 * blocks further codes until a handler message clears it. The screen closes through finishPayment
 * or finishAndSave, which both return an "end" extra of 2; finishAndSave also caches the order
 * when payState is 3 or lower.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.brilavo.smartphonepos.codec.ApiRequest;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.devices.BarcodeScanner;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.SelectDialog;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.scan.BarCodeFragment;
import com.brilavo.smartphonepos.ui.scan.ScanCallbacks;
import com.brilavo.smartphonepos.ui.scan.ScanFeedback;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Handles clicks on closeButton and sureButton itself; the other callbacks come through separate
 * listener and runnable classes that are given this fragment.
 */
public class NetPayFragment extends BaseFragment
implements View.OnClickListener {
    LinearLayout imageLayout;
    private LinearLayout showNumLayout;
    private LinearLayout buttonLayout;
    private Button sureButton;
    Bitmap qrBitmap;
    /**
     * Lifecycle marker: onCreate sets 0, onResume sets 1 when it starts QR polling, and onPause
     * (after releasing tasks) or onDestroy sets 2; onPause and onResume both compare it against 1.
     */
    int lifeState = 0;
    /**
     * Passed to all three notifiers and used by onDestroy in removeByKey, so it groups every
     * request this screen submits.
     */
    private String tag = "NetPayFragment";
    /**
     * Set to 1 by queryTrade, 5 by sendCodeRequest and 6 by queryPreAuth; releaseTrades uses a
     * non-zero value to decide whether an in-flight task must be removed.
     */
    int queryType = 0;
    Handler dialogHandler = new PayResultHandler(this);
    boolean bquerying = false;
    PayOrderResultModel payResultModel;
    private String outNo;
    LoadingDialog2 waitDialog;
    NetDownloadNotifier queryRequest;
    Handler queryHandler = new NetPayHandler(this);
    private NetPingNotifier payRequest;
    PayOrderModel payOrderModel;
    boolean queryFailed = false;
    private boolean preAuthorized;
    /**
     * Counts polling rounds, but queryTrade only increments it while queryFailed is true;
     * schedulePoll stops polling once it reaches MAX_TIME.
     */
    int queryCount = 0;
    /**
     * Delay in milliseconds before the first status query after onResume.
     */
    private final int WAIT_TIME = 3000;
    /**
     * Upper bound on queryCount; at 200 schedulePoll abandons polling and closes the screen.
     */
    private final int MAX_TIME = 200;
    private LoadingDialog2 alertDialog2;
    private TextView orderText;
    private TextView amountText;
    private TextView moneyText;
    private LinearLayout closeButton;
    ImageView alipayImage;
    private TextView itemLeftText;
    private LinearLayout contentLayout;
    private LinearLayout codeContentLayout;
    private FrameLayout scanLayout;
    private ScanFeedback scanner;
    private BarCodeFragment barCodeFragment;
    private String notifyUrl;
    private ScanCallbacks scanCallbackHandler;
    private boolean isAllAuthFinish;
    String lastCode;
    private NetAuthNotifier preAuthRequest;
    TaskKey orderCache = null;
    Runnable getQueryStatusRunnable = new CheckTaskRunnable(this);
    /**
     * Set to 15 at the end of onViewCreated; cancelOrder checks whether it is above zero to choose
     * the delayed exit.
     */
    int queryRetryCount;
    boolean sendCodeReceive;
    /** Posted to queryHandler 1.5 s after a reply: both clear isPaying so the next code can go out. */
    static final int MSG_RESET_LOCK_PAYING_FLAG = 0x7101;
    static final int MSG_RESET_LOCK_RETURN_FLAG = 0x7102;
    private final int queryTypePay = 5;
    private final int queryTypePreAuth = 6;
    int codeState = 0;
    private final int codeStateReady = 1;

    private final int modeSelect = 1;
    private final int modeScan = 2;
    private final int codeQueryTypeA = 8200;
    private final int codeQueryTypeB = 8201;
    private final int codeQueryTypeC = 8208;
    private final int codeQueryTypeD = 8209;
    private final int stateIdle = 1;
    private final int stateQuerying = 2;
    boolean isScanMode;
    boolean orderSent;
    /**
     * finishAndSave writes the trade cache only when this is 3 or lower; schedulePoll sets it to 5
     * when it gives up, which skips the cache.
     */
    int payState;
    boolean needsQuery;
    boolean isPaying;
    String waitMessage;
    boolean waitCancelable;
    int countdownSeconds;
    boolean countingDown;
    String extraMessage;
    /**
     * Read from the "come_from" argument; the value 5 switches every request to the open-API form
     * keyed by out_no instead of the token form keyed by ord_no.
     */
    int comeFrom;
    /**
     * Set to flowStateReady once the mode is set up; onPause and onResume act on polling only in
     * that state.
     */
    int flowState = 0;
    private final int flowStateReady = 1;
    private final int flowStateDone = 2;

    /**
     * Marks the flow ready and builds the QR image on a new background thread, so the UI thread is
     * not blocked while QrGenerateRunnable runs.
     */
    final void startQr() {
        flowState = flowStateReady;
        Thread thread = new Thread(new QrGenerateRunnable(this));
        thread.start();
    }

    /**
     * Schedules the next status query, or gives up and closes the screen once queryCount reaches
     * MAX_TIME.
     */
    void schedulePoll(long delay) {
        // In long-poll mode the caller's delay is ignored and every query waits 5000 ms.
        if (AppData.longPollMode) {
            delay = 5000;
        }
        if (queryCount < MAX_TIME) {
            // Removing the runnable before posting keeps at most one pending query, even if
            // several replies reschedule at once.
            queryHandler.removeCallbacks(getQueryStatusRunnable);
            queryHandler.postDelayed(getQueryStatusRunnable, delay);
        } else {
            // Give-up path: frees the paying lock, closes the wait dialog and sets payState to 5
            // so finishAndSave does not cache the order.
            isPaying = false;
            LogUtil2.log(getActivity(), "curtime<MaxTime:" + queryCount);
            if (this.waitDialog != null) {
                if (this.waitDialog.isShowing()) {
                    this.waitDialog.dismiss();
                }
            }
            payState = 5;
            finishAndSave();
        }
    }

    /**
     * Accepts a scanned customer code only in scan mode and only when no payment, processing or
     * exit is under way, then sends it as a payment or pre-authorisation completion.
     */
    void onCodeScanned(String code) {
        if (!AppData.skipCodeCheck) {
            // Codes must be 10 to 35 characters long inclusive: an 18-character code passes, while
            // 9 or 36 characters are dropped silently.
            if (!isScanMode || isPaying || code == null || code.length() > 35 || code.length() < 10) {
                return;
            }
            if (isProcessing || isFinishing) {
                return;
            }
            scanner.notifyScanned();
            lastCode = code;
            try {
                // isPaying is set before the request so a second scan during the request returns
                // early; the countdown dialog covers the wait.
                if (isAllAuthFinish) {
                    isPaying = true;
                    showCountdown(getString(R.string.paying), false);
                    queryPreAuth(code);
                } else {
                    orderSent = true;
                    isPaying = true;
                    showCountdown(getString(R.string.paying), false);
                    sendCodeRequest(code);
                }
            } catch (Exception e) {
                LogUtil2.log(getActivity(), "doWithCodeException->" + e.getLocalizedMessage());
            }
        } else {
            // With the check skipped there is no length limit and no pre-authorisation branch;
            // every accepted code goes to sendCodeRequest.
            if (!isScanMode || isPaying || code == null) {
                return;
            }
            if (isProcessing || isFinishing) {
                return;
            }
            scanner.notifyScanned();
            lastCode = code;
            try {
                orderSent = true;
                isPaying = true;
                showCountdown(getString(R.string.paying), false);
                sendCodeRequest(code);
            } catch (Exception e) {
                LogUtil2.log(getActivity(), "doWithCodeException->" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Sends a pre-authorisation completion request for the scanned code; the reply goes to
     * preAuthRequest and through it to queryHandler.
     */
    private void queryPreAuth(String ordNo) {
        queryType = 6;
        try {
            List<NameValuePair> call = ParamListFactory.create();
            Map<String, String> infoCall = new HashMap<>();
            infoCall.put("token", PrefsStore.getString(getActivity(), "token", ""));
            Map<String, Object> bodyCall = new HashMap<String, Object>();
            bodyCall.put("ord_no", ordNo);
            bodyCall.put("ord_shop_no", AppData.getInstance().userInfo.getShop_no());
            bodyCall.put("pre_tag", "finishPreAuthorizationDetail");
            ServerRequest serverRequest = new ServerRequest(getActivity(), infoCall, bodyCall);
            BasicNameValuePair dataCall0 = new BasicNameValuePair("sign", serverRequest.buildSign());
            call.add(dataCall0);
            BasicNameValuePair dataCall1 = new BasicNameValuePair("data", serverRequest.encryptBody());
            call.add(dataCall1);
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(call);
            // The signed query string goes into the URL while the encrypted body and sign go into
            // the posted pairs.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/order/view?"
                            + serverRequest.buildQueryString(), 0,
                    preAuthRequest, factory);
        } catch (Exception e) {
            // On a build or submit failure the short "err" toast appears only when the wait dialog
            // was showing; otherwise the failure is only printed.
            if (this.waitDialog != null) {
                if (this.waitDialog.isShowing()) {
                    this.waitDialog.dismiss();
                    Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Uses alertDialog2, not waitDialog, creating it on first use; a null text falls back to the
     * generic waiting string.
     */
    void showWaitDialog(String text, boolean cancelable) {
        if (alertDialog2 == null) {
            alertDialog2 = new LoadingDialog2(this.getActivity(), R.style.dialogstyle2);
        }
        alertDialog2.show();
        alertDialog2.setCancelable(cancelable);
        if (text != null) {
            alertDialog2.setMessage(text);
        } else {
            alertDialog2.setMessage(getString(R.string.waitting));
        }

    }

    /**
     * Returns queryRequest's timestamp for types 1 and 2 and 0 for anything else; releaseTrades
     * passes the result to removeByTimestamp.
     */
    private long getQueryDelay(int type) {
        switch (type) {
            case stateIdle:
            case stateQuerying:
                return queryRequest.getTimestamp();
            default:
                return 0;
        }
    }

    Runnable cancelWaitRunnable = new QueryTimerRunnable(this);

    /**
     * The isFinishing guard makes repeat calls no-ops, so the result is set and the activity
     * finished only once.
     */
    final void finishPayment() {
        if (isFinishing) {
            return;
        }
        isFinishing = true;
        Intent intent = new Intent();
        intent.putExtra("end", 2);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Cancels immediately when no code was sent yet in scan mode; otherwise marks the order
     * cancelled and, while retries remain, waits one second before cancelWaitRunnable runs.
     */
    final void cancelOrder() {
        LogUtil2.log(getActivity(), "cancleOrder->" + orderSent + "_" + isScanMode + "_" + isFinishing + "_" + isCancelRequested);
        // Nothing reached the server yet, so pending polls are dropped and the screen closes at
        // once.
        if (!orderSent && isScanMode) {
            isCancelRequested = true;
            queryHandler.removeCallbacks(getQueryStatusRunnable);
            showWaitDialog(getString(R.string.waitting), false);
            finishPayment();
        } else {
            // A code may already be at the server, so isCancelled is set for the reply handling
            // and the user sees a confirm-wait message.
            isCancelled = true;
            if (this.queryRetryCount > 0){
                showWaitDialog(getString(R.string.query_confirm_wait), false);
                handler.postDelayed(cancelWaitRunnable, 1000);
            } else {
                showWaitDialog(getString(R.string.waitting), false);
                finishPayment();
            }
        }
    }

    final void showMessage(String msg) {
        showDialogMessage(msg, true);
    }

    /**
     * Does nothing before onViewCreated creates waitDialog.
     */
    private void showDialogMessage(String text, boolean cancelable) {
        if (this.waitDialog != null) {
            this.waitDialog.show();
            this.waitDialog.setCancelable(cancelable);
            if (text != null) {
                this.waitDialog.setMessage(text);
            } else {
                this.waitDialog.setMessage(getString(R.string.waitting));
            }
        }
    }

    /**
     * Shows the wait dialog with a seconds counter starting at 60 and ticks it through
     * countdownRunnable every second.
     */
    final void showCountdown(String msg, boolean cancelable) {
        waitMessage = msg;
        waitCancelable = cancelable;
        // While a countdown runs, a new call only updates the stored message and cancelable flag;
        // the counter is not restarted.
        if(countingDown)
            return;
        countdownSeconds = 60;
        countingDown = true;
        if (this.waitDialog != null) {
            this.waitDialog.show();
            this.waitDialog.setCancelable(cancelable);
            if (waitMessage != null) {
            } else {
                waitMessage = getString(R.string.waitting);
            }
            StringBuffer sb = new StringBuffer();
            // For the message "Paying" this shows "Paying 60S", with extraMessage on a second line
            // when it is set.
            sb.append(String.format(waitMessage + " %dS", countdownSeconds));
            if (extraMessage != null) {
                sb.append("\n");
                sb.append(extraMessage);
            }
            this.waitDialog.setMessage(sb.toString());
        }
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Caches the order locally when payState is 3 or lower and caching is enabled, then returns
     * RESULT_OK with "end" 2. Unlike finishPayment it does not check or set isFinishing.
     */
    final void finishAndSave() {
        if (payState <= 3 && !AppData.disableTradeCache) {
            TradeCacheDao dao = new TradeCacheDao(this.getActivity());
            // The whole order is stored as encrypted JSON together with its number, merchant
            // number from prefs, amount and the type "4".
            dao.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(payOrderModel)), payOrderModel.getOrd_no(), null, PrefsStore.getString(getActivity(), "mct_no", ""),
                    payOrderModel.getTrade_amount(), null, "4");
            dao.close();
            Toast.makeText(getActivity(), this.getString(R.string.qqddcg), Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent();
        intent.putExtra("end", 2);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Builds and submits the payment request for a scanned code, copying the amounts and payment
     * tag from payResultModel into the order first.
     */
    private void sendCodeRequest(String code) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (null != getActivity()) {
            orderSent = true;
            String requestData;
            String signData;
            String dataCall;
            queryType = 5;
            List<NameValuePair> call = ParamListFactory.create();
            Map<String, String> params = new HashMap<String, String>();
            Type type = new OrderMapTypeToken(this).getType();
            // payOrder is the same object as payOrderModel, so the code and amounts set here
            // remain on the model that finishAndSave later caches.
            PayOrderModel payOrder = payOrderModel;
            payOrder.setAuth_code(code);
            payOrder.setPmt_tag(payResultModel.getPmt_tag());
            payOrder.setOriginal_amount(payResultModel.getOriginal_amount() + "");
            payOrder.setDiscount_amount(payResultModel.getDiscount_amount() + "");
            payOrder.setIgnore_amount(payResultModel.getIgnore_amount() + "");
            payOrder.setTrade_amount(payResultModel.getTrade_amount() + "");
            // Open-API form: the order number goes in out_no, the body is signed with the open
            // key, and open_id and timestamp are sent as extra pairs.
            if (comeFrom == 5) {
                payOrder.setOut_no(outNo);
                // Round-trips the model through JSON into a map so fields can be removed or added
                // by key before signing.
                Map<String, Object> bodyCall = AppData.gson.fromJson(AppData.gson.toJson(payOrder), type);
                if (bodyCall.containsKey("tml_token")) {
                    bodyCall.remove("tml_token");
                }
                if(notifyUrl !=null && notifyUrl.length()>0){
                    bodyCall.put("notify_url",notifyUrl);
                }
                // The "ip" key carries the shop's longitude and latitude joined by a comma, not an
                // address.
                StringBuffer ip = new StringBuffer();
                ip.append(AppData.shopLocInfo.getLontitude());
                ip.append(",");
                ip.append(AppData.shopLocInfo.getLatitude());
                bodyCall.put("ip", ip.toString());
                if(preAuthorized){
                    bodyCall.put("pre_authorized","Y");
                }
                if(!AppData.disableRequestLog){
                    Logger.logInfo("requestData", AppData.gson.toJson(bodyCall));
                }
                ApiRequest request = new ApiRequest(getActivity(), AppData.openId, AppData.openKey, params, bodyCall);
                requestData = request.buildQueryString();
                dataCall = request.encryptBody();
                signData = request.buildSign();
                call.add(new BasicNameValuePair("data", dataCall));
                call.add(new BasicNameValuePair("sign", signData));
                call.add(new BasicNameValuePair("open_id", AppData.openId));
                call.add(new BasicNameValuePair("timestamp", AppData.getInstance().getCurrentTime() + ""));
            } else {
                // Token form: the order number goes in ord_no and the login token is sent as a
                // parameter.
                params.put("token", PrefsStore.getString(getActivity(), "token", ""));
                Map<String, Object> bodyCall;
                payOrder.setOrd_no(outNo);
                // The saved currency string is preferred, with "usedCurrency" as fallback; the
                // literal text "null" means none is set.
                String wbValue = PrefsStore.getString(getActivity(), "usedCurrency", "null");
                String wbStr = PrefsStore.getString(getActivity(), "currencySometime", "");
                if(wbStr.length()<=0){
                    wbStr = wbValue;
                }
                if (!wbStr.equals("null")) {
                    String[] arrays = wbStr.split(",");
                    // The currency is the first space-separated word of the second comma field, so
                    // "A,B C" sets "B"; a string without a comma leaves the currency unchanged.
                    if (arrays.length > 1) {
                        payOrder.setCurrency(arrays[1].split(" ")[0]);

                    }
                }
                payOrder.setTml_token(PrefsStore.getString(getActivity(), "tml_token", ""));
                // A stored terminal number, when present, is sent in the order's tag field.
                SecurePrefs securePrefs = new SecurePrefs(getActivity(),
                        "sharedpreferencesName");
                String selfTelmil=securePrefs.getString("selfTelmilno",null);
                if(selfTelmil!=null)
                    payOrder.setTag(selfTelmil);
                bodyCall = AppData.gson.fromJson(AppData.gson.toJson(payOrder), type);
                StringBuffer ipStr=new StringBuffer();
                ipStr.append(AppData.shopLocInfo.getLontitude());
                ipStr.append(",");
                ipStr.append(AppData.shopLocInfo.getLatitude());
                bodyCall.put("ip",ipStr.toString());
                if(notifyUrl !=null && notifyUrl.length()>0){
                    bodyCall.put("notify_url",notifyUrl);
                }
                if(preAuthorized){
                    bodyCall.put("pre_authorized","Y");
                }
                ServerRequest body=new ServerRequest(getActivity(),params,bodyCall);
                requestData=body.buildQueryString();
                BasicNameValuePair data0 = new BasicNameValuePair("data", body.encryptBody());
                call.add(data0);
                BasicNameValuePair data1 = new BasicNameValuePair("sign", body.buildSign());
                call.add(data1);
            }

            LogUtil2.log(getActivity(), "sendTheCodeRequest->" + outNo);
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(call);
            // The reply goes to payRequest, which reports to queryHandler.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/payorder?"
                            + requestData, 0, payRequest,
                    factory);
        }
    }

    /**
     * modeSelect starts QR generation and shows the code layout; modeScan adds a BarCodeFragment
     * into scanLayout and hides the title bar.
     */
    private void setPayMode(int selectedMode) {
        FragmentTransaction ft;
        switch (selectedMode) {
            case modeSelect:
                startQr();
                isScanMode = false;
                codeContentLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.GONE);
                ((NetPayActivity) getActivity()).setTitleBarShown(true);
                break;
            case modeScan:
                ft = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                barCodeFragment = new BarCodeFragment();
                Bundle bundle = new Bundle();
                // The scan fragment receives the trade amount and the same order number used for
                // requests.
                bundle.putString("amount", payResultModel.getTrade_amount());
                bundle.putString("trade_no", outNo);
                barCodeFragment.setArguments(bundle);
                ft.add(R.id.scanLayout, barCodeFragment);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state has been saved.
                ft.commitAllowingStateLoss();
                barCodeFragment.setOnCodeListener(new BarCodeEventListener(this));
                barCodeFragment.setTitle(getString(R.string.barcode));
                isScanMode = true;
                codeContentLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                ((NetPayActivity) getActivity()).setTitleBarShown(false);
                ((NetPayActivity) getActivity()).setTitlePadding(0,0,0,0);
                break;
        }
    }

    /**
     * Closes only alertDialog2; waitDialog is closed separately by dismissWaitDialog.
     */
    final void dismissAlertDialog() {
        if (alertDialog2 != null) {
            if (alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
        }
    }

    final void dismissWaitDialog() {
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Stops the countdown ticks and clears its state so the next showCountdown starts again at 60.
     */
    final void resetCountdown() {
        countdownSeconds = 0;
        waitMessage = null;
        countingDown = false;
        handler.removeCallbacks(countdownRunnable);
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Asks the user to confirm leaving; the answer is posted to dialogHandler. The whole message
     * is tinted with the main colour.
     */
    final void showCancelConfirm() {
        SelectDialog dialog = new SelectDialog(getActivity(), R.style.dialogstyle2, dialogHandler);
        String message = getString(R.string.qqrgkmyzfbdd);
        SpannableString spannable = new SpannableString(message);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)),
                0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setSpannedContent("", spannable, true);
        dialog.setSecondContent(getString(R.string.ssqxbdd), true);
        dialog.show();
    }

    /**
     * Offers to retry the status query or exit; the buttons carry codes 11 and 12 and the dialog
     * is built on queryHandler, not dialogHandler. It cannot be cancelled, so the user must
     * choose.
     */
    final void showRetryQueryDialog() {
        if (getActivity() != null) {
            SelectDialog dialog = new SelectDialog(getActivity(), R.style.dialogstyle2, queryHandler);
            String message = getString(R.string.cxddzfcc);
            SpannableString spannable = new SpannableString(message);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)),
                    0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setCancelText(getString(R.string.zfcxts), 11);
            dialog.setRightButton(getString(R.string.exit), 12);
            dialog.setCancelable(false);
            dialog.setSpannedContent("", spannable, true);
            dialog.setSecondContent(getString(R.string.sfcxcx), true);
            dialog.show();
        }
    }

    /**
     * Sends one payment status query for outNo; the reply goes to queryRequest, which reports to
     * queryHandler.
     */
    final void queryTrade() {
        if (queryFailed) {
            queryCount++;
        }
        if (getActivity() != null) {
            try {
                queryType = 1;
                List<NameValuePair> call = ParamListFactory.create();
                Map<String, String> params = new HashMap<String, String>();
                // union pay orders are queried with the 1101 prefix in this mode
                if (AppData.longPollMode && (payResultModel.getPmt_tag().contains("Union")
                        || payResultModel.getPmt_tag().contains("union")
                        || payResultModel.getPmt_tag().contains("UNION")) && !outNo.startsWith("1101")) {
                    // The startsWith check stops the prefix being added again on later polls:
                    // "ABC" becomes "1101ABC" once and stays that way.
                    outNo = "1101" + outNo;
                }
                String requestData;
                // Same two request forms as sendCodeRequest, but the body carries only the order
                // number.
                if (comeFrom == 5) {
                    Map<String, Object> bodyCall = new HashMap<String, Object>();
                    bodyCall.put("out_no", outNo);
                    if (!AppData.disableRequestLog) {
                        Logger.logInfo("requestData", AppData.gson.toJson(bodyCall));
                    }
                    ApiRequest request = new ApiRequest(getActivity(), AppData.openId, AppData.openKey, params, bodyCall);
                    requestData = request.buildQueryString();
                    call.add(new BasicNameValuePair("data", request.encryptBody()));
                    call.add(new BasicNameValuePair("sign", request.buildSign()));
                    call.add(new BasicNameValuePair("open_id", AppData.openId));
                    call.add(new BasicNameValuePair("timestamp", AppData.getInstance().getCurrentTime() + ""));
                } else {
                    params.put("token", PrefsStore.getString(getActivity(), "token", ""));
                    Map<String, Object> bodyCall = new HashMap<String, Object>();
                    bodyCall.put("ord_no", outNo);
                    ServerRequest body = new ServerRequest(getActivity(), params, bodyCall);
                    requestData = body.buildQueryString();
                    call.add(new BasicNameValuePair("data", body.encryptBody()));
                    call.add(new BasicNameValuePair("sign", body.buildSign()));
                }
                LogUtil2.log(getActivity(), "queryTrade->" + outNo);
                HttpRequestTaskFactory factory = new HttpRequestTaskFactory(call);
                TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/paystatus?"
                        + requestData, 0, queryRequest, factory);
            } catch (Exception e) {
                // bquerying is cleared so a later query is not blocked, and an error dialog
                // reports back through dialogHandler.
                LogUtil2.log(getActivity(), "reqCodePayErr_" + (e != null ? e.getMessage() : "ex_null"));
                bquerying = false;
                DialogHelper.showMessageDialog("err", 2, getActivity(), dialogHandler);
                e.printStackTrace();
            }
        }
    }

    Runnable countdownRunnable = new CountdownRunnable(this);

    /**
     * Guards shared by the scan, cancel and exit paths: isFinishing is set by finishPayment,
     * isCancelRequested and isCancelled by cancelOrder.
     */
    boolean isProcessing;
    boolean isCancelled = false;
    boolean isCancelRequested = false;
    boolean isFinishing = false;
    private boolean isResumedFlag = false;
    int retryCount = 0;

    /**
     * The bank brand uses a fixed title string; otherwise the title comes from resources.
     */
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(AppData.isBankBrand ? "\u793a\u4f8b\u6536\u94f6\u53f0"
                    : getString(R.string.syt));
        }
    }

    /**
     * Sizes the layout from the screen width and density, then lines up the two label columns and
     * their dividers.
     */
    @Override
    protected void initView(View contentView) {
        float fontSize = 0f;
        int layoutWidth1;
        ImageView iconPayDesc;

        // Half the window width sets both the image area height and the image width, so 1080 px
        // gives a 540 by 540 area.
        int mWindowWidth = (int) (0.5f * getActivity().getWindowManager().getDefaultDisplay().getWidth());
        imageLayout.getLayoutParams().height = mWindowWidth;
        alipayImage.getLayoutParams().width = mWindowWidth;
        showNumLayout.getLayoutParams().height = ScreenUtil.scaleTextSize(getActivity(), 0.245f);
        int bottomMargin = (int)(10.0F * AppData.screenDensity);
        buttonLayout.getLayoutParams().height = bottomMargin;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        sureButton.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.028f));
        contentView.findViewById(R.id.tipLayout).getLayoutParams().height = ScreenUtil.scaleTextSize(getActivity(), 0.081f);
        fontSize = ScreenUtil.scaleTextSize(getActivity(), 0.025f);
        itemLeftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        TextView itemLeftText2 = (TextView) contentView.findViewById(R.id.itemLeftTxtView2);
        itemLeftText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        TextView tipTextView = (TextView) contentView.findViewById(R.id.tipTxtView);
        tipTextView.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.028f));

        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(), 0.04F));
        orderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(), 0.0468F)/AppData.screenDensity);
        moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(), 0.062f));
        // measure(0, 0) uses an unspecified size, so each label reports its natural width before
        // layout.
        itemLeftText.measure(0, 0);
        itemLeftText2.measure(0, 0);
        // Both labels take the wider width, and the dividers are indented by it: widths 120 and 96
        // both become 120.
        if (itemLeftText.getMeasuredWidth() > itemLeftText2.getMeasuredWidth()) {
            layoutWidth1 = itemLeftText.getMeasuredWidth();
        } else {

            layoutWidth1 = itemLeftText2.getMeasuredWidth();
        }
        itemLeftText.getLayoutParams().width = layoutWidth1;
        itemLeftText2.getLayoutParams().width = layoutWidth1;
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) contentView
                .findViewById(R.id.lineView1).getLayoutParams();
        layoutParams2.leftMargin = layoutWidth1;
        layoutParams2 = (ViewGroup.MarginLayoutParams) contentView.findViewById(R.id.lineView2).getLayoutParams();
        layoutParams2.leftMargin = layoutWidth1;

        // For the bank brand a logo is shown at the bottom, and the content's bottom margin is
        // raised to the logo height plus 15 dp so they do not overlap.
        if (AppData.isBankBrand) {
        iconPayDesc = (ImageView) contentView.findViewById(R.id.iconBotImageView);
        iconPayDesc.setBackgroundResource(R.drawable.img_srbank_logo_bot2);
        iconPayDesc.measure(0, 0);
            ViewGroup.MarginLayoutParams layoutParams4 =
                    (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        layoutParams4.bottomMargin = iconPayDesc.getMeasuredHeight() + (int) (15 * AppData.screenDensity);
        layoutParams4 = (ViewGroup.MarginLayoutParams) iconPayDesc.getLayoutParams();
        layoutParams4.bottomMargin = (int) (15 * AppData.screenDensity);
        titleInterface.setTitle("\u793a\u4f8b\u6536\u94f6\u53f0");
        ((TextView)contentView.findViewById(R.id.bankPosTextView)).setVisibility(View.VISIBLE);
        layoutParams4 =
                (ViewGroup.MarginLayoutParams) ((LinearLayout)contentView.findViewById(R.id.imageLayout)).getLayoutParams();
            layoutParams4.topMargin = 0;
        LinearLayout payInfoLayout = (LinearLayout) contentView.findViewById(R.id.payInfoLayout);
        payInfoLayout.setPadding(payInfoLayout.getPaddingLeft(),0,payInfoLayout.getPaddingRight(),
                payInfoLayout.getPaddingBottom());
        }

    }


    /**
     * Sends hardware key events to the scan callbacks; scanCallbackHandler exists only after
     * onViewCreated.
     */
    public boolean dispatchScanKey(KeyEvent event) {
        return scanCallbackHandler.dispatchKeyEvent(event);
    }

    /**
     * Request code 1118 carries a scanned code in the "code" extra; it is handled 300 ms after the
     * waiting message is shown.
     */
    @Override
    public void onActivityResult(int messageType, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && messageType == 1118) {
            Bundle bundle = null;
            if (data.getExtras() != null && data.getExtras().size() > 0) {
                bundle = data.getExtras();
                String resultStr = bundle.getString("code");
                showMessage(getString(R.string.waitting));
                dialogHandler.postDelayed(new ShowMessageRunnable(this, resultStr), 300);
            }
        }
    }

    /**
     * Both buttons lead to the same leave confirmation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                showCancelConfirm();
                break;
            case R.id.sureButton:
                showCancelConfirm();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifeState = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginView = inflater.inflate(R.layout.alipay_fragment, container, false);
        return loginView;
    }

    /**
     * Frees the QR bitmap, cancels this screen's requests and pending runnables, and stops the
     * scanner on one device model.
     */
    @Override
    public void onDestroy() {
        LogUtil2.log(this.getActivity(), "NetpayFragmentOnDestory");
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        lifeState = 2;
    try{
        // Removes every task submitted under this fragment's tag, so replies no longer arrive
        // after destruction.
        TaskManager.getInstance().removeByKey(tag);
    }catch(Exception e){
        Logger.logException("err", e);
    }
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
        handler.removeCallbacks(cancelWaitRunnable);
        queryHandler.removeCallbacks(getQueryStatusRunnable);
        this.resetCountdown();
        // Only this device model needs its built-in scanner stopped and released; Errors from it
        // are swallowed.
        if ("I9000S".equalsIgnoreCase(Build.MODEL)) {
            try{
                BarcodeScanner.getInstance(getActivity().getApplicationContext()).stopScan();
                BarcodeScanner.getInstance(getActivity().getApplicationContext()).release(getActivity());
            }catch (Error e){}
            catch(Exception e){
                Logger.logException("err", e);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only the first back press opens the confirmation and is consumed; key repeats return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showCancelConfirm();
            return true;
        }
        return false;
    }

    /**
     * Cancels the in-flight tasks found through orderCache and through the last query type's
     * timestamp; synchronized so both removals happen as one step.
     */
    private synchronized void releaseTrades() {
        if (orderCache != null) {
            final long cancelId = orderCache.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(cancelId);
        }
        if(queryType!=0){
            long id = getQueryDelay(queryType);
            TaskManager.getInstance().removeByTimestamp(id);
        }
    }

    /**
     * Stops polling only when it was started (lifeState 1); lifeState 2 then lets onResume start
     * it again.
     */
    @Override
    public void onPause() {
        if ((flowState == flowStateReady) && (lifeState == 1)) {
            lifeState = 2;
            releaseTrades();
        }
        super.onPause();
    }

    /**
     * Restarts polling WAIT_TIME after a resume, but only in QR mode (needsQuery) and when polling
     * is not already marked active.
     */
    @Override
    public void onResume() {
        super.onResume();
        scanner.refresh();
        if ((flowState == flowStateReady) && (lifeState != 1)) {
            if (needsQuery) {
                lifeState = 1;
                schedulePoll(WAIT_TIME);
            }
        }
        if ("I9000S".equalsIgnoreCase(Build.MODEL)) {
            try{
                // On this device model a scanner failure ends onResume early.
                BarcodeScanner.getInstance(getActivity().getApplicationContext()).startScanner(getActivity());
            }catch (Error e){
                return;
            }catch(Exception e){
                Logger.logException("err", e);
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads the order and mode from the arguments, fills the order number and amount, creates
     * notifiers and dialogs, then enters the chosen mode and sizes the layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        queryCount = 0;
        queryFailed = false;
        alipayImage = (ImageView) view.findViewById(R.id.alipayimg);
        orderText = (TextView) view.findViewById(R.id.order);
        amountText = (TextView) view.findViewById(R.id.amount);
        imageLayout = (LinearLayout)view.findViewById(R.id.imageLayout);
        moneyText = (TextView) view.findViewById(R.id.moneyView);
        closeButton = (LinearLayout) view.findViewById(R.id.closeButton);
        itemLeftText = (TextView) view.findViewById(R.id.itemLeftTxtView);
        showNumLayout = (LinearLayout) view.findViewById(R.id.showNumLayout);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        sureButton = (Button) view.findViewById(R.id.sureButton);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        codeContentLayout = (LinearLayout) view.findViewById(R.id.codeContentLayout);
        scanLayout = (FrameLayout) view.findViewById(R.id.scanLayout);
        scanner = new ScanFeedback(getActivity());

        try {
            Gson gs = new GsonBuilder().create();
            Bundle bundle = null;
            String modelString = null;
            Type type = new PayOrderResultTypeToken(this).getType();
            if (getArguments() != null) {
                bundle = this.getArguments();
                modelString = bundle.getString("model");
                // isAllAuthFinish falls back to the preAuthorized value read one line above.
                preAuthorized = bundle.getBoolean("isAllAuth",preAuthorized);
                isAllAuthFinish = bundle.getBoolean("isAllAuthFinish",preAuthorized);
                notifyUrl = bundle.getString("notify_url",null);
                comeFrom = bundle.getInt("come_from");
                payOrderModel = AppData.gson.fromJson(bundle.getString("payListModel"), PayOrderModel.class);
                // Type 2 means scan mode, which needs no status polling; any other value means QR
                // mode with polling.
                int scanCode = bundle.getInt("type");
                if (scanCode == modeScan) {
                    isScanMode = true;
                    needsQuery = false;
                } else {
                    isScanMode = false;
                    needsQuery = true;
                }
            }
            // Missing or incomplete model data closes the screen. For a missing model, code below
            // still runs until the null check after the try block.
            if (modelString == null) {
                Toast.makeText(getActivity(), this.getString(R.string.cryxz), Toast.LENGTH_SHORT).show();
                getActivity().finish();

            } else if (isScanMode) {
                PayOrderResultModel modelTemp = gs.fromJson(modelString, type);
                payResultModel = modelTemp;
            } else {
                PayOrderResultModel modelTemp = gs.fromJson(modelString, type);
                payResultModel = modelTemp;
                if (payResultModel.getOrd_no() == null || payResultModel.getTrade_amount() == null) {

                    Toast.makeText(getActivity(), this.getString(R.string.cryxz), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return;

                }
            }
            if (AppData.typeface != null) {
                orderText.setTypeface(AppData.typeface);
                amountText.setTypeface(AppData.typeface);
                moneyText.setTypeface(AppData.typeface);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also catches a model that failed to parse inside the try block.
        if (payResultModel == null) {
            Toast.makeText(getActivity(), this.getString(R.string.cryxz), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append("enter " + payResultModel.getPmt_tag() + "," + payResultModel.getPmt_name() + "\t");
            buf.append("ord_no:" + payResultModel.getOrd_no() + "\t");
            buf.append("amount:" + payResultModel.getTrade_amount());
            LogUtil2.log(getActivity(), buf.toString());
            buf.delete(0, buf.length());
            if (comeFrom == 5) {
                outNo = payResultModel.getOut_no();
                orderText.setText(payResultModel.getOut_no());
            } else {
                outNo = payResultModel.getOrd_no();
                orderText.setText(payResultModel.getOrd_no());
            }
            // trade_amount is divided by 100 and shown with two decimals, so "1234" displays as
            // "12.34"; a non-numeric value throws here, outside the try.
            amountText.setText(String.format("%.2f", Double.parseDouble(payResultModel.getTrade_amount()) / 100.0));
            moneyText.setText(String.format("%.2f", Double.parseDouble(payResultModel.getTrade_amount()) / 100.0));
        }
        // All three notifiers share the tag and report to queryHandler, so one handler processes
        // query, pay and pre-auth replies.
        queryRequest = new NetDownloadNotifier(this.getActivity(), tag, queryHandler);
        payRequest = new NetPingNotifier(this.getActivity(), tag, queryHandler);
        preAuthRequest = new NetAuthNotifier(this.getActivity(), tag, queryHandler);
        waitDialog = new LoadingDialog2(this.getActivity(), R.style.dialogstyle2);

        // Cancelling the wait dialog is routed to CancelDialogListener.
        waitDialog.setOnCancelListener(new CancelDialogListener(this));

        waitDialog.setCancelable(true);
        closeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        sureButton.setText(getString(R.string.confirm));
        sureButton.setVisibility(View.GONE);
        // The title bar's right button is wired to RetryClickListener.
        titleInterface.setRightClickListener(new RetryClickListener(this));
        scanCallbackHandler = new ScanCallbacks(dialogHandler);
        scanCallbackHandler.setOnScanListener(new ScanResultListener(this));
        flowState = flowStateReady;
        // Errors while setting up scan mode are only logged, so the screen stays open without a
        // scanner.
        if (isScanMode) {
            try{
                setPayMode(modeScan);
        }catch(Exception e){
            Logger.logException("netCodeErr",e);
        }

        } else {
            setPayMode(modeSelect);
        }
        // Set after the mode is entered; cancelOrder reads it to choose the delayed exit.
        queryRetryCount = 15;
        initView(view);
        LogUtil2.log(getActivity(), "NetPayFragment onCreate->");
    }
}
