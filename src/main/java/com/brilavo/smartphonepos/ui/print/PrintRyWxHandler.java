/*
 * Handles the replies that PrintRyWxFragment's requests post back, on the looper of the thread
 * that created this handler, and switches on msg.what. The reply cases clear the fragment's
 * requestId and dismiss its dialog. Each then shows an error dialog through the fragment's
 * messageHandler, retries as an order query, or turns a successful JSON reply into a
 * TradeCacheModel for printTrade. The fragment's orderKind, pendingOrderNo and progressDialog are
 * read and changed here, so this handler shares that state with the fragment. Any Exception thrown
 * while handling is caught and printed, so it does not escape to the looper.
 */
package com.brilavo.smartphonepos.ui.print;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.TradeConverter;

class PrintRyWxHandler extends Handler {
    final PrintRyWxFragment fragment;
    PrintRyWxHandler(PrintRyWxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Messages that arrive after the fragment is detached are dropped, since every branch
            // needs the activity for strings, dialogs or network checks.
            if (fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Code 6167 reports a failed request. With a non-null obj, the dialog text depends
                // on connectivity: conn_err when NetworkUtil2 finds no network, net_err otherwise.
                // With a null obj nothing is shown.
                case 6167: {
                    fragment.requestId = 0;
                    fragment.dismissDialog();
                    if (msg.obj != null) {

                        String returnData = (String) msg.obj;
                        if (!NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            DialogHelper.showMessageDialog(
                                    fragment.getString(R.string.conn_err),
                                    2,
                                    fragment.getActivity(),
                                    fragment.messageHandler);
                        } else {
                            DialogHelper.showMessageDialog(
                                    fragment.getString(R.string.net_err),
                                    2,
                                    fragment.getActivity(),
                                    fragment.messageHandler);
                        }
                    }
                    break;
                }
                // Code 6166 only resets the request state and closes the dialog, with no message
                // to the user.
                case 6166: {
                    fragment.requestId = 0;
                    fragment.dismissDialog();
                    break;
                }
                // Code 6 closes the progress dialog if it exists and is still showing; requestId
                // is left unchanged.
                case 6:
                    if (fragment.progressDialog != null) {
                        if (fragment.progressDialog.isShowing()) {
                            fragment.progressDialog.dismiss();
                        }
                    }
                    break;
                // Code 6168 carries the reply text in obj; a null obj ends handling once the
                // dialog is closed.
                case 6168: {
                    fragment.requestId = 0;
                    fragment.dismissDialog();

                    if (msg.obj != null) {
                        String result = msg.obj.toString();

                        Model response2 = null;
                        // A parse failure is logged with the raw reply and treated like a null
                        // result, which leads to the returnerror dialog below.
                        try {
                            if (!AppData.isRelease) {
                                Logger.logInfo("cancelResult", result);
                            }
                            response2 = AppData.gson.fromJson(result,
                                    Model.class);
                        } catch (Exception e) {
                            LogUtil2.log(fragment.getActivity(),
                                    "Comm1ModelAnylize dataError->"
                                            + result);
                            response2 = null;
                        }

                        if (response2 == null) {
                            DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror),
                                    2,
                                    fragment.getActivity(),
                                    fragment.messageHandler);
                            return;
                        }
                        // A non-zero errcode is resolved in this order. First,
                        // ErrorHelper.handleRetCode may handle it fully, and when it returns true
                        // nothing more happens here. Next, an orderKind of 1 switches to a query
                        // of pendingOrderNo. Otherwise the server msg is shown, except that a ret
                        // of 8002 shows order_no_exist when AppData.O_2 or AppData.P is set. Every
                        // path returns, so nothing is printed.
                        if (response2.getErrcode() != 0) {
                            if (ErrorHelper.handleRetCode(fragment.getActivity(),
                                    response2, fragment.handler)) {
                            } else if (fragment.orderKind == 1) {
                                // Setting orderKind to 2 before queryOrder means a failed reply to
                                // that query skips this branch and is reported as an error instead
                                // of retrying again.
                                fragment.orderKind = 2;
                                fragment.showMessage( fragment.getString(R.string.waitting), true);
                                fragment.queryOrder(fragment.pendingOrderNo);
                            } else if (AppData.O_2 || AppData.P) {
                                if (response2.getRet() == 8002) {
                                    DialogHelper.showMessageDialog(
                                            fragment.getString(R.string.order_no_exist),
                                            2,
                                            fragment.getActivity(),
                                            fragment.messageHandler);
                                } else {
                                    DialogHelper.showMessageDialog(
                                            response2.getMsg(), 2,
                                            fragment.getActivity(), fragment.messageHandler);
                                }
                            } else {
                                DialogHelper.showMessageDialog(
                                        response2.getMsg(), 2,
                                        fragment.getActivity(), fragment.messageHandler);
                            }
                            return;

                        }

                        // PayUtils.buildResponse yields the JSON that is parsed as TradeDataDo; a
                        // null result is reported with the sign_err dialog.
                        String pmResult = PayUtils.buildResponse(fragment.getActivity(),
                                response2);
                        if (pmResult != null) {
                            if (!AppData.isRelease) {
                                Logger.logInfo("json", pmResult);
                            }
                            TradeDataDo data = null;
                            // Only JsonSyntaxException is caught here; data then stays null and
                            // the returnerror dialog below is shown.
                            try {
                                data = AppData.gson.fromJson(pmResult,
                                        TradeDataDo.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                // Only status "1" goes on to printing; any other status, including
                                // a null one, shows the jyswzf dialog.
                                if (!"1".equals(data.getStatus())) {
                                    DialogHelper.showMessageDialog(fragment.getString(R.string.jyswzf),
                                            2, fragment.getActivity(),
                                            fragment.messageHandler);
                                    return;
                                }
                                // The cache model copies type, amount, voucher number, order id
                                // and pay time straight from the trade data.
                                TradeCacheModel model = new TradeCacheModel();
                                model.setType(data.getOrd_type());
                                model.setAmt(data.getTrade_amount());
                                model.setVocher_no(data.getTrade_no());
                                model.setOrder_id(data.getOrd_no());
                                model.setTradeDate(data.getTrade_pay_time());


                                String payData = null;
                                // Ord_type "1" stores an encrypted PayOrderModel and "2" an
                                // encrypted PayCancelModel, the same pairing that
                                // PrintTradeFragment.printLastTrade decrypts by type. Any other
                                // type leaves trade_model unset.
                                if ("1".equals(data.getOrd_type())) {
                                    PayOrderModel orderModel = TradeConverter.toPayOrderModel(data);
                                    payData = AppData.gson.toJson(orderModel);
                                    payData = CryptoUtil.encrypt(payData);
                                    model.setTrade_model(payData);
                                } else if ("2".equals(data
                                        .getOrd_type())) {
                                    PayCancelModel orderModel = TradeConverter
                                            .toCancelModel(data);
                                    payData = AppData.gson.toJson(orderModel);
                                    payData = CryptoUtil.encrypt(payData);
                                    model.setTrade_model(payData);
                                }


                                // printTrade receives the model whether or not trade_model was set
                                // above.
                                fragment. printTrade(model);

                            } else {
                                DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror),
                                        2, fragment.getActivity(),
                                        fragment.messageHandler);
                            }
                        } else {
                            DialogHelper.showMessageDialog(fragment.getString(R.string.sign_err),
                                    2, fragment.getActivity(),
                                    fragment.messageHandler);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
};
