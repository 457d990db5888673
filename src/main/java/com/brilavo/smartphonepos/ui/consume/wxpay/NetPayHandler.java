/*
 * Dispatches the messages that drive a network payment screen, as seen in the cases below. Each
 * msg.what code updates shared fields on the owning NetPayFragment, schedules or stops status
 * polling, shows dialogs, or finishes the host activity with a result Intent. Many reschedules of
 * the poll are gated on fragment.flowState and fragment.lifeState both being 1, so setting
 * lifeState to 1 opens that gate and setting it to 0 closes it. Server replies arrive as JSON text
 * in msg.obj and are parsed by Gson into Model. When errcode is 0, PayUtils unwraps the payload
 * into a second JSON, which is parsed as PayOrderResultModel or TradeDataDo. The isCancelRequested
 * and isFinishing flags make late replies return early once the trade is exiting or has succeeded.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.FileLogger;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.preauth.PreAuthActivity;

class NetPayHandler extends Handler {
    
    /**
     * Owning fragment. Every case reads and writes its package-visible fields and calls its
     * methods directly, so this handler shares all payment state with it and never keeps state of
     * its own.
     */
    final NetPayFragment fragment;
    
    /**
     * The implicit no-argument super() call binds this handler to the looper of the thread that
     * constructs it, so handleMessage runs on that thread.
     */
    NetPayHandler(NetPayFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // The whole dispatch sits inside one try. Any runtime exception, such as a failed cast of
        // msg.obj or a null field on a model, is printed by the catch at the end and dropped,
        // leaving already-changed fields as they are.
        try {
            // A message that arrives after the fragment has lost its activity is ignored. Almost
            // every branch needs getActivity() for strings, dialogs, setResult or finish().
            if (fragment.getActivity() == null) {
                return;
            }
            // msg.what selects the action. Most reply cases start by resetting queryType to 0.
            switch (msg.what) {
                // Opens the poll gate only when flowState is already 1: lifeState becomes 1 and
                // the first poll is scheduled with 3000 ms. With any other flowState nothing
                // happens.
                case 10:
                    // 开始进入 轮询状态
                    if (fragment.flowState == 1) {
                        fragment.lifeState = 1;
                        fragment.schedulePoll(3000L);
                    }
                    break;
                // Unlike case 10, this reschedules without checking flowState or lifeState.
                case 11:
                    fragment.schedulePoll(3000L);
                    break;
                // Cancelling is left entirely to the fragment; no flag is changed here.
                case 12:
                    fragment.cancelOrder();
                    break;
                // Both lock-reset codes clear the same isPaying flag. These are the codes that the
                // delayed runnables in cases 6186, 6196, 6197 and 6198 send on queryHandler 1500
                // ms after a reply.
                case NetPayFragment.MSG_RESET_LOCK_PAYING_FLAG:
                case NetPayFragment.MSG_RESET_LOCK_RETURN_FLAG:
                    fragment.isPaying = false;
                    break;
                // Same effect as case 11, but only when arg1 is 11; any other arg1 leaves the
                // message with no effect.
                case 4024:
                    if (msg.arg1 == 11) {
                        fragment.schedulePoll(3000L);
                    }
                    break;
                // Same effect as case 12, but only when arg1 is 12.
                case 4025:
                    if (msg.arg1 == 12) {
                        fragment.cancelOrder();
                    }
                    break;
                // Clears the query type and the alert dialog and changes nothing else.
                case 6110:
                    fragment.queryType = 0;
                    fragment.dismissAlertDialog();
                    break;
                case 6111: {
                    fragment.queryType = 0;
                    fragment.dismissAlertDialog();
                    // The cast assumes msg.obj is a String or null. Its text is then replaced on
                    // both branches, so only the network check decides what is shown.
                    String errorCodeString = (String) msg.obj;
                    if (fragment.getActivity() != null) {
                        // An available network gives cancel_trade_err and an unavailable one gives
                        // net_err. Both are shown with dialogHandler receiving the dialog result.
                        if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            errorCodeString = fragment.getString(R.string.cancel_trade_err);
                        } else {
                            errorCodeString = fragment.getString(R.string.net_err);
                        }
                        DialogHelper.showMessageDialog(errorCodeString, 2, fragment.getActivity(),
                                fragment.dialogHandler);
                    }
                    
                    // payState is a failure counter shared with case 6112. Here each message adds
                    // 1, and the activity ends once the count exceeds 3. For example, starting
                    // from 0, the fourth such message makes it 4 and finishes.
                    fragment.payState++;
                    StringBuffer sb = new StringBuffer("");
                    sb.append(errorCodeString + " ord_no:"
                            + fragment.payResultModel.getOrd_no() + "\t");
                    sb.append("currExitTime:" + fragment.payState);
                    LogUtil2.log(fragment.getActivity(), sb.toString());
                    sb.delete(0, sb.length());
                    
                    if (fragment.payState > 3) {
                        // 退出交易
                        Intent intent = new Intent();
                        // end=0 marks the exit result. The status-1 branches further down put
                        // end=1 together with the payment fields instead.
                        intent.putExtra("end", 0);
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                    }
                    break;
                }
                // Unlike 6111, this path exits once payState exceeds 1, so from 0 the second
                // failed close ends the activity. The check also runs after a successful close,
                // using whatever payState already holds.
                case 6112: {
                    fragment.queryType = 0;
                    fragment.dismissAlertDialog();
                    StringBuffer sb = new StringBuffer("");
                    sb.append("isSendErr:" + fragment.orderSent + "\t");
                    sb.append("isScanMode:" + fragment.isScanMode + "\t");
                    sb.append("currExitTime:" + fragment.payState);
                    sb.append("ord_no:" + fragment.payResultModel.getOrd_no() + "\t");
                    // The reply is read only when an order has been marked sent or scan mode is
                    // off. Otherwise finishPayment() is called straight away without looking at
                    // msg.obj.
                    if (fragment.orderSent || !fragment.isScanMode) {
                        if (msg.obj != null) {
                            String closeJsonString = msg.obj.toString();
                            Model model = null;
                            try {
                                Logger.logInfo("cancelModel", closeJsonString);
                                // A parse failure is swallowed and leaves model null, which the
                                // else branch below reports as returnerror and counts in payState.
                                model = AppData.gson.fromJson(closeJsonString, Model.class);
                            } catch (Exception e) {
                                
                            }
                            if (model != null) {
                                sb.append("关闭订单返回: errcode=" + model.getErrcode()
                                        + "\tret=" + model.getRet() + "\tmsg=" + model.getMsg() + "\t");
                                // errcode 0 removes the pending getQueryStatusRunnable from
                                // queryHandler before finishPayment(), so no status query already
                                // posted there runs after the close.
                                if (model.getErrcode() == 0) {
                                    fragment.queryHandler.removeCallbacks(fragment.getQueryStatusRunnable);
                                    fragment.finishPayment();
                                } else if (!ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {
                                    if (model.getMsg() != null) {
                                        DialogHelper.showMessageDialog(model.getMsg(), 2, 8200, fragment.getActivity(),
                                                fragment.dialogHandler);
                                    } else {
                                        DialogHelper.showMessageDialog(fragment.getString(R.string.no_err_msg), 2,
                                                fragment.getActivity(), fragment.dialogHandler);
                                    }
                                    fragment.payState++;
                                }
                            } else {
                                DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2,
                                        fragment.getActivity(), fragment.dialogHandler);
                                fragment.payState++;
                            }
                        } else {
                            // A missing reply also counts as a failure toward the exit threshold.
                            fragment.payState++;
                        }
                    } else {
                        fragment.finishPayment();
                    }
                    // The log line is written for every path of this case, including the direct
                    // finishPayment() path.
                    LogUtil2.log(fragment.getActivity(), sb.toString());
                    sb.delete(0, sb.length());
                    if (fragment.payState > 1) {
                        // 退出交易
                        Intent intent = new Intent();
                        intent.putExtra("end", 0);
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                    }
                    break;
                }
                // Setting lifeState to 0 makes the flowState and lifeState checks in later cases
                // fail, so those cases stop rescheduling the poll. queryFailed is cleared on this
                // path and on both query-reply paths below.
                case 6166:
                    fragment.queryType = 0;
                    fragment.dismissWaitDialog();
                    
                    if (fragment.flowState == 1 && fragment.lifeState == 1) {
                        // 停止 轮询状态
                        fragment.lifeState = 0;
                    }
                    
                    // 重置 主扫 错误状态
                    fragment.queryFailed = false;
                    
                    // The debug log is written only when AppData.isRelease is false.
                    if (!AppData.isRelease) {
                        Logger.logInfo("netpay queryStop", "");
                    }
                    
                    break;
                case 6167:
                    fragment.queryType = 0;
                    // Once exit has been requested or payment is finishing, a late reply is only
                    // logged. The return also skips the queryFailed and extraMessage updates
                    // below.
                    if (fragment.isCancelRequested || fragment.isFinishing) {
                        LogUtil2.log(fragment.getActivity(), "Comm1ModelAnylize.Error->orderAlreadyExitOrSuccess->"
                                + fragment.isCancelRequested + "_" + fragment.isFinishing);
                        return;
                    }
                    // The gate is checked now, not when the runnable runs, so a lifeState change
                    // during the 1000 ms wait on dialogHandler does not stop the
                    // schedulePoll(3000L) call.
                    if (fragment.flowState == 1 && fragment.lifeState == 1) {
                        fragment.dialogHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.schedulePoll(3000L);
                            }
                        }, 1000L);
                    }
                    
                    // 重置 主扫 错误状态
                    fragment.queryFailed = false;
                    
                    // The retry notice stays on the fragment in extraMessage until case 6168
                    // clears it.
                    fragment.extraMessage = "查询超时，正在重新查询";
                    
                    if (!AppData.isRelease) {
                        Logger.logInfo("netpay queryError", "");
                    }
                    break;
                case 6168: {
                    fragment.queryType = 0;
                    
                    // 重置 主扫 错误状态
                    fragment.queryFailed = false;
                    
                    // extraMessage and queryFailed are reset before the exit guard, so they change
                    // even when the reply is then ignored.
                    fragment.extraMessage = "";
                    
                    // A reply that arrives after exit or success is dropped here. This return also
                    // skips the isCancelled check at the end of the case.
                    if (fragment.isCancelRequested || fragment.isFinishing) {
                        LogUtil2.log(fragment.getActivity(), "orderAlreadyExitOrSuccess->" + fragment.isCancelRequested + "_" + fragment.isFinishing);
                        
                        return;
                    }
                    if (msg.obj != null) {
                        
                        String checkResult = msg.obj.toString();
                        Model order_details = null;
                        try {
                            // If parsing or the debug log throws, the exception is only logged. A
                            // null order_details then falls through to the retry dialog below.
                            order_details = AppData.gson.fromJson(checkResult, Model.class);
                            if (!AppData.isRelease) {
                                Logger.logInfo("checkRes", order_details.getRet()
                                        + "   " + order_details.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtil2.log(fragment.getActivity(), "queryJsonError:" + e.getMessage());
                        }
                        
                        if (order_details != null) {
                            // Only errcode 0 is unwrapped. comeFrom 5 selects verifyAndDecrypt
                            // with AppData.openKey, and every other comeFrom value uses
                            // buildResponse.
                            if (order_details.getErrcode() == 0) {
                                String jsonStr;
                                try {
                                    if (fragment.comeFrom == 5) {
                                        jsonStr = PayUtils.verifyAndDecrypt(fragment.getActivity(),
                                                order_details, AppData.openKey);
                                    } else {
                                        jsonStr = PayUtils.buildResponse(fragment.getActivity(),
                                                order_details);
                                    }
                                } catch (Exception e) {
                                    LogUtil2.log(fragment.getActivity(), "queryJsonError2:" + e.getMessage());
                                    // An unwrap failure is treated like a null payload, which only
                                    // reschedules the poll when the gate is open.
                                    jsonStr = null;
                                }
                                if (jsonStr != null) {
                                    PayOrderResultModel payOrderResultModel;
                                    try {
                                        payOrderResultModel = AppData.gson.fromJson(
                                                jsonStr, PayOrderResultModel.class);
                                    } catch (Exception e) {
                                        LogUtil2.log(fragment.getActivity(), "queryJsonError3:" + e.getMessage());
                                        // A payload Gson cannot map leaves the model null. It is
                                        // logged as such and then polling continues when the gate
                                        // allows.
                                        payOrderResultModel = null;
                                    }
                                    
                                    LogUtil2.log(fragment.getActivity(), "Comm1ModelAnylize-->payOrderResultModel.getStatus():"
                                            + (payOrderResultModel != null ? "" + payOrderResultModel
                                                    .getStatus()
                                                    : "PayOrderResultModel is null"));
                                    
                                    if (payOrderResultModel != null) {
                                        // The log combines the reply status and account with the
                                        // order number, payment tag and amount held on
                                        // payResultModel.
                                        StringBuffer sb = new StringBuffer("");
                                        sb.append("查询返回: status="
                                                + payOrderResultModel.getStatus()
                                                + "\t");
                                        sb.append("trade_account:"
                                                + payOrderResultModel
                                                .getTrade_account() + "\t");
                                        sb.append("pmt_tag"
                                                + fragment.payResultModel.getPmt_tag()
                                                + ","
                                                + fragment.payResultModel.getPmt_name()
                                                + "\t");
                                        sb.append("ord_no:"
                                                + fragment.payResultModel.getOrd_no()
                                                + "\t");
                                        sb.append("amount:"
                                                + fragment.payResultModel.getTrade_amount());
                                        
                                        LogUtil2.log(fragment.getActivity(), sb.toString());
                                        sb.delete(0, sb.length());
                                        
                                        // Statuses 1 and 4 end the activity. Every other status,
                                        // like a null model, reschedules the poll only while
                                        // flowState and lifeState are both 1.
                                        switch (payOrderResultModel.getStatus()) {
                                            case 1: {
                                                // 已支付
                                                fragment.isCancelled = false;
                                                // isFinishing is set before finish() so that replies
                                                // still queued are dropped by the guards in 6167,
                                                // 6168, 6187 and 6188. Clearing isCancelled keeps
                                                // the end-of-case check from raising
                                                // isCancelRequested.
                                                fragment.isFinishing = true;
                                                fragment.handler.removeCallbacks(fragment.cancelWaitRunnable);
                                                fragment.resetCountdown();
                                                
                                                fragment.showMessage("支付完成");
                                                // 回传数据
                                                Intent intent = new Intent();
                                                // Success result extras: end=1, the buyer account,
                                                // order number and status from the reply, and the
                                                // unwrapped JSON text as payBackModel.
                                                intent.putExtra("end", 1);
                                                intent.putExtra("buyerLogonId",
                                                        payOrderResultModel.getTrade_account());
                                                intent.putExtra("tradeNo",
                                                        payOrderResultModel.getOrd_no());
                                                intent.putExtra("thdstatus",
                                                        payOrderResultModel.getStatus());
                                                intent.putExtra("payBackModel",
                                                        jsonStr);
                                                fragment.getActivity().setResult(
                                                        Activity.RESULT_OK, intent);
                                                // 关闭此窗体
                                                fragment.getActivity().finish();
                                                break;
                                            }
                                            case 4: {
                                                // 退出交易
                                                fragment.resetCountdown();
                                                Intent intent = new Intent();
                                                intent.putExtra("end", 0);
                                                fragment.getActivity().setResult(
                                                        Activity.RESULT_OK, intent);
                                                fragment.getActivity().finish();
                                                break;
                                            }
                                            default:
                                                if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                                    // 重新进入 轮询状态
                                                    fragment.schedulePoll(3000L);
                                                }
                                                break;
                                        }
                                    } else if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                        // 重新进入 轮询状态
                                        fragment.schedulePoll(3000L);
                                    }
                                    
                                } else if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                    // 重新进入 轮询状态
                                    fragment.schedulePoll(3000L);
                                }
                            } else if (!ErrorHelper.handleRetCode(fragment.getActivity(), order_details, fragment.handler)) {
                                // For a non-zero errcode that handleRetCode does not handle, both
                                // branches only reschedule the gated poll. The server message is
                                // not shown on this path.
                                if (order_details.getMsg() != null) {
                                    if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                        fragment.schedulePoll(3000L);
                                    }
                                } else if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                    fragment.schedulePoll(3000L);
                                }
                            }
                            
                        } else {
                            // An unreadable reply stops automatic polling from this message and
                            // offers the fragment's retry dialog instead.
                            LogUtil2.log(fragment.getActivity(), "queryTrade_model is null");
                            fragment.dismissWaitDialog();
                            
                            // 显示查询失败对话框
                            fragment.showRetryQueryDialog();
                        }
                        
                    } else {
                        
                        // A missing reply is handled exactly like an unreadable one.
                        fragment.dismissWaitDialog();
                        
                        // 显示查询失败对话框
                        fragment.showRetryQueryDialog();
                    }
                    
                    // Runs after every branch of this case that did not return, even after
                    // finish() was called. A set isCancelled becomes isCancelRequested, which
                    // makes later replies return early.
                    if (fragment.isCancelled) {
                        LogUtil2.log(fragment.getActivity(), "isReadyExit->exitCheckTime:" + fragment.queryRetryCount + "_" + fragment.isCancelRequested);
                        // 设置正在退出
                        fragment.isCancelRequested = true;
                    }
                    
                    break;
                }
                case 6186:
                    fragment.queryType = 0;
                    // The wait dialog is dismissed only if it exists and is showing, so a null
                    // waitDialog is allowed here.
                    if (fragment.waitDialog != null && fragment.waitDialog.isShowing()) {
                        fragment.waitDialog.dismiss();
                    }
                    
                    // isPaying is released 1500 ms later through MSG_RESET_LOCK_PAYING_FLAG posted
                    // on queryHandler.
                    fragment.queryHandler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            fragment.queryHandler
                            .sendEmptyMessage(NetPayFragment.MSG_RESET_LOCK_PAYING_FLAG);
                        }
                    }, 1500L);
                    // The order is marked sent and needing queries, and lifeState opens the gate.
                    // The poll is then scheduled without checking flowState.
                    fragment.orderSent = true;
                    fragment.needsQuery = true;
                    fragment.lifeState = 1;
                    fragment.schedulePoll(3000L);
                    break;
                case 6187:
                    // The sent and needs-query flags and lifeState are set before the exit guard,
                    // so they change even when the guard returns.
                    fragment.queryType = 0;
                    fragment.orderSent = true;
                    fragment.needsQuery = true;
                    fragment.lifeState = 1;
                    if (fragment.isCancelRequested || fragment.isFinishing) {
                        
                        LogUtil2.log(fragment.getActivity(), "orderAlreadyExitOrSuccess->isWantExit:" + fragment.isCancelRequested + "_isPaySuccess:" + fragment.isFinishing + "_sendCodeReqTime:" + fragment.retryCount);
                        return;
                    }
                    // Offers a two-button choice, dialog id 8208 with "pay again" and "query
                    // trade", whose answer comes back through dialogHandler. The countdown is
                    // reset, and no poll is scheduled by this case.
                    fragment.extraMessage = fragment.getString(R.string.overtime_wait);
                    DialogHelper.createMessageDialog(fragment.getActivity(),
                            fragment.getString(R.string.scan_order_err_choose),
                            2, 8208, "重新支付", "查询交易", false,
                            fragment.dialogHandler);
                    fragment.resetCountdown();
                    break;
                case 6188: {
                    // As in 6187, the flags are set before the exit guard.
                    fragment.queryType = 0;
                    fragment.orderSent = true;
                    fragment.needsQuery = true;
                    fragment.lifeState = 1;
                    if (fragment.isCancelRequested || fragment.isFinishing) {
                        LogUtil2.log(fragment.getActivity(), "orderAlreadyExitOrSuccess->" + fragment.isCancelRequested + "_" + fragment.isFinishing);
                        return;
                    }
                    // The paying wait dialog shown here is dismissed only by branches that reach
                    // the end of this case. Every early return leaves it to other code.
                    fragment.showWaitDialog(fragment.getString(R.string.paying), true);
                    
                    if (msg.obj != null) {
                        String codeJsonString = msg.obj.toString();
                        Model model = null;
                        try {
                            // A parse failure is swallowed and leaves model null, which goes to
                            // the error handling after the success block.
                            model = AppData.gson.fromJson(codeJsonString, Model.class);
                        } catch (Exception e) {
                            
                        }
                        // sendCodeReceive is set whether or not the reply parsed.
                        fragment.sendCodeReceive = true;
                        
                        LogUtil2.log(fragment.getActivity(), "sendCodeAnylize:" + (model != null ? (model.getRet() + "_" + model.getMsg()) : ""));
                        
                        // With errcode 0 every path below returns. So the code after this block
                        // only sees a null model or a non-zero errcode.
                        if (model != null && model.getErrcode() == 0) {
                            String payJsonString;
                            try {
                                // Unwrapping follows the same comeFrom rule as the query reply in
                                // case 6168.
                                if (fragment.comeFrom == 5) {
                                    payJsonString = PayUtils.verifyAndDecrypt(
                                            fragment.getActivity(), model,
                                            AppData.openKey);
                                } else {
                                    payJsonString = PayUtils.buildResponse(
                                            fragment.getActivity(), model);
                                }
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                                payJsonString = null;
                            }
                            if (payJsonString == null) {
                                // An unwrap failure sets isPaying, shows returnerror and returns
                                // without scheduling a poll.
                                fragment.isPaying = true;
                                DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror),
                                        2, fragment.getActivity(),
                                        fragment.dialogHandler);
                                return;
                            }
                            if (!AppData.isRelease) {
                                FileLogger
                                .info("codeRes codeJson checkResult",
                                        payJsonString);
                            }
                            fragment.showMessage(fragment
                                    .getString(R.string.paying));
                            
                            PayOrderResultModel payOrderResultModel = null;
                            try {
                                payOrderResultModel = AppData.gson
                                        .fromJson(
                                                payJsonString,
                                                PayOrderResultModel.class);
                            } catch (Exception e) {
                                
                            }
                            // A payload Gson cannot map keeps polling only when the gate is open.
                            // Otherwise nothing further happens for this message.
                            if (payOrderResultModel == null) {
                                if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                    fragment.schedulePoll(3000L);
                                }
                                return;
                            }
                            LogUtil2.log(fragment.getActivity(), "Comm2ModelAnylize-->payOrderResultModel.getStatus():"
                                    + payOrderResultModel
                                    .getStatus());
                            
                            // Status 1 succeeds and 4 exits with end=0. Statuses 2 and 9 show a
                            // waiting text and poll when gated. Any other status polls when gated,
                            // sets isPaying and shows state_err.
                            switch (payOrderResultModel.getStatus()) {
                                case 1: {
                                    // 已支付
                                    fragment.isCancelled = false;
                                    // Same success bookkeeping as in 6168, so queued replies are
                                    // dropped and the end check does not fire.
                                    fragment.isFinishing = true;
                                    fragment.handler
                                    .removeCallbacks(fragment.cancelWaitRunnable);
                                    fragment.resetCountdown();
                                    
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("主扫返回: status="
                                            + payOrderResultModel
                                            .getStatus() + "\t");
                                    sb.append("trade_account:"
                                            + payOrderResultModel
                                            .getTrade_account()
                                            + "\t");
                                    sb.append("pmt_tag"
                                            + fragment.payResultModel
                                            .getPmt_tag()
                                            + ","
                                            + fragment.payResultModel
                                            .getPmt_name()
                                            + "\t");
                                    sb.append("ord_no:"
                                            + fragment.payResultModel
                                            .getOrd_no() + "\t");
                                    sb.append("amount:"
                                            + fragment.payResultModel
                                            .getTrade_amount());
                                    
                                    LogUtil2.log(fragment.getActivity(), sb
                                            .toString());
                                    sb.delete(0, sb.length());
                                    
                                    fragment.showMessage("支付完成");
                                    // 回传数据
                                    Intent intent = new Intent();
                                    intent.putExtra("end", 1);
                                    intent.putExtra("buyerLogonId",
                                            payOrderResultModel
                                            .getTrade_account());
                                    intent.putExtra("tradeNo",
                                            payOrderResultModel
                                            .getOrd_no());
                                    intent.putExtra("thdstatus",
                                            payOrderResultModel
                                            .getStatus());
                                    // Unlike 6168, payBackModel here is the parsed model
                                    // serialized again by Gson. It therefore carries only the
                                    // fields PayOrderResultModel declares, not the raw unwrapped
                                    // text.
                                    intent.putExtra("payBackModel",
                                            AppData.gson.toJson(payOrderResultModel));
                                    fragment.getActivity()
                                    .setResult(Activity.RESULT_OK,
                                            intent);
                                    // 关闭此窗体
                                    fragment.getActivity().finish();
                                    return;
                                }
                                case 2:
                                    fragment.showWaitDialog(
                                            fragment.getString(R.string.wait_query_result),
                                            true);
                                    if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                        // 重新进入 轮询状态
                                        fragment.schedulePoll(3000L);
                                    }
                                    return;
                                case 4: {
                                    // 退出交易
                                    Intent intent = new Intent();
                                    // Unlike status 4 in 6168, this exit does not reset the
                                    // countdown before finishing.
                                    intent.putExtra("end", 0);
                                    fragment.getActivity()
                                    .setResult(Activity.RESULT_OK,
                                            intent);
                                    fragment.getActivity().finish();
                                    return;
                                }
                                case 9:
                                    fragment.showWaitDialog(
                                            fragment.getString(R.string.input_passwording),
                                            true);
                                    if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                        // 重新进入 轮询状态
                                        fragment.schedulePoll(3000L);
                                    }
                                    return;
                                default:
                                    if (fragment.flowState == 1 && fragment.lifeState == 1) {
                                        fragment.schedulePoll(3000L);
                                    }
                                    fragment.isPaying = true;
                                    DialogHelper.showMessageDialog(
                                            fragment.getString(R.string.state_err),
                                            2,
                                            fragment.getActivity(),
                                            fragment.dialogHandler);
                                    return;
                            }
                        }
                        // handleRetCode is called here with a model that may be null. When it
                        // reports the code handled, isPaying is set and the case returns.
                        if (ErrorHelper.handleRetCode(fragment.getActivity(),
                                model, fragment.handler)) {
                            fragment.isPaying = true;
                            return;
                        }
                        if (model != null) {
                            // errcode 8045 depends on retryCount. With retryCount 0 the message is
                            // shown with id 8200 and the case stops. Otherwise a query-or-exit
                            // choice (id 8209) is offered and polling continues. For example,
                            // retryCount 2 with 8045 takes the second branch.
                            if (model.getErrcode() == 8045 && fragment.retryCount == 0) {
                                
                                LogUtil2.log(fragment.getActivity(), "sendCodeErrorReadyToExit->" + model.getErrcode() + "_" + model.getMsg());
                                DialogHelper.showMessageDialog(model.getMsg(),
                                        2,
                                        8200,
                                        fragment.getActivity(),
                                        fragment.dialogHandler);
                                fragment.resetCountdown();
                                return;
                            }
                            if (model.getErrcode() == 8045) {
                                DialogHelper.createMessageDialog(
                                        fragment.getActivity(),
                                        model.getMsg(),
                                        2,
                                        8209,
                                        "查询交易",
                                        "退出",
                                        false,
                                        fragment.dialogHandler);
                                fragment.resetCountdown();
                                fragment.schedulePoll(3000L);
                                return;
                            }
                            
                            // Any other error shows the server message, schedules the poll without
                            // the gate check and clears countingDown.
                            DialogHelper.showMessageDialog(model.getMsg(),
                                    2,
                                    fragment.getActivity(),
                                    fragment.dialogHandler);
                            
                            // 开始进入 轮询倒数状态
                            fragment.schedulePoll(3000L);
                            fragment.countingDown = false;
                            
                        } else {
                            
                            // A reply that parsed to nothing sets isPaying, shows returnerror and
                            // keeps polling ungated, as a missing reply does below.
                            fragment.isPaying = true;
                            
                            DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror),
                                    2,
                                    fragment.getActivity(),
                                    fragment.dialogHandler);
                            
                            // 开始进入 轮询倒数状态
                            fragment.schedulePoll(3000L);
                            fragment.countingDown = false;
                            
                        }
                        
                    } else {
                        fragment.isPaying = true;
                        
                        DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror),
                                2, fragment.getActivity(),
                                fragment.dialogHandler);
                        
                        fragment.schedulePoll(3000L);
                        fragment.countingDown = false;
                        
                    }
                    // Reached only by the error branches above that do not return.
                    fragment.dismissWaitDialog();
                    
                    break;
                }
                case 6196:
                    // Dismisses the wait dialog and, 1500 ms later, sends
                    // MSG_RESET_LOCK_RETURN_FLAG on queryHandler. Nothing else changes.
                    fragment.queryType = 0;
                    fragment.dismissWaitDialog();
                    fragment.queryHandler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            fragment.queryHandler
                            .sendEmptyMessage(NetPayFragment.MSG_RESET_LOCK_RETURN_FLAG);
                        }
                    }, 1500L);
                    break;
                case 6197:
                    fragment.queryType = 0;
                    fragment.dismissWaitDialog();
                    fragment.queryHandler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            fragment.queryHandler
                            .sendEmptyMessage(NetPayFragment.MSG_RESET_LOCK_RETURN_FLAG);
                        }
                    }, 1500L);
                    // msg.obj is only tested for null, and its text is then replaced. The dialog
                    // shows conn_err when no network is available and net_err otherwise.
                    if (msg.obj != null) {
                        String errorString = (String) msg.obj;
                        if (!NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                            errorString = fragment.getString(R.string.conn_err);
                        } else {
                            errorString = fragment.getString(R.string.net_err);
                        }
                        DialogHelper.showMessageDialog(errorString,
                                2,
                                fragment.getActivity(),
                                fragment.dialogHandler);
                    }
                    break;
                case 6198: {
                    fragment.queryType = 0;
                    fragment.dismissWaitDialog();
                    // A missing reply and one Gson cannot parse both end with returnerror and no
                    // lock reset.
                    if (msg.obj == null) {
                        DialogHelper.showMessageDialog(
                                fragment.getString(R.string.returnerror),
                                2, fragment.getActivity(),
                                fragment.dialogHandler);
                        return;
                    }
                    String cancelJsonString = msg.obj.toString();
                    Model model = null;
                    try {
                        ScreenUtil.logDebug("cancelResult", cancelJsonString);
                        model = AppData.gson.fromJson(cancelJsonString, Model.class);
                    } catch (Exception e) {
                        
                    }
                    if (model == null) {
                        DialogHelper.showMessageDialog(
                                fragment.getString(R.string.returnerror),
                                2, fragment.getActivity(),
                                fragment.dialogHandler);
                        return;
                    }
                    // This path unwraps with buildResponse whatever comeFrom holds.
                    if (model.getErrcode() == 0) {
                        String tradeJsonString;
                        try {
                            tradeJsonString = PayUtils.buildResponse(fragment.getActivity(), model);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tradeJsonString = null;
                        }
                        // A null unwrap is reported as sign_err, while the other failures in this
                        // case show returnerror.
                        if (tradeJsonString == null) {
                            DialogHelper.showMessageDialog(fragment.getString(
                                    R.string.sign_err),
                                    2, fragment
                                    .getActivity(),
                                    fragment.dialogHandler);
                            return;
                        }
                        ScreenUtil.logDebug("json", tradeJsonString);
                        FileLogger.info("Comm3ModelAnylize", "TradeDataDo json-->" + tradeJsonString);
                        TradeDataDo tradeDataDo;
                        try {
                            tradeDataDo = AppData.gson.fromJson(tradeJsonString, TradeDataDo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            tradeDataDo = null;
                        }
                        if (tradeDataDo == null) {
                            DialogHelper.showMessageDialog(fragment.getString(
                                    R.string.returnerror),
                                    2, fragment
                                    .getActivity(),
                                    fragment.dialogHandler);
                            return;
                        }
                        // The trade status is compared with the string "1". Any other value,
                        // including null, shows jyswzf and stops.
                        if (!"1".equals(tradeDataDo.getStatus())) {
                            DialogHelper.showMessageDialog(fragment.getString(R.string.jyswzf),
                                    2, fragment.getActivity(),
                                    fragment.dialogHandler);
                            return;
                        }
                        try {
                            // Blocks completion when the original amount is below this trade's
                            // amount. For example, 50.00 against 80.00 gives 50.0 < 80.0, so the
                            // dialog is shown and the return-lock reset is posted for 1500 ms
                            // later. Equal amounts pass.
                            double tradeAmount = Double.valueOf(fragment.payResultModel.getTrade_amount());
                            // 预授权金额不足时不进入预授权完成
                            if (Double.valueOf(tradeDataDo.getOriginal_amount()) < tradeAmount) {
                                DialogHelper.showMessageDialog("该笔订单预授权金额小于本次交易金额",
                                        2, fragment.getActivity(), fragment.dialogHandler);
                                fragment.queryHandler.postDelayed(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        fragment.queryHandler
                                        .sendEmptyMessage(NetPayFragment.MSG_RESET_LOCK_RETURN_FLAG);
                                    }
                                }, 1500L);
                                return;
                            }
                        } catch (Exception e) {
                            // An amount that fails to parse is only printed, so the flow continues
                            // to start PreAuthActivity without the amount check.
                            e.printStackTrace();
                        }
                        // Starts PreAuthActivity with the original order's number, amount and
                        // time, this trade's amount, the current order number and the serialized
                        // payOrderModel. The current activity is not finished here.
                        Intent intent = new Intent(fragment.getActivity(), PreAuthActivity.class);
                        intent.putExtra("original_ord_no", tradeDataDo.getOriginal_ord_no());
                        intent.putExtra("original_ord_amount", tradeDataDo.getOriginal_amount());
                        intent.putExtra("trade_amount", fragment.payResultModel.getTrade_amount());
                        intent.putExtra("ord_no", fragment.payOrderModel.getOrd_no());
                        intent.putExtra("trade_time", tradeDataDo.getTrade_time());
                        intent.putExtra("payListModel", AppData.gson.toJson(fragment.payOrderModel));
                        fragment.getActivity().startActivity(intent);
                        return;
                    }
                    // A non-zero errcode goes to handleRetCode first and falls back to showing the
                    // server message.
                    if (ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {
                        return;
                    }
                    DialogHelper.showMessageDialog(model.getMsg(),
                            2, fragment.getActivity(),
                            fragment.dialogHandler);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception from the cases is printed and dropped, so fields changed before the
            // failure keep their new values.
            e.printStackTrace();
        }
    }
}
