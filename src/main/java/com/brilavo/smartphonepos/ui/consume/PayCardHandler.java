/*
 * Drives the card-payment screen of a PayCardFragment from Handler messages, reading and changing
 * the fragment's shared fields (payModel, payBackModel, originalPayModel, dialog, loadingDialog,
 * state, cardNo) as each message arrives. The top-level switch on message.what covers dialog
 * results (4027, 4028), terminal and network events (20088 to 20091), a navigation step (3) and
 * server replies (6110 to 6188). A what of 10086 falls through to a second switch on arg1 that
 * handles card-trade events. Several branches re-post to fragment.payCardHandler, so one event can
 * chain into another: 20089 and arg1 6 forward as 10086/21, and arg1 36 with "00" forwards as
 * 10086/5. Server replies are decrypted with CryptoUtil and parsed with AppData.gson, with parse
 * failures turned into null. A finished trade is written to TradeDao and TradeCacheDao, while a
 * pending error record is kept through tradeManager until it is cleared.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayErrModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayModel;
import com.brilavo.smartphonepos.printer.PrinterManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps no state of its own apart from the fragment reference, so all effects of a message land on
 * that fragment.
 */
class PayCardHandler
    extends Handler
{

    @Override
    public void handleMessage(Message message)
    {
        // A message that arrives after the fragment has lost its activity is dropped. An exception
        // thrown by that check is swallowed, and handling then goes on.
        try
        {
            if(fragment.getActivity() == null)
                return;
        }
        catch(Exception exception)
        {
        }
        switch(message.what)
        {
        // 4027 carries a dialog result, and arg1 picks the action. Its cases 18 and 19 match the
        // selected indexes given to the dialogs built in the 20090 and 10086/36 branches.
        case 4027:
            switch(message.arg1)
            {
            // obj is shown as a toast only when present; a null obj shows nothing.
            case -1:
                if(message.obj != null)
                    Toast.makeText(fragment.getActivity(), message.obj.toString(), 3000).show();
                return;

            case 1:
                // A nonzero real amount still needs confirming, so payCardHandler gets 1002 and the
                // order status is queried. At zero there is nothing to charge: the pay is
                // cancelled and reported as a success under pay code "003". payChanged is cleared
                // before cancelPay because the 10086/21 branch restores originalPayModel only
                // while it is set.
                if(fragment.payModel.getRealamount() != 0.0D)
                {
                    fragment.payCardHandler.sendEmptyMessage(1002);
                    fragment.checkOrderStatus();
                    return;
                }
                fragment.modelRestored = false;
                fragment.cancelPay();
                fragment.onPaySuccess("003");
                return;

            case 3:
                fragment.showLoading(fragment.getString(R.string.waitting));
                fragment.queryPayStatus();
                return;

            // Sends 1002 before showing the notice. Unlike the -1 case, obj must be non-null here.
            case 18:
                fragment.payCardHandler.sendEmptyMessage(1002);
                fragment.showNotice(message.obj.toString());
                return;

            case 19:
                if(fragment.dialog != null)
                    fragment.dialog.dismiss();
                // Any open dialog is dismissed first, then the trade check is started again.
                fragment.checkTradeIn();
                return;

            default:
                return;
            }

        // 4028 is the second dialog result. For arg1, 1 and 5 cancel the pay (5 matches the card
        // dialog of 10086/12), 18 re-checks the order status, and 19 closes the host activity.
        case 4028:
            switch(message.arg1)
            {
            case 1:
            case 5:
                fragment.cancelPay();
                return;

            case 18:
                fragment.checkOrderStatus();
                return;

            case 19:
                fragment.getActivity().finish();
                return;

            default:
                return;
            }

        // Replaces the current dialog, which must be non-null here, with a non-cancelable notice
        // that has no buttons and a disabled confirm. It then sets state 3 and passes the real
        // amount to tradeManager. State 3 is what lets 10086/28 write progress text onto this
        // dialog.
        case 20088:
            fragment.dialog.dismiss();
            fragment.dialog = new MessageDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.payCardHandler);
            fragment.dialog.setTitleWithMode(fragment.getString(R.string.notice), 1);
            fragment.dialog.setContentSpan(fragment.getString(R.string.qsrmm), null, true);
            fragment.dialog.setConfirmEnabled(false);
            fragment.dialog.setShowButtonLayout(false);
            fragment.dialog.show();
            fragment.dialog.setCancelable(false);
            fragment.state = 3;
            fragment.tradeManager.setAmount(fragment.payModel.getRealamount());
            return;

        case 20089:
            if(fragment.dialog != null && fragment.dialog.isShowing())
                fragment.dialog.dismiss();
            // The GPRS error is shown and the pay status queried before the message is forwarded.
            fragment.showErrorDialog(fragment.getString(R.string.change_gprs_err), 2);
            fragment.queryPayStatus();
            // The original message is wrapped as obj and forwarded to payCardHandler as 10086 with arg1
            // 21. That branch goes back and restores originalPayModel if payChanged is set.
            fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(10086, 21, 21, message));
            return;

        case 20090:
            // With obj, a confirm-only, non-cancelable dialog with selected index 18 is built and
            // keeps obj as extra data. Without obj, only an error dialog is shown.
            if(message.obj != null)
            {
                if(fragment.dialog != null && fragment.dialog.isShowing())
                    fragment.dialog.dismiss();
                fragment.dialog = new MessageDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.payCardHandler);
                fragment.dialog.setShowCancelButton(false);
                fragment.dialog.setCancelable(false);
                fragment.dialog.setSelectedIndex(18);
                fragment.dialog.setExtraData(message.obj.toString());
                fragment.dialog.setContentSpan(fragment.getString(R.string.wifi_open_err1), null, true);
                fragment.dialog.show();
                return;
            }
            if(fragment.dialog != null && fragment.dialog.isShowing())
                fragment.dialog.dismiss();
            fragment.showErrorDialog(fragment.getString(R.string.wifi_open_err2), 2);
            return;

        case 20091:
            // Only a non-null obj has an effect: it posts what 3 and closes the dialog. A null obj
            // does nothing.
            if(message.obj != null)
            {
                if(fragment.payCardHandler != null)
                    fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
                if(fragment.dialog != null)
                    fragment.dialog.dismiss();
            }
            return;

        case 3:
            // Opens the result view. payBackModel is serialised to JSON under "backModel", type 24
            // is added, and the bundle is passed to navigateTo.
            Bundle bundle = new Bundle();
            bundle.putInt("type", 24);
            bundle.putString("backModel", AppData.gson.toJson(fragment.payBackModel));
            fragment.payOrderView.navigateTo(1, bundle, 1);
            return;

        // Each 61xx reply below resets state to 0. 6110 does nothing else besides closing the
        // loader if it is showing.
        case 6110:
            fragment.state = 0;
            if(fragment.loadingDialog.isShowing())
            {
                fragment.loadingDialog.dismiss();
                return;
            }
            return;

        case 6111:
            fragment.state = 0;
            if(fragment.loadingDialog.isShowing())
                fragment.loadingDialog.dismiss();
            message.obj.toString();
            String noticeText;
            // The notice tells a reachable network (conn_err) apart from no network at all
            // (net_err).
            if(NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true))
                noticeText = fragment.getString(R.string.conn_err);
            else
                noticeText = fragment.getString(R.string.net_err);
            fragment.showNotice(noticeText);
            return;

        case 6112:
            fragment.state = 0;
            if(fragment.loadingDialog.isShowing())
                fragment.loadingDialog.dismiss();
            // The reply is read only when payBackModel already has trstatus "1", which the 10086/5
            // and 10086/28 branches set. Any other status closes the activity, and a null obj
            // leaves the screen unchanged.
            if(fragment.payBackModel.getTrstatus().equals("1"))
            {
                Model resultModel;
                Intent intent;
                if(message.obj != null)
                {
                    // The decrypted reply is parsed as a Model. A parse exception is treated like
                    // an empty reply and shows the fixed format-error notice.
                    String json = CryptoUtil.decrypt(message.obj.toString());
                    try
                    {
                        resultModel = AppData.gson.fromJson(json, Model.class);
                    }
                    catch(Exception exception8)
                    {
                        resultModel = null;
                    }
                    if(resultModel == null)
                    {
                        fragment.showNotice("\u670D\u52A1\u5668\u8FD4\u56DE\u6570\u636E\u683C\u5F0F\u9519\u8BEF\uFF0C\u8BF7\u91CD\u8BD5\u6216\u8005\u8054\u7CFB\u7BA1\u7406\u5458");
                        return;
                    }
                    // ret 0 removes the cached trade for this order id and then opens
                    // PaySuccessActivity. Any other ret shows the retry tip and keeps the screen
                    // open.
                    if(resultModel.getRet() == 0)
                    {
                        (new TradeCacheDao(fragment.getActivity())).deleteTrade(fragment.payBackModel.getOrderid());
                        intent = new Intent(fragment.getActivity(), PaySuccessActivity.class);
                        // PayModelToken supplies the generic Type used to serialise payModel. If
                        // caching lastPrintModel or serialising fails, the stack trace is printed
                        // and the success screen still opens, possibly without the "model" extra.
                        Type type = (new PayModelToken(this)).getType();
                        try
                        {
                            PrinterManager.getInstance().setCacheModel(fragment.lastPrintModel);
                            intent.putExtra("model", AppData.gson.toJson(fragment.payModel, type));
                        }
                        catch(Exception exception7)
                        {
                            exception7.printStackTrace();
                        }
                        fragment.getActivity().startActivity(intent);
                        fragment.getActivity().finish();
                        return;
                    }
                    fragment.showNotice(fragment.getString(R.string.trade_retry_tip));
                    return;
                } else
                {
                    return;
                }
            } else
            {
                fragment.getActivity().finish();
                return;
            }

        case 6158:
            fragment.state = 0;
            if(fragment.loadingDialog.isShowing())
            {
                fragment.loadingDialog.dismiss();
            }
            // The loader is closed before the pay is cancelled, so no waiting indicator is left
            // behind.
            fragment.cancelPay();
            return;

        case 6159:
            fragment.state = 0;
            if(fragment.loadingDialog.isShowing())
                fragment.loadingDialog.dismiss();
            String errorText;
            // Uses the same network-dependent text as 6111, but as an error dialog, after which
            // the dialog is closed and the pay cancelled.
            if(NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true))
                errorText = fragment.getString(R.string.conn_err);
            else
                errorText = fragment.getString(R.string.net_err);
            fragment.showErrorDialog(errorText, 2);
            if(fragment.dialog.isShowing())
            {
                fragment.dialog.dismiss();
            }
            fragment.cancelPay();
            return;

        case 6160:
            fragment.state = 0;
            if(fragment.loadingDialog.isShowing())
                fragment.loadingDialog.dismiss();
            if(message.obj != null)
            {
                // The decrypted reply is logged and parsed as a PayModel. parsedModel and
                // verifyModel point to the same object, and both stay null when parsing throws.
                String json = CryptoUtil.decrypt(message.obj.toString());
                Model parsedModel = null;
                PayModel verifyModel = null;
                try
                {
                    Logger.logInfo("modelStr", json);
                    verifyModel = AppData.gson.fromJson(json, PayModel.class);
                    parsedModel = verifyModel;
                }
                catch(Exception exception5)
                {
                }
                // With ret 0 and status 1, the verify result replaces payModel's status and real
                // amount, and also its rows when the reply has any. verifycancel becomes "0", and
                // modelRestored is set so that 10086/21 can put the snapshot back. With ret 0 and
                // any other status, verifycancel becomes "1" and payModel is left as it was.
                if(parsedModel != null && parsedModel.getRet() == 0)
                {
                    int k;
                    if(verifyModel.getStatus() == 1)
                    {
                        fragment.payBackModel.setVerifycancel("0");
                        // keep a copy of the model as it was before the discount was applied
                        if(fragment.originalPayModel == null)
                        {
                            fragment.originalPayModel = new PayModel();
                            fragment.originalPayModel.setChargeamount(fragment.payModel.getChargeamount());
                            fragment.originalPayModel.setErrcode(fragment.payModel.getErrcode());
                            // The row list is copied into a new ArrayList because payModel's list
                            // is cleared and refilled in place below. Without the copy, that
                            // refill would also change the snapshot. The row objects themselves
                            // are shared between the two lists.
                            ArrayList listCopy = new ArrayList();
                            listCopy.addAll(fragment.payModel.getList());
                            fragment.originalPayModel.setList(listCopy);
                            fragment.originalPayModel.setStatus(fragment.payModel.getStatus());
                            fragment.originalPayModel.setRealamount(fragment.payModel.getRealamount());
                        }
                        fragment.modelRestored = true;
                        fragment.payModel.setStatus(verifyModel.getStatus());
                        if(verifyModel.getList() != null && verifyModel.getList().size() > 0)
                        {
                            fragment.payModel.getList().clear();
                            k = 0;
                            while(k < verifyModel.getList().size()) 
                            {
                                fragment.payModel.getList().add(verifyModel.getList().get(k));
                                k++;
                            }
                        }
                        fragment.payModel.setRealamount(verifyModel.getRealamount());
                    } else
                    {
                        fragment.payBackModel.setVerifycancel("1");
                    }
                }
                // The confirm dialog shows verifyModel only when the reply parsed, has rows and
                // has status 1. For example, status 1 with an empty list shows payModel, which by
                // then already carries the new status and real amount.
                if(parsedModel == null || verifyModel.getList() == null || verifyModel.getList().size() <= 0 || verifyModel.getStatus() != 1)
                {
                    fragment.showConfirmDialog(fragment.payModel);
                    return;
                } else
                {
                    fragment.showConfirmDialog(verifyModel);
                    return;
                }
            }
            return;

        case 6186:
        case 6187:
            fragment.state = 0;
            return;

        case 6188:
            fragment.state = 0;
            // obj must be non-null here. A parse failure leaves every model unchanged.
            String orderJson = CryptoUtil.decrypt(message.obj.toString());
            PayModel orderModel;
            try
            {
                orderModel = AppData.gson.fromJson(orderJson, PayModel.class);
            }
            catch(Exception exception4)
            {
                orderModel = null;
            }
            if(orderModel != null)
            {
                // The new order id goes into payModel, into the first of its rows whose name
                // contains the fixed label, and finally into payBackModel.
                fragment.payModel.setOrderid(orderModel.getOrderid());
                for(PayListModel row : fragment.payModel.getList())
                {
                    if(row.getListname() != null && row.getListname().indexOf("\u8BA2\u5355\u7F16\u53F7") != -1)
                    {
                        row.setListcontent(orderModel.getOrderid());
                        break;
                    }
                }
                // The snapshot takes the new order id in its own rows, so restoring it later keeps
                // the order id.
                if(fragment.originalPayModel != null)
                {
                    fragment.originalPayModel.setOrderid(fragment.payModel.getOrderid());
                    for(PayListModel row : fragment.originalPayModel.getList())
                    {
                        if(row.getListname() != null && row.getListname().indexOf("\u8BA2\u5355\u7F16\u53F7") != -1)
                        {
                            row.setListcontent(orderModel.getOrderid());
                            break;
                        }
                    }
                }
                fragment.payBackModel.setOrderid(orderModel.getOrderid());
                return;
            }
            return;

        // 10086 leaves this switch so the arg1 switch below handles it. Any other unlisted what is
        // ignored.
        case 10086:
            break;

        default:
            return;
        }
        // message.what == 10086 from here on
        switch(message.arg1)
        {
        case 36:
            // checkResult[0] selects the outcome. For "00" the error record is cleared and checkResult is
            // forwarded as 10086 with arg1 5. For "Y4" the record is cleared and the dialog is
            // closed. "-H" and any other value show a non-cancelable dialog with selected index
            // 19. A null array only closes the dialog.
            Object checkResult[] = (Object[])message.obj;
            if(checkResult != null)
                if("00".equals(checkResult[0].toString()))
                {
                    (new Thread(new NoOpTask(this))).start();
                    fragment.dialog.setSecondaryText(fragment.getString(R.string.asyncing_data));
                    fragment.tradeManager.clearTradeError(fragment.getActivity());
                    if(fragment.dialog != null)
                        fragment.dialog.dismiss();
                    // The same array is passed on, so the 10086/5 case reads it as its trade
                    // result.
                    fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(10086, 5, 5, checkResult));
                    return;
                } else
                if(!"Y4".equals(checkResult[0].toString()))
                {
                    // Both dialogs differ only in their content text. Each uses selected index 19,
                    // the value that the 4027 and 4028 cases handle as arg1 19.
                    if("-H".equals(checkResult[0].toString()))
                    {
                        if(fragment.dialog != null)
                            fragment.dialog.dismiss();
                        fragment.dialog = new MessageDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.payCardHandler);
                        fragment.dialog.setTitleWithMode(fragment.getString(R.string.notice), 0);
                        fragment.dialog.setSelectedIndex(19);
                        fragment.dialog.setShowButtonLayout(true);
                        fragment.dialog.setCancelable(false);
                        fragment.dialog.setContentSpan("\u8bf7\u5f00\u542fPOS\u540e\uff0c\u91cd\u8bd5", null, true);
                        fragment.dialog.show();
                        return;
                    } else
                    {
                        if(fragment.dialog != null)
                            fragment.dialog.dismiss();
                        fragment.dialog = new MessageDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.payCardHandler);
                        fragment.dialog.setTitleWithMode(fragment.getString(R.string.notice), 0);
                        fragment.dialog.setSelectedIndex(19);
                        fragment.dialog.setShowButtonLayout(true);
                        fragment.dialog.setCancelable(false);
                        fragment.dialog.setContentSpan("\u68c0\u67e5\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u786e\u4fdd\u4ea4\u6613\u540c\u6b65", null, true);
                        fragment.dialog.show();
                        return;
                    }
                } else
                {
                    fragment.tradeManager.clearTradeError(fragment.getActivity());
                    if(fragment.dialog == null)
                        return;
                }
            else
            if(fragment.dialog == null)
                return;
            if(fragment.dialog != null)
            {
                fragment.dialog.dismiss();
                return;
            }
            return;

        // obj is shown as an error dialog and the order view steps back. Case 2 below does the
        // same but also closes the loader.
        case 4:
            if(fragment.dialog != null && fragment.dialog.isShowing())
                fragment.dialog.dismiss();
            fragment.showErrorDialog(message.obj.toString(), 2);
            fragment.payOrderView.navigateBack();
            return;

        case 2:
            if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing())
                fragment.loadingDialog.dismiss();
            if(fragment.dialog != null)
                fragment.dialog.dismiss();
            fragment.showErrorDialog(message.obj.toString(), 2);
            fragment.payOrderView.navigateBack();
            return;

        case 1:
            if(fragment.dialog != null)
                fragment.dialog.dismiss();
            if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing())
                fragment.loadingDialog.dismiss();
            // obj holds the card number, which is kept in cardNo for the payBackModel fields
            // written later. Status 1 is what a successful 6160 reply sets, so such a model goes
            // straight to confirmation. Any other status is first sent to submitCardCheck with the
            // real amount as text; for example, 12.5 becomes "12.5".
            fragment.cardNo = message.obj.toString();
            if(1 != fragment.payModel.getStatus())
            {
                fragment.showLoading(fragment.getString(R.string.waitting));
                fragment.submitCardCheck(fragment.payModel.getRealamount() + "", fragment.payModel.getType(), fragment.payModel.getOrderid(), fragment.cardNo);
                return;
            } else
            {
                fragment.showConfirmDialog(fragment.payModel);
                return;
            }

        case 5:
            Object tradeResult[] = (Object[])message.obj;
            if(tradeResult != null)
            {
                // Every element is logged under a tag built from its index, and a null element is
                // logged as the text "null".
                for(int j = 0; j < tradeResult.length; j++)
                {
                    String tag;
                    String value;
                    if(tradeResult[j] != null)
                    {
                        tag = (new StringBuilder()).append("haha:").append(j).append("  ").toString();
                        value = tradeResult[j].toString();
                    } else
                    {
                        tag = (new StringBuilder()).append("haha:").append(j).append("  ").toString();
                        value = "null";
                    }
                    Logger.logInfo(tag, value);
                }

            }
            // tradeResult needs at least 8 elements once index 2 is set: 2 is the bill id, 3 and then 4
            // can override the amount, and 7 is an optional coupon value. For example, realamount
            // 12.5 gives amount "12.5", and tradeResult[3] = "10.00" replaces it with "10.00".
            if(tradeResult != null && tradeResult[2] != null)
            {
                fragment.payBackModel.setBillid(tradeResult[2].toString());
                String amount = fragment.payModel.getRealamount() + "";
                if(tradeResult[3] != null)
                    amount = tradeResult[3].toString();
                else
                if(tradeResult[4] != null)
                    amount = tradeResult[4].toString();
                // A non-null index 7 adds a row with color "0" holding the coupon value and also
                // stores that value as ulcoupon in payBackModel.
                if(tradeResult[7] != null)
                {
                    PayListModel couponRow = new PayListModel();
                    couponRow.setListname("U\u8054\u4F18\u60E0");
                    couponRow.setListcontent(tradeResult[7].toString());
                    couponRow.setListcolor("0");
                    fragment.payModel.getList().add(couponRow);
                    fragment.payBackModel.setUlcoupon(tradeResult[7].toString());
                }
                // If parsing amount fails, realamount and the matching list rows keep their old
                // values, but amount is still stored as the payBackModel amount and in the trade row.
                try
                {
                    fragment.payModel.setRealamount(Double.parseDouble(amount));
                    int i = 0;
                    while(i < fragment.payModel.getList().size()) 
                    {
                        // Every row whose name contains the fixed label gets the amount with two
                        // decimals, so "10" becomes "10.00". The index loop continues after a
                        // match, so several matching rows are all updated.
                        if(fragment.payModel.getList().get(i).getListname().indexOf("\u5E94\u4ED8\u91D1\u989D") != -1)
                            fragment.payModel.getList().get(i).setListcontent(String.format("%.02f", new Object[] {
                                Double.valueOf(Double.parseDouble(amount))
                            }));
                        i++;
                    }
                }
                catch(Exception exception3) { }
                fragment.payBackModel.setAmount(amount);
                TradeDao tradeDao = new TradeDao(fragment.getActivity());
                Calendar calendar = Calendar.getInstance();
                // MONTH is zero-based, so a trade made in March is stored with month 2.
                tradeDao.insertTrade("", amount, tradeResult[2].toString(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            // These steps run even with a null array or a null index 2. The pay is marked trstatus
            // "1" with the card number, payType 0 gives pay code "003" and any other payType gives
            // "004", and the encrypted payBackModel is cached under its order id.
            fragment.payBackModel.setTrstatus("1");
            fragment.payBackModel.setCardno(fragment.cardNo);
            if(fragment.payType == 0)
            {
                fragment.payBackModel.setPaycode("003");
                fragment.payBackModel.setPayname("\u5237\u5361\u652F\u4ED8");
            } else
            {
                fragment.payBackModel.setPaycode("004");
                fragment.payBackModel.setPayname("\u7FFC\u652F\u4ED8");
            }
            // The bill id is empty when index 2 is missing. The same value is cached with the
            // trade and shown as the notice.
            String billId = tradeResult != null && tradeResult[2] != null ? tradeResult[2].toString() : "";
            (new TradeCacheDao(fragment.getActivity())).insertResultTrade(CryptoUtil.encrypt(AppData.gson.toJson(fragment.payBackModel)), fragment.payBackModel.getOrderid(), billId);
            fragment.showNotice(billId);
            // The pending error record is cleared only after the result row has been cached.
            fragment.tradeManager.clearTradeError(fragment.getActivity());
            return;

        case 28:
            if(message.obj != null)
            {
                // This tip text also sends 1002 to payCardHandler, whatever dialogState is.
                if(fragment.getString(R.string.TRADE_MSG_TIP1).equals(message.obj.toString()))
                    fragment.payCardHandler.sendEmptyMessage(1002);
                // Text reaches the dialog only while the dialog is showing and state is 3, which
                // the 20088 branch sets when it opens its notice. At any other time, only the 1002
                // above can happen.
                if(message.obj != null && message.obj.toString().length() > 0 && fragment.dialog != null && fragment.dialog.isShowing() && fragment.state == 3)
                {
                    fragment.dialog.setSecondaryText(message.obj.toString());
                    PayErrModel errModel;
                    // An error record is written only when none exists yet, so the first one is
                    // never overwritten. It is written only for the two texts compared here. It
                    // stores payBackModel already marked with trstatus "1" and the pay code of payType,
                    // together with payAccount as sn.
                    if("\u6253\u5370\u673A\u7F3A\u7EB8, \u8BF7\u88C5\u7EB8".equals(message.obj.toString()) && !fragment.tradeManager.hasTradeError())
                        errModel = new PayErrModel();
                    else
                    if(message.obj.toString().indexOf("\u63A5\u6536\u4E2D,\u8BF7\u7A0D\u5019") == -1 || fragment.tradeManager.hasTradeError())
                        return;
                    else
                        errModel = new PayErrModel();
                    fragment.payBackModel.setTrstatus("1");
                    fragment.payBackModel.setCardno(fragment.cardNo);
                    if(fragment.payType == 0)
                    {
                        fragment.payBackModel.setPaycode("003");
                        fragment.payBackModel.setPayname("\u5237\u5361\u652F\u4ED8");
                    } else
                    {
                        fragment.payBackModel.setPaycode("004");
                        fragment.payBackModel.setPayname("\u7FFC\u652F\u4ED8");
                    }
                    // payAccount goes into the record as its sn, next to payBackModel.
                    errModel.setSn(fragment.payAccount);
                    errModel.setModel(fragment.payBackModel);
                    String errorJson = CryptoUtil.encrypt(AppData.gson.toJson(errModel));
                    fragment.tradeManager.saveTradeError(fragment.getActivity(), errorJson);
                    return;
                }
            }
            return;

        case 15:
            if(fragment.dialog != null && fragment.dialog.isShowing())
                fragment.dialog.dismiss();
            // Shows the fixed cshcw error and steps back in the order view.
            fragment.showErrorDialog(fragment.getString(R.string.cshcw), 2);
            fragment.payOrderView.navigateBack();
            return;

        case 21:
            if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing())
                fragment.loadingDialog.dismiss();
            // The snapshot is put back only when modelRestored is true, which a successful 6160
            // verify sets and the 4027/1 case with a zero amount clears.
            if(fragment.modelRestored)
                fragment.restoreOriginalModel();
            fragment.payOrderView.navigateBack();
            return;

        case 6:
            if(fragment.dialog != null && fragment.dialog.isShowing())
                fragment.dialog.dismiss();
            fragment.showErrorDialog(message.obj.toString(), 2);
            // After the error dialog and the status query, a stored error record is decrypted into
            // payErrModel. If that gives a model, checkTradeIn runs. A parse exception keeps
            // whatever payErrModel held before.
            fragment.queryPayStatus();
            if(fragment.tradeManager.hasTradeError())
            {
                try
                {
                    fragment.payErrModel = AppData.gson.fromJson(CryptoUtil.decrypt(fragment.tradeManager.getTradeError()), PayErrModel.class);
                }
                catch(Exception exception2)
                {
                    exception2.printStackTrace();
                }
                if(fragment.payErrModel != null)
                    fragment.checkTradeIn();
            }
            // The message is then forwarded as 10086/21, as in 20089, so the loader closes and the
            // order view steps back.
            fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(10086, 21, 21, message));
            return;

        case 12:
            if(fragment.dialog != null)
            {
                fragment.dialog.dismiss();
            }
            // Builds the card prompt: a non-cancelable dialog with no buttons and selected index
            // 5, matching the 4028 case for arg1 5 that cancels the pay. CancelHandler is attached
            // as the cancel listener.
            fragment.dialog = new MessageDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.payCardHandler);
            fragment.dialog.setTitleWithMode(fragment.getString(R.string.notice), 0);
            fragment.dialog.setSelectedIndex(5);
            fragment.dialog.setShowButtonLayout(false);
            fragment.dialog.setCancelable(false);
            fragment.dialog.setOnCancelListener(new CancelHandler(this));
            String contentText;
            // State 6 picks the qsk2 text, and any other state picks qsk.
            if(fragment.state != 6)
            {
                contentText = fragment.getString(R.string.qsk);
            } else
            {
                contentText = fragment.getString(R.string.qsk2);
            }
            fragment.dialog.setContentSpan(contentText, null, true);
            fragment.dialog.show();
            return;

        default:
            return;
        }
    }

    /**
     * The fragment whose fields and methods every branch above uses. It is set once in the
     * constructor and never replaced.
     */
    final PayCardFragment fragment;

    PayCardHandler(PayCardFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
}
