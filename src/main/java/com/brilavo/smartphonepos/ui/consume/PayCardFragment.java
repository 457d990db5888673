/*
 * Runs the card or phone-number payment step of a consume order. It reads the order and result
 * models from its arguments and keeps them in fields that dialogs, background tasks and network
 * callbacks read and update. Every MessageDialog, the TradeManager and the NetSyncNotifier created
 * here are given payCardHandler, so their events arrive through that one handler. A successful
 * payment fills payBackModel and builds a receipt, saving its voucher number and an encrypted copy
 * locally. The receipt is then printed on a worker thread, and the encrypted result is cached.
 * initArguments must run after the views are found, because it writes to tipView.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.PayOrderView;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.callback.NetSyncNotifier;
import com.brilavo.smartphonepos.cash.TradeManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.database.TradeDatabase;
import com.brilavo.smartphonepos.database.VoucherNumbers;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.CardCheckModel;
import com.brilavo.smartphonepos.model.LandBuyModel;
import com.brilavo.smartphonepos.model.PayBackModel;
import com.brilavo.smartphonepos.model.PayErrModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.Logger;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PayCardFragment extends BaseFragment implements View.OnClickListener {
    int payType;
    int payStep;
    String wingPhone;
    private NetStatusReporter netStatusReporter;
    private final int firstStep = 1;
    private final int stateIdle = 1;
    private final int stateRunning = 2;
    private final int stateFailed = 3;
    private final int payTypeAlipay = 1;
    private final int payTypeWechat = 2;
    String payAccount;
    private final int retryLimit = 5;
    private final int timeoutSeconds = 6;
    private final int pollLimit = 3;
    private final int tradeInCode = 19;
    private final int payTypeCash = 0x1;
    private NetSyncNotifier netSyncNotifier;
    private final int notifyLimit = 5;
    private final int closeLimit = 6;
    private final int queryRetry = 3;
    private final int delayMillis = 18;
    private String logTag = "PayFragment";
    TaskKey taskKey = null;
    /**
     * This handler is the return path for the confirm, notice and error dialogs, the trade manager
     * and the sync notifier built in this class.
     */
    Handler payCardHandler = new PayCardHandler(this);
    CashPrintModel lastPrintModel;
    Handler printHandler = new PrintResultHandler(this);
    /**
     * Set to 3 just before a card check is sent and to 1 just before a success report is sent.
     */
    int state;
    Handler payHandler = new PrintErrorHandler(this);
    MessageDialog dialog;
    private MessageDialog errorDialog;
    PayOrderView payOrderView;
    PayBackModel payBackModel;
    /**
     * originalPayModel is the copy that restoreOriginalModel rolls payModel back to; while it is
     * null, that rollback changes nothing.
     */
    PayModel payModel, originalPayModel;
    List<byte[]> printBytes;
    LoadingDialog2 loadingDialog;
    PayErrModel payErrModel;
    boolean modelRestored;
    /**
     * Starts empty. showConfirmDialog labels an 11-character value as a phone number and anything
     * else as a card, and onPaySuccess copies it into payBackModel when it is non-null.
     */
    String cardNo = "";
    /**
     * onKeyDown returns true for the BACK key only while this is false; initArguments resets it to
     * false.
     */
    boolean backBlocked;
    TradeManager tradeManager;
    private final int maxAttempts = 6;
    private AppData appData;

    private LinearLayout closeButton;
    private TextView tipView;

    @Override
    protected void processMessage(Message message) {
        super.processMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity context) {
        try {
            payOrderView = (PayOrderView) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeButton) {
            ((ConsumeActivity) getActivity()).onCloseClicked();
        }
    }

    /**
     * Builds the receipt as a list of lines, then saves an encrypted JSON copy using the counter
     * and table for printType. Type 0 uses nextXjVoucherNo and insertTrade, type 1 uses
     * nextZfbVoucherNo and insertTradeZfb, and type 2 uses nextWxPayVoucherNo and insertTradeWx.
     * Any other type gets no title, no voucher line and no saved copy.
     */
    private CashPrintModel buildPrintModel(int printType, PayModel payModel, String cardNo, String orderId) {
        CashPrintModel printModel = new CashPrintModel();
        ArrayList<CashPrintDet> details = new ArrayList<CashPrintDet>();
        CashPrintDet detail = new CashPrintDet();
        // Type 0 adds a size-12 title line with no text. For any type other than 0, 1 or 2, this
        // first detail is built but never added.
        if (printType == 0) {
            detail.setSize(12);
            details.add(detail);
        } else {
            if (printType == 1) {
                detail.setSize(12);
                detail.setContent("   支付宝收银");
                details.add(detail);

            } else if (printType == 2) {
                detail.setSize(12);
                detail.setSize(12);
                StringBuffer stringBuffer = new StringBuffer();
                detail.setContent(PrintConstant.getTitleMiddle("微信支付") + "微信支付");
                details.add(detail);
            }
        }
        detail = new CashPrintDet();
        detail.setSize(0);
        detail.setContent("商户名：" + appData.landModel.getTshopname());
        details.add(detail);

        detail = new CashPrintDet();
        detail.setSize(0);
        detail.setContent("商户号：" + appData.landModel.getTshopid());
        details.add(detail);

        detail = new CashPrintDet();
        detail.setSize(0);
        detail.setContent("终端号：" + appData.landModel.getTerminalno());
        details.add(detail);

        detail = new CashPrintDet();
        detail.setSize(0);
        detail.setContent("操作员：" + appData.landModel.getStaffno());
        details.add(detail);


        // One calendar supplies both the printed time and the saved year, month and day, so they
        // always agree. Calendar.MONTH is zero-based, so March is saved as 2.
        Calendar calendar = Calendar.getInstance();
        Date mDate = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datestr = dateFormat.format(mDate);
        detail = new CashPrintDet();
        detail.setSize(0);
        detail.setContent("消费时间：" + datestr);
        details.add(detail);

        // A size-0 line with no content separates the header block from the payment details.
        detail = new CashPrintDet();
        detail.setSize(0);
        details.add(detail);

        // Only type 1 prints the paying account, taken from the cardNo argument.
        if (printType == 1) {
            detail = new CashPrintDet();
            detail.setSize(0);
            detail.setContent("支付账号：" + cardNo);
            details.add(detail);
        }

        detail = new CashPrintDet();
        detail.setSize(0);
        detail.setContent("订单编号：" + orderId);
        details.add(detail);

        // Stays empty unless printType is 0, 1 or 2; in those cases it takes the next number from
        // that type's counter.
        String pzh = "";

        if (printType == 0) {
            pzh = VoucherNumbers.nextXjVoucherNo(getActivity());
            detail = new CashPrintDet();
            detail.setSize(0);
            detail.setContent("凭证号：" + pzh);
            details.add(detail);

        } else if (printType == 1) {
            pzh = VoucherNumbers.nextZfbVoucherNo(getActivity());
            detail = new CashPrintDet();
            detail.setSize(0);
            detail.setContent("凭证号：" + pzh);
            details.add(detail);

        } else if (printType == 2) {
            pzh = VoucherNumbers.nextWxPayVoucherNo(getActivity());
            detail = new CashPrintDet();
            detail.setSize(0);
            detail.setContent("凭证号：" + pzh);
            details.add(detail);

        }


        // Copies the order rows after the header. The order-number row is skipped because orderId
        // was already printed above, and the amount-payable row is relabelled as the amount
        // received at size 8. For example, rows (order number, amount payable 10.00, X=1) print as
        // "实收金额：10.00" followed by "X：1".
        List<PayListModel> payListModels = payModel.getList();
        for (int i = 0; i < payListModels.size(); i++) {
            PayListModel payListModel = payListModels.get(i);
            if (payListModel.getListname().equals("订单编号")) {
                continue;
            }
            if (payListModel.getListname().equals("应付金额")) {
                detail = new CashPrintDet();
                detail.setSize(8);
                detail.setContent("实收金额：" + payListModel.getListcontent());
            } else {
                detail = new CashPrintDet();
                detail.setSize(0);
                detail.setContent(payListModel.getListname() + "：" + payListModel.getListcontent());
            }
            details.add(detail);
        }

        printModel.setContent(details);

        //保存凭证记录
        if (printType == 0) {
            TradeDatabase tradeDatabase = new TradeDatabase(getActivity());
            tradeDatabase.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(printModel)), orderId, pzh, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else if (printType == 1) {
            TradeDatabase tradeDatabase = new TradeDatabase(getActivity());
            tradeDatabase.insertTradeZfb(CryptoUtil.encrypt(AppData.gson.toJson(printModel)), orderId, pzh, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else if (printType == 2) {
            TradeDatabase tradeDatabase = new TradeDatabase(getActivity());
            tradeDatabase.insertTradeWx(CryptoUtil.encrypt(AppData.gson.toJson(printModel)), orderId, pzh, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        return printModel;
    }

    /**
     * Lists every row of the given model except the one whose name matches the ddbh resource. When
     * the argument is null, it shows only this.payModel's real amount instead. It then appends
     * cardNo; a null cardNo takes the card branch. Cancelling the dialog runs
     * DismissCancelListener.
     */
    void showConfirmDialog(PayModel payModel) {
        dialog = new MessageDialog(getActivity(), R.style.dialogstyle2, payCardHandler);
        dialog.setTitleWithMode(getString(R.string.jyqr), 0);
        StringBuffer stringBuffer = new StringBuffer("");
        if (payModel != null) {
            List<PayListModel> payListModels = payModel.getList();
            for (PayListModel payListModel : payListModels) {
                if (!getString(R.string.ddbh).equals(payListModel.getListname())) {
                    stringBuffer.append(payListModel.getListname() + ":" + payListModel.getListcontent() + "\n");
                }
            }
        } else {
            stringBuffer.append(getString(R.string.yfje1) + this.payModel.getRealamount() + "\n");
        }
        if (cardNo != null && cardNo.length() == 11) {
            stringBuffer.append(getString(R.string.phonenum) + cardNo);
        } else {
            stringBuffer.append(getString(R.string.card) + cardNo);
        }
        dialog.setSelectedIndex(1);
        dialog.setOnCancelListener(new DismissCancelListener(this));
        dialog.setContentSpan(stringBuffer.toString(), null, true);
        dialog.show();
    }

    /**
     * When a loading dialog exists, it is made non-cancelable and shown for the duration of
     * printing. CashPrintTask runs on a new thread with the given delay either way.
     */
    void startPrint(CashPrintModel payList, final int delay) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(false);
            showLoading("打印中");
        }
        new Thread(new CashPrintTask(this, payList,delay)).start();
    }

    private void pollPayResult(String orderId) {
        new Thread(new PrinterConnectWithPhoneTask(this, orderId)).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pay_card_layout, null);
    }

    /**
     * Sends one encrypted "data" parameter built from the terminal's identity, the given amount,
     * type, order ID and card, pay code 003, and payModel's current status. If encryption throws,
     * the request is still sent without "data"; any other failure is only printed.
     */
    void submitCardCheck(String amount, String type, String activeno, String cardNo) {
        state = 3;
        try {
            List<NameValuePair> nameValuePairs = ParamListFactory.create();
            AppData app = (AppData) getActivity().getApplication();
            CardCheckModel cardCheckModel = new CardCheckModel();
            cardCheckModel.setUserid(AppData.landModel.getUserid());
            cardCheckModel.setTshopid(AppData.landModel.getTshopid());
            cardCheckModel.setTerminalno(AppData.landModel.getTerminalno());
            cardCheckModel.setType(type);
            cardCheckModel.setAmount(amount);
            cardCheckModel.setCardno(cardNo);
            cardCheckModel.setOrderid(activeno);
            cardCheckModel.setPaycode("003");
            cardCheckModel.setStatus(payModel.getStatus());
            String paramsJson = null;
            try {
                paramsJson = CryptoUtil.encrypt(AppData.gson.toJson(cardCheckModel));
                nameValuePairs.add(new BasicNameValuePair("data", paramsJson));
            } catch (Exception e) {
            }

            HttpRequestTaskFactory httpRequestTaskFactory = new HttpRequestTaskFactory(nameValuePairs);
            // The result comes back through netSyncNotifier, which posts to payCardHandler.
            TaskManager.getInstance().submit(getActivity(), "https://api.paygate.example/self/orderPay", 0, netSyncNotifier, httpRequestTaskFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like startPrint, but for preformatted printer bytes, which ListFillTask sends.
     */
    void startBytePrint(List<byte[]> bytes, final int delay) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(false);
            showLoading(getString(R.string.printing));
        }
        new Thread(new ListFillTask(this, bytes,delay)).start();
    }

    /**
     * Creates tradeManager, loadingDialog and netSyncNotifier, so none of them can be used before
     * this runs. tipView must already be found.
     */
    private void initArguments() {
        try {
            payBackModel = AppData.gson.fromJson(getArguments().getString("model"), PayBackModel.class);
            payModel = AppData.gson.fromJson(getArguments().getString("listmodel"), PayModel.class);
            int payTypeFlag = getArguments().getInt("type");
            // Only the flag value 0x10129 selects payType 1. A missing "type" reads as 0 and gives
            // payType 0.
            if (payTypeFlag == 0x10129) {
                payType = 1;
            } else {
                payType = 0;
            }
            // Both branches leave wingPhone equal to the argument, or null when the argument is
            // absent.
            if (null!=getArguments().getString("wingPhone")){
                wingPhone = getArguments().getString("wingPhone");
            }
            else {
                wingPhone = null;
            }
            Logger.logInfo("wingPhone", "" + wingPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishing the activity does not end this method; the setup below still runs.
        if (payBackModel == null || payModel == null) {
            showToast("err", 3000);
            getActivity().finish();
        }
        appData = (AppData) getActivity().getApplication();
        tipView.setText(getString(R.string.ready_conn_pos));
        tradeManager = new TradeManager(getActivity(), payCardHandler);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        netSyncNotifier = new NetSyncNotifier(getActivity(), logTag, payCardHandler);
        // The first status query runs 500 ms after setup, on payCardHandler.
        payCardHandler.postDelayed(new PayQueryTask(this), 500L);
        backBlocked = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        closeButton = (LinearLayout) view.findViewById(R.id.closeButton);
        tipView = (TextView) view.findViewById(R.id.tipTxtView);
        initArguments();
        view.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return !backBlocked;
        }
        return false;
    }

    /**
     * Clears modelRestored even when there is no original. Otherwise it restores payModel's
     * status, amount and rows, sets payBackModel's verifycancel to "1" and empties its card
     * number. The row list is cleared and refilled in place, so anything holding
     * payModel.getList() sees the change.
     */
    final void restoreOriginalModel() {
        modelRestored = false;
        if (originalPayModel != null) {
            payBackModel.setVerifycancel("1");
            payBackModel.setCardno("");
            payModel.setStatus(originalPayModel.getStatus());
            payModel.setRealamount(originalPayModel.getRealamount());
            payModel.getList().clear();
            payModel.getList().addAll(originalPayModel.getList());
        }
    }

    /**
     * Marks payBackModel as paid and takes the pay code and name from the first terminal pay
     * method whose code equals requestType; both are left unchanged if none matches. It then
     * copies the amount and card number, prints a type-0 receipt, and caches the encrypted result
     * under its order ID.
     */
    final void onPaySuccess(String requestType) {
        payBackModel.setTrstatus("1");
        for (LandBuyModel model : AppData.landModel.getPay()) {
            if (requestType.equals(model.getPaycode())) {
                payBackModel.setPaycode(model.getPaycode());
                payBackModel.setPayname(model.getPayname());
                break;
            }
        }
        payBackModel.setAmount(payModel.getRealamount() + "");
        if (null != cardNo) {
            payBackModel.setCardno(cardNo);
        }
        // Print mode 1 converts the receipt to POS bytes; any other mode keeps the model in
        // lastPrintModel and prints it directly. Each branch builds the receipt only once, so only
        // one voucher number is taken.
        if (AppData.printMode == 1) {
            printBytes = PrintConstant.tranToPosPrint(buildPrintModel(0, payModel, null, payModel.getOrderid()));
            startBytePrint(printBytes,1);
        } else {
            lastPrintModel = buildPrintModel(0, payModel, null, payModel.getOrderid());
            startPrint(lastPrintModel,1);
        }
        new TradeCacheDao(getActivity()).insertResultTrade(CryptoUtil.encrypt(AppData.gson.toJson(payBackModel)), payBackModel.getOrderid(), "");
    }

    /**
     * Dismisses any visible error dialog first, so this method never stacks two. The new dialog
     * has no cancel button, and mode sets its icon.
     */
    final void showErrorDialog(String message, int mode) {
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        errorDialog = new MessageDialog(getActivity(), R.style.dialogstyle2, payCardHandler);
        errorDialog.setSelectedIndex(10088);
        errorDialog.setIconType(mode);
        errorDialog.setShowCancelButton(false);
        errorDialog.setContentSpan(message, null, true);
        errorDialog.show();
    }

    /**
     * Closes the loading and confirm dialogs, then reopens the loading dialog with the
     * cancel-in-progress message before releasing the trade manager.
     */
    final void cancelPay() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showLoading(getString(R.string.cancel_in_pos));
        tradeManager.release();
    }

    /**
     * Does nothing until initArguments has created the loading dialog. A null message falls back
     * to the waiting text.
     */
    final void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.show();
            if (message != null) {
                loadingDialog.setMessage(message);
            } else {
                loadingDialog.setMessage(getString(R.string.waitting));
            }
        }
    }

    /**
     * Runs PrinterCheckTask on a new thread instead of the calling thread.
     */
    final void checkOrderStatus() {
        new Thread(new PrinterCheckTask(this)).start();
    }

    /**
     * Shows erpCode as text with no cancel button. Cancelling the dialog runs
     * PaySuccessCancelListener.
     */
    final void showNotice(String erpCode) {
        dialog = new MessageDialog(getActivity(), R.style.dialogstyle2, payCardHandler);
        dialog.setShowCancelButton(false);
        dialog.setSelectedIndex(3);
        dialog.setContentSpan(erpCode, null, true);
        dialog.setOnCancelListener(new PaySuccessCancelListener(this));
        dialog.show();
    }

    /**
     * Runs PrinterConnectTask on a new thread instead of the calling thread.
     */
    final void queryPayStatus() {
        new Thread(new PrinterConnectTask(this)).start();
    }

    /**
     * Shows a non-cancelable notice with no buttons, then asks the trade manager to send a result
     * for payErrModel.getSn(), so payErrModel must already be set.
     */
    final void checkTradeIn() {
        dialog = new MessageDialog(getActivity(), R.style.dialogstyle2, payCardHandler);
        dialog.setTitleWithMode(getString(R.string.notice), 0);
        dialog.setSelectedIndex(tradeInCode);
        dialog.setShowButtonLayout(false);
        dialog.setCancelable(false);
        dialog.setContentSpan(getString(R.string.trade_in_err_checking), null, true);
        dialog.show();
        tradeManager.sendResult(0, payErrModel.getSn());
    }

    /**
     * Passes payModel as JSON in the "model" extra to PaySuccessActivity and finishes this
     * activity. If serialization fails, the activity still starts, but without the extra.
     */
    final void finishWithResult() {
        Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
        Type listType = new PayModelTypeToken(this).getType();
        String jsonData = null;
        try {
            jsonData = AppData.gson.toJson(payModel, listType);
            intent.putExtra("model", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.syt));
        }
    }

    /**
     * Stores payBackModel's pay code as the trade type, then sends the encrypted payBackModel as
     * "data" to the order-success endpoint. As in submitCardCheck, an encryption failure drops the
     * parameter but the request is still sent.
     */
    final void reportOrderSuccess() {
        state = 1;
        try {
            List<NameValuePair> nameValuePairs = ParamListFactory.create();
            AppData app = (AppData) getActivity().getApplication();
            VoucherNumbers.saveTradeType(getActivity(),payBackModel.getPaycode());
            String paramsJson = null;
            try {
                paramsJson = CryptoUtil.encrypt(AppData.gson.toJson(payBackModel, PayBackModel.class));
                nameValuePairs.add(new BasicNameValuePair("data", paramsJson));
            } catch (Exception e) {
            }

            HttpRequestTaskFactory httpRequestTaskFactory = new HttpRequestTaskFactory(nameValuePairs);
            TaskManager.getInstance().submit(getActivity(), "https://api.paygate.example/self/orderSuc", 0, netStatusReporter, httpRequestTaskFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
