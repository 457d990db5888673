/*
 * Turns the refund detail screen's network callbacks into dialogs, cache writes and view updates
 * on the fragment. Codes 6110 to 6112 serve a query whose status 1 reply runs queryOrder again,
 * and 6166 to 6168 serve a request whose reply is logged as cancelResult; in each group one code
 * only closes the waiting dialog, one reports a connection or network error, and one parses the
 * reply, passes it through PayUtils.buildResponse and acts on the decoded status. Result dialogs
 * are tied to the fragment's orderHandler, while ErrorHelper gets its handler. The outer catch
 * swallows any exception.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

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
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.TradeConverter;

/**
 * Handles replies for the refund detail screen. Every handled case sets requestStage to 0 first,
 * so the stage is cleared on all exit paths, including early returns.
 */
class TradeRefundPayStatusHandler extends Handler {
    /**
     * The handler reads and writes the fragment's requestStage, waitingDialog, cancelInfo, status
     * and statusText directly, so these must stay visible within the package.
     */
    final TradeRefundDetailFragment refundFragment;

    /**
     * The no-Looper Handler constructor binds to the calling thread's Looper, so this must be
     * constructed on a thread that has one, normally the main thread, where the dialogs and views
     * it touches live.
     */
    TradeRefundPayStatusHandler(TradeRefundDetailFragment tradeRefundDetailFragment) {
        this.refundFragment = tradeRefundDetailFragment;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // A reply can arrive after the fragment has been detached. Without an activity,
            // getString and the dialogs cannot run, so the message is dropped.
            if (this.refundFragment.getActivity() == null) {
                return;
            }
            // The outer switch handles 6110 to 6112. Its default passes 6166 to 6168 to the inner
            // switch, and any other code is ignored.
            switch (message.what) {
                // 6110 carries no payload; it only ends the request and closes the dialog if it is
                // still on screen, so a repeated 6110 is harmless.
                case 6110: {
                    this.refundFragment.requestStage = 0;
                    if (!this.refundFragment.waitingDialog.isShowing()) return;
                    this.refundFragment.waitingDialog.dismiss();
                    return;
                }
                case 6111: {
                    String errorText;
                    this.refundFragment.requestStage = 0;
                    if (this.refundFragment.waitingDialog.isShowing()) {
                        this.refundFragment.waitingDialog.dismiss();
                    }
                    // A null payload only closes the dialog and shows nothing to the user.
                    if (message.obj == null) {
                        return;
                    }
                    // obj must be a String here; any other type throws ClassCastException, which
                    // the outer catch swallows after the dialog is already closed, so the user
                    // sees no error text.
                    String error = (String) message.obj;
                    // The text shown depends only on the connectivity check: conn_err when
                    // disconnected, net_err otherwise.
                    if (!NetworkUtil2.isNetworkAvailable(this.refundFragment.getActivity(), true)) {
                        errorText = this.refundFragment.getString(R.string.conn_err);
                        // Every showMessageDialog call in this handler passes the same 2 and
                        // orderHandler, so the branches differ only in the text shown.
                        DialogHelper.showMessageDialog(errorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                        return;
                    }
                    // Reached only when the connectivity check passes; both branches open the same
                    // kind of dialog and differ only in the string.
                    errorText = this.refundFragment.getString(R.string.net_err);
                    DialogHelper.showMessageDialog(errorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                    return;
                }
                case 6112: {
                    this.refundFragment.requestStage = 0;
                    // The dialog is closed before any parsing, so it is gone on every outcome,
                    // including a parse failure or a swallowed exception later in this case.
                    this.refundFragment.hideWaitingDialog();
                    if (message.obj != null) {
                        // toString is used rather than a cast, so unlike 6111 any payload type is
                        // accepted.
                        String response = message.obj.toString();
                        Model model = null;
                        // Any parse failure leaves model null and leads to the returnerror dialog.
                        // This includes Gson returning null for an empty body, which makes the
                        // second log call throw.
                        try {
                            // The raw reply is logged first, so even a body that fails to parse
                            // reaches the log.
                            Logger.logInfo("checkRes", response);
                            model = AppData.gson.fromJson(response, Model.class);
                            Logger.logInfo("checkRes", model.getRet() + "   " + model.getMsg());
                        }
                        catch (Exception exception) {}
                        if (model == null) {
                            String errorText = this.refundFragment.getString(R.string.returnerror);
                            DialogHelper.showMessageDialog(errorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                            return;
                        }
                        // A nonzero errcode goes to ErrorHelper first. When it returns true,
                        // nothing else is shown here. Otherwise the server msg is shown, or
                        // returnerror if msg is null.
                        if (model.getErrcode() != 0) {
                            // handleRetCode receives the fragment's handler, not orderHandler, so
                            // anything it posts goes to a different handler from the status
                            // dialogs.
                            if (ErrorHelper.handleRetCode(this.refundFragment.getActivity(), model, this.refundFragment.handler)) {
                                return;
                            }
                            // Server text is shown as is when present; for example, an errcode of
                            // 1 that handleRetCode declines, with a msg present, shows that msg
                            // verbatim.
                            if (model.getMsg() != null) {
                                String msg = model.getMsg();
                                DialogHelper.showMessageDialog(msg, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                return;
                            }
                            int resId = R.string.returnerror;
                            String errorText = this.refundFragment.getString(resId);
                            DialogHelper.showMessageDialog(errorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                            return;
                        }
                        // If buildResponse throws or returns null, sign_err is shown. When the
                        // result does not parse, returnerror is shown.
                        String result = null;
                        try {
                            // buildResponse is given the Activity as well as the model; an
                            // exception it throws is printed and then treated like a null result.
                            result = PayUtils.buildResponse(this.refundFragment.getActivity(), model);
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // Every path inside this block returns, so execution reaches the sign_err
                        // dialog below only when result is null.
                        if (result != null) {
                            Logger.logInfo("checkRes checkResult", result);
                            PayOrderResultModel payOrderResultModel = null;
                            // This catch takes every exception, unlike the
                            // JsonSyntaxException-only catch in 6168, so any parse failure here
                            // ends at the returnerror dialog.
                            try {
                                payOrderResultModel = AppData.gson.fromJson(result, PayOrderResultModel.class);
                            }
                            catch (Exception exception) {}
                            // A null here also covers an empty result string, since Gson returns
                            // null for empty input.
                            if (payOrderResultModel == null) {
                                String parseErrorText = this.refundFragment.getString(R.string.returnerror);
                                DialogHelper.showMessageDialog(parseErrorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                return;
                            }
                            // Status 1 repeats the query, 2 shows wait_for_pay, 4 caches the order
                            // and shows trade_closed, and 9 shows user_enter_password. Any other
                            // value shows trade_err.
                            int payStatus = payOrderResultModel.getStatus();
                            // The nested tests check 1, 2, 4 and 9 in turn; for example, status 3
                            // fails all four and reaches the trade_err dialog, while status 9
                            // fails three and shows user_enter_password.
                            if (payStatus != 1) {
                                if (payStatus != 2) {
                                    if (payStatus != 4) {
                                        if (payStatus != 9) {
                                            int resId = R.string.trade_err;
                                            String text = this.refundFragment.getString(resId);
                                            DialogHelper.showMessageDialog(text, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                            return;
                                        } else {
                                            // Status 9 only informs, with no cache write and no
                                            // further query.
                                            int resId = R.string.user_enter_password;
                                            String text = this.refundFragment.getString(resId);
                                            DialogHelper.showMessageDialog(text, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                            return;
                                        }
                                    } else {
                                        int resId = R.string.trade_closed;
                                        String text = this.refundFragment.getString(resId);
                                        DialogHelper.showMessageDialog(text, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                        // The DAO is opened for this one update and closed right
                                        // after it.
                                        TradeCacheDao tradeCacheDao = new TradeCacheDao(this.refundFragment.getActivity());
                                        // The current cancelInfo is encrypted with
                                        // CryptoUtil.encrypt and its cached row updated to status
                                        // "98". No trade number or pay time is given, so the stored
                                        // ones stay, and close follows the update.
                                        String encryptedData = CryptoUtil.encrypt(AppData.gson.toJson(this.refundFragment.cancelInfo));
                                        String ordNo = this.refundFragment.cancelInfo.getOrd_no();
                                        FragmentActivity context = this.refundFragment.getActivity();
                                        // mct_no falls back to an empty string when it is not in
                                        // preferences.
                                        String mctNo = PrefsStore.getString(context, "mct_no", "");
                                        // Order number and amount come from the cancelInfo the
                                        // fragment already holds, not from this reply, of which
                                        // only the status is read.
                                        String tradeAmount = this.refundFragment.cancelInfo.getTrade_amount();
                                        tradeCacheDao.updateTrade(encryptedData, ordNo, null, mctNo, tradeAmount, null, "98");
                                        tradeCacheDao.close();
                                        // statusText shows pay_err after the cache update, while
                                        // the dialog just opened says trade_closed; both happen on
                                        // the same reply.
                                        this.refundFragment.statusText.setText(this.refundFragment.getString(R.string.pay_err));
                                        return;
                                    }
                                } else {
                                    // Status 2 only informs; nothing is cached and no new query is
                                    // started.
                                    int resId = R.string.wait_for_pay;
                                    String text = this.refundFragment.getString(resId);
                                    DialogHelper.showMessageDialog(text, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                    return;
                                }
                            } else {
                                // Keeps the user waiting and queries the same ord_no again. No
                                // result dialog is shown on this path.
                                int resId = R.string.waitting;
                                String text = this.refundFragment.getString(resId);
                                this.refundFragment.showWaitingDialog(text, true);
                                // Each status 1 reply starts one more query for the same order, so
                                // polling continues until another status, an error code or a
                                // dropped message ends it.
                                this.refundFragment.queryOrder(this.refundFragment.cancelInfo.getOrd_no());
                                return;
                            }
                        }
                        String signErrorText = this.refundFragment.getString(R.string.sign_err);
                        DialogHelper.showMessageDialog(signErrorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                        return;
                    }
                    // A null payload on 6112 skips parsing and shows returnerror directly.
                    String errorText = this.refundFragment.getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(errorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                    return;
                }
                default: {
                    switch (message.what) {
                        case 6167: {
                            // Same handling as 6111, but the dialog is closed through
                            // hideWaitingDialog.
                            this.refundFragment.requestStage = 0;
                            this.refundFragment.hideWaitingDialog();
                            if (message.obj == null) return;
                            String error = (String) message.obj;
                            // The true passed to isNetworkAvailable matches the 6111 call, so both
                            // groups judge connectivity the same way.
                            if (!NetworkUtil2.isNetworkAvailable(this.refundFragment.getActivity(), true)) {
                                String connErrorText = this.refundFragment.getString(R.string.conn_err);
                                DialogHelper.showMessageDialog(connErrorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                return;
                            }
                            String netErrorText = this.refundFragment.getString(R.string.net_err);
                            DialogHelper.showMessageDialog(netErrorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                            return;
                        }
                        case 6166: {
                            // 6166 mirrors 6110, closing through hideWaitingDialog and showing
                            // nothing.
                            this.refundFragment.requestStage = 0;
                            this.refundFragment.hideWaitingDialog();
                            return;
                        }
                        case 6168: {
                            this.refundFragment.requestStage = 0;
                            this.refundFragment.hideWaitingDialog();
                            // As in 6112, a null payload falls through to the returnerror dialog
                            // at the end of this case.
                            if (message.obj != null) {
                                String response = message.obj.toString();
                                Model model = null;
                                try {
                                    // Unlike 6112, no field of the parsed model is read inside the
                                    // try, so a null result from Gson is caught by the model check
                                    // below instead of by an exception.
                                    ScreenUtil.logDebug("cancelResult", response);
                                    model = AppData.gson.fromJson(response, Model.class);
                                }
                                catch (Exception exception) {}
                                if (model == null) {
                                    int resId = R.string.returnerror;
                                    String errorText = this.refundFragment.getString(resId);
                                    DialogHelper.showMessageDialog(errorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                    return;
                                }
                                // As in 6112, a null result from buildResponse here shows
                                // sign_err.
                                if (model.getErrcode() == 0) {
                                    String result = null;
                                    try {
                                        // buildResponse runs only after errcode 0, so ErrorHelper
                                        // handles error codes before any decoding is tried.
                                        result = PayUtils.buildResponse(this.refundFragment.getActivity(), model);
                                    }
                                    catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                    if (result != null) {
                                        ScreenUtil.logDebug("json", result);
                                        TradeDataDo tradeDataDo = null;
                                        try {
                                            // Only JsonSyntaxException is caught here. Any other
                                            // exception reaches the outer catch, and the reply is
                                            // dropped without a dialog.
                                            tradeDataDo = AppData.gson.fromJson(result, TradeDataDo.class);
                                        }
                                        catch (JsonSyntaxException jsonSyntaxException) {
                                            jsonSyntaxException.printStackTrace();
                                        }
                                        // tradeDataDo is null when the JSON text is empty or when
                                        // its syntax error was caught above; both cases show
                                        // returnerror.
                                        if (tradeDataDo != null) {
                                            // Here status is compared as the string "1", not as an
                                            // int as in 6112.
                                            if ("1".equals(tradeDataDo.getStatus())) {
                                                // As in the status 4 path, the DAO is opened for one
                                                // update and closed at once, here before the toast.
                                                TradeCacheDao tradeCacheDao = new TradeCacheDao(this.refundFragment.getActivity());
                                                // cancelInfo is replaced before encrypting, so both
                                                // the cache entry and showDetail use the converted
                                                // trade. This path uses encryptAlt and cache status
                                                // "2".
                                                this.refundFragment.cancelInfo = TradeConverter.toCancelModel(tradeDataDo);
                                                String encryptedData = CryptoUtil.encrypt(AppData.gson.toJson(this.refundFragment.cancelInfo));
                                                // Unlike the status 4 path of 6112, trade number,
                                                // amount and pay time all come from the server's
                                                // TradeDataDo, so the cached row takes the fresh
                                                // values instead of keeping the stored ones.
                                                String ordNo = tradeDataDo.getOrd_no();
                                                String tradeNo = tradeDataDo.getTrade_no();
                                                String mctNo = PrefsStore.getString(this.refundFragment.getActivity(), "mct_no", "");
                                                String tradeAmount = tradeDataDo.getTrade_amount();
                                                String payTime = tradeDataDo.getTrade_pay_time();
                                                // The cache takes status "2" here, against "98" in
                                                // the status 4 path of 6112.
                                                tradeCacheDao.updateTrade(encryptedData, ordNo, tradeNo, mctNo, tradeAmount, payTime, "2");
                                                tradeCacheDao.close();
                                                FragmentActivity activity = this.refundFragment.getActivity();
                                                int resId = R.string.ytbjy;
                                                String toastText = this.refundFragment.getString(resId);
                                                // Success is reported with a toast, not a message
                                                // dialog, so nothing goes to orderHandler on this
                                                // path.
                                                ToastUtil.show(activity, toastText);
                                                // The fragment status is set to "2", matching the
                                                // cached record, before the detail is redrawn.
                                                this.refundFragment.status = "2";
                                                // showDetail redraws from the replaced cancelInfo
                                                // and the new status together.
                                                this.refundFragment.showDetail();
                                                return;
                                            } else {
                                                // Any status other than "1", including a missing
                                                // one, shows jyswzf; equals is called on the
                                                // literal, so a null status cannot throw.
                                                String text = this.refundFragment.getString(R.string.jyswzf);
                                                DialogHelper.showMessageDialog(text, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                                return;
                                            }
                                        } else {
                                            String text = this.refundFragment.getString(R.string.returnerror);
                                            DialogHelper.showMessageDialog(text, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                            return;
                                        }
                                    } else {
                                        String text = this.refundFragment.getString(R.string.sign_err);
                                        DialogHelper.showMessageDialog(text, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                        return;
                                    }
                                } else {
                                    // A true return from handleRetCode ends this case with nothing
                                    // further shown, as in 6112.
                                    if (ErrorHelper.handleRetCode(this.refundFragment.getActivity(), model, this.refundFragment.handler)) {
                                        return;
                                    }
                                    // Unlike 6112, msg is passed to the dialog even when it is
                                    // null.
                                    String msg = model.getMsg();
                                    DialogHelper.showMessageDialog(msg, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                                    return;
                                }
                            }
                            // Reached only when the 6168 payload is null.
                            int resId = R.string.returnerror;
                            String errorText = this.refundFragment.getString(resId);
                            DialogHelper.showMessageDialog(errorText, 2, this.refundFragment.getActivity(), this.refundFragment.orderHandler);
                            return;
                        }
                    }
                    // Codes that match no inner case end here with no state changed, not even
                    // requestStage.
                    return;
                }
            }
        }
        catch (Exception exception) {
            // A swallowed failure leaves requestStage at 0, and leaves the dialog closed if the
            // case had already closed it, with no message to the user; an example is a
            // ClassCastException from a non-String obj in 6167.
            return;
        }
    }
}
