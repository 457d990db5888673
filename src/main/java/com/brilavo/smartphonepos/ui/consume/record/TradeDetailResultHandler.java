/*
 * Turns the results of the trade detail fragment's requests into dialogs, cache updates and screen
 * changes, choosing a branch by message.what. Codes 6111 and 6167 report a failed request and show
 * a network or connection error. 6112 handles a payment query reply and 6168 a cancel reply, while
 * 6166 and 6110 only reset state. Each handled code first sets requestType back to 0 and closes
 * the loading dialog. Replies are parsed as JSON into Model, turned into a response string by
 * PayUtils.buildResponse, and parsed again into a typed result. Every dialog goes through
 * DialogHelper.showMessageDialog with mode 2 and the fragment's cancelHandler.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.TradeConverter;

// 交易详情查询及撤销结果处理
class TradeDetailResultHandler extends Handler {
    /**
     * Fragment whose views, dialogs, cached order and handlers each branch reads or writes.
     */
    final TradeDetailFragment fragment;

    TradeDetailResultHandler(TradeDetailFragment tradeDetailFragment) {
        this.fragment = tradeDetailFragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Only the attach check sits in this try. A detached fragment ends handling, but an
        // exception thrown by the check itself is swallowed and handling goes on.
        try {
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e) {
            // 空实现
        }
        // Text for the shared dialog at the end of a branch; branches that return early never show
        // it.
        String msg = "";
        int i = message.what;
        Model model;
        switch (i) {
            // Failed payment query: the loading dialog is closed only if it is showing, and a null
            // payload ends here without a dialog.
            case 6111:
                fragment.requestType = 0;
                if (fragment.loadingDialog.isShowing()) {
                    fragment.loadingDialog.dismiss();
                }
                if (message.obj == null) {
                    return;
                }
                String model_res = (String) message.obj;
                // 区分网络错误与连接错误
                if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                    msg = fragment.getString(R.string.net_err);
                } else {
                    msg = fragment.getString(R.string.conn_err);
                }
                DialogHelper.showMessageDialog(msg, 2, fragment.getActivity(), fragment.cancelHandler);
                return;
            // Payment query reply: log it, parse it into Model, and on errcode 0 decode it into a
            // PayOrderResultModel whose status picks the outcome.
            case 6112:
                fragment.requestType = 0;
                fragment.dismissLoading();
                if (message.obj != null) {
                    String alt_model_res = message.obj.toString();
                    model = null;
                    // A parse failure leaves model null, which falls through to the returnerror
                    // dialog; a null payload ends the same way.
                    try {
                        Logger.logInfo("checkRes", alt_model_res);
                        model = AppData.gson.fromJson(alt_model_res, Model.class);
                        Logger.logInfo("checkRes", model.getRet() + "   " + model.getMsg());
                    } catch (Exception e2) {}
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("DetailFragment queryResult:");
                    sb3.append(model != null ? model.getRet() + "_" + model.getMsg() : "");
                    LogUtil2.log(fragment.getActivity(), sb3.toString());
                    if (model != null) {
                        // Errcode 0 only means the reply envelope succeeded; the payment state
                        // itself comes from the decoded result's status.
                        if (model.getErrcode() == 0) {
                            String payRes2 = null;
                            try {
                                payRes2 = PayUtils.buildResponse(fragment.getActivity(), model);
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            // A null response, whether from an exception or a null return, ends
                            // the branch silently with the loading dialog already closed.
                            if (payRes2 == null) {
                                return;
                            }
                            PayOrderResultModel res = null;
                            try {
                                res = AppData.gson.fromJson(payRes2, PayOrderResultModel.class);
                            } catch (Exception e4) {
                                StringBuilder sb5 = new StringBuilder();
                                sb5.append("payOrderResultModel json error->");
                                sb5.append(e4.getLocalizedMessage());
                                LogUtil2.log(fragment.getActivity(), sb5.toString());
                            }
                            // The same silent end applies when the response is not valid
                            // PayOrderResultModel JSON, after the parse error is logged.
                            if (res == null) {
                                return;
                            }
                            StringBuilder sb6 = new StringBuilder();
                            sb6.append("DetailFragment payOrderResultModel.status->");
                            sb6.append(res.getStatus());
                            LogUtil2.log(fragment.getActivity(), sb6.toString());
                            // Status 1 takes the success path, 2 shows wait_for_pay, 4 shows
                            // trade_closed, 9 shows user_enter_password, and any other value shows
                            // trade_err. For example, status 3 passes the 2, 4 and 9 checks and is
                            // handled like a failed trade.
                            int status = res.getStatus();
                            if (status != 1) {
                                if (status == 2) {
                                    DialogHelper.showMessageDialog(fragment.getString(R.string.wait_for_pay), 2, fragment.getActivity(), fragment.cancelHandler);
                                    return;
                                } else if (status != 4) {
                                    if (status != 9) {
                                        DialogHelper.showMessageDialog(fragment.getString(R.string.trade_err), 2, fragment.getActivity(), fragment.cancelHandler);
                                        // The cache row keyed by the order number is updated; the
                                        // null trade number and pay time keep the stored ones. The
                                        // merchant number comes from prefs and falls back to an
                                        // empty string.
                                        TradeCacheDao cacheDao2 = new TradeCacheDao(fragment.getActivity());
                                        cacheDao2.updateTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.payOrder)), fragment.payOrder.getOrd_no(), null, PrefsStore.getString(fragment.getActivity(), "mct_no", ""), fragment.payOrder.getTrade_amount(), null, "4");
                                        // Each DAO is opened for one update and closed right after
                                        // it.
                                        cacheDao2.close();
                                        // Failed and closed trades both end with the status view
                                        // showing pay_err and the cache row in state 4.
                                        fragment.statusView.setText(fragment.getString(R.string.pay_err));
                                        return;
                                    }
                                    DialogHelper.showMessageDialog(fragment.getString(R.string.user_enter_password), 2, fragment.getActivity(), fragment.cancelHandler);
                                    return;
                                } else {
                                    // 交易已关闭
                                    DialogHelper.showMessageDialog(fragment.getString(R.string.trade_closed), 2, fragment.getActivity(), fragment.cancelHandler);
                                    // Same cache write as for the other failed statuses.
                                    TradeCacheDao cacheDao3 = new TradeCacheDao(fragment.getActivity());
                                    cacheDao3.updateTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.payOrder)), fragment.payOrder.getOrd_no(), null, PrefsStore.getString(fragment.getActivity(), "mct_no", ""), fragment.payOrder.getTrade_amount(), null, "4");
                                    cacheDao3.close();
                                    fragment.statusView.setText(fragment.getString(R.string.pay_err));
                                    return;
                                }
                            } else {
                                // Status 1: build one tab-separated log line holding status,
                                // account, payment tag and name, order number and amount.
                                StringBuffer response = new StringBuffer("");
                                StringBuilder sb8 = new StringBuilder();
                                sb8.append("查询返回: status=");
                                sb8.append(res.getStatus());
                                sb8.append("\t");
                                response.append(sb8.toString());
                                StringBuilder sb9 = new StringBuilder();
                                sb9.append("trade_account:");
                                sb9.append(res.getTrade_account());
                                sb9.append("\t");
                                response.append(sb9.toString());
                                StringBuilder sb10 = new StringBuilder();
                                sb10.append("pmt_tag");
                                sb10.append(res.getPmt_tag());
                                sb10.append(",");
                                sb10.append(res.getPmt_name());
                                sb10.append("\t");
                                response.append(sb10.toString());
                                StringBuilder sb11 = new StringBuilder();
                                sb11.append("ord_no:");
                                sb11.append(res.getOrd_no());
                                sb11.append("\t");
                                response.append(sb11.toString());
                                StringBuilder sb12 = new StringBuilder();
                                sb12.append("amount:");
                                sb12.append(res.getTrade_amount());
                                response.append(sb12.toString());
                                LogUtil2.log(fragment.getActivity(), response.toString());
                                response.delete(0, response.length());
                                // 支付成功，继续查询订单详情
                                fragment.showLoading(fragment.getString(R.string.waitting), true);
                                fragment.requestOrderView(fragment.payOrder.getOrd_no());
                                return;
                            }
                        } else if (ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {
                            return;
                        } else if (model.getMsg() == null) {
                            msg = fragment.getString(R.string.returnerror);
                        } else {
                            DialogHelper.showMessageDialog(model.getMsg(), 2, fragment.getActivity(), fragment.cancelHandler);
                            // Errcode 8002 also marks the order's cache row as state 4 and sets
                            // the status view to pay_err, after the server message has been shown.
                            if (model.getErrcode() == 8002) {
                                TradeCacheDao cacheDao4 = new TradeCacheDao(fragment.getActivity());
                                cacheDao4.updateTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.payOrder)), fragment.payOrder.getOrd_no(), null, PrefsStore.getString(fragment.getActivity(), "mct_no", ""), fragment.payOrder.getTrade_amount(), null, "4");
                                cacheDao4.close();
                                fragment.statusView.setText(fragment.getString(R.string.pay_err));
                            }
                            return;
                        }
                    } else {
                        msg = fragment.getString(R.string.returnerror);
                    }
                } else {
                    msg = fragment.getString(R.string.returnerror);
                }
                // Shared dialog for every path above that set msg instead of returning.
                DialogHelper.showMessageDialog(msg, 2, fragment.getActivity(), fragment.cancelHandler);
                return;
            // 6166 only resets the request state and closes the loading dialog.
            case 6166:
                fragment.requestType = 0;
                fragment.dismissLoading();
                return;
            // Failed cancel request: handled like 6111, except that dismissLoading is called here
            // without the isShowing check.
            case 6167:
                fragment.requestType = 0;
                fragment.dismissLoading();
                if (message.obj == null) {
                    return;
                }
                String orderResult2 = (String) message.obj;
                // 区分网络错误与连接错误
                if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                    msg = fragment.getString(R.string.net_err);
                } else {
                    msg = fragment.getString(R.string.conn_err);
                }
                DialogHelper.showMessageDialog(msg, 2, fragment.getActivity(), fragment.cancelHandler);
                return;
            // Cancel reply: parse it into Model, decode it through PayUtils.buildResponse into a
            // TradeDataDo, and act on that object's string status.
            case 6168:
                fragment.requestType = 0;
                fragment.dismissLoading();
                model = null;
                if (message.obj != null) {
                    String orderResult3 = message.obj.toString();
                    // Parse failures and a null payload both leave model null and end in the
                    // returnerror dialog.
                    try {
                        ScreenUtil.logDebug("cancelResult", orderResult3);
                        model = AppData.gson.fromJson(orderResult3, Model.class);
                    } catch (Exception e5) {
                        // 空实现
                    }
                }
                if (model != null) {
                    if (model.getErrcode() == 0) {
                        String res3 = null;
                        try {
                            res3 = PayUtils.buildResponse(fragment.getActivity(), model);
                        } catch (Exception e6) {
                            e6.printStackTrace();
                        }
                        // A null decoded response shows sign_err, whereas the 6112 branch ends
                        // silently in the same case.
                        if (res3 != null) {
                            ScreenUtil.logDebug("json", res3);
                            TradeDataDo tradeData = null;
                            try {
                                // Only JsonSyntaxException is caught here; a null tradeData shows
                                // returnerror.
                                tradeData = AppData.gson.fromJson(res3, TradeDataDo.class);
                            } catch (JsonSyntaxException e7) {
                                e7.printStackTrace();
                            }
                            if (tradeData != null) {
                                String status = tradeData.getStatus();
                                // Status is compared as a string, so a null status, like any value
                                // other than "1", gets the jyswzf message.
                                if ("1".equals(status)) {
                                    // 交易已被撤销，更新本地缓存并刷新页面
                                    TradeCacheDao cacheDao5 = new TradeCacheDao(fragment.getActivity());
                                    // payOrder is replaced before updating, so the cache stores the
                                    // converted record. The order's row takes state "1" plus the
                                    // trade number and pay time from the reply.
                                    fragment.payOrder = TradeConverter.toPayOrderModel(tradeData);
                                    cacheDao5.updateTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.payOrder)), tradeData.getOrd_no(), tradeData.getTrade_no(), PrefsStore.getString(fragment.getActivity(), "mct_no", ""), tradeData.getTrade_amount(), tradeData.getTrade_pay_time(), "1");
                                    cacheDao5.close();
                                    // The toast appears before the screen is rebound with the new
                                    // status.
                                    ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.ytbjy));
                                    // Both flags are set before bindTradeInfo runs, so it shows
                                    // the paid status without querying again.
                                    fragment.payStatus = "1";
                                    fragment.queried = true;
                                    fragment.bindTradeInfo();
                                    return;
                                } else {
                                    msg = fragment.getString(R.string.jyswzf);
                                }
                            } else {
                                msg = fragment.getString(R.string.returnerror);
                            }
                        } else {
                            msg = fragment.getString(R.string.sign_err);
                        }
                    } else if (ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {
                        return;
                    } else {
                        // For error codes ErrorHelper did not handle, the server's message is
                        // shown as it is.
                        msg = model.getMsg();
                    }
                } else {
                    msg = fragment.getString(R.string.returnerror);
                }
                DialogHelper.showMessageDialog(msg, 2, fragment.getActivity(), fragment.cancelHandler);
                return;
            // 6110 resets the request state and closes the loading dialog only if it is showing;
            // both paths just return.
            case 6110:
                fragment.requestType = 0;
                if (fragment.loadingDialog.isShowing()) {
                    fragment.loadingDialog.dismiss();
                    return;
                }
                return;
            // Other codes are ignored and requestType is left unchanged.
            default:
                return;
        }
    }
}
