/*
 * Drives the cancel-payment screen of CanclePayFragment: the message's what code, and for several
 * codes its arg1, picks a branch that shows, replaces or dismisses the fragment's loadingDialog,
 * progressDialog and noticeDialog and starts its query, retry or bill-check work. The background
 * tasks in this package post codes 20088 to 20091 to the fragment's dialogHandler, and code 10086
 * carries step results chosen by arg1. Branches read and write fragment fields directly, such as
 * keyLocked, cancelModel, errModel and queryCount. An encrypted cancel-error record kept by
 * checkService links the 28, 6/10 and 36 branches. An exception thrown in any branch ends handling
 * of that message without propagating.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.CancelPayDialog;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.dialog.ResultDialog;
import com.brilavo.smartphonepos.model.CancleBackModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayErrModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;

/**
 * Strong reference to the fragment; every branch reads and changes the fragment's fields through
 * it.
 */
class CancelPayHandler extends Handler {
    final CanclePayFragment fragment;

    CancelPayHandler(CanclePayFragment fragment) {
        // The no-argument Handler constructor binds to the Looper of the thread that creates this
        // object, so messages are handled on that thread.
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // Once the fragment is detached, getActivity returns null, so any message that arrives
            // afterwards is dropped before a dialog or resource call can run.
            if (this.fragment.getActivity() == null) {
                return;
            }
            PayErrModel model;
            switch (message.what) {
                // obj must be a CancleBackModel or null. Any other type makes the cast throw,
                // which the outer catch swallows, and by then the loading dialog is already
                // showing.
                case 3:
                    this.fragment.loadingDialog.show();
                    this.fragment.sendCancelRequest((CancleBackModel) message.obj);
                    return;
                case 100:
                    if (this.fragment.loadingDialog != null) {
                        this.fragment.loadingDialog.show();
                        return;
                    }
                    return;
                // A null obj produces no toast.
                case 108:
                    if (message.obj != null) {
                        Toast.makeText(this.fragment.getActivity(), message.obj.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    return;
                // Closes the progress dialog first, then passes obj's text to showMessage with
                // true only when arg1 is exactly 1. Any other arg1, including the 0 sent by branch
                // 28, passes false.
                case 1003:
                    if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                        this.fragment.progressDialog.dismiss();
                    }
                    if (message.obj != null) {
                        if (message.arg1 == 1) {
                            this.fragment.showMessage(message.obj.toString(), true);
                            return;
                        } else {
                            this.fragment.showMessage(message.obj.toString(), false);
                            return;
                        }
                    }
                    return;
                // Second-level dispatch on arg1. Unknown arg1 values fall to the inner default and
                // do nothing.
                case 10086:
                    ResultDialog dialog;
                    switch (message.arg1) {
                        // The old dialog is dismissed before the field is overwritten, so it does
                        // not stay on screen without a reference. The new one is a non-cancellable
                        // mode 2 CancelPayDialog whose text is obj's string, set first as plain
                        // content and then as spanned content after the card label.
                        case 1:
                            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                                this.fragment.progressDialog.dismiss();
                            }
                            this.fragment.progressDialog = new CancelPayDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.dialogHandler, 2);
                            this.fragment.progressDialog.setTitle(this.fragment.getString(R.string.notice), 0);
                            this.fragment.progressDialog.setSelectedIndex(6);
                            this.fragment.progressDialog.setContent(message.obj.toString());
                            this.fragment.progressDialog.setShowCancel(false);
                            this.fragment.progressDialog.setShowClose(false);
                            this.fragment.progressDialog.setCancelable(false);
                            this.fragment.progressDialog.setOnCancelListener(new OwnerCancelListener(this));
                            this.fragment.progressDialog.setSpannedContent(this.fragment.getString(R.string.card) + message.obj.toString(), null, true);
                            this.fragment.progressDialog.show();
                            return;
                        // Clears both dialogs and shows a confirm dialog with obj's text. Unlike
                        // arg1 4, it leaves keyLocked unchanged.
                        case 2:
                            if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                                this.fragment.loadingDialog.dismiss();
                            }
                            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                                this.fragment.progressDialog.dismiss();
                            }
                            this.fragment.showConfirmDialog(message.obj.toString(), 2);
                            return;
                        // Clears only the progress dialog, shows the same confirm dialog and sets
                        // keyLocked to false. This is the only branch here that unlocks keys; 7,
                        // 6, 10 and 28 lock them.
                        case 4:
                            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                                this.fragment.progressDialog.dismiss();
                            }
                            this.fragment.showConfirmDialog(message.obj.toString(), 2);
                            this.fragment.keyLocked = false;
                            return;
                        // obj must be an Object[] with a usable element at index 2. That element
                        // is the bill reference for prepareCancel, together with the trade's
                        // terminal serial and amount, and for the background bill check. The
                        // progress dialog is dismissed even if it is not showing.
                        case 5:
                            if (this.fragment.progressDialog != null) {
                                this.fragment.progressDialog.dismiss();
                            }
                            Object[] objArr = (Object[]) message.obj;
                            this.fragment.prepareCancel(this.fragment.tradeInfo.getTerminalSn(), objArr[2].toString(), this.fragment.tradeInfo.getAmount());
                            this.fragment.checkBillInBackground(objArr[2].toString());
                            return;
                        // Uses the same array layout as arg1 5, but it closes the loading dialog
                        // instead of the progress dialog, only prepares the cancel and locks keys,
                        // and starts no bill check.
                        case 7:
                            if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                                this.fragment.loadingDialog.dismiss();
                            }
                            Object[] objArr2 = (Object[]) message.obj;
                            this.fragment.prepareCancel(this.fragment.tradeInfo.getTerminalSn(), objArr2[2].toString(), this.fragment.tradeInfo.getAmount());
                            this.fragment.keyLocked = true;
                            return;
                        // Replaces the dialogs with a fixed, non-cancellable mode 1
                        // CancelPayDialog at selected index 1, with text from a string resource;
                        // obj is not read.
                        case 8:
                            if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                                this.fragment.loadingDialog.dismiss();
                            }
                            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                                this.fragment.progressDialog.dismiss();
                            }
                            this.fragment.progressDialog = new CancelPayDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.dialogHandler, 1);
                            this.fragment.progressDialog.setTitle(this.fragment.getString(R.string.notice), 0);
                            this.fragment.progressDialog.setSelectedIndex(1);
                            this.fragment.progressDialog.setShowCancel(false);
                            this.fragment.progressDialog.setCancelable(false);
                            this.fragment.progressDialog.setShowClose(false);
                            this.fragment.progressDialog.setContent(this.fragment.getString(R.string.dyjqz));
                            this.fragment.progressDialog.setTextColor(this.fragment.getResources().getColor(R.color.deep_txt_color));
                            this.fragment.progressDialog.show();
                            return;
                        // arg1 6 is handled the same way as 10
                        case 6:
                        // Locks keys, shows a non-cancellable ResultDialog with request id 9, flag
                        // false and obj's text, then starts the retry thread. If checkService
                        // still holds a cancel error, such as the record saved by branch 28, that
                        // record is decrypted and parsed into errModel and the abnormal dialog is
                        // shown.
                        case 10:
                            if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                                this.fragment.loadingDialog.dismiss();
                            }
                            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                                this.fragment.progressDialog.dismiss();
                            }
                            this.fragment.keyLocked = true;
                            dialog = new ResultDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.dialogHandler, false, this.fragment.tradeInfo.getCarno());
                            dialog.setTitleAndResultCode(this.fragment.getString(R.string.notice), 0);
                            dialog.setMessage(message.obj.toString());
                            dialog.setRequestId(9);
                            dialog.setShowCancel(false);
                            dialog.setCancelable(false);
                            dialog.show();
                            this.fragment.startRetryThread();
                            if (this.fragment.checkService.hasCancelError()) {
                                try {
                                    // If decryption or parsing throws, errModel keeps the value it
                                    // already had, so the null check below can see an earlier
                                    // model.
                                    this.fragment.errModel = (PayErrModel) AppData.gson.fromJson(CryptoUtil.decrypt(this.fragment.checkService.getCancelError()), PayErrModel.class);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (this.fragment.errModel != null) {
                                    this.fragment.showAbnormalDialog();
                                    return;
                                }
                                return;
                            }
                            return;
                        // Only closes the loading dialog; obj is not read.
                        case 21:
                            if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                                this.fragment.loadingDialog.dismiss();
                            }
                            return;
                        case 28:
                            // This check and the next are independent, and both may run. Only a
                            // full match with the TRADE_MSG_TIP1 resource posts code 1003 with
                            // arg1 0 to dialogHandler and locks keys.
                            if (this.fragment.getString(R.string.TRADE_MSG_TIP1).equals(message.obj.toString())) {
                                this.fragment.dialogHandler.sendMessage(this.fragment.dialogHandler.obtainMessage(1003, 0, 0, this.fragment.getString(R.string.clz)));
                                this.fragment.keyLocked = true;
                            }
                            // Runs only when the text contains the literal marker and no cancel
                            // error is stored yet, so an existing record is never overwritten
                            // here. It builds a new fragment.cancelModel from the user, shop and
                            // terminal in AppData.landModel and the trade's terminal serial, wraps
                            // it in a PayErrModel, and saves it encrypted for later 6/10 or 36
                            // handling.
                            if (message.obj.toString().indexOf("接收中,请稍候") != -1 && !this.fragment.checkService.hasCancelError()) {
                                model = new PayErrModel();
                                this.fragment.cancelModel = new CancleBackModel();
                                this.fragment.cancelModel.setUserid(AppData.landModel.getUserid());
                                this.fragment.cancelModel.setTshopid(AppData.landModel.getTshopid());
                                this.fragment.cancelModel.setTerminalno(AppData.landModel.getTerminalno());
                                this.fragment.cancelModel.setTradetype(this.fragment.getString(R.string.xfcx));
                                this.fragment.cancelModel.setBillid(this.fragment.tradeInfo.getTerminalSn());
                                // A positive amount is saved as a negative two-decimal value:
                                // "12.5" becomes "-12.50", while "0" gives "0.00" and "-3" gives
                                // "-3.00". A non-numeric amount makes parseDouble throw, and the
                                // outer catch ends the message before anything is saved.
                                if (Double.parseDouble(this.fragment.tradeInfo.getAmount()) > 0.0d) {
                                    this.fragment.cancelModel.setAmount(String.format("-%.2f", new Object[]{Double.valueOf(Double.parseDouble(this.fragment.tradeInfo.getAmount()))}));
                                } else {
                                    this.fragment.cancelModel.setAmount(String.format("%.2f", new Object[]{Double.valueOf(Double.parseDouble(this.fragment.tradeInfo.getAmount()))}));
                                }
                                // sn holds the fragment's queryResult as it stands when this
                                // message arrives.
                                model.setSn(this.fragment.queryResult);
                                model.setcModel(this.fragment.cancelModel);
                                this.fragment.checkService.saveCancelError(this.fragment.getActivity(), CryptoUtil.encrypt(AppData.gson.toJson(model)));
                                return;
                            }
                            return;
                        case 36:
                            // obj is a bill-check result array whose element 0 is a status code. A
                            // null array only closes the progress and notice dialogs.
                            Object[] checkResult = (Object[]) message.obj;
                            if (checkResult != null) {
                                // Status "00" starts a NoOpRunnable thread, updates the notice
                                // text, clears the stored cancel error and closes both dialogs
                                // before posting the array onward.
                                if ("00".equals(checkResult[0].toString())) {
                                    new Thread(new NoOpRunnable(this)).start();
                                    this.fragment.noticeDialog.setContentText("正在同步数据");
                                    this.fragment.checkService.clearCancelError(this.fragment.getActivity());
                                    if (this.fragment.progressDialog != null) {
                                        this.fragment.progressDialog.dismiss();
                                    }
                                    if (this.fragment.noticeDialog != null) {
                                        this.fragment.noticeDialog.dismiss();
                                    }
                                    // This re-enters as 10086/5 with the same array, so checkResult
                                    // needs an item at index 2.
                                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(10086, 5, 5, checkResult));
                                    return;
                                } else if ("Y4".equals(checkResult[0].toString())) {
                                    this.fragment.checkService.clearCancelError(this.fragment.getActivity());
                                    if (this.fragment.progressDialog != null) {
                                        this.fragment.progressDialog.dismiss();
                                    }
                                    if (this.fragment.noticeDialog != null) {
                                        this.fragment.noticeDialog.dismiss();
                                    }
                                    return;
                                } else if ("-H".equals(checkResult[0].toString())) {
                                    if (this.fragment.progressDialog != null) {
                                        this.fragment.progressDialog.dismiss();
                                    }
                                    if (this.fragment.noticeDialog != null) {
                                        this.fragment.noticeDialog.dismiss();
                                    }
                                    this.fragment.noticeDialog = new MessageDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.handler);
                                    this.fragment.noticeDialog.setTitleWithMode(this.fragment.getString(R.string.notice), 0);
                                    this.fragment.noticeDialog.setSelectedIndex(19);
                                    this.fragment.noticeDialog.setShowButtonLayout(true);
                                    this.fragment.noticeDialog.setCancelable(false);
                                    this.fragment.noticeDialog.setContentSpan("请开启POS后，重试", null, true);
                                    this.fragment.noticeDialog.show();
                                    return;
                                } else {
                                    // Any other status also keeps the stored error and shows the
                                    // same index 19 notice, with a different literal text.
                                    if (this.fragment.progressDialog != null) {
                                        this.fragment.progressDialog.dismiss();
                                    }
                                    if (this.fragment.noticeDialog != null) {
                                        this.fragment.noticeDialog.dismiss();
                                    }
                                    this.fragment.noticeDialog = new MessageDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.handler);
                                    this.fragment.noticeDialog.setTitleWithMode(this.fragment.getString(R.string.notice), 0);
                                    this.fragment.noticeDialog.setSelectedIndex(19);
                                    this.fragment.noticeDialog.setShowButtonLayout(true);
                                    this.fragment.noticeDialog.setCancelable(false);
                                    this.fragment.noticeDialog.setContentSpan("检查异常，请重试确保交易同步", null, true);
                                    this.fragment.noticeDialog.show();
                                    return;
                                }
                            } else {
                                if (this.fragment.progressDialog != null) {
                                    this.fragment.progressDialog.dismiss();
                                }
                                if (this.fragment.noticeDialog != null) {
                                    this.fragment.noticeDialog.dismiss();
                                }
                                return;
                            }
                        default:
                            return;
                    }
                // Reached after device preparation. Closes both dialogs and shows a
                // non-cancellable mode 3 CancelPayDialog with no buttons, holding the trade amount
                // and a resource prompt. checkService.prepare is called only after this dialog is
                // visible.
                case 20088:
                    if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                        this.fragment.loadingDialog.dismiss();
                    }
                    if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                        this.fragment.progressDialog.dismiss();
                    }
                    this.fragment.progressDialog = new CancelPayDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.dialogHandler, 3);
                    this.fragment.progressDialog.setTitle(this.fragment.getString(R.string.notice), 0);
                    this.fragment.progressDialog.setContent(this.fragment.tradeInfo.getAmount());
                    this.fragment.progressDialog.setShowButtons(false);
                    this.fragment.progressDialog.setOnCancelListener(new NoOpCancelListener(this));
                    this.fragment.progressDialog.setCancelable(false);
                    this.fragment.progressDialog.setSpannedContent(this.fragment.getString(R.string.qsrmm), null, true);
                    this.fragment.progressDialog.show();
                    this.fragment.checkService.prepare();
                    return;
                // Reached when device preparation throws. It goes straight to the retry thread and
                // shows nothing.
                case 20089:
                    this.fragment.startRetryThread();
                    return;
                case 20090:
                    // A non-null obj is the text passed through by OpenWifiMessageTask. It is kept
                    // as extra data on a non-cancellable notice dialog at selected index 18 with
                    // no cancel button. A null obj, as from OpenWifiTask's empty message, closes
                    // both dialogs and shows a confirm dialog instead.
                    if (message.obj != null) {
                        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                            this.fragment.progressDialog.dismiss();
                        }
                        this.fragment.noticeDialog = new MessageDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.dialogHandler);
                        this.fragment.noticeDialog.setShowCancelButton(false);
                        this.fragment.noticeDialog.setCancelable(false);
                        this.fragment.noticeDialog.setSelectedIndex(18);
                        this.fragment.noticeDialog.setExtraData(message.obj.toString());
                        this.fragment.noticeDialog.setContentSpan("Wifi网络开启失败，点击确认重新开启Wifi", null, true);
                        this.fragment.noticeDialog.show();
                        return;
                    }
                    if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                        this.fragment.progressDialog.dismiss();
                    }
                    if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                        this.fragment.loadingDialog.dismiss();
                    }
                    this.fragment.showConfirmDialog("Wifi网络开启失败，请重新开启", 2);
                    return;
                case 20091:
                    // Reached after a successful network wait. A non-null obj posts code 3
                    // carrying the current cancelModel to dialogHandler. A null obj, as
                    // OpenWifiTask sends, only closes the loading dialog.
                    if (message.obj != null && this.fragment.dialogHandler != null) {
                        this.fragment.dialogHandler.sendMessage(this.fragment.dialogHandler.obtainMessage(3, this.fragment.cancelModel));
                    }
                    if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                        this.fragment.loadingDialog.dismiss();
                    }
                    return;
                case 4024:
                    // arg1 1 shows a non-cancellable loading dialog and starts an
                    // OwnerPlaceholderRunnable thread, 6 reopens the loading dialog with new text
                    // and starts the query thread, and 9 finishes the activity. Other values are
                    // ignored.
                    switch (message.arg1) {
                        case 1:
                            if (this.fragment.loadingDialog != null) {
                                this.fragment.loadingDialog.show();
                                this.fragment.loadingDialog.setMessageColor(this.fragment.getString(R.string.zzdy), R.color.white_bg);
                                this.fragment.loadingDialog.setCancelable(false);
                            }
                            new Thread(new OwnerPlaceholderRunnable(this)).start();
                            return;
                        case 6:
                            if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
                                this.fragment.loadingDialog.dismiss();
                            }
                            this.fragment.loadingDialog.setMessageColor("处理中", R.color.white_bg);
                            this.fragment.loadingDialog.setCancelable(false);
                            this.fragment.loadingDialog.show();
                            this.fragment.startQueryThread();
                            return;
                        case 9:
                            this.fragment.getActivity().finish();
                            return;
                        default:
                            return;
                    }
                case 4025:
                    // arg1 5 makes the same showPosCancelTip call that CancelDialogListener makes,
                    // and arg1 9 finishes the activity.
                    switch (message.arg1) {
                        case 5:
                            this.fragment.showPosCancelTip();
                            return;
                        case 9:
                            this.fragment.getActivity().finish();
                            return;
                        default:
                            return;
                    }
                case 4027: {
                    // arg1 18 takes obj's text as the bill reference for a background bill check
                    // shown behind a non-cancellable loading dialog. arg1 19 shows the abnormal
                    // dialog. Any other arg1 does nothing.
                    int what = message.arg1;
                    if (what == 18) {
                        if (this.fragment.noticeDialog != null && this.fragment.noticeDialog.isShowing()) {
                            this.fragment.noticeDialog.dismiss();
                        }
                        if (this.fragment.loadingDialog != null) {
                            this.fragment.loadingDialog.show();
                            this.fragment.loadingDialog.setMessageColor(this.fragment.getString(R.string.clz), R.color.white_bg);
                            this.fragment.loadingDialog.setCancelable(false);
                        }
                        this.fragment.checkBillInBackground(message.obj.toString());
                        return;
                    } else if (what != 19) {
                        return;
                    } else {
                        if (this.fragment.noticeDialog != null && this.fragment.noticeDialog.isShowing()) {
                            this.fragment.noticeDialog.dismiss();
                        }
                        this.fragment.showAbnormalDialog();
                        return;
                    }
                }
                case 4028: {
                    // arg1 18 shows the same flag-true ResultDialog as code 6111, and arg1 19
                    // finishes the activity.
                    int what = message.arg1;
                    if (what == 18) {
                        ResultDialog resultDialog = new ResultDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.dialogHandler, true, this.fragment.tradeInfo.getCarno());
                        resultDialog.setTitleAndResultCode(this.fragment.getString(R.string.notice), 0);
                        resultDialog.setMessage(this.fragment.getString(R.string.xfcgcx));
                        resultDialog.setRequestId(9);
                        resultDialog.setShowCancel(false);
                        resultDialog.setCancelable(false);
                        resultDialog.show();
                        return;
                    } else if (what != 19) {
                        return;
                    } else {
                        this.fragment.getActivity().finish();
                        return;
                    }
                }
                case 6110:
                    // Codes 6110 to 6112 each end a query and first reset queryCount to 0; 6110
                    // only closes the loading dialog as well.
                    this.fragment.queryCount = 0;
                    if (this.fragment.loadingDialog.isShowing()) {
                        this.fragment.loadingDialog.dismiss();
                        return;
                    }
                    return;
                case 6111:
                    this.fragment.queryCount = 0;
                    if (this.fragment.loadingDialog.isShowing()) {
                        this.fragment.loadingDialog.dismiss();
                    }
                    // A non-cancellable ResultDialog with request id 9, flag true and a fixed
                    // resource message, unlike the 6/10 branch, which passes false and obj's text.
                    ResultDialog resultDialog = new ResultDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.dialogHandler, true, this.fragment.tradeInfo.getCarno());
                    resultDialog.setTitleAndResultCode(this.fragment.getString(R.string.notice), 0);
                    resultDialog.setMessage(this.fragment.getString(R.string.xfcgcx));
                    resultDialog.setRequestId(9);
                    resultDialog.setShowCancel(false);
                    resultDialog.setCancelable(false);
                    resultDialog.show();
                    return;
                case 6112:
                    this.fragment.queryCount = 0;
                    if (this.fragment.loadingDialog.isShowing()) {
                        this.fragment.loadingDialog.dismiss();
                    }
                    // When present, obj is an encrypted JSON reply. It is decrypted and parsed as
                    // a Model, and only a ret of 0 deletes the cached cancel trade keyed by
                    // cancelModel's new bill id. A parse failure leaves resultModel null and skips
                    // the delete.
                    if (message.obj != null) {
                        String json = CryptoUtil.decrypt(message.obj.toString());
                        Model resultModel = null;
                        try {
                            resultModel = (Model) AppData.gson.fromJson(json, Model.class);
                        } catch (Exception e4) {
                        }
                        if (resultModel != null && resultModel.getRet() == 0) {
                            new TradeCacheDao(this.fragment.getActivity()).deleteCancelTrade(this.fragment.cancelModel.getNewbillid());
                        }
                    }
                    // Runs whether or not obj was present or parsed.
                    this.fragment.switchLayout(3);
                    return;
                default:
                    return;
            }
        } catch (Exception e5) {
        }
    }
}
