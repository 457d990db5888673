/*
 * Handles result and control messages for the scan-to-pay fragment, switching on msg.what and
 * writing the fragment's flags directly. Codes 10, 11 and 4024 arm the order poll, and 12 and 4025
 * call cancelOrder. The 611x codes handle cancel and close results, the 616x codes query results,
 * and the 618x codes send-code results; a status of 1 or 4 in a decoded payment payload finishes
 * the activity with end=1 or end=0. The 619x codes handle the app-detail result, which calls
 * requestAppToken on success. The 628x codes handle the token result, which calls queryOrder when
 * appMode is 1 or 2. Flags such as downloadState, endCheckState, cancelStatus, cancelPending and
 * finishing are shared across cases and decide whether later results reschedule, are ignored or
 * end the page.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import org.json.JSONObject;

/**
 * 扫码支付页面的消息处理器。
 */
class ScanInOneMainHandler extends Handler {
    /**
     * Every case reads and writes this fragment's fields directly, so a flag set by one message
     * changes how later messages behave.
     */
    final ScanInOneFragment fragment;

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread. Create this
     * on the thread that owns the fragment's state, normally the main thread.
     */
    ScanInOneMainHandler(ScanInOneFragment fragment) {
        // The field holds a strong reference, so while any message or runnable still sits in this
        // handler's queue, the fragment stays reachable.
        this.fragment = fragment;
    }

