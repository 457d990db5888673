/*
 * Handles messages on the UI thread for the payment fragment, dispatching on msg.what and, in
 * several cases, on msg.arg1, and reads and writes the fragment's fields directly instead of
 * keeping state of its own. Submitting an order runs through optional local caching (arg1 16),
 * then commitPayOrder, then either the 6112 result or the 6111 connection failure. A successful
 * result removes the order from the submit cache and passes the order JSON to onPayFinished.
 * Coupon cancellation is a chain: the 24577 reply fills appDetail and calls requestAppToken, the
 * 24581 reply stores the token and calls refundCoupon, and the 24584 reply either rolls the
 * discount back into the order or closes the screen, depending on discountOrderState. Every case
 * from 6110 upward except 24581 clears pendingAction before doing anything else.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.changeamt.ChangeAmountActivity;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Package-private Handler bound to one PayConsumeFragment; every branch mutates that fragment, so
 * messages must arrive on the thread that owns the fragment's views.
 */
class PayConsumeHandler extends Handler {
    /**
     * Owner of all state this handler reads and changes, such as payOrder, the flags, dialogs and
     * the second handler mainHandler.
     */
    final PayConsumeFragment fragment;

    PayConsumeHandler(PayConsumeFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null activity drops the message before the switch, since nearly every branch needs a
        // Context; if the check itself throws, the exception is swallowed and dispatch still
        // happens.
        try {
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e) {
            // ignored, handling goes on
        }

        switch (msg.what) {
            // Shows the waiting dialog first so it is already visible while commitPayOrder starts
            // on the current payOrder.
            case 3:
                fragment.showWaitingDialog(fragment.getString(R.string.waitting));
                fragment.commitPayOrder(fragment.payOrder);
                break;

            case 257:
                ScreenUtil.hideSoftInput(fragment.getActivity());
                break;

            // arg1 1 opens or undoes a manual amount change and arg1 2 toggles rounding to whole
            // units; any other arg1 does nothing.
            case 291:
                if (msg.arg1 == 1) {
                    // With a change already applied, a second request restores the amount and
                    // refreshes instead of opening the editor, so this message acts as a toggle.
                    if (fragment.isAmountChanged) {
                        fragment.resetAmountChange();
                        fragment.refreshPayDisplay();
                        return;
                    }

                    Intent intent = new Intent(fragment.getActivity(), ChangeAmountActivity.class);
                    // Amounts on payOrder are strings in hundredths, so "1234" is sent as 12.34;
                    // the discount and original amounts are scaled the same way. Each string must
                    // parse as a number or parseDouble throws.
                    intent.putExtra("money", Double.parseDouble(fragment.payOrder.getTrade_amount()) / 100.0);
                    intent.putExtra("couponmoney", Double.parseDouble(fragment.payOrder.getDiscount_amount()) / 100.0);
                    intent.putExtra("origamount", Double.parseDouble(fragment.payOrder.getOriginal_amount()) / 100.0);
                    intent.putExtra("currency_sign", fragment.payOrder.getCurrency_sign());
                    // Started from the activity with request code 1003, so the result is delivered
                    // to the activity's onActivityResult, not to this handler.
                    fragment.getActivity().startActivityForResult(intent, 1003);
                }

                else if (msg.arg1 == 2) {
                    // Any manual amount change is undone first, so rounding always starts from the
                    // restored amount.
                    if (fragment.isAmountChanged) {
                        fragment.resetAmountChange();
                    }

                    if (fragment.isClearZero) {
                        fragment.applyChangedAmount();
                    } else {
                        // Trace: trade_amount "1234" gives 12.34, so changeAmountInput is "12.34",
                        // confirmedAmount is "12.00", ignore_amount is "34" and trade_amount
                        // becomes "1200". A "%.0f" format rounds the product, so a result like
                        // 33.999 still gives "34".
                        if (Double.parseDouble(fragment.payOrder.getTrade_amount()) / 100.0 >= 1.0) {
                            // round the amount down to whole units, the cut-off part becomes the ignored amount
                            fragment.changeAmountInput = String.format("%.2f", Double.parseDouble(fragment.payOrder.getTrade_amount()) / 100.0);
                            fragment.confirmedAmount = String.format(
                                    "%.2f",
                                    Math.floor(Double.parseDouble(fragment.changeAmountInput)));

                            fragment.payOrder.setIgnore_amount(String.format("%.0f",
                                    (Double.parseDouble(fragment.changeAmountInput) - Double
                                            .parseDouble(fragment.confirmedAmount)) * 100));

                            fragment.payOrder.setTrade_amount(String.format("%.0f",
                                    Double.parseDouble(fragment.confirmedAmount) * 100));

                            // The fragment is passed as the dialog's callback target so the
                            // confirmation can be acted on there.
                            fragment.payCallback.showConfirmDialog(fragment.getString(R.string.reset),fragment);
                        } else {
                            // Amounts under one unit, for example "85" (0.85), cannot be rounded
                            // down. The return skips the refresh and leaves isClearZero unchanged,
                            // so the next request tries again.
                            DialogHelper.showMessageDialog(fragment.getString(R.string.gjebnml),
                                    2, fragment.getActivity(),
                                    fragment.mainHandler);
                            return;
                        }
                    }

                    fragment.refreshPayDisplay();
                    // Reached only after a successful branch, which keeps the flag in step with
                    // whether rounding is in effect.
                    fragment.isClearZero = !fragment.isClearZero;
                }

                break;

            case 1007:
                // Only arg1 2 and 3 are accepted, and they set the two flags to opposite values;
                // any other arg1 returns before doPayTypeAction runs.
                if (msg.arg1 == 2) {
                    fragment.isAllAuthFinish = true;
                    fragment.isAllAuth = false;
                } else if (msg.arg1 == 3) {
                    fragment.isAllAuthFinish = false;
                    fragment.isAllAuth = true;
                } else {
                    return;
                }
                fragment.doPayTypeAction(2);

                break;

            case 4027:
                // After this block there is no return, so execution falls through to
                // commitPayOrder below. The cached copy is therefore written before the order is
                // submitted.
                if (msg.arg1 == 16) {
                    // custom payment: cache the order locally before it is submitted
                    fragment.showWaitingDialog(fragment.getString(R.string.paying));
                    fragment.isLockTrade = true;
                    // The flag is cleared before the order is cached, so the stored flag is false
                    // from this point on.
                    PrefsStore.putBoolean(fragment.getActivity(), "exist_err_trade", false);
                    TradeCacheDao tradeCacheDao = new TradeCacheDao(fragment.getActivity());
                    // Name, payment name and tag are set before serialization so that both cached
                    // copies include them. selectedPayIndex must be a valid index into payTypes.
                    fragment.payOrder.setOrd_name(PayUtils.createOrderName(fragment.getActivity(), fragment.payOrder));
                    fragment.payOrder.setPmt_name(fragment.payTypes.get(fragment.selectedPayIndex).getPmt_name());
                    fragment.payOrder.setPmt_tag(fragment.payTypes.get(fragment.selectedPayIndex).getPmt_tag());
                    LogUtil2.log(fragment.getActivity(),
                            "\u81ea\u5b9a\u4e49\u652f\u4ed8\u63d0\u4ea4->" + fragment.payOrder.getOrd_no() + "_"
                            + fragment.payOrder.getPmt_tag() + "_" + fragment.payOrder.getPmt_name());
                    if (fragment.extraData == null) {
                        fragment.extraData = new HashMap<>();
                    }
                    // getCurrentTime is multiplied by 1000 before formatting, so it is taken to be
                    // in seconds while formatDateTime takes milliseconds. Setting the pay time
                    // here also puts it into the cached JSON.
                    fragment.payOrder.setTrade_pay_time(ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L));
                    // The same encrypted order JSON is written twice: once as a pending submit,
                    // keyed by ord_no with the stored mct_no and the amount, and once as a trade
                    // record. The 6112 success path removes only the submit entry.
                    tradeCacheDao.insertSubmitTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.payOrder)), fragment.payOrder.getOrd_no(),
                            PrefsStore.getString(fragment.getActivity(), "mct_no", ""), fragment.payOrder.getTrade_amount(),
                            "1");
                    tradeCacheDao.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.payOrder)), fragment.payOrder.getOrd_no(), null,
                            PrefsStore.getString(fragment.getActivity(), "mct_no", ""), fragment.payOrder.getTrade_amount(),
                            null, "1");
                    // The DAO is opened per use and closed right after both inserts.
                    tradeCacheDao.close();
                } else if (msg.arg1 == 102) {
                    fragment.getActivity().finish();
                    return;
                } else if (msg.arg1 == 293) {
                    // isDoPay is set and the ResetClickFlagTask is posted on mainHandler to run
                    // 2000 ms later, which puts the set and the later task in a fixed order.
                    fragment.isDoPay = true;

                    fragment.mainHandler.postDelayed(new ResetClickFlagTask(this), 2000);

                    // pendingOrdNo keeps the order number used later by deleteCouponInfo.
                    // discountOrderState 1 makes a successful 24584 refund close the screen
                    // instead of editing the order.
                    fragment.pendingOrdNo = fragment.payOrder.getOrd_no();
                    fragment.discountOrderState = 1;
                    fragment.showWaitingDialog("\u4f18\u60e0\u6743\u76ca\u53d6\u6d88\u4e2d");
                    // With both the key and appDetail present, the refund is sent at once.
                    // Otherwise requestShopEntry runs with the selected app's id, and the 24577
                    // and 24581 replies finish the chain.
                    if (fragment.aesKey != null && fragment.appDetail != null){
                        fragment.refundCoupon();
                    }else{
                        fragment.requestShopEntry(fragment.appPayList.get(fragment.selectedAppIndex).getApp_id());
                    }
                    return;
                } else if (msg.arg1 == 294) {
                    fragment.markClosing();
                    fragment.getActivity().finish();
                    return;
                } else if (msg.arg1 != 3) {
                    return;
                }

                fragment.showWaitingDialog(fragment.getString(R.string.waitting));
                fragment.commitPayOrder(fragment.payOrder);
                break;

            case 4028:
                // Only arg1 294 is acted on here, with the same mark-closing-and-finish handling
                // that case 4027 uses for 294.
                if (msg.arg1 == 294) {
                    fragment.markClosing();
                    fragment.getActivity().finish();
                }

                break;

            case 6112:
                fragment.pendingAction = 0;
                // A missing payload is shown through showErrorDialog with code 0 and the literal
                // "err"; no parse is attempted.
                if (msg.obj == null) {
                    fragment.showErrorDialog(0, "err");
                    break;
                }
                String json = msg.obj.toString();

                // bodyString holds a one-line summary of ret and msg. It stays empty if parsing
                // fails, and it is logged and cleared at the end of the case.
                StringBuffer bodyString = new StringBuffer();

                Model model = null;
                String payResultJson = null;

                try {
                    ScreenUtil.logDebug("aliResult", json);
                    // Gson throws on malformed JSON, and that exception is caught below with the
                    // raw JSON logged. model stays null, which leads to the returnerror dialog.
                    model = AppData.gson.fromJson(json, Model.class);

                    Logger.logInfo("submitOrder", model.getRet()
                            + "  " + model.getMsg());

                    bodyString.append("\u4ea4\u6613\u63d0\u4ea4\u7ed3\u679c\t");
                    bodyString.append("ret=" + model.getRet() + "\t");
                    bodyString.append("msg=" + model.getMsg());
                } catch (Exception e) {
                    LogUtil2.log(fragment.getActivity(), "提交数据JSON_Error->" + json);
                    e.printStackTrace();
                }

                if (model == null) {
                    String errString = fragment.getString(R.string.returnerror);

                    fragment.showErrorDialog(
                            0,
                            errString);
                } else if (model.getRet() == 0) {
                    // For comeFrom 5 the response is verified and decrypted with AppData.openKey;
                    // every other source goes through buildResponse. Exceptions leave
                    // payResultJson null.
                    try {
                        if (fragment.comeFrom != 5) {
                            payResultJson = PayUtils.buildResponse(fragment.getActivity(), model);
                        } else {
                            payResultJson = PayUtils.verifyAndDecrypt(fragment.getActivity(), model, AppData.openKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only comeFrom 5 treats a null result as an error. For other sources a null
                    // payResultJson still takes the success path, removes the cached submit and
                    // finishes the payment.
                    if (payResultJson == null && fragment.comeFrom == 5) {
                        fragment.showErrorDialog(
                                0,
                                fragment.getString(R.string.returnerror));
                    } else {
                        if (payResultJson != null) {
                            if (!AppData.isRelease) {
                                ScreenUtil.logDebug("json", payResultJson);
                            }

                            try {
                                PayOrderResultModel orderResult = AppData.gson.fromJson(payResultJson,
                                        PayOrderResultModel.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }

                        TradeCacheDao tradeCacheDao = new TradeCacheDao(fragment.getActivity());
                        // The order waiting to be committed is deleted only on the success
                        // path, so a failed or unparsable result leaves it in the submit cache.
                        tradeCacheDao.deleteSubmitTrade(fragment.payOrder.getOrd_no());
                        tradeCacheDao.close();

                        // onPayFinished receives the local payOrder serialized to JSON, not the
                        // server's result JSON.
                        fragment.onPayFinished(AppData.gson.toJson(fragment.payOrder));
                    }
                } else {
                    // A non-zero ret is passed with the server message to showErrorDialog, and the
                    // cached submit entry stays in place.
                    int ret = model.getRet();

                    String retMsg = model.getMsg();

                    fragment.showErrorDialog(ret,
                            retMsg);
                }

                LogUtil2.log(fragment.getActivity(), bodyString.toString());
                bodyString.delete(0, bodyString.length());
                break;

            case 6111:
                fragment.pendingAction = 0;
                // The waiting dialog is dismissed only if it is showing.
                if (fragment.waitingDialog.isShowing()) {
                    fragment.waitingDialog.dismiss();
                }
                String errorMsg;

                // The message depends on connectivity: conn_err when the network reports available
                // and net_err when it does not. The dialog is then shown with code 1.
                if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                    errorMsg = fragment.getString(R.string.conn_err);
                } else {
                    errorMsg = fragment.getString(R.string.net_err);
                }

                fragment.showErrorDialog(
                        1, errorMsg);

                break;

            case 6110:
                fragment.pendingAction = 0;
                if (fragment.waitingDialog.isShowing()) {
                    fragment.waitingDialog.dismiss();
                }
                break;

            case 6186:
            case 6187:
                fragment.pendingAction = 0;
                break;

            case 6188:
                fragment.pendingAction = 0;
                // obj must be a non-null encrypted string: it is decrypted first and then parsed
                // into a PayModel.
                String paymodelJson = CryptoUtil.decrypt(msg.obj.toString());

                PayModel paymodel = null;

                try {
                    paymodel = AppData.gson.fromJson(paymodelJson,
                            PayModel.class);
                } catch (Exception e) {
                    // unparsable data leaves the order id unchanged
                }

                if (paymodel != null) {
                    fragment.payModelResult.setOrderid(paymodel.getOrderid());

                    // Only the first list item whose name contains the label literal gets the new
                    // order id, because of the break. Items with a null name are skipped.
                    List<PayListModel> list = fragment.payModelResult.getList();
                    for (PayListModel item : list) {
                        if (item.getListname() != null) {
                            int result = item.getListname().indexOf("订单编号");
                            if (result != -1) {
                                item.setListcontent(paymodel.getOrderid());
                                break;
                            }
                        }
                    }

                    // payBackModel gets the same order id as payModelResult, so the two models
                    // stay consistent.
                    fragment.payBackModel.setOrderid(paymodel.getOrderid());
                }

                break;

            case 24577:
                fragment.pendingAction = 0;
                if (msg.obj == null) {
                    break;
                }
                json = msg.obj.toString();
                Model detailModel;

                try {
                    // A parse failure is logged and treated like a missing model, which ends in
                    // the data_error dialog.
                    detailModel = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e1) {
                    Logger.logException("error", e1);
                    detailModel = null;
                }

                if (detailModel != null && detailModel.getRet() == 0) {
                    // Starts as "" so that an exception from buildResponse, or a null result,
                    // fails the isEmpty check and goes to the error path below.
                    String detailJson = "";
                    try {
                        detailJson = PayUtils.buildResponse(fragment.getActivity(), detailModel);
                    } catch (Exception e) {
                        Logger.logException("error", e);
                    }
                    if (!TextUtils.isEmpty(detailJson)) {
                        fragment.appDetail = AppData.gson.fromJson(detailJson, AppDetailInfo.class);
                        LogUtil2.log(fragment.logTag, "getAppToken->" + fragment.appDetail.getApp_name(), 2);
                        // The break skips the dismiss below, so the waiting dialog stays up while
                        // the token request runs.
                        fragment.requestAppToken(fragment.appDetail);
                        break;
                    }
                }

                fragment.dismissWaitingDialog();
                // In discountOrderState 2 every failure shows the same two-button dialog on
                // mainHandler with 294, the arg1 value that 4027 and 4028 handle by marking the
                // fragment closing and finishing. Other states show the server message or
                // data_error on this handler instead.
                if (fragment.discountOrderState == 2) {
                    DialogHelper.createMessageDialog(fragment.getActivity(), fragment.getString(R.string.yhczyc_qcxzs),
                            2, 294, "\u9000\u51fa", "\u8fd4\u56de", false, fragment.mainHandler);
                } else if (detailModel != null) {
                    DialogHelper.showMessageDialog(detailModel.getMsg() + "", 2,
                            fragment.getActivity(), fragment.handler);
                } else {
                    DialogHelper.showMessageDialog(fragment.getString(R.string.data_error), 2,
                            fragment.getActivity(), fragment.handler);
                }
                break;

            case 24578:
                fragment.pendingAction = 0;
                LogUtil2.log(fragment.logTag, "THREAD_GET_APPDETAIL_ERROR->", 2);
                fragment.dismissWaitingDialog();
                // Same connectivity rule as 6111: conn_err if the network is reported available,
                // otherwise net_err.
                String msgString = NetworkUtil2.isNetworkAvailable(fragment
                                .getActivity(), true) ? fragment
                        .getString(R.string.conn_err) : fragment
                        .getString(R.string.net_err);
                if (fragment.discountOrderState == 2) {
                    DialogHelper.createMessageDialog(fragment.getActivity(), fragment.getString(R.string.yhczyc_qcxzs),
                            2, 294, "\u9000\u51fa", "\u8fd4\u56de", false, fragment.mainHandler);
                } else {
                    DialogHelper.showMessageDialog(msgString, 2,
                            fragment.getActivity(), fragment.handler);
                }
                break;

            case 24579:
                fragment.pendingAction = 0;
                LogUtil2.log(fragment.logTag, "THREAD_GET_APPDETAIL_STOP->", 2);
                break;

            case 24581:
                // Unlike the other reply cases, this one does not clear pendingAction.
                if (msg.obj == null) {
                    break;
                }
                json = msg.obj.toString();

                Model appDetail = null;

                try {
                    appDetail = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // info is built only for the log line: ret_msg when parsing worked, otherwise the
                // raw JSON.
                String info;
                if (appDetail != null) {
                    info = appDetail.getRet() + "_" + appDetail.getMsg();
                } else {
                    info = json;
                }

                LogUtil2.log(fragment.logTag, "THREAD_GET_APPTOKEN_SUC->" + info, 2);

                // A null model and a non-zero ret share one error path, and the dialog is chosen
                // by discountOrderState as in 24577.
                if (appDetail == null || appDetail.getRet() != 0) {
                    fragment.dismissWaitingDialog();

                    if (fragment.discountOrderState == 2) {
                        DialogHelper.createMessageDialog(fragment.getActivity(), fragment.getString(R.string.yhczyc_qcxzs),
                                2, 294, "\u9000\u51fa", "\u8fd4\u56de", false, fragment.mainHandler);
                    } else if (appDetail != null) {
                        DialogHelper.showMessageDialog(appDetail.getMsg() + "", 2,
                                fragment.getActivity(), fragment.handler);
                    } else {
                        DialogHelper.showMessageDialog(fragment.getString(R.string.data_error), 2,
                                fragment.getActivity(), fragment.handler);
                    }
                } else {
                    try {
                        // The token is decrypted with aesKey, stored under shopEntryAppId and set
                        // on appDetail before refundCoupon, which follows only if every step
                        // succeeds. An exception is logged and reported as an error.
                        String data = Crypto.aesDecrypt(appDetail.getData(), fragment.aesKey);
                        // org.json throws JSONException when "app_token" is absent, so a missing
                        // token lands in the catch below.
                        String token = new JSONObject(data).getString("app_token");
                        AppDataStore appDataStore = new AppDataStore(fragment.getActivity());
                        appDataStore.updateAppToken(token, fragment.shopEntryAppId);
                        fragment.appDetail.setApp_token(token);

                        fragment.refundCoupon();
                    } catch (Exception e) {
                        Logger.logException("REFUNDERROR", e);
                        fragment.dismissWaitingDialog();

                        if (fragment.discountOrderState == 2) {
                            DialogHelper.createMessageDialog(fragment.getActivity(), fragment.getString(R.string.yhczyc_qcxzs),
                                    2, 294, "\u9000\u51fa", "\u8fd4\u56de", false, fragment.mainHandler);
                        } else {
                            DialogHelper.showMessageDialog(fragment.getString(R.string.data_error), 2,
                                    fragment.getActivity(), fragment.handler);
                        }
                    }
                }

                break;

            case 24582:
                fragment.pendingAction = 0;
                LogUtil2.log(fragment.logTag, "THREAD_GET_APPTOKEN_ERROR->", 2);
                fragment.dismissWaitingDialog();
                String err = NetworkUtil2.isNetworkAvailable(fragment.getActivity(),
                        true) ? fragment.getString(R.string.conn_err)
                        : fragment.getString(R.string.net_err);

                if (fragment.discountOrderState == 2) {
                    DialogHelper.createMessageDialog(fragment.getActivity(), fragment.getString(R.string.yhczyc_qcxzs),
                            2, 294, "\u9000\u51fa", "\u8fd4\u56de", false, fragment.mainHandler);
                } else {
                    DialogHelper.showMessageDialog(err, 2, fragment.getActivity(),
                            fragment.handler);
                }
                break;

            case 24583:
                fragment.pendingAction = 0;
                LogUtil2.log(fragment.logTag, "THREAD_GET_APPTOKEN_STOP->", 2);
                break;

            case 24584:
                fragment.pendingAction = 0;
                if (msg.obj == null) {
                    break;
                }
                json = msg.obj.toString();

                Model cancelCouponModel = null;
                try {
                    // A parse exception is logged, and the null model then takes the data_error or
                    // state-2 dialog path.
                    cancelCouponModel = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e) {
                    Logger.logException("error", e);
                }

                if (cancelCouponModel != null) {
                    info = cancelCouponModel.getRet() + "_" + cancelCouponModel.getMsg();
                } else {
                    info = json;
                }

                LogUtil2.log(fragment.logTag, "refundCouponResult->" + info, 2);

                if (cancelCouponModel == null) {
                    fragment.dismissWaitingDialog();

                    if (fragment.discountOrderState == 2) {
                        DialogHelper.createMessageDialog(fragment.getActivity(), fragment.getString(R.string.yhczyc_qcxzs),
                                2, 294, "\u9000\u51fa", "\u8fd4\u56de", false, fragment.mainHandler);
                    } else {
                        DialogHelper.showMessageDialog(fragment.getString(R.string.data_error), 2,
                                fragment.getActivity(), fragment.handler);
                    }
                } else {
                    if (cancelCouponModel.getRet() != 0 && cancelCouponModel.getRet() != 8006) {
                        fragment.dismissWaitingDialog();

                        if (fragment.discountOrderState == 2) {
                            DialogHelper.createMessageDialog(fragment.getActivity(), fragment.getString(R.string.yhczyc_qcxzs),
                                    2, 294, "\u9000\u51fa", "\u8fd4\u56de", false, fragment.mainHandler);
                        } else {
                            DialogHelper.showMessageDialog(cancelCouponModel.getMsg() + "", 2,
                                    fragment.getActivity(), fragment.handler);
                        }
                    } else {
                        if (fragment.discountOrderState == 2) {
                            LogUtil2.log(fragment.logTag, "changeOrderIdCouponRefundSuc->", 2);

                            // take the refunded coupon off the order and give its discount back to the trade amount
                            PayAppInfoModel rmApp = fragment.appPayList.remove(fragment.selectedAppIndex);
                            for (int i = 0; i < fragment.payOrder.getApp_para().size(); i++) {
                                if (rmApp.getTrade_no().equals(
                                        fragment.payOrder.getApp_para().get(i).getTrade_no())) {
                                    try {
                                        // Trace: discount_amount "500", app discount "300" and one
                                        // extra entry "100" give removeAmount 400 and a new
                                        // discount of "100". A trade_amount of "1500" becomes
                                        // "1900", capped at original_amount if it goes above. The
                                        // discount is floored at "0".
                                        double removeAmount = Double.parseDouble(rmApp.getDiscount());

                                        if (rmApp.getMore() != null && rmApp.getMore().size() > 0) {
                                            for (PayAppInfoModel more : rmApp.getMore()) {
                                                removeAmount += Double.parseDouble(more
                                                        .getDiscount());
                                            }
                                        }

                                        double newDisAmount = Double.parseDouble(fragment.payOrder
                                                .getDiscount_amount()) - removeAmount;
                                        if (newDisAmount >= 0) {
                                            fragment.payOrder.setDiscount_amount(String.format("%.0f",
                                                    newDisAmount));
                                        } else {
                                            fragment.payOrder.setDiscount_amount("0");
                                        }

                                        double newAmt = Double.parseDouble(fragment.payOrder
                                                .getTrade_amount()) + removeAmount;
                                        if (newAmt <= Double.parseDouble(fragment.payOrder
                                                .getOriginal_amount())) {
                                            fragment.payOrder.setTrade_amount(String.format("%.0f",
                                                    newAmt));
                                        } else {
                                            fragment.payOrder.setTrade_amount(fragment.payOrder
                                                    .getOriginal_amount());
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                    // Removing at i and breaking right away keeps the index loop
                                    // valid, and only the first entry with a matching trade_no is
                                    // removed.
                                    fragment.payOrder.getApp_para().remove(i);
                                    break;
                                }
                            }

                            fragment.refreshPayDisplay();

                            // The cached coupon data for pendingOrdNo is deleted after the order
                            // has been adjusted and the display refreshed.
                            TradeCacheDao cacheDao = new TradeCacheDao(fragment.getActivity());
                            cacheDao.deleteCouponInfo(fragment.pendingOrdNo);
                            cacheDao.close();

                            fragment.dismissWaitingDialog();

                            DialogHelper.showMessageDialog(fragment.getString(R.string.qxzf_yhqyycz), 2,
                                    fragment.getActivity(), fragment.handler);
                        } else if (fragment.discountOrderState == 1) {
                            TradeCacheDao cacheDao = new TradeCacheDao(fragment.getActivity());
                            cacheDao.deleteCouponInfo(fragment.pendingOrdNo);
                            cacheDao.close();

                            fragment.markClosing();
                            fragment.payCallback.navigateBack();
                        }
                    }
                }

                break;

            case 24585:
                fragment.pendingAction = 0;
                LogUtil2.log(fragment.logTag, "refundCouponError->", 2);
                fragment.dismissWaitingDialog();
                // Refund failure follows the same pattern as the other error cases: a
                // connectivity-based message, or the state-2 dialog on mainHandler.
                msgString = NetworkUtil2.isNetworkAvailable(fragment.getActivity(),
                        true) ? fragment.getString(R.string.conn_err)
                        : fragment.getString(R.string.net_err);

                if (fragment.discountOrderState == 2) {
                    DialogHelper.createMessageDialog(fragment.getActivity(), fragment.getString(R.string.yhczyc_qcxzs),
                            2, 294, "\u9000\u51fa", "\u8fd4\u56de", false, fragment.mainHandler);
                } else {
                    DialogHelper.showMessageDialog(msgString, 2,
                            fragment.getActivity(), fragment.handler);
                }

                break;

            case 24592:
                fragment.pendingAction = 0;
                LogUtil2.log(fragment.logTag, "refundCouponStop->", 2);
                break;
        }
    }

}
