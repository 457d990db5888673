/*
 * Handles dialog button presses and the replies to a cancel-and-refund screen's network requests.
 * Each one arrives as a Message code and acts on fields of the owning CancleTradeFragment. A
 * confirmed dialog starts a refund through submitRefund, or through startRefundFlow for orders
 * with app parameters; appParaIndex advances each time a per-app reply is accepted. Order-query
 * replies rebuild payOrderModel and a TradeCacheModel. Cancel replies print receipts and write
 * encrypted rows through TradeCacheDao. In refund mode most outcomes set resultCode and
 * resultMessage, which the dialog branches later return through finishWithResult.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.TradeConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
 * creates it. It reads and writes the fragment's fields directly. Those fields are therefore state
 * shared between the fragment's request methods and these reply branches.
 */
class CancelTradeHandler extends Handler {
    /**
     * The owning fragment, set once in the constructor. Every branch reads request state and
     * writes results through this reference.
     */
    final CancleTradeFragment fragment;

    /**
     * Keeps the fragment so each reply acts on its current fields rather than on copies.
     */
    CancelTradeHandler(CancleTradeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Routes on msg.what. For 4027 and 4028, msg.arg1 carries the dialog choice; for the reply
     * codes, msg.obj carries the raw reply text. Any exception a branch throws is caught at the
     * end and only printed, so a branch that fails midway keeps whatever fragment state it has
     * already changed.
     */
    @Override
    public void handleMessage(Message msg) {
        // Called for every message, including those dropped by the detached-activity check below.
        PermissionHelper.requestPermissions2(fragment, msg);

        try {
            // A detached fragment has no activity, and getString and the dialog helpers below need
            // one, so the message is dropped with no result set.
            if (fragment.getActivity() == null) {
                return;
            }

            // Reply codes come in groups of three: 6110-6112, 6166-6168, 6196-6198, 6268-6270,
            // 6286-6288 and 6296-6298. The lowest code only resets requestStage and hides the wait
            // dialog. The middle code reports a connection failure, and the highest parses the
            // JSON reply held in msg.obj.
            switch (msg.what) {
                // Closes the hosting activity through ScreenUtil; arg1 257 under 4027 does the
                // same.
                case 257:
                    ScreenUtil.finishActivity(fragment.getActivity());
                    break;
                case 4027:// alert dialog select ok button
                    // arg1 selects which dialog was confirmed. The values 6 and 32 are the same
                    // numbers this handler passes as the third argument of showResultDialog.
                    switch (msg.arg1) {
                        case 1:
                            // Without a loaded order there is nothing to refund, so the
                            // confirmation is ignored.
                            if (fragment.payOrderModel == null) {
                                return;
                            }
                            String orderNo;
                            String amount;
                            String password;
                            // For sourceType 6 the order's full trade_amount is refunded in one
                            // call, skipping both the app_para walk and any amount the user typed.
                            if (fragment.sourceType == 6) {
                                fragment.showWaitDialog(fragment.getString(R.string.refunding_wait), false);
                                orderNo = fragment.payOrderModel.getOrd_no();
                                amount = fragment.payOrderModel.getTrade_amount();
                                password = fragment.shopPassword;
                                fragment.submitRefund(orderNo, amount, password);
                                return;
                            }
                            // Orders with app parameters are refunded one entry at a time. The app
                            // list is loaded from AppDataStore only if not cached, appParaIndex
                            // restarts at 0, and startRefundFlow is called. The 6112 and 6198
                            // branches advance the index and call it again after each accepted
                            // entry.
                            if (fragment.payOrderModel.getApp_para() != null && fragment.payOrderModel.getApp_para().size() > 0) {
                                if (fragment.appItemList == null) {
                                    AppDataStore appStore = new AppDataStore(fragment.getActivity());
                                    fragment.appItemList = appStore.getAllApps();
                                }
                                fragment.appParaIndex = 0;
                                fragment.showWaitDialog(fragment.getString(R.string.refunding_wait), false);
                                fragment.startRefundFlow();
                            } else {
                                // A typed amount takes priority over the order total.
                                if (fragment.inputAmount != null) {
                                    fragment.showWaitDialog(fragment.getString(R.string.refunding_wait), false);
                                    orderNo = fragment.payOrderModel.getOrd_no();
                                    // inputAmount is in major units and becomes a whole number of
                                    // minor units. For example, "12.34" times 100 is 1234.0, which
                                    // %.0f formats as "1234".
                                    amount = String.format("%.0f", Double.parseDouble(fragment.inputAmount) * 100);
                                    password = fragment.shopPassword;
                                    fragment.submitRefund(orderNo, amount, password);
                                } else {
                                    fragment.showWaitDialog(fragment.getString(R.string.refunding_wait), false);
                                    orderNo = fragment.payOrderModel.getOrd_no();
                                    // With no typed amount, trade_amount is passed as the order
                                    // stores it, without the times-100 conversion above.
                                    amount = fragment.payOrderModel.getTrade_amount();
                                    password = fragment.shopPassword;
                                    fragment.submitRefund(orderNo, amount, password);
                                }


                            }

                            break;
                        case 6:
                            // Confirming the style-6 dialog returns the stored result to the
                            // caller in refund mode; otherwise it just finishes the activity.
                            if (fragment.isRefundMode()) {
                                fragment.finishWithResult(fragment.resultCode, fragment.resultMessage, fragment.tradeDetail);
                            } else {
                                fragment.getActivity().finish();
                            }
                            break;
                        case 32:
                            // Style 32 finishes only in refund mode; outside it this branch does
                            // nothing.
                            if (fragment.isRefundMode()) {
                                fragment.finishWithResult(fragment.resultCode, fragment.resultMessage, fragment.tradeDetail);
                            }

                            break;
                        case 257:
                            ScreenUtil.finishActivity(fragment.getActivity());
                            break;
                        default:
                            break;

                    }
                    break;
                case 4028:// alert dialog select cancel button
                    switch (msg.arg1) {
                        case 1:
                            // In refund mode, cancelling with arg1 1 reports code "XY" with a
                            // fixed message and a null trade detail.
                            if (fragment.isRefundMode()) {
                                //代表用户取消
                                fragment.resultCode = "XY";
                                fragment.resultMessage = "用户取消";
                                fragment.finishWithResult(fragment.resultCode, fragment.resultMessage, null);
                            }
                            break;
                        case 6:
                            if (fragment.isRefundMode()) {
                                fragment.finishWithResult(fragment.resultCode, fragment.resultMessage, fragment.tradeDetail);
                            }
                            break;
                        case 32:
                            if (fragment.isRefundMode()) {
                                // Unlike the confirm branch, the trade detail returned here is the
                                // text of msg.obj rather than fragment.tradeDetail.
                                fragment.finishWithResult(fragment.resultCode, fragment.resultMessage, msg.obj.toString());
                            }
                            break;
                        default:

                            break;

                    }
                    break;

                // Only resets the request stage and hides the wait dialog.
                case 6110:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    break;
                case 6111:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    if (msg.obj != null) {
                        String errorMsg;
                        // A true result from isNetworkAvailable selects conn_err and false selects
                        // net_err. The same choice is repeated in 6167, 6197, 6269, 6287 and 6297.
                        if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            errorMsg = fragment.getString(R.string.conn_err);
                        } else {
                            errorMsg = fragment.getString(R.string.net_err);
                        }
                        // In refund mode the failure is recorded as code "01" so a later
                        // finishWithResult reports it. The style-32 dialog is shown in either
                        // mode.
                        if (fragment.isRefundMode()) {
                            fragment.resultCode = "01";
                            fragment.resultMessage = errorMsg;
                        }
                        fragment.showResultDialog(errorMsg, 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        LogUtil2.log(fragment.logTag, "ModelAnylizeEn.Error->" + errorMsg, 2);
                    }
                    break;
                case 6112:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    if (msg.obj != null) {
                        String returnjson = msg.obj.toString();
                        Model model = null;
                        try {
                            ScreenUtil.logDebug("close_result", returnjson);
                            // A reply that does not parse leaves model null, and the empty catch
                            // sends it to the returnerror branch below.
                            model = AppData.gson.fromJson(returnjson, Model.class);
                        } catch (Exception e) {
                        }

                        if (model != null) {
                            // Both ret 0 and ret 8006 are accepted. The app_para entry at
                            // appParaIndex gets refund status "1", the index moves on, and
                            // startRefundFlow runs again. With two entries, the first acceptance
                            // moves the index from 0 to 1 and the second from 1 to 2.
                            if (model.getRet() == 0 || model.getRet() == 8006) {
                                PayAppInfoModel appInfoModel = fragment.payOrderModel.getApp_para().get(fragment.appParaIndex);
                                appInfoModel.setRefundStatus("1");
                                fragment.appParaIndex++;
                                fragment.startRefundFlow();
                            } else {
                                //处理错误
                                if (fragment.isRefundMode()) {
                                    fragment.resultCode = "02";
                                    fragment.resultMessage = model.getMsg();
                                }
                                // Any other ret stops the walk at the current entry. Entries after
                                // it keep their previous refund status, and the server message is
                                // shown.
                                fragment.showResultDialog(model.getMsg(), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                            }
                        } else {
                            if (fragment.isRefundMode()) {
                                fragment.resultCode = "02";
                                fragment.resultMessage = fragment.getString(R.string.returnerror);
                            }
                            fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        }
                    }
                    break;
                case 6166:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    break;
                case 6167:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    // Here msg.obj is cast to String rather than converted, and its raw text is
                    // logged. In refund mode the style-32 result dialog is used; otherwise the
                    // plain message dialog is used.
                    if (msg.obj != null) {
                        // The cast throws if msg.obj is not a String, which only the outer catch
                        // handles.
                        String returnjson = (String) msg.obj;
                        if (fragment.isRefundMode()) {
                            fragment.resultCode = "01";
                            if (!NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                                fragment.resultMessage = fragment.getString(R.string.net_err);
                            } else {
                                fragment.resultMessage = fragment.getString(R.string.conn_err);
                            }

                            fragment.showResultDialog(fragment.resultMessage, 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        } else {

                            if (!NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                                DialogHelper.showMessageDialog(fragment.getString(R.string.net_err), 2, fragment.getActivity(), fragment.cancelTradeHandler);
                            } else {
                                DialogHelper.showMessageDialog(fragment.getString(R.string.conn_err), 2, fragment.getActivity(), fragment.cancelTradeHandler);
                            }
                        }
                        LogUtil2.log(fragment.logTag, "Comm1ModelAnylize.Error->" + returnjson, 2);

                    }
                    break;
                case 6168:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    // A null msg.obj skips the whole branch, leaving the already-hidden wait
                    // dialog as the only effect.
                    if (msg.obj != null) {
                        String returnjson = msg.obj.toString();
                        Model model = null;
                        try {
                            // The raw reply is logged only when AppData.isRelease is false.
                            if (!AppData.isRelease) {
                                Logger.logInfo("cancelResult", returnjson);
                            }

                            model = AppData.gson.fromJson(returnjson, Model.class);
                        } catch (Exception e) {
                        }

                        if (model != null) {
                            // Only errcode 0 takes the success path. The payload is unwrapped in
                            // one of two ways: sourceType 5 verifies and decrypts it with
                            // AppData.openKey, while other sources go through buildResponse. Only
                            // JsonSyntaxException is caught here, so other exceptions from these
                            // calls reach the outer catch.
                            if (model.getErrcode() == 0) {
                                String jsonStr = null;
                                try {
                                    if (fragment.sourceType == 5) {
                                        jsonStr = PayUtils.verifyAndDecrypt(fragment.getActivity(), model, AppData.openKey);
                                    } else {
                                        jsonStr = PayUtils.buildResponse(fragment.getActivity(), model);
                                    }
                                } catch (JsonSyntaxException e2) {
                                    e2.printStackTrace();
                                }
                                // jsonStr stays null when the unwrap threw or returned null, and
                                // that case is shown with the sign_err text.
                                if (jsonStr != null) {
                                    if (!AppData.isRelease) {
                                        Logger.logInfo("json", jsonStr);
                                    }
                                    TradeDataDo tradeData = null;
                                    try {
                                        tradeData = AppData.gson.fromJson(jsonStr, TradeDataDo.class);
                                    } catch (JsonSyntaxException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (tradeData != null) {
                                        Log.e("haha", "tradeData = " + AppData.gson.toJson(tradeData));
                                        // The reply is converted into payOrderModel. A fresh
                                        // TradeCacheModel is built from the same reply, replacing
                                        // any earlier one.
                                        fragment.payOrderModel = TradeConverter.toPayOrderModel(tradeData);

                                        // order_id set here is the key the 6270 branch later uses
                                        // to update this order's refunded total.
                                        fragment.tradeCacheModel = new TradeCacheModel();
                                        fragment.tradeCacheModel.setType(tradeData.getOrd_type());
                                        fragment.tradeCacheModel.setAmt(tradeData.getTrade_amount());
                                        fragment.tradeCacheModel.setVocher_no(tradeData.getTrade_no());
                                        fragment.tradeCacheModel.setOrder_id(tradeData.getOrd_no());
                                        fragment.tradeCacheModel.setTradeDate(tradeData.getTrade_pay_time());
                                        // The whole converted order is stored encoded with
                                        // CryptoUtil.encrypt.
                                        fragment.tradeCacheModel.setTrade_model(CryptoUtil.encrypt(AppData.gson.toJson(fragment.payOrderModel)));

                                        // Sums trade_amount over related orders whose ord_type is
                                        // "2", skipping entries that fail to parse. For related
                                        // amounts "300" and "200" the sum is 500.0 and %.0f stores
                                        // "500". With no related orders it stores "0".
                                        double refund_amount = 0;
                                        if (tradeData.getRelated_order() != null && tradeData.getRelated_order().size() > 0) {
                                            for (TradeDataDo relatedTradeData : tradeData.getRelated_order()) {
                                                if ("2".equals(relatedTradeData.getOrd_type())) {
                                                    try {
                                                        refund_amount += Double.parseDouble(relatedTradeData.getTrade_amount());
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        fragment.tradeCacheModel.setRefundAmt(String.format("%.0f", refund_amount));

                                        // Called last, after both payOrderModel and
                                        // tradeCacheModel have been replaced.
                                        fragment.configureRefundMode();
                                    } else {
                                        if (fragment.isRefundMode()) {
                                            fragment.resultCode = "02";
                                            fragment.resultMessage = fragment.getString(R.string.returnerror);
                                        }
                                        fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                                    }
                                } else {//检验失败
                                    if (fragment.isRefundMode()) {
                                        fragment.resultCode = "02";
                                        fragment.resultMessage = fragment.getString(R.string.sign_err);
                                    }
                                    fragment.showResultDialog(fragment.getString(R.string.sign_err), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                                }
                            } else {
                                //处理错误

                                if (!ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {// 处理其它错误
                                    // handleRetCode receives the fragment's own handler, not this
                                    // one; only when it returns false does the handling below run.
                                    // sourceType 5 reports the server message at once, while other
                                    // sources first retry the query.
                                    if (fragment.sourceType == 5) {
                                        if (fragment.isRefundMode()) {
                                            fragment.resultCode = "02";
                                            fragment.resultMessage = model.getMsg();
                                        }
                                        fragment.showResultDialog(model.getMsg(), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                                    } else {


                                        // Retries step through queryMode and isHistoryDb: (1,
                                        // false) goes to (2, false), then to (1, true), then to
                                        // (2, true). Each step calls queryOrderView again for
                                        // tradeOrderNo. A failure at (2, true), or with any other
                                        // combination, shows the server message. Starting from (1,
                                        // false), an order that keeps failing is queried four
                                        // times in all.
                                        if (fragment.queryMode == 1 && !fragment.isHistoryDb) {
                                            fragment.queryMode = 2;
                                            fragment.showWaitDialog(fragment.getString(R.string.waitting), true);
                                            fragment.queryOrderView(fragment.tradeOrderNo);
                                        } else if (fragment.queryMode == 2 && !fragment.isHistoryDb) {
                                            fragment.queryMode = 1;
                                            fragment.isHistoryDb = true;
                                            fragment.showWaitDialog(fragment.getString(R.string.waitting), true);
                                            fragment.queryOrderView(fragment.tradeOrderNo);
                                        } else if (fragment.queryMode == 1 && fragment.isHistoryDb) {
                                            fragment.queryMode = 2;
                                            fragment.isHistoryDb = true;
                                            fragment.showWaitDialog(fragment.getString(R.string.waitting), true);
                                            fragment.queryOrderView(fragment.tradeOrderNo);
                                        } else {
                                            if (fragment.isRefundMode()) {
                                                fragment.resultCode = "02";
                                                fragment.resultMessage = model.getMsg();
                                            }
                                            fragment.showResultDialog(model.getMsg(), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                                        }
                                    }
                                }
                            }


                        } else {
                            if (fragment.isRefundMode()) {
                                fragment.resultCode = "02";
                                fragment.resultMessage = fragment.getString(R.string.returnerror);
                            }
                            fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        }
                    }
                    break;
                case 6196:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    break;
                // Same message choice as 6111. Outside refund mode, though, the text goes to the
                // plain message dialog instead of the result dialog.
                case 6197:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    if (msg.obj != null) {
                        String errorMsg;
                        if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            errorMsg = fragment.getString(R.string.conn_err);
                        } else {
                            errorMsg = fragment.getString(R.string.net_err);
                        }
                        if (fragment.isRefundMode()) {
                            fragment.resultCode = "01";
                            fragment.resultMessage = errorMsg;
                            fragment.showResultDialog(errorMsg, 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        } else {
                            DialogHelper.showMessageDialog(errorMsg, 2, fragment.getActivity(), fragment.cancelTradeHandler);
                        }
                        LogUtil2.log(fragment.logTag, "Comm3ModelAnylize.Error->" + errorMsg, 2);

                    }
                    break;
                case 6198:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    if (msg.obj != null) {
                        String returnjson = msg.obj.toString();
                        Model model = null;
                        try {
                            ScreenUtil.logDebug("result", returnjson);
                            model = AppData.gson.fromJson(returnjson, Model.class);
                        } catch (Exception e) {
                        }

                        if (model != null) {
                            // Handles the reply exactly as 6112 does, so both codes drive the same
                            // per-entry walk over app_para.
                            if (model.getRet() == 0 || model.getRet() == 8006) {
                                PayAppInfoModel appInfoModel = fragment.payOrderModel.getApp_para().get(fragment.appParaIndex);
                                appInfoModel.setRefundStatus("1");
                                fragment.appParaIndex++;
                                fragment.startRefundFlow();
                            } else {
                                //处理错误
                                if (fragment.isRefundMode()) {
                                    fragment.resultCode = "02";
                                    fragment.resultMessage = model.getMsg();
                                }
                                fragment.showResultDialog(model.getMsg(), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                            }
                        } else {
                            if (fragment.isRefundMode()) {
                                fragment.resultCode = "02";
                                fragment.resultMessage = fragment.getString(R.string.returnerror);
                            }
                            fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        }
                    }
                    break;


                case 6268:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    break;
                // Unlike the other middle codes, this one does not check msg.obj. It shows the
                // failure and then writes refundCancelModel to the trade cache.
                case 6269:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    if (fragment.isRefundMode()) {
                        fragment.resultCode = "01";
                        if (!NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            fragment.resultMessage = fragment.getString(R.string.net_err);
                            fragment.showResultDialog(fragment.getString(R.string.net_err), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        } else {
                            fragment.resultMessage = fragment.getString(R.string.conn_err);
                            fragment.showResultDialog(fragment.getString(R.string.conn_err), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        }
                    } else {
                        if (!NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            DialogHelper.showMessageDialog(fragment.getString(R.string.net_err), 2, fragment.getActivity(), fragment.cancelTradeHandler);
                        } else {
                            DialogHelper.showMessageDialog(fragment.getString(R.string.conn_err), 2, fragment.getActivity(), fragment.cancelTradeHandler);
                        }
                    }
                    // Stores refundCancelModel encrypted, with a null voucher number, the "mct_no"
                    // preference (empty when unset) and status "99". The 6270 error branch writes
                    // the same row; a successful cancel writes status "2" instead. No finally
                    // guards this close.
                    TradeCacheDao tradeDaoState = new TradeCacheDao(fragment.getActivity());
                    tradeDaoState.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.refundCancelModel)), fragment.refundCancelModel.getOrd_no(), null, PrefsStore.getString(fragment.getActivity(), "mct_no", ""), fragment.refundCancelModel.getTrade_amount(), fragment.refundCancelModel.getRefund_time(), "99");
                    tradeDaoState.close();
                    break;
                case 6270:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    if (msg.obj != null) {
                        String returnjson = msg.obj.toString();
                        Model model = null;
                        try {
                            if (!AppData.isRelease) {
                                ScreenUtil.logDebug("cancelResult", returnjson);
                            }
                            model = AppData.gson.fromJson(returnjson, Model.class);
                        } catch (Exception e) {
                        }

                        if (model != null) {
                            // The unwrap mirrors 6168 but catches every Exception. Any unwrap
                            // failure therefore ends in the sign_err branch rather than the outer
                            // catch.
                            if (model.getErrcode() == 0) {
                                String jsonStr = null;
                                try {
                                    if (fragment.sourceType == 5) {
                                        jsonStr = PayUtils.verifyAndDecrypt(fragment.getActivity(), model, AppData.openKey);
                                    } else {
                                        jsonStr = PayUtils.buildResponse(fragment.getActivity(), model);
                                    }

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                if (jsonStr != null) {
                                    if (!AppData.isRelease) {
                                        ImageFileUtil.writeLog("", jsonStr);
                                    }
                                    PayCancelModel cancelModel = null;
                                    try {
                                        cancelModel = AppData.gson.fromJson(jsonStr, PayCancelModel.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if (cancelModel != null) {
                                        // Once a cancel reply parses, the typed amount is cleared.
                                        // showStyle stays 6 outside refund mode and becomes 32 in
                                        // it; this decides which confirm branch under 4027 runs.
                                        fragment.amountInput.setText("");
                                        int showStyle = 6;
                                        if (fragment.isRefundMode()) {
                                            // The trade detail for the caller is a small JSON map.
                                            // sourceType 6 gets ord_no, trade_amount and
                                            // original_ord_no, and other sources get only ord_no.
                                            // sourceType 5 then replaces the map with the whole
                                            // unwrapped reply.
                                            Map<String, String> output = new HashMap<String, String>();
                                            if (fragment.sourceType == 6) {
                                                output.put("ord_no", cancelModel.getOrd_no());
                                                output.put("trade_amount", cancelModel.getTrade_amount());
                                                output.put("original_ord_no", cancelModel.getOriginal_ord_no());
                                            } else {
                                                output.put("ord_no", cancelModel.getOrd_no());
                                            }


                                            fragment.tradeDetail = AppData.gson.toJson(output);
                                            if (fragment.sourceType == 5) {
                                                fragment.tradeDetail = jsonStr;
                                            }

                                            // Success is code "00", set before the dialog call
                                            // along with its fixed message.
                                            fragment.resultCode = "00";
                                            fragment.resultMessage = "退款成功";
                                            showStyle = 32;
                                        }
                                        fragment.showResultDialog(fragment.getString(R.string.jycxcg), 1, showStyle,
                                                fragment.getActivity(), fragment.cancelTradeHandler);

                                        // The cancel model is completed before printing and
                                        // storage. trade_result is set only when the fragment has
                                        // one. refund_time comes from AppData's current time
                                        // multiplied by 1000L into milliseconds, and pmt_tag comes
                                        // from the original order.
                                        if (fragment.tradeResult != null) {
                                            cancelModel.setTrade_result(fragment.tradeResult);
                                        }
                                        cancelModel.setRefund_time(ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L));
                                        cancelModel.setPmt_tag(fragment.payOrderModel.getPmt_tag());
                                        if (!AppData.isRelease) {
                                            ImageFileUtil.writeLog("", "cancelResult:" + jsonStr);
                                        }
                                        // The discount amount is copied from the original order
                                        // only when the reply left it null.
                                        if (cancelModel.getTrade_discout_amount() == null) {
                                            cancelModel.setTrade_discout_amount(fragment.payOrderModel.getTrade_discout_amount());
                                        }
                                        SecurePrefs sharedPreferences = new SecurePrefs(fragment.getActivity(), "sharedpreferencesName");
                                        // Local printing runs when the printState preference is 1
                                        // (also the default when unset) and the source is not 5. A
                                        // source-5 cancel always goes to the branch below. A
                                        // printState other than 1 with any other source prints
                                        // nothing.
                                        if (sharedPreferences.getInt("printState", Integer.valueOf(1)).intValue() == 1 && fragment.sourceType != 5) {
                                            // printModels is reused across cancels, so it is
                                            // emptied or created before new receipts are added.
                                            if (fragment.printModels != null) {
                                                fragment.printModels.clear();
                                            } else {
                                                fragment.printModels = new ArrayList<>();
                                            }
                                            // Receipts are built only for pmt_tag values other
                                            // than these three; for those three the list stays
                                            // empty and nothing prints.
                                            if (!"Srbank".equals(cancelModel.getPmt_tag())
                                                    && !"Jjccb".equals(cancelModel.getPmt_tag())
                                                    && !"Kayouzhifu".equals(cancelModel.getPmt_tag())) {
                                                // Builds one receipt per copy, each given its index
                                                // i. A printCount of 2 builds receipts 0 and 1, and
                                                // 0 builds none. They are sent to the printer only
                                                // when printType is non-zero.
                                                for (int i = 0; i < AppData.printCount; i++) {
                                                    CashPrintModel printModel = PrintConstant.getCancelPrintFormat(fragment.getActivity(), cancelModel, fragment.payOrderModel.getPmt_tag(), i);
                                                    fragment.printModels.add(printModel);
                                                }

                                                if (AppData.printType != 0) {
                                                    fragment.printReceipt(fragment.printModels, 1);
                                                }
                                            }

                                        } else {
                                            //SDK 打印
                                            if (fragment.sourceType == 5) {
                                                if (fragment.printModels != null) {
                                                    fragment.printModels.clear();
                                                } else {
                                                    fragment.printModels = new ArrayList<>();
                                                }
                                                // pmt_type is looked up by pmt_tag in payTypes.
                                                // otherPayTypeList is searched only when payTypes is
                                                // null or empty, not when payTypes has no match.
                                                // Without a match pmt_type stays null.
                                                String pmt_type = null;
                                                //根据tag找 pmt_type
                                                if (AppData.getInstance().payTypes != null && AppData.getInstance().payTypes.size() > 0) {

                                                    for (PayTypeData typeData : AppData.getInstance().payTypes) {
                                                        if (typeData.getPmt_tag() != null && typeData.getPmt_tag().equals(cancelModel.getPmt_tag())) {
                                                            pmt_type = typeData.getPmt_type();
                                                            break;


                                                        }
                                                    }
                                                } else if (AppData.getInstance().otherPayTypeList != null && AppData.getInstance().otherPayTypeList.size() > 0) {

                                                    for (PayTypeData typeData : AppData.getInstance().otherPayTypeList) {
                                                        if (typeData.getPmt_tag() != null && typeData.getPmt_tag().equals(cancelModel.getPmt_tag())) {
                                                            pmt_type = typeData.getPmt_type();
                                                            break;


                                                        }
                                                    }
                                                }

                                                // Only this branch sets out_no, from refundOutNo, so
                                                // it appears on these receipts and in the record
                                                // stored below.
                                                cancelModel.setOut_no(fragment.refundOutNo);

                                                // Prints when pmt_type is null or contains neither
                                                // the character 5 nor the character 1. For example,
                                                // "23" prints, while "15" and "41" do not. Unlike
                                                // the local branch, printReceipt is called without
                                                // checking printType.
                                                if ((pmt_type != null && pmt_type.indexOf("5") == -1 && pmt_type.indexOf("1") == -1) || pmt_type == null) {
                                                    for (int i = 0; i < AppData.printCount; i++) {
                                                        CashPrintModel printModel = PrintConstant.getCancelPrintFormat(fragment.getActivity(), cancelModel, fragment.payOrderModel.getPmt_tag(), i);
                                                        fragment.printModels.add(printModel);
                                                    }
                                                    fragment.printReceipt(fragment.printModels, 1);

                                                }
                                            }
                                        }


                                        // The successful cancel is stored as its own encrypted row
                                        // with an empty voucher number and status "2".
                                        String refundTime = cancelModel.getRefund_time();
                                        String orderNo = cancelModel.getOrd_no();
                                        String transNo = "";
                                        String mctNo = PrefsStore.getString(fragment.getActivity(), "mct_no", "");
                                        String transAmt = cancelModel.getTrade_amount();

                                        TradeCacheDao tradeDao = new TradeCacheDao(fragment.getActivity());
                                        try {
                                            tradeDao.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(cancelModel)), orderNo, transNo, mctNo, transAmt, refundTime, "2");
                                            // The original order's refunded total grows by this
                                            // cancel: a stored RefundAmt of "500" plus a
                                            // trade_amount of "300" becomes "800". It reads
                                            // tradeCacheModel, which the 6168 branch fills. The
                                            // finally block closes the DAO even when a parse here
                                            // throws.
                                            tradeDao.updateRefundAmt(fragment.tradeCacheModel.getOrder_id(), String.format("%.0f", Double.parseDouble(fragment.tradeCacheModel.getRefundAmt()) + Double.parseDouble(cancelModel.getTrade_amount())));
                                        } finally {
                                            tradeDao.close();
                                        }
                                    } else {
                                        if (fragment.isRefundMode()) {
                                            fragment.resultCode = "02";
                                            fragment.resultMessage = fragment.getString(R.string.returnerror);
                                        }
                                        fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                                    }
                                } else { //校验失败
                                    if (fragment.isRefundMode()) {
                                        fragment.resultCode = "02";
                                        fragment.resultMessage = fragment.getString(R.string.sign_err);
                                    }
                                    fragment.showResultDialog(fragment.getString(R.string.sign_err), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                                }

                            } else {
                                //处理错误
                                if (!ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {
                                    if (fragment.isRefundMode()) {
                                        fragment.resultCode = "02";
                                        fragment.resultMessage = model.getMsg();
                                    }
                                    fragment.showResultDialog(model.getMsg(), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);



                                    // tradeDaoState is the variable declared under case 6269.
                                    // Switch cases share one scope, so it is visible here and gets
                                    // a new DAO before use.
                                    tradeDaoState = new TradeCacheDao(fragment.getActivity());
                                    tradeDaoState.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.refundCancelModel)), fragment.refundCancelModel.getOrd_no(), null, PrefsStore.getString(fragment.getActivity(), "mct_no", ""), fragment.refundCancelModel.getTrade_amount(), fragment.refundCancelModel.getRefund_time(), "99");
                                    tradeDaoState.close();
                                }


                            }
                        } else {
                            if (fragment.isRefundMode()) {
                                fragment.resultCode = "02";
                                fragment.resultMessage = fragment.getString(R.string.returnerror);
                            }
                            fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        }
                    }
                    break;
                case 6286:
                    fragment.requestStage = 0;
                    fragment.dismissWaitDialog();
                    break;
                case 6287: {
                    fragment.dismissWaitDialog();
                    fragment.requestStage = 0;
                    String errorMsg;
                    if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                        errorMsg = fragment.getString(R.string.conn_err);

                    } else {
                        errorMsg = fragment.getString(R.string.net_err);
                    }


                    if (fragment.isRefundMode()) {
                        fragment.resultCode = "02";
                        fragment.resultMessage = errorMsg;
                        fragment.showResultDialog(errorMsg, 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                    } else {
                        DialogHelper.showMessageDialog(errorMsg, 2, fragment.getActivity(), fragment.cancelTradeHandler);
                    }

                    LogUtil2.log(fragment.logTag, "Comm4ModelAnylize.Error->" + errorMsg, 2);

                    break;
                }
                case 6288:
                    // This reply neither resets requestStage nor hides the wait dialog up front.
                    // On success the next request shows the wait dialog again.
                    if (msg.obj != null) {
                        String returnjson = msg.obj.toString();
                        Model mainModel = null;
                        try {
                            ScreenUtil.logDebug("tokenResult", returnjson);
                            mainModel = AppData.gson.fromJson(returnjson, Model.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only ret 0 proceeds. A parsed reply with another ret shows the server
                        // message; an unparsed one shows returnerror.
                        if (mainModel != null && mainModel.getRet() == 0) {

                            //请求数据解析
                            String data = null;
                            try {
                                data = mainModel.getData();
                                // The data field is AES-decrypted with fragment.aesKey and must
                                // hold an app_token key. JSONObject.getString throws when that key
                                // is missing. The catch below then hides the dialog and shows a
                                // toast, with no result code set.
                                String result = Crypto.aesDecrypt(data, fragment.aesKey);
                                ScreenUtil.logDebug("dataJson", result);
                                JSONObject objects = new JSONObject(result);
                                fragment.appToken = objects.getString("app_token");
                                // If the app list was not cached yet, it is loaded and the token
                                // is also written to AppDataStore for currentAppId. Every cached
                                // entry whose id equals currentAppId then takes the token in
                                // memory.
                                if (fragment.appItemList == null) {
                                    AppDataStore appStore = new AppDataStore(fragment.getActivity());
                                    fragment.appItemList = appStore.getAllApps();
                                    appStore.updateAppToken(fragment.appToken, fragment.currentAppId);
                                }
                                for (AppGeneralData.AppItemData data1 : fragment.appItemList) {
                                    if (fragment.currentAppId.equals(data1.getApp_id())) {
                                        data1.setApp_token(fragment.appToken);
                                    }
                                }

                                // refundFlowType 1 closes the app order appTradeNo with charge
                                // type "4" and the stored appDetailInfo; any other type requests
                                // the app refund.
                                if (fragment.refundFlowType == 1) {
                                    Logger.logInfo("closeAppReady", fragment.appTradeNo + "   " + fragment.appDetailInfo);
                                    String orderNo = fragment.appTradeNo;
                                    String chargeType = "4";
                                    fragment.showWaitDialog(fragment.getString(R.string.waitting), false);
                                    fragment.requestOrderClose(orderNo, chargeType, fragment.appDetailInfo);

                                } else {

                                    fragment.showWaitDialog(fragment.getString(R.string.waitting), false);
                                    fragment.requestAppRefund();
                                }
                            } catch (Exception e) {
                                fragment.dismissWaitDialog();
                                e.printStackTrace();
                                ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.returnerror));
                            }

                        } else if (mainModel != null) {
                            // Both failure paths hide the wait dialog and record "02" in refund
                            // mode.
                            fragment.dismissWaitDialog();
                            if (fragment.isRefundMode()) {
                                fragment.resultCode = "02";
                                fragment.resultMessage = mainModel.getMsg();
                            }
                            fragment.showResultDialog(mainModel.getMsg(), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        } else {
                            fragment.dismissWaitDialog();
                            if (fragment.isRefundMode()) {
                                fragment.resultCode = "02";
                                fragment.resultMessage = fragment.getString(R.string.returnerror);
                            }
                            fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        }

                    }
                    break;

                case 6296:
                    fragment.dismissWaitDialog();
                    fragment.requestStage = 0;
                    break;
                case 6297: {
                    fragment.dismissWaitDialog();
                    fragment.requestStage = 0;
                    String errorMsg;
                    if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                        errorMsg = fragment.getString(R.string.conn_err);

                    } else {
                        errorMsg = fragment.getString(R.string.net_err);
                    }


                    if (fragment.isRefundMode()) {
                        fragment.resultCode = "02";
                        fragment.resultMessage = errorMsg;
                        fragment.showResultDialog(errorMsg, 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                    } else {
                        DialogHelper.showMessageDialog(errorMsg, 2, fragment.getActivity(), fragment.cancelTradeHandler);
                    }

                    LogUtil2.log(fragment.logTag, "Comm5ModelAnylize.Error->" + errorMsg, 2);
                    break;
                }
                case 6298:
                    // Only requestStage is reset here; the wait dialog is hidden on the failure
                    // paths below.
                    fragment.requestStage = 0;
                    if (msg.obj != null) {
                        String returnjson = msg.obj.toString();
                        Model model1 = null;
                        try {
                            ScreenUtil.logDebug("strModel", returnjson);
                            model1 = AppData.gson.fromJson(returnjson, Model.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (model1 != null && model1.getRet() == 0) {
                            //请求数据解析
                            String data = "";
                            try {
                                // When buildResponse throws, the catch reports returnerror and
                                // data keeps its initial empty string, so the isEmpty check below
                                // skips the token request.
                                data = PayUtils.buildResponse(fragment.getActivity(), model1);
                            } catch (Exception e) {

                                e.printStackTrace();
                                fragment.dismissWaitDialog();
                                if (fragment.isRefundMode()) {
                                    fragment.resultCode = "02";
                                    fragment.resultMessage = fragment.getString(R.string.returnerror);
                                }
                                fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                            }
                            ScreenUtil.logDebug("data:", data);
                            if (!TextUtils.isEmpty(data)) {
                                // The app detail is kept on the fragment, and its aes_key is
                                // copied to the first cached app whose id equals currentAppId.
                                // requestAppToken is then called with that detail.
                                fragment.appDetailInfo = AppData.gson.fromJson(data, AppDetailInfo.class);
                                for (AppGeneralData.AppItemData appItemData : fragment.appItemList) {
                                    if (appItemData.getApp_id().equals(fragment.currentAppId)) {
                                        appItemData.setAes_key(fragment.appDetailInfo.getAes_key());
                                        break;
                                    }
                                }

                                fragment.requestAppToken(fragment.appDetailInfo);
                            }
                        } else if (model1 != null) {
                            fragment.dismissWaitDialog();

                            if (fragment.isRefundMode()) {
                                fragment.resultCode = "02";
                                fragment.resultMessage = model1.getMsg();
                            }
                            fragment.showResultDialog(model1.getMsg(), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        } else {
                            fragment.dismissWaitDialog();

                            if (fragment.isRefundMode()) {
                                fragment.resultCode = "02";
                                fragment.resultMessage = fragment.getString(R.string.returnerror);
                            }
                            fragment.showResultDialog(fragment.getString(R.string.returnerror), 2, 32, fragment.getActivity(), fragment.cancelTradeHandler);
                        }

                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
