/*
 * Turns the outcome messages of PayConsumeFragment's payment requests into UI updates, reading and
 * writing the fragment's fields directly on the handler's thread. Every handled code first clears
 * pendingAction and dismisses the waiting dialog. Failure paths then explain the problem with a
 * tip or message and, in most branches, release isLockTrade and call changeOrderNo. The response
 * codes 6168 and 6288 parse a Model, decode its payload and, on success, cache the order and open
 * NetPayActivity with request code 1118. When isStartedByCall is set, most failures end the host
 * activity with result code 0 and the error text under "msg".
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.wxpay.NetPayActivity;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;

class PayResultHandler extends Handler {
    final PayConsumeFragment fragment;

    PayResultHandler(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // A detached fragment has no activity, so the message is dropped before any field or
            // dialog is touched; the catch only swallows exceptions thrown by the check itself.
            if (this.fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e) {
        }
        Intent intent;
        String content;
        switch (message.what) {
            // These codes only end the busy state: no dialog, no lock change and no new order
            // number.
            case 6110:
            case 6112:
            case 6196:
            case 6198:
                this.fragment.pendingAction = 0;
                if (this.fragment.waitingDialog.isShowing()) {
                    this.fragment.waitingDialog.dismiss();
                }
                return;
            // Request failures that leave isLockTrade and the order number as they are and only
            // explain the failure to the user.
            case 6111:
            case 6197:
                this.fragment.pendingAction = 0;
                if (this.fragment.waitingDialog.isShowing()) {
                    this.fragment.waitingDialog.dismiss();
                }
                if (message.what == 6111) {
                    // A 6111 without a payload returns here with no tip at all, while 6197 always
                    // reaches the tip.
                    if (message.obj == null) {
                        return;
                    }
                    content = (String) message.obj;
                }
                // When isNetworkAvailable reports true the conn_err text is shown, otherwise
                // net_err.
                if (NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                    this.fragment.showTipDialog(this.fragment.getString(R.string.conn_err), 2);
                } else {
                    this.fragment.showTipDialog(this.fragment.getString(R.string.net_err), 2);
                }
                return;
            // Unlike 6111/6197 this path also clears isLockTrade and calls changeOrderNo, and a
            // caller-started screen gets the same error text back.
            case 6167:
            case 6287:
                this.fragment.pendingAction = 0;
                if (this.fragment.waitingDialog.isShowing()) {
                    this.fragment.waitingDialog.dismiss();
                }
                this.fragment.isLockTrade = false;
                String errorText = NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true) ? this.fragment.getString(R.string.conn_err) : this.fragment.getString(R.string.net_err);
                this.fragment.showTipDialog(errorText, 2);
                this.fragment.changeOrderNo();
                if (this.fragment.isStartedByCall) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("msg", errorText);
                    // Result code 0 equals Activity.RESULT_CANCELED, and the caller reads the
                    // reason from the "msg" extra.
                    this.fragment.getActivity().setResult(0, resultIntent);
                    this.fragment.getActivity().finish();
                    return;
                }
                return;
            // Same reset as 6167/6287 but silent: no tip, and a caller-started screen finishes
            // without setting a result or "msg".
            case 6166:
            case 6286:
                this.fragment.pendingAction = 0;
                if (this.fragment.waitingDialog.isShowing()) {
                    this.fragment.waitingDialog.dismiss();
                }
                this.fragment.isLockTrade = false;
                this.fragment.changeOrderNo();
                if (this.fragment.isStartedByCall) {
                    this.fragment.getActivity().finish();
                    return;
                }
                return;
            // Response codes: message.obj carries the raw response text, and with no obj only the
            // busy state is cleared.
            case 6168:
            case 6288:
                this.fragment.pendingAction = 0;
                if (this.fragment.waitingDialog.isShowing()) {
                    this.fragment.waitingDialog.dismiss();
                }
                if (message.obj != null) {
                    content = message.obj.toString();
                    Model model = null;
                    // A parse failure leaves model null, logs the raw text tagged by source (6288
                    // as getPaymentOneJsonError, 6168 as getNetpayJsonError) and falls through to
                    // the trade_retry_tip dialog below.
                    try {
                        model = (Model) AppData.gson.fromJson(content, Model.class);
                        if (!AppData.debugMode) {
                            Logger.logInfo("result", model.getRet() + "  " + model.getMsg());
                        }
                    } catch (Exception e3) {
                        if (message.what == 6288) {
                            LogUtil2.log(this.fragment.getActivity(), "getPaymentOneJsonError->" + content);
                        } else {
                            LogUtil2.log(this.fragment.getActivity(), "getNetpayJsonError->" + content);
                        }
                    }
                    if (model != null) {
                        try {
                            String verifyAndDecrypt;
                            // Only errcode 0 responses are decoded. comeFrom 5 goes through
                            // verifyAndDecrypt with AppData.openKey, and every other value goes
                            // through buildResponse.
                            if (model.getErrcode() == 0) {
                                // Any exception while decoding is treated like a null result and
                                // lands in the sign_err branch.
                                try {
                                    if (this.fragment.comeFrom == 5) {
                                        verifyAndDecrypt = PayUtils.verifyAndDecrypt(this.fragment.getActivity(), model, AppData.openKey);
                                    } else {
                                        verifyAndDecrypt = PayUtils.buildResponse(this.fragment.getActivity(), model);
                                    }
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                    verifyAndDecrypt = null;
                                }
                                if (verifyAndDecrypt != null) {
                                    if (!(AppData.debugMode)) {
                                        Logger.logInfo("json", verifyAndDecrypt);
                                    }
                                    PayOrderResultModel payOrderResultModel = null;
                                    try {
                                        // A JsonSyntaxException leaves the result null, which
                                        // routes to the returnerror dialog instead of
                                        // NetPayActivity.
                                        payOrderResultModel = (PayOrderResultModel) AppData.gson.fromJson(verifyAndDecrypt, PayOrderResultModel.class);
                                    } catch (JsonSyntaxException e2) {
                                        e2.printStackTrace();
                                    }
                                    if (payOrderResultModel != null) {
                                        // The trade stays locked while NetPayActivity runs; this
                                        // handler clears the lock only on failure paths.
                                        this.fragment.isLockTrade = true;
                                        intent = new Intent(this.fragment.getActivity(), NetPayActivity.class);
                                        intent.putExtra("model", verifyAndDecrypt);
                                        intent.putExtra("payListModel", AppData.gson.toJson(this.fragment.payOrder));
                                        // payTypes.get throws if selectedPayIndex is out of range,
                                        // and the outer catch then unlocks the trade and calls
                                        // changeOrderNo without any dialog.
                                        intent.putExtra("title", this.fragment.payTypes.get(this.fragment.selectedPayIndex).getPmt_name());
                                        intent.putExtra("come_from", this.fragment.comeFrom);
                                        // type is 1 for every 6288 response; for 6168 it is 2 when
                                        // isNetPay is set and 1 otherwise, so a 6168 with isNetPay
                                        // false also sends 1.
                                        if (message.what == 6288) {
                                            intent.putExtra("type", 1);
                                        } else if (this.fragment.isNetPay) {
                                            intent.putExtra("type", 2);
                                        } else {
                                            intent.putExtra("type", 1);
                                        }
                                        try {
                                            // The order JSON is cached encrypted together with its
                                            // order number, the merchant number from the mct_no
                                            // preference, the amount and "3"; a cache error is
                                            // only printed, so the payment screen still opens.
                                            TradeCacheDao tradeCacheDao = new TradeCacheDao(this.fragment.getActivity());
                                            tradeCacheDao.updateTrade(CryptoUtil.encrypt(AppData.gson.toJson(this.fragment.payOrder)), this.fragment.payOrder.getOrd_no(), null, PrefsStore.getString(this.fragment.getActivity(), "mct_no", ""), this.fragment.payOrder.getTrade_amount(), null, "3");
                                            tradeCacheDao.close();
                                        } catch (Exception e5) {
                                            e5.printStackTrace();
                                        }
                                        // Started from the activity rather than the fragment, so
                                        // the 1118 result arrives in the activity's
                                        // onActivityResult.
                                        this.fragment.getActivity().startActivityForResult(intent, 1118);
                                        return;
                                    }
                                    // Decoded text that Gson could not turn into a
                                    // PayOrderResultModel.
                                    this.fragment.isLockTrade = false;
                                    DialogHelper.showMessageDialog(this.fragment.getString(R.string.returnerror), 2, this.fragment.getActivity(), this.fragment.mainHandler);
                                    this.fragment.changeOrderNo();
                                    if (this.fragment.isStartedByCall) {
                                        intent = new Intent();
                                        intent.putExtra("msg", this.fragment.getString(R.string.returnerror));
                                        this.fragment.getActivity().setResult(0, intent);
                                        this.fragment.getActivity().finish();
                                        return;
                                    }
                                    return;
                                }
                                // Decoding returned null or threw.
                                this.fragment.isLockTrade = false;
                                DialogHelper.showMessageDialog(this.fragment.getString(R.string.sign_err), 2, this.fragment.getActivity(), this.fragment.mainHandler);
                                this.fragment.changeOrderNo();
                                if (this.fragment.isStartedByCall) {
                                    intent = new Intent();
                                    intent.putExtra("msg", this.fragment.getString(R.string.sign_err));
                                    this.fragment.getActivity().setResult(0, intent);
                                    this.fragment.getActivity().finish();
                                    return;
                                }
                                return;
                            }
                            // Nonzero errcode: handleRetCode gets the first chance, and when it
                            // returns true it has dealt with the code, so only the lock is
                            // released here.
                            if (ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.mainHandler)) {
                                this.fragment.isLockTrade = false;
                                return;
                            }
                            this.fragment.isLockTrade = false;
                            // ret 9999 shows the message with the extra argument 102 and, unlike
                            // other codes, keeps the order number and never finishes a
                            // caller-started screen.
                            if (model.getRet() == 9999) {
                                DialogHelper.showMessageDialog(model.getMsg(), 2, 102, this.fragment.getActivity(), this.fragment.mainHandler);
                                return;
                            }
                            DialogHelper.showMessageDialog(model.getMsg(), 2, this.fragment.getActivity(), this.fragment.mainHandler);
                            this.fragment.changeOrderNo();
                            if (this.fragment.isStartedByCall) {
                                intent = new Intent();
                                intent.putExtra("msg", model.getMsg());
                                this.fragment.getActivity().setResult(0, intent);
                                this.fragment.getActivity().finish();
                                return;
                            }
                            return;
                        } catch (Exception e6) {
                            this.fragment.isLockTrade = false;
                            this.fragment.changeOrderNo();
                            e6.printStackTrace();
                            return;
                        }
                    }
                    // Reached only when the response text did not yield a Model.
                    this.fragment.showTipDialog(this.fragment.getString(R.string.trade_retry_tip), 2);
                    this.fragment.changeOrderNo();
                    if (this.fragment.isStartedByCall) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("msg", this.fragment.getString(R.string.trade_retry_tip));
                        this.fragment.getActivity().setResult(0, resultIntent);
                        this.fragment.getActivity().finish();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
