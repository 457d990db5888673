/*
 * Turns replies to TradeSearchFragment's list and detail requests into screen changes. Each
 * handled case first resets the fragment's requestState; the list case parses a page of trades and
 * appends it, replacing the rows when a fresh search is pending, and falls back once to the
 * history database when the current one returns nothing. The detail case updates the matching row
 * in trades and opens the payment or refund detail screen. The fragment's package-private fields
 * are the shared state: SearchQueryRunnable and requestTradeList set them before a request, and
 * this handler reads and rewrites them afterwards.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.Intent;
import android.os.Bundle;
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
import com.brilavo.smartphonepos.model.TradeDataModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.TradeConverter;

import java.util.List;

/**
 * Applies network results to TradeSearchFragment. Any exception in a branch is swallowed and only
 * the wait dialog is dismissed, so a bad reply leaves the rest of the screen as it was.
 */
class TradeHttpHandler extends Handler {
    final TradeSearchFragment fragment;

    TradeHttpHandler(TradeSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Replies arriving after the fragment has left its activity are dropped, since every
            // case below needs getActivity() for dialogs, strings or intents.
            if (fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                //http 的回调
                case 6166: {
                    // These two cases read nothing from msg.obj; they only mark the request
                    // finished, clear loading and hide the wait dialog.
                    fragment.requestState = 0;
                    fragment.loading = false;
                    fragment.dismissWaitDialog();
                    break;
                }
                case 6167: {
                    fragment.requestState = 0;
                    fragment.loading = false;
                    fragment.dismissWaitDialog();
                    break;
                }
                case 6168: {
                    fragment.requestState = 0;
                    fragment.loading = false;
                    // A null payload skips all parsing; the wait dialog is still dismissed after
                    // this if.
                    if (msg.obj != null) {
                        String modelStr = msg.obj.toString();
                        //解析返回结果
                        Model model = null;
                        // Malformed JSON leaves model null, which leads to the return-error dialog
                        // below instead of an exception.
                        try {
                            Logger.logInfo("modelStr", modelStr);
                            model = AppData.gson.fromJson(modelStr, Model.class);
                        } catch (Exception e) {

                        }
                        if (model == null) {
                            DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2,
                                    fragment.getActivity(), fragment.httpHandler);
                        } else {
                            //响应的结果码
                            int retcode = model.getRet();
                            // ret 0 is success; any other value goes first to ErrorHelper, and a
                            // dialog is shown only if ErrorHelper did not handle it.
                            if (retcode == 0) {
                                // buildResponse turns the reply model into the payload JSON; a
                                // null result ends the case with only the wait dialog dismissed.
                                String data = PayUtils.buildResponse(fragment.getActivity(), model);
                                if (data != null) {
                                    Logger.logInfo("data", data);
                                    //订单list
                                    TradeDataModel tradeDataModel = null;
                                    try {
                                        tradeDataModel = AppData.gson.fromJson(data, TradeDataModel.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    // A failed parse leaves tradeDataModel null and the list
                                    // untouched. Otherwise pageNo takes the server's page, so the
                                    // next requestTradeList asks for one more: a reply for page 2
                                    // makes the next call send page=3.
                                    if (tradeDataModel != null) {
                                        //页面代码
                                        fragment.pageNo = tradeDataModel.getPages().getPage();
                                        // A non-empty page is converted to cache rows and
                                        // appended; an empty page triggers the history fallback or
                                        // the no-result toast.
                                        if (tradeDataModel.getList() != null && tradeDataModel.getList().size() > 0) {
                                            List<TradeCacheModel> newTrades = TradeConverter.toCacheList(tradeDataModel.getList());
                                            if (fragment.getActivity() != null) {
                                                // newSearch means these rows answer a fresh query:
                                                // scroll to the top and drop the old rows and the
                                                // adapter cache before appending, then clear the
                                                // flag so later pages append.
                                                if (fragment.newSearch) {
                                                    fragment.newSearch = !fragment.newSearch;
                                                    fragment.listView.setSelection(0);
                                                    fragment.trades.clear();
                                                    fragment.adapter.clearCache();
                                                }
                                                fragment.trades.addAll(newTrades);
                                                fragment.adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // First empty reply outside history mode: reset to
                                            // page 0, switch historyMode on and request again from
                                            // the history database. newSearch stays set, so the
                                            // history reply still replaces the old rows.
                                            if (!fragment.historyMode) {
                                                //开启历史数据访问，做重新访问
                                                fragment.pageNo = 0;
                                                fragment.historyMode = !fragment.historyMode;
                                                fragment.requestTradeList(fragment.historyMode);
                                            } else if (fragment.newSearch) {
                                                fragment.newSearch = !fragment.newSearch;
                                                fragment.listView.setSelection(0);
                                                fragment.trades.clear();
                                                fragment.adapter.notifyDataSetChanged();
                                                ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.wssjg));
                                            } else {
                                                ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.wssjg));
                                            }
                                        }
                                        // Runs after both branches, so the tip text shows whenever
                                        // trades ends up empty.
                                        fragment.updateEmptyView();
                                    }
                                }
                            } else {
                                // handleRetCode receives the fragment's handler and returns true
                                // when it dealt with the code itself; otherwise the server's msg
                                // is shown, or the generic return error when msg is null.
                                if (!ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {
                                    String err = null;
                                    if (model.getMsg() != null) {
                                        err = model.getMsg();
                                        DialogHelper.showMessageDialog(err, 2,
                                                fragment.getActivity(), fragment.httpHandler);
                                    } else {
                                        DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2,
                                                fragment.getActivity(), fragment.httpHandler);
                                    }
                                }
                            }
                        }
                    }

                    fragment.dismissWaitDialog();
                    break;
                }
                case 6186: {
                    // Unlike the list cases, loading is left unchanged here and no payload is
                    // read.
                    fragment.requestState = 0;
                    fragment.dismissWaitDialog();
                    break;
                }
                case 6187: {
                    fragment.requestState = 0;
                    fragment.dismissWaitDialog();
                    // With a payload, the message depends on connectivity at handling time:
                    // conn_err when no network is available, net_err otherwise, and both dialogs
                    // report back to uiHandler.
                    if (msg.obj != null) {
                        String message = null;
                        if (!NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            message = fragment.getString(R.string.conn_err);
                            DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.uiHandler);
                        } else {
                            message = fragment.getString(R.string.net_err);
                            DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.uiHandler);
                        }
                    }
                    break;
                }
                case 6188: {
                    // Detail reply for a tapped row: parsed like the list case, but into a single
                    // TradeDataDo.
                    fragment.requestState = 0;
                    // 订单详情查询返回http结果

                    if (msg.obj != null) {
                        String modelStr = msg.obj.toString();
                        //解析返回结果
                        Model model = null;
                        try {
                            Logger.logInfo("modelStr", modelStr);
                            model = AppData.gson.fromJson(modelStr, Model.class);
                        } catch (Exception e) {

                        }
                        if (model == null) {
                            //弹出提示错误信息
                            DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2,
                                    fragment.getActivity(), fragment.httpHandler);
                        } else {
                            //响应的结果码
                            int retcode = model.getRet();
                            if (retcode == 0) {
                                String data = PayUtils.buildResponse(fragment.getActivity(), model);
                                if (data != null) {
                                    if (AppData.debugMode) {
                                        Logger.logInfo("returnJson", data);
                                    }
                                    TradeDataDo tradeModel = null;
                                    try {
                                        tradeModel = AppData.gson.fromJson(data, TradeDataDo.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if (tradeModel != null) {
                                        // Only the first row whose order_id equals the reply's
                                        // ord_no is updated and opened; the break after
                                        // startActivity ends the scan. With no match nothing
                                        // opens, though the wait dialog is still dismissed.
                                        for (TradeCacheModel item : fragment.trades) {
                                            // Types "1" and "4" store a pay-order model and "2"
                                            // and "5" a cancel model, each as encrypted JSON in
                                            // trade_model; any other type keeps the row's existing
                                            // trade_model.
                                            if (tradeModel.getOrd_no() != null && tradeModel.getOrd_no().equals(item.getOrder_id())) {
                                                //更新模型字段
                                                if ("1".equals(tradeModel.getOrd_type())
                                                        || "4".equals(tradeModel.getOrd_type())) {
                                                    PayOrderModel payModel = TradeConverter.toPayOrderModel(tradeModel);
                                                    String payOrderModelJson = AppData.gson.toJson(payModel);
                                                    item.setTrade_model(CryptoUtil.encrypt(payOrderModelJson));
                                                } else if ("2".equals(tradeModel.getOrd_type()) || "5".equals(tradeModel.getOrd_type())) {
                                                    PayCancelModel cancelModel = TradeConverter.toCancelModel(tradeModel);

                                                    String cancelModelJson = AppData.gson.toJson(cancelModel);
                                                    item.setTrade_model(CryptoUtil.encrypt(cancelModelJson));
                                                }
                                                //重新设置标志
                                                if ("1".equals(tradeModel.getStatus())) {
                                                    // Status "1" copies ord_type into the row's type;
                                                    // any other status forces "4". For example, ord_type
                                                    // "2" with status "0" gives type "4".
                                                    item.setType(tradeModel.getOrd_type());
                                                } else {
                                                    item.setType("4");
                                                }
                                                //更新交易金额
                                                item.setAmt(tradeModel.getTrade_amount());
                                                //更新交易流水
                                                item.setVocher_no(tradeModel.getTrade_no());
                                                //更新订单编号
                                                item.setOrder_id(tradeModel.getOrd_no());
                                                //更新订单时间
                                                item.setTradeDate(tradeModel.getTrade_pay_time());


                                                // The screen is chosen by ord_type, not by the
                                                // rewritten type: ord_type "1" with status "0" still
                                                // opens TradeDetailActivity, with status "4" in its
                                                // bundle.
                                                Intent intent = null;

                                                if ("1".equals(tradeModel.getOrd_type())
                                                        || "4".equals(tradeModel.getOrd_type())) {
                                                    //支付结果查询
                                                    intent = new Intent(fragment.getActivity(), TradeDetailActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("isHistoryDb", fragment.historyMode);
                                                    // The model just encrypted into trade_model is
                                                    // decrypted again, so the detail screen receives
                                                    // plain JSON under payInfo.
                                                    String ret = CryptoUtil.decrypt(item.getTrade_model());
                                                    bundle.putString("payInfo", ret);
                                                    String status = item.getType();
                                                    bundle.putString("status", status);
                                                    intent.putExtras(bundle);

                                                } else {
                                                    //撤销和退款查询
                                                    intent = new Intent(fragment.getActivity(), TradeRefundDetailActivity.class);
                                                    // Every other ord_type opens the refund detail
                                                    // screen with payInfo and type 1; no history flag or
                                                    // status is passed.
                                                    Bundle bundle = new Bundle();
                                                    String ret = CryptoUtil.decrypt(item.getTrade_model());
                                                    bundle.putString("payInfo", ret);
                                                    intent.putExtras(bundle);
                                                    intent.putExtra("type", 1);
                                                }
                                                fragment.getActivity().startActivity(intent);
                                                // This break leaves the for loop, not the switch;
                                                // the case then goes on to dismiss the wait dialog.
                                                break;
											}
                                        }
                                    }
                                }
                            } else {
                                if (!ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {
                                    String err = null;
                                    if (model.getMsg() != null) {
                                        err = model.getMsg();
                                        DialogHelper.showMessageDialog(err, 2,
                                                fragment.getActivity(), fragment.httpHandler);
                                    } else {
                                        DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2,
                                                fragment.getActivity(), fragment.httpHandler);
                                    }
                                }
                            }
                        }
                    }
                    fragment.dismissWaitDialog();
                    break;
                }
            }
        } catch (Exception e) {
            fragment.dismissWaitDialog();
        }
    }
}