    /**
     * msg.what selects the step. For result codes, msg.obj carries the response text; for 6111 it
     * carries error text cast to String. msg.arg1 is read only by 4024 and 4025.
     */
    @Override
    public void handleMessage(Message msg) {
        // Any exception escaping a case is printed and the rest of that case is skipped. The
        // handler keeps running for later messages.
        try {
            // Messages that arrive after the fragment is detached are dropped, since nearly every
            // case uses the activity for strings, dialogs or finish().
            if (fragment.getActivity() == null) {
                // Returning here skips the switch entirely, so for a message that arrives after
                // detach, lastRequestType is not reset and no dialog is dismissed.
                return;
            }
            // Codes not listed below reach the default branch and are ignored without any state
            // change.
            switch (msg.what) {
                // Codes 10, 11 and 4024 with arg1 11 all end in schedulePoll(3000L). Only code 10
                // also requires downloadState 1 and raises endCheckState first.
                case 10: {
                    // The poll is armed only when downloadState is 1; otherwise the message has no
                    // effect.
                    if (fragment.downloadState == 1) {
                        // Setting endCheckState to 1 enables every later reschedule guarded by
                        // downloadState == 1 && endCheckState == 1, until a 6166 message clears it
                        // again.
                        fragment.endCheckState = 1;
                        fragment.schedulePoll(3000L);
                    }
                    break;
                }
                // Unlike code 10, this schedules the poll without checking downloadState or
                // endCheckState, and it leaves endCheckState untouched.
                case 11: {
                    fragment.schedulePoll(3000L);
                    break;
                }
                // No flag is checked before cancelOrder, so a code 12 received while the page is
                // already finishing still calls it.
                case 12: {
                    fragment.cancelOrder();
                    break;
                }
                case 4024: {
                    // This acts only when arg1 is 11, giving the same follow-up as message 11.
                    if (msg.arg1 == 11) {
                        fragment.schedulePoll(3000L);
                    }
                    break;
                }
                case 4025: {
                    // This acts only when arg1 is 12, giving the same follow-up as message 12.
                    if (msg.arg1 == 12) {
                        fragment.cancelOrder();
                    }
                    break;
                }
                case 6110: {
                    // This outcome only resets lastRequestType and dismisses the wait dialog. It
                    // neither counts toward cancelStatus nor shows a dialog, unlike 6111.
                    fragment.lastRequestType = 0;
                    fragment.dismissWaitDialog();
                    break;
                }
                case 6111: {
                    fragment.lastRequestType = 0;
                    fragment.dismissWaitDialog();
                    // The cast expects msg.obj to be a String or null. Any other type throws, the
                    // outer catch prints it, and the rest of this case is skipped, including the
                    // exit check.
                    String errMsg = (String) msg.obj;
                    if (fragment.getActivity() != null) {
                        if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            // With an activity present, the text from msg.obj is replaced:
                            // cancel_trade_err when the network is reachable, net_err otherwise.
                            errMsg = fragment.getString(R.string.cancel_trade_err);
                        } else {
                            errMsg = fragment.getString(R.string.net_err);
                        }
                        DialogHelper.showMessageDialog(errMsg, 2,
                                fragment.getActivity(), fragment.uiHandler);
                    }
                    // The count rises whether or not a dialog was shown. The 6112 case reads the
                    // same counter with its lower limit, so failures here bring that exit closer.
                    fragment.cancelStatus++;
                    StringBuffer sbBugg = new StringBuffer("");
                    // payResult must already be set when this runs; a null payResult would throw
                    // here and skip the exit check below.
                    sbBugg.append(errMsg + " ord_no:" + fragment.payResult.getOrd_no() + "\t");
                    sbBugg.append("currExitTime:" + fragment.cancelStatus);
                    // When an activity is attached, the logged text is the replaced message chosen
                    // above, not the original msg.obj text.
                    LogUtil2.log(fragment.getActivity(), sbBugg.toString());
                    sbBugg.delete(0, sbBugg.length());
                    // The activity gives up and finishes with end=0 on the fourth counted failure
                    // (cancelStatus 4). The close-result case gives up as soon as the shared count
                    // passes 1.
                    if (fragment.cancelStatus > 3) {
                        Intent intent = new Intent();
                        intent.putExtra("end", 0);
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                    }
                    break;
                }
                // 关闭订单结果
                case 6112: {
                    // On every path through the close result, lastRequestType is reset and the
                    // wait dialog dismissed before the outcome is decided.
                    fragment.lastRequestType = 0;
                    fragment.dismissWaitDialog();
                    StringBuffer sbBugg = new StringBuffer("");
                    // The log line records sendError, scanMode and cancelStatus from before this
                    // result, plus the order number. The close response fields are appended later,
                    // and the line is written once near the end.
                    sbBugg.append("isSendErr:" + fragment.sendError + "\t");
                    sbBugg.append("isScanMode:" + fragment.scanMode + "\t");
                    sbBugg.append("currExitTime:" + fragment.cancelStatus);
                    sbBugg.append("ord_no:" + fragment.payResult.getOrd_no() + "\t");
                    String strModelCancel;
                    // When sendError is false and scanMode is true, the close response is not
                    // inspected and the page closes directly. Otherwise the response decides the
                    // outcome, and a missing body counts as one failure.
                    if (fragment.sendError || !fragment.scanMode) {
                        // A null body skips parsing and is counted as a failure in the else branch
                        // further down, with no dialog.
                        if (msg.obj != null) {
                            strModelCancel = msg.obj.toString();
                            Model model = null;
                            try {
                                Logger.logInfo("cancelModel", strModelCancel);
                                // A parse exception is swallowed silently, leaving model null so
                                // that the unparsable branch below shows returnerror and counts a
                                // failure.
                                model = AppData.gson.fromJson(strModelCancel, Model.class);
                            } catch (Exception e) {
                            }
                            if (model != null) {
                                sbBugg.append("关闭订单返回: " + "errcode=" + model.getErrcode()
                                        + "\tret=" + model.getRet() + "\tmsg=" + model.getMsg() + "\t");
                                // Only errcode 0 closes the page from the inspected path. Any
                                // other errcode goes to ErrorHelper first and is counted only when
                                // ErrorHelper does not handle it.
                                if (model.getErrcode() == 0) {
                                    // The poll runnable is removed before closing, so no further
                                    // poll runs after the page closes.
                                    fragment.mainHandler.removeCallbacks(fragment.pollRunnable);
                                    fragment.closeAndFinish();
                                } else if (!ErrorHelper.handleRetCode(fragment.getActivity(), model,
                                        fragment.handler)) {
                                    // The server message is shown with dialog code 8200 when
                                    // present. Without a message, the generic no_err_msg text is
                                    // shown through the two-argument-code form instead.
                                    if (model.getMsg() != null) {
                                        DialogHelper.showMessageDialog(model.getMsg(), 2,
                                                8200, fragment.getActivity(), fragment.uiHandler);
                                    } else {
                                        DialogHelper.showMessageDialog(
                                                fragment.getString(R.string.no_err_msg), 2,
                                                fragment.getActivity(), fragment.uiHandler);
                                    }
                                    // Only errors not handled by ErrorHelper count toward the exit
                                    // limit.
                                    fragment.cancelStatus++;
                                }
                            } else {
                                // An unparsable close response counts as one failure toward the
                                // exit limit below.
                                DialogHelper.showMessageDialog(
                                        fragment.getString(R.string.returnerror), 2,
                                        fragment.getActivity(), fragment.uiHandler);
                                fragment.cancelStatus++;
                            }
                        } else {
                            // A missing close body is counted silently: no dialog is shown, and
                            // the limit check below may still finish the activity.
                            fragment.cancelStatus++;
                        }
                    } else {
                        fragment.closeAndFinish();
                    }
                    // The log line is written on every path through this case, including after
                    // closeAndFinish and after an ErrorHelper-handled error.
                    LogUtil2.log(fragment.getActivity(), sbBugg.toString());
                    sbBugg.delete(0, sbBugg.length());
                    // cancelStatus is shared with the cancel-failure case above, so failures there
                    // count toward this limit. For example, one failed cancel request makes it 1,
                    // then one failed close result makes it 2, and the activity finishes with
                    // end=0. This check also runs after closeAndFinish.
                    if (fragment.cancelStatus > 1) {
                        Intent intent = new Intent();
                        intent.putExtra("end", 0);
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                    }
                    break;
                }
                case 6166: {
                    // The query-stop result ends waiting on all paths: it resets lastRequestType
                    // and dismisses the dialog before touching the poll flags.
                    fragment.lastRequestType = 0;
                    fragment.dismissWaitDialog();
                    // Reschedules that test downloadState == 1 && endCheckState == 1 stop once
                    // this is cleared.
                    if (fragment.downloadState == 1 && fragment.endCheckState == 1) {
                        fragment.endCheckState = 0;
                    }
                    // payQueryFailed is cleared here just as in 6167 and 6168, so every query
                    // outcome leaves it false.
                    fragment.payQueryFailed = false;
                    if (!AppData.isRelease) {
                        Logger.logInfo("netpay queryStop", "");
                    }
                    break;
                }
                case 6167: {
                    fragment.lastRequestType = 0;
                    // Only lastRequestType is reset before this guard. When the page is exiting or
                    // has succeeded, nothing else changes and no retry is posted.
                    if (fragment.cancelPending || fragment.finishing) {
                        LogUtil2.log(fragment.getActivity(),
                                "orderAlreadyExitOrSuccess->"
                                        + fragment.cancelPending + "_"
                                        + fragment.finishing);
                    } else {
                        if (fragment.downloadState == 1 && fragment.endCheckState == 1) {
                            // The retry is posted after 1 s only while polling is enabled. The
                            // retry tip is set even when no retry is posted.
                            fragment.uiHandler.postDelayed(new QueryRetryTask(this), 1000L);
                        }
                        fragment.payQueryFailed = false;
                        // The retry notice stays in extraTip until the next 6168 result, which
                        // resets it to an empty string before anything else.
                        fragment.extraTip = "查询超时，正在重新查询";
                        if (!AppData.isRelease) {
                            Logger.logInfo("netpay queryError", "");
                        }
                    }
                    break;
                }
                // 查询订单结果
                case 6168: {
                    // lastRequestType is reset first so that a new request can be issued while
                    // this result is still being handled.
                    fragment.lastRequestType = 0;
                    fragment.payQueryFailed = false;
                    fragment.extraTip = "";
                    // Results arriving after exit was requested, or after success, are only
                    // logged. lastRequestType, payQueryFailed and the tip are reset before this
                    // check, so they are cleared even for ignored results.
                    if (fragment.cancelPending || fragment.finishing) {
                        LogUtil2.log(fragment.getActivity(),
                                "orderAlreadyExitOrSuccess->"
                                        + fragment.cancelPending + "_"
                                        + fragment.finishing);
                        break;
                    }
                    String strModel = null;
                    Model queryTrade_model = null;
                    // A null body skips parsing and goes straight to the dismiss-and-confirm
                    // branch at the end of this chain, without polling again.
                    if (msg.obj != null) {
                        strModel = msg.obj.toString();
                        try {
                            // A parse failure is logged with its exception message and leaves
                            // queryTrade_model null, which leads to showCancelConfirm rather than
                            // a retry.
                            queryTrade_model = AppData.gson.fromJson(
                                    strModel, Model.class);
                            if (!AppData.isRelease) {
                                Logger.logInfo("checkRes", queryTrade_model.getRet()
                                        + "   " + queryTrade_model.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtil2.log(fragment.getActivity(), "queryJsonError:" + e.getMessage());
                        }
                        if (queryTrade_model != null) {
                            // errcode 0 only accepts the response envelope. The payment status
                            // comes from the decoded payload, so a failed decode still polls again
                            // when polling is enabled.
                            if (queryTrade_model.getErrcode() == 0) {
                                String checkResult = null;
                                try {
                                    // come == 5 decodes with AppData.openKey; every other
                                    // value uses the two-argument form. A decode failure leaves
                                    // checkResult null and falls through to polling again.
                                    if (fragment.come == 5) {
                                        checkResult = PayUtils.verifyAndDecrypt(
                                                fragment.getActivity(), queryTrade_model, AppData.openKey);
                                    } else {
                                        checkResult = PayUtils.buildResponse(
                                                fragment.getActivity(), queryTrade_model);
                                    }
                                } catch (Exception e) {
                                    LogUtil2.log(fragment.getActivity(), "queryJsonError2:" + e.getMessage());
                                }
                                // Each nested failure here has the same fallback: a null decode or
                                // an unparsable payload both end in the guarded reschedule.
                                if (checkResult != null) {
                                    PayOrderResultModel payOrderResultModel = null;
                                    try {
                                        payOrderResultModel = AppData.gson.fromJson(
                                                checkResult, PayOrderResultModel.class);
                                    } catch (Exception e) {
                                        LogUtil2.log(fragment.getActivity(),
                                                "queryJsonError3:" + e.getMessage());
                                    }
                                    LogUtil2.log(fragment.getActivity(),
                                            "Comm1ModelAnylize-->payOrderResultModel.getStatus():"
                                                    + (payOrderResultModel != null ? "" + payOrderResultModel.getStatus() : "PayOrderResultModel is null"));
                                    if (payOrderResultModel != null) {
                                        // Only status 1 and 4 end the page, with end=1 and end=0.
                                        // Status 2, 9 and any other value keep polling while it is
                                        // enabled.
                                        switch (payOrderResultModel.getStatus()) {
                                            case 1:
                                                fragment.cancelRequested = false;
                                                // finishing is set before finish() so that query or
                                                // send-code results still queued hit the guard at
                                                // the top of their case and are ignored. Clearing
                                                // cancelRequested keeps the end of this case from
                                                // marking cancelPending.
                                                fragment.finishing = true;
                                                // The pending queryRunnable is removed from
                                                // fragment.handler. The pollRunnable that
                                                // mainHandler holds is not touched on this path.
                                                fragment.handler.removeCallbacks(fragment.queryRunnable);
                                                fragment.stopCountdown();
                                                StringBuffer sbBuff = new StringBuffer("");
                                                sbBuff.append("查询返回: " + "status="
                                                        + payOrderResultModel.getStatus() + "\t");
                                                sbBuff.append("trade_account:"
                                                        + payOrderResultModel.getTrade_account() + "\t");
                                                // payResult fields are read only for this log line,
                                                // but payResult must be set; a null would throw
                                                // before setResult and leave the activity open.
                                                sbBuff.append("pmt_tag" + fragment.payResult.getPmt_tag()
                                                        + "," + fragment.payResult.getPmt_name() + "\t");
                                                sbBuff.append("ord_no:" + fragment.payResult.getOrd_no() + "\t");
                                                sbBuff.append("amount:" + fragment.payResult.getTrade_amount());
                                                LogUtil2.log(fragment.getActivity(), sbBuff.toString());
                                                sbBuff.delete(0, sbBuff.length());
                                                fragment.showWaitDialog("支付完成");
                                                // The result carries end=1, buyer account, order
                                                // number, status, the decoded response text and the
                                                // serialized payOrder.
                                                Intent intent = new Intent();
                                                intent.putExtra("end", 1);
                                                intent.putExtra("buyerLogonId",
                                                        payOrderResultModel.getTrade_account());
                                                intent.putExtra("tradeNo", payOrderResultModel.getOrd_no());
                                                intent.putExtra("thdstatus", payOrderResultModel.getStatus());
                                                intent.putExtra("payBackModel", checkResult);
                                                // listmodel carries the fragment's payOrder
                                                // serialized by Gson; a null payOrder serializes to
                                                // the text null.
                                                intent.putExtra("listmodel", AppData.gson.toJson(fragment.payOrder));
                                                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                                                fragment.getActivity().finish();
                                                break;
                                            // Status 4 stops the countdown and finishes with
                                            // end=0. Unlike status 1, it leaves finishing unset
                                            // and does not remove queryRunnable, so the
                                            // cancelPending step after the switch can still run.
                                            case 4:
                                                fragment.stopCountdown();
                                                Intent intent1 = new Intent();
                                                intent1.putExtra("end", 0);
                                                fragment.getActivity().setResult(Activity.RESULT_OK, intent1);
                                                fragment.getActivity().finish();
                                                break;
                                            // In this query path, statuses 2 and 9 behave exactly
                                            // like the default branch. The send-code path instead
                                            // restarts the countdown with its own text for each of
                                            // them.
                                            case 2:
                                            case 9:
                                                if (fragment.downloadState == 1
                                                        && fragment.endCheckState == 1) {
                                                    fragment.schedulePoll(3000L);
                                                }
                                                break;
                                            default:
                                                if (fragment.downloadState == 1
                                                        && fragment.endCheckState == 1) {
                                                    fragment.schedulePoll(3000L);
                                                }
                                        }
                                    } else if (fragment.downloadState == 1
                                            && fragment.endCheckState == 1) {
                                        fragment.schedulePoll(3000L);
                                    }
                                } else if (fragment.downloadState == 1
                                        && fragment.endCheckState == 1) {
                                    fragment.schedulePoll(3000L);
                                }
                            } else if (!ErrorHelper.handleRetCode(fragment.getActivity(),
                                    queryTrade_model, fragment.handler)) {
                                // Whether or not the envelope carries a message, the outcome is
                                // the same guarded reschedule, and the message itself is not
                                // shown.
                                if (queryTrade_model.getMsg() != null) {
                                    if (fragment.downloadState == 1
                                            && fragment.endCheckState == 1) {
                                        fragment.schedulePoll(3000L);
                                    }
                                } else if (fragment.downloadState == 1
                                        && fragment.endCheckState == 1) {
                                    fragment.schedulePoll(3000L);
                                }
                            }
                        } else {
                            LogUtil2.log(fragment.getActivity(), "queryTrade_model is null");
                            fragment.dismissWaitDialog();
                            // An unparsable query body stops waiting and hands over to
                            // showCancelConfirm instead of polling again.
                            fragment.showCancelConfirm();
                        }
                    } else {
                        fragment.dismissWaitDialog();
                        fragment.showCancelConfirm();
                    }
                    // This check runs after every handled query outcome, including status 4, which
                    // has already finished the page. Status 1 cleared cancelRequested above, so it
                    // skips this.
                    if (fragment.cancelRequested) {
                        LogUtil2.log(fragment.getActivity(),
                                "isReadyExit->exitCheckTime:"
                                        + fragment.pollCount + "_" + fragment.cancelPending);
                        // This is set after the result is handled, so the next query result is
                        // dropped by the cancelPending guard at the top of this case. The log line
                        // above prints the value from before this assignment.
                        fragment.cancelPending = true;
                    }
                    break;
                }
                case 6186: {
                    // The loading dialog is dismissed here directly, not through
                    // dismissWaitDialog, and only when it exists and is showing.
                    fragment.lastRequestType = 0;
                    if (fragment.waitDialog != null && fragment.waitDialog.isShowing()) {
                        fragment.waitDialog.dismiss();
                    }
                    // The loading dialog is closed first. Then a delayed runnable is posted and
                    // polling is re-armed in 3 s without checking downloadState.
                    fragment.mainHandler.postDelayed(new ClearPayingTask(this), 1500L);
                    // Setting sendError makes a later close result inspect its response instead of
                    // closing directly. The send-code cases 6187 and 6188 set it the same way.
                    fragment.sendError = true;
                    fragment.firstQuery = true;
                    fragment.endCheckState = 1;
                    fragment.schedulePoll(3000L);
                    break;
                }
                case 6187: {
                    // The flags below are set before the guard, matching 6186 and 6188, so every
                    // send-code outcome leaves polling enabled and sendError raised.
                    fragment.lastRequestType = 0;
                    fragment.sendError = true;
                    fragment.firstQuery = true;
                    fragment.endCheckState = 1;
                    // The flags above are set even when this result is ignored, so later close
                    // results still inspect their response.
                    if (fragment.cancelPending || fragment.finishing) {
                        LogUtil2.log(fragment.getActivity(),
                                "orderAlreadyExitOrSuccess->isWantExit:" + fragment.cancelPending
                                        + "_isPaySuccess:" + fragment.finishing
                                        + "_sendCodeReqTime:" + fragment.resultState);
                        break;
                    } else {
                        // The timeout tip is stored before the choice dialog, which uses dialog
                        // code 8208 and sends its buttons back through uiHandler.
                        fragment.extraTip = fragment
                                .getString(R.string.overtime_wait);
                        // The user is offered retrying payment or querying the trade, and the
                        // countdown stops while the choice is open.
                        DialogHelper.createMessageDialog(
                                fragment.getActivity(),
                                fragment.getString(R.string.scan_order_err_choose),
                                2, 8208, "重新支付", "查询交易", false,
                                fragment.uiHandler);
                        fragment.stopCountdown();
                    }
                    break;
                }
                // 发送付款码结果
                case 6188: {
                    // lastRequestType is reset before any flag so that the request slot is free
                    // even when the guard below ignores this result.
                    fragment.lastRequestType = 0;
                    // These flags are set for every send-code result, including ignored ones. As a
                    // result, a later close result inspects its response, and the guarded
                    // reschedules stay enabled.
                    fragment.sendError = true;
                    fragment.firstQuery = true;
                    fragment.endCheckState = 1;
                    // This is posted before the exit/success guard, so it runs 1.5 s later even
                    // when this result is ignored.
                    fragment.mainHandler.postDelayed(new ClearPayingStateTask(this), 1500L);
                    if (fragment.cancelPending || fragment.finishing) {
                        LogUtil2.log(fragment.getActivity(),
                                "orderAlreadyExitOrSuccess->"
                                        + fragment.cancelPending + "_"
                                        + fragment.finishing);
                        break;
                    } else {
                        // The countdown starts only for results that pass the guard above.
                        fragment.startCountdown(fragment.getString(R.string.paying), true);
                    }
                    // The send-code body is parsed only after the countdown has started. Every
                    // failure branch below therefore stops it or clears countdownRunning.
                    String strModelRes = null;
                    Model model = null;
                    if (msg.obj != null) {
                        strModelRes = msg.obj.toString();
                        try {
                            // A parse exception is swallowed silently, leaving model null, so the
                            // error branch shows returnerror and keeps polling.
                            model = AppData.gson.fromJson(strModelRes, Model.class);
                            if (!AppData.isRelease) {
                                ScreenUtil.logDebug("codeRes:", model.getRet()
                                        + "  " + model.getMsg());
                            }
                        } catch (Exception e) {
                        }
                        // This is set for any non-null send-code body, whether or not it parsed.
                        fragment.codeBusy = true;
                        LogUtil2.log(
                                fragment.getActivity(),
                                "sendCodeAnylize:"
                                        + (model != null ? model.getRet()
                                        + "_" + model.getMsg()
                                        : ""));
                        // Success is judged by errcode here and in the query result, but by ret in
                        // the app-detail and token results.
                        if (model != null
                                && model.getErrcode() == 0) {
                            // The payload is decoded the same way as in the query result: come ==
                            // 5 uses AppData.openKey, and every other value uses the two-argument
                            // form.
                            String codeJson = null;
                            try {
                                if (fragment.come == 5) {
                                    codeJson = PayUtils.verifyAndDecrypt(
                                            fragment.getActivity(), model, AppData.openKey);
                                } else {
                                    codeJson = PayUtils.buildResponse(
                                            fragment.getActivity(), model);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (codeJson != null) {
                                if (!AppData.isRelease) {
                                    ScreenUtil.logDebug("codeRes codeJson checkResult", codeJson);
                                }
                                fragment.showWaitDialog(fragment.getString(R.string.paying));
                                // orderLinked is raised as soon as a decoded payload exists,
                                // before its status is known and even if that payload then fails
                                // to parse.
                                fragment.orderLinked = true;
                                PayOrderResultModel payOrderResultModel = null;
                                try {
                                    payOrderResultModel = AppData.gson.fromJson(codeJson,
                                            PayOrderResultModel.class);
                                } catch (Exception e) {
                                }
                                if (payOrderResultModel != null) {
                                    LogUtil2.log(
                                            fragment.getActivity(),
                                            "Comm2ModelAnylize-->payOrderResultModel.getStatus():"
                                                    + payOrderResultModel.getStatus());
                                    switch (payOrderResultModel.getStatus()) {
                                        // Status 1 follows the same steps as in the query result.
                                        // finishing is raised and cancelRequested cleared so that
                                        // queued results are ignored once the activity finishes.
                                        case 1:
                                            fragment.cancelRequested = false;
                                            fragment.finishing = true;
                                            fragment.handler
                                                    .removeCallbacks(fragment.queryRunnable);
                                            fragment.stopCountdown();
                                            StringBuffer sbBuff = new StringBuffer("");
                                            sbBuff.append("主扫返回: " + "status="
                                                    + payOrderResultModel.getStatus() + "\t");
                                            sbBuff.append("trade_account:"
                                                    + payOrderResultModel.getTrade_account() + "\t");
                                            sbBuff.append("pmt_tag" + fragment.payResult.getPmt_tag()
                                                    + "," + fragment.payResult.getPmt_name() + "\t");
                                            sbBuff.append("ord_no:" + fragment.payResult.getOrd_no() + "\t");
                                            sbBuff.append("amount:" + fragment.payResult.getTrade_amount());
                                            LogUtil2.log(fragment.getActivity(), sbBuff.toString());
                                            sbBuff.delete(0, sbBuff.length());
                                            fragment.showWaitDialog("支付完成");
                                            Intent intent = new Intent();
                                            intent.putExtra("end", 1);
                                            intent.putExtra("buyerLogonId",
                                                    payOrderResultModel.getTrade_account());
                                            intent.putExtra("tradeNo", payOrderResultModel.getOrd_no());
                                            intent.putExtra("thdstatus",
                                                    payOrderResultModel.getStatus());
                                            // This path serializes the parsed model again, so only
                                            // fields that PayOrderResultModel maps survive. The
                                            // query path passes the decoded response text
                                            // unchanged.
                                            intent.putExtra("payBackModel",
                                                    AppData.gson.toJson(payOrderResultModel));
                                            intent.putExtra("listmodel",
                                                    AppData.gson.toJson(fragment.payOrder));
                                            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                                            fragment.getActivity().finish();
                                            break;
                                        // Status 4 here finishes with end=0 without calling
                                        // stopCountdown, unlike the same status in the query
                                        // result.
                                        case 4:
                                            Intent intent1 = new Intent();
                                            intent1.putExtra("end", 0);
                                            fragment.getActivity().setResult(Activity.RESULT_OK, intent1);
                                            fragment.getActivity().finish();
                                            break;
                                        case 2:
                                            // Status 2 restarts the countdown with the
                                            // wait_query_result text, then polls again only while
                                            // polling is enabled.
                                            fragment.startCountdown(
                                                    fragment.getString(R.string.wait_query_result), true);
                                            if (fragment.downloadState == 1
                                                    && fragment.endCheckState == 1) {
                                                fragment.schedulePoll(3000L);
                                            }
                                            break;
                                        case 9:
                                            // Status 9 restarts the countdown with the
                                            // input_passwording text, then polls again only while
                                            // polling is enabled.
                                            fragment.startCountdown(
                                                    fragment.getString(R.string.input_passwording), true);
                                            if (fragment.downloadState == 1
                                                    && fragment.endCheckState == 1) {
                                                fragment.schedulePoll(3000L);
                                            }
                                            break;
                                        default:
                                            if (fragment.downloadState == 1
                                                    && fragment.endCheckState == 1) {
                                                fragment.schedulePoll(3000L);
                                            }
                                            // Any other status also shows the state_err dialog,
                                            // posted through mainHandler instead of uiHandler.
                                            DialogHelper.showMessageDialog(
                                                    fragment.getString(R.string.state_err), 2,
                                                    fragment.getActivity(), fragment.mainHandler);
                                    }
                                } else {
                                    if (fragment.downloadState == 1
                                            && fragment.endCheckState == 1) {
                                        fragment.schedulePoll(3000L);
                                    }
                                }
                            } else {
                                // A payload that fails to decode shows returnerror, schedules the
                                // poll without the downloadState guard, and stops the countdown.
                                DialogHelper.showMessageDialog(
                                        fragment.getString(R.string.returnerror), 2,
                                        fragment.getActivity(), fragment.mainHandler);
                                fragment.schedulePoll(3000L);
                                fragment.stopCountdown();
                            }
                        } else {
                            // When ErrorHelper handles the ret code, the method returns at once,
                            // so no poll, countdown or dialog change follows.
                            if (ErrorHelper.handleRetCode(fragment.getActivity(), model,
                                    fragment.handler)) return;
                            // A null model also reaches handleRetCode above before this branch
                            // runs. When ErrorHelper does not handle it, returnerror is shown and
                            // polling continues.
                            if (model != null) {
                                // For errcode 8045 the outcome depends on resultState. At 0 the
                                // message is shown and the countdown stops without polling.
                                // Otherwise the user chooses between querying and exiting while
                                // polling resumes.
                                if (model.getErrcode() == 8045) {
                                    if (fragment.resultState == 0) {
                                        LogUtil2.log(fragment.getActivity(),
                                                "sendCodeErrorReadyToExit->"
                                                        + model.getErrcode() + "_" + model.getMsg());
                                        DialogHelper.showMessageDialog(model.getMsg(), 2,
                                                8200, fragment.getActivity(), fragment.uiHandler);
                                        fragment.stopCountdown();
                                    } else {
                                        // The 8209 choice dialog offers querying the trade or
                                        // exiting. The resultState 0 branch uses dialog code 8200
                                        // with only the server message.
                                        DialogHelper.createMessageDialog(
                                                fragment.getActivity(), model.getMsg(), 2, 8209,
                                                "查询交易", "退出", false, fragment.uiHandler);
                                        fragment.stopCountdown();
                                        fragment.schedulePoll(3000L);
                                    }
                                } else {
                                    // Other error codes show the server message through
                                    // mainHandler and keep polling without any guard on
                                    // downloadState.
                                    DialogHelper.showMessageDialog(model.getMsg(), 2,
                                            fragment.getActivity(), fragment.mainHandler);
                                    fragment.schedulePoll(3000L);
                                    // These failure paths keep polling but only clear
                                    // countdownRunning instead of calling stopCountdown.
                                    fragment.countdownRunning = false;
                                    fragment.dismissWaitDialog();
                                }
                            } else {
                                DialogHelper.showMessageDialog(
                                        fragment.getString(R.string.returnerror), 2,
                                        fragment.getActivity(), fragment.mainHandler);
                                fragment.schedulePoll(3000L);
                                fragment.countdownRunning = false;
                                fragment.dismissWaitDialog();
                            }
                        }
                    } else {
                        // A null send-code body is treated like an unparsable one: returnerror is
                        // shown, the poll is scheduled, countdownRunning is cleared, and the wait
                        // dialog closes.
                        DialogHelper.showMessageDialog(
                                fragment.getString(R.string.returnerror), 2,
                                fragment.getActivity(), fragment.mainHandler);
                        fragment.schedulePoll(3000L);
                        fragment.countdownRunning = false;
                        fragment.dismissWaitDialog();
                    }
                    break;
                }
                case 6196: {
                    // The app-detail failure dismisses the dialog before resetting
                    // lastRequestType, the reverse of the order used in the query cases. Both
                    // happen on every path here.
                    fragment.dismissWaitDialog();
                    fragment.lastRequestType = 0;
                    // Whenever the app-detail or token flow fails, mode 3 falls back to
                    // unusedMode. Other modes are left as they are.
                    if (fragment.appMode == 3) {
                        fragment.appMode = fragment.unusedMode;
                    }
                    break;
                }
                case 6197: {
                    fragment.dismissWaitDialog();
                    fragment.lastRequestType = 0;
                    if (fragment.appMode == 3) {
                        fragment.appMode = fragment.unusedMode;
                    }
                    String message;
                    // Like 6111, this chooses its text from the network check, but it uses
                    // conn_err, not cancel_trade_err, when the network is reachable.
                    if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                        message = fragment.getString(R.string.conn_err);
                    } else {
                        message = fragment.getString(R.string.net_err);
                    }
                    DialogHelper.showMessageDialog(message, 2,
                            fragment.getActivity(), fragment.uiHandler);
                    break;
                }
                // 应用详情返回
                case 6198: {
                    fragment.lastRequestType = 0;
                    // A null detail body only resets lastRequestType. It neither dismisses the
                    // wait dialog nor changes appMode.
                    if (msg.obj != null) {
                        String strModel = msg.obj.toString();
                        Model modelRetOnly = null;
                        try {
                            ScreenUtil.logDebug("strModel", strModel);
                            modelRetOnly = AppData.gson.fromJson(strModel, Model.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // App detail success is judged by ret, not errcode. A parse failure leaves
                        // the model null and goes to the error branch.
                        if (modelRetOnly != null && modelRetOnly.getRet() == 0) {
                            String data = null;
                            try {
                                // The app-detail payload is always decoded with the two-argument
                                // buildResponse, whatever the value of come.
                                data = PayUtils.buildResponse(fragment.getActivity(), modelRetOnly);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!AppData.isRelease) {
                                Logger.logInfo("data:", data);
                            }
                            // When the decoded detail is empty, no token request is made.
                            if (!TextUtils.isEmpty(data)) {
                                // This parse sits outside any inner try. A malformed payload
                                // throws to the outer catch, which leaves the wait dialog open and
                                // appMode unchanged.
                                fragment.appDetail = AppData.gson.fromJson(data, AppDetailInfo.class);
                                // Only the first item with a matching app id receives the new AES
                                // key, because the loop stops there. requestAppToken runs whether
                                // or not a match was found.
                                for (AppGeneralData.AppItemData item : fragment.appItems) {
                                    // An item whose app id is null throws here, which the outer
                                    // catch absorbs, so requestAppToken is never reached.
                                    if (item.getApp_id().equals(fragment.appId)) {
                                        item.setAes_key(fragment.appDetail.getAes_key());
                                        break;
                                    }
                                }
                                // The token request is made only from this success path, after the
                                // matching item's AES key has been updated.
                                fragment.requestAppToken(fragment.appDetail);
                            } else {
                                if (fragment.appMode == 3) {
                                    fragment.appMode = fragment.unusedMode;
                                }
                                fragment.dismissWaitDialog();
                                DialogHelper.showMessageDialog(
                                        fragment.getString(R.string.returnerror), 2,
                                        fragment.getActivity(), fragment.uiHandler);
                            }
                        } else {
                            // Here handleRetCode receives uiHandler, while the query and send-code
                            // results pass fragment.handler.
                            if (ErrorHelper.handleRetCode(fragment.getActivity(), modelRetOnly,
                                    fragment.uiHandler)) return;
                            if (modelRetOnly != null) {
                                if (fragment.appMode == 3) {
                                    fragment.appMode = fragment.unusedMode;
                                }
                                fragment.dismissWaitDialog();
                                DialogHelper.showMessageDialog(modelRetOnly.getMsg(),
                                        2, fragment.getActivity(), fragment.uiHandler);
                            } else {
                                if (fragment.appMode == 3) {
                                    fragment.appMode = fragment.unusedMode;
                                }
                                fragment.dismissWaitDialog();
                                DialogHelper.showMessageDialog(
                                        fragment.getString(R.string.zzy_noserver),
                                        2, fragment.getActivity(), fragment.uiHandler);
                            }
                        }
                    }
                    break;
                }
                case 6286: {
                    // The token-request failure mirrors 6196: it resets lastRequestType, dismisses
                    // the dialog and moves mode 3 to unusedMode, with nothing shown.
                    fragment.lastRequestType = 0;
                    fragment.dismissWaitDialog();
                    if (fragment.appMode == 3) {
                        fragment.appMode = fragment.unusedMode;
                    }
                    break;
                }
                case 6287: {
                    fragment.dismissWaitDialog();
                    fragment.lastRequestType = 0;
                    String message;
                    // The text is chosen as in 6197: conn_err when the network is reachable,
                    // net_err otherwise. appMode falls back before the dialog opens.
                    if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                        message = fragment.getString(R.string.conn_err);
                    } else {
                        message = fragment.getString(R.string.net_err);
                    }
                    if (fragment.appMode == 3) {
                        fragment.appMode = fragment.unusedMode;
                    }
                    DialogHelper.showMessageDialog(message, 2,
                            fragment.getActivity(), fragment.uiHandler);
                    break;
                }
                // app_token 返回
                case 6288: {
                    // Unlike the other request results, this case never resets lastRequestType. A
                    // null token body does nothing at all, not even dismissing the dialog.
                    if (msg.obj != null) {
                        String tokenResult = msg.obj.toString();
                        String msgReturn = null;
                        Model modelRetOnly = null;
                        try {
                            ScreenUtil.logDebug("tokenResult", tokenResult);
                            modelRetOnly = AppData.gson.fromJson(tokenResult, Model.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (modelRetOnly != null && modelRetOnly.getRet() == 0) {
                            try {
                                // The token payload is AES-decrypted with fragment.aesKey and must
                                // be JSON with an "app_token" string. Any failure in this block
                                // shows a toast and skips the follow-up query.
                                msgReturn = Crypto.aesDecrypt(modelRetOnly.getData(),
                                        fragment.aesKey);
                                if (!AppData.isRelease) {
                                    Logger.logInfo("dataJson", msgReturn);
                                }
                                JSONObject jsonObject = new JSONObject(msgReturn);
                                String appToken = jsonObject.getString("app_token");
                                // A new AppDataStore is built for each token result, with the
                                // current activity as its context, and the token is saved under
                                // fragment.appId.
                                AppDataStore store = new AppDataStore(fragment.getActivity());
                                store.updateAppToken(appToken, fragment.appId);
                                // Unlike the AES key update, every item with this app id gets the
                                // token. The token is stored before the in-memory list is updated.
                                for (AppGeneralData.AppItemData itemData : fragment.appItems) {
                                    String appid = itemData.getApp_id();
                                    // If fragment.appId is null, this throws after the token was
                                    // already stored. The catch below then shows the toast, and no
                                    // query follows.
                                    if (fragment.appId.equals(appid)) {
                                        itemData.setApp_token(appToken);
                                    }
                                }
                                // Modes 1 and 2 continue with the order query, and mode 2 first
                                // clears sureButtonFlag. Other modes only dismiss the wait dialog
                                // below.
                                switch (fragment.appMode) {
                                    // Mode 3 is not handled here. A mode-3 success therefore keeps
                                    // appMode 3, while every failure path falls back to
                                    // unusedMode.
                                    case 1:
                                        fragment.queryOrder();
                                        break;
                                    case 2:
                                        fragment.sureButtonFlag = false;
                                        fragment.queryOrder();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show(fragment.getActivity(),
                                        fragment.getString(R.string.returnerror));
                            }
                            // This runs after both a successful token update and a decryption or
                            // parse failure.
                            fragment.dismissWaitDialog();
                        } else {
                            // The ret-code handling matches the app-detail case and also passes
                            // uiHandler. A handled code returns before the dialog is dismissed.
                            if (ErrorHelper.handleRetCode(fragment.getActivity(), modelRetOnly,
                                    fragment.uiHandler)) return;
                            if (modelRetOnly != null) {
                                if (fragment.appMode == 3) {
                                    fragment.appMode = fragment.unusedMode;
                                }
                                fragment.dismissWaitDialog();
                                DialogHelper.showMessageDialog(modelRetOnly.getMsg(),
                                        2, fragment.getActivity(), fragment.uiHandler);
                            } else {
                                if (fragment.appMode == 3) {
                                    fragment.appMode = fragment.unusedMode;
                                }
                                fragment.dismissWaitDialog();
                                DialogHelper.showMessageDialog(
                                        fragment.getString(R.string.zzy_noserver),
                                        2, fragment.getActivity(), fragment.uiHandler);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // The exception is printed and nothing else happens. Any wait dialog shown before the
            // failure is left open, and flags set earlier in the case keep their new values.
            e.printStackTrace();
        }
    }
}
