/*
 * Dispatches messages posted to the cancel fragment's handler into updates of CancleReadyFragment:
 * it stops and nulls countdownTimer, shows or dismisses waitDialog, stores the device result,
 * clears timerId and opens dialogs. The what code picks the step, and arg1 usually picks a
 * sub-case. 10089 carries device steps; with arg1 3 it stores cancelResult or cardResult and
 * builds the slips. 6112 carries an encrypted JSON reply whose ret 0 deletes the cached cancel
 * trade, may print and moves to page 3. An exception inside any case is caught, so the rest of
 * that case is skipped.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.dorvotro.sdk.models.CardResult;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.cash.DeviceManager;
import com.brilavo.smartphonepos.devices.DeviceStore;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.TradeInfoModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.codes.TransactionMessages;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ScreenUtil;

class CancelReadyHandler extends Handler{
    final CancleReadyFragment fragment;
    
    CancelReadyHandler(CancleReadyFragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * 处理异步线程传来的消息
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            // A detached fragment has no activity, so returning here keeps every case from calling
            // getString or building dialogs without one.
            if (this.fragment.getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case 2:
                    fragment.dismissWaitDialog();
                    break;
                case 100:
                    // Reshows an existing wait dialog as it was; a null waitDialog makes this do
                    // nothing.
                    if (fragment.waitDialog != null)
                        fragment.waitDialog.show();
                    break;

                case 1:
                    // Cancel and null always go together, so null checks elsewhere tell whether a
                    // countdown is still live; 4097 and several 10089 cases repeat this pair.
                    if (fragment.countdownTimer != null) {
                        fragment.countdownTimer.cancel();
                        fragment.countdownTimer = null;
                    }
                    break;
                case 4024:
                    // Only arg1 1 acts here. The wait dialog is shown with white message text from
                    // R.string.zzdy and made non-cancelable, and then a thread runs IdleRunnable
                    // with this handler.
                    if (msg.arg1 == 1) {
                        if (fragment.waitDialog != null) {
                            fragment.waitDialog.show();
                            fragment.waitDialog.setMessageColor(
                                    fragment.getString(R.string.zzdy),
                                    R.color.white_bg);
                            fragment.waitDialog.setCancelable(false);
                        }

                        new Thread(new IdleRunnable(this)).start();

                    }
                    break;
                case 10086:
                    switch (msg.arg1) {
                        // Only arg1 10 acts here. A non-null obj is shown as a type 2 message
                        // dialog that reports to fragment.handler, and then waitDialog is
                        // dismissed when it exists.
                        case 10:
                            if (msg.obj != null) {
                                DialogHelper.showMessageDialog(msg.obj.toString(),
                                        2,
                                        fragment.getActivity(),
                                        fragment.handler);
                            }
                            if(fragment.waitDialog == null) {
                                break;
                            }
                            fragment.waitDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                    break;
                // CancelFlowCountdownTask sends this once countdown reaches 0. Stopping the timer here is
                // what ends its repeated sends.
                case 4097:
                    if (fragment.countdownTimer != null) {
                        fragment.countdownTimer.cancel();
                        fragment.countdownTimer = null;
                    }
                    // Besides stopping the timer, this case clears the wait dialog and shows a
                    // type 2 message dialog on fragment.activity that reports to fragment.handler.
                    fragment.dismissWaitDialog();
                    DialogHelper.showMessageDialog("刷卡超时", 2,
                            fragment.activity, fragment.handler);
                    break;
                case 1001:
                    switch (msg.arg1) {
                        case 3:
                            Object tag = msg.obj;
                            break;
                        case 1:
                            // A null card-info object returns from handleMessage at once, leaving
                            // retryCount and the wait dialog as they were.
                            TradeInfoModel cardInfo = (TradeInfoModel) msg.obj;
                            if (cardInfo == null)
                                return;
                            StringBuffer sb = new StringBuffer("");
                            sb.append(fragment.getString(R.string.card)
                                    + cardInfo.getCarno() + "\n");
                            sb.append(fragment.getString(R.string.pinzheng)
                                    + cardInfo.getTerminalSn() + "\n");
                            // The amount is a string that is parsed as a double and formatted to
                            // two decimals; for example "12.5" becomes "12.50". Text that does not
                            // parse throws into the outer catch before retryCount is reset.
                            if (cardInfo.getAmount() != null) {
                                sb.append(fragment.getString(R.string.jine)
                                        + String.format("%.2f", Double
                                                .parseDouble(cardInfo.getAmount())));
                            }
                            fragment.retryCount = 1;
                            
                            if (fragment.waitDialog != null
                                    && fragment.waitDialog.isShowing()) {
                                fragment.waitDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1003:
                    // arg1 1 passes true as showWaitDialog's second argument, and any other arg1
                    // passes false; a null obj shows nothing.
                    if (msg.obj != null) {
                        if (msg.arg1 == 1) {
                            fragment.showWaitDialog(msg.obj.toString(), true);
                        } else {
                            fragment.showWaitDialog(msg.obj.toString(), false);
                        }
                    }
                    break;
                case 10089:
                    // Cases 1, 2, 3, 5/16/10 and 26 all stop the countdown first. Case 11 does
                    // not, and arg1 values with no case fall out doing nothing.
                    switch (msg.arg1) {
                        case 2:
                            if (fragment.countdownTimer != null) {
                                fragment.countdownTimer.cancel();
                                fragment.countdownTimer = null;
                            }
                            if (fragment.waitDialog != null) {
                                fragment.waitDialog.dismiss();
                            }
                            // Unlike arg1 1, which shows obj's text unchanged, this case passes
                            // the text through TransactionMessages.buildResultMessage and shows it
                            // with showErrorDialog.
                            fragment.showErrorDialog(TransactionMessages
                                    .buildResultMessage(fragment.activity,
                                            msg.obj.toString()),
                                    1, 2);
                            break;
                        case 1:
                            if (fragment.countdownTimer != null) {
                                fragment.countdownTimer.cancel();
                                fragment.countdownTimer = null;
                            }
                            if (fragment.waitDialog != null
                                    && fragment.waitDialog.isShowing()) {
                                fragment.waitDialog.dismiss();
                            }
                            DialogHelper.showMessageDialog(msg.obj.toString(),
                                    2, fragment
                                            .getActivity(),
                                    fragment.handler);
                            break;
                        case 3:
                            if (fragment.countdownTimer != null) {
                                fragment.countdownTimer.cancel();
                                fragment.countdownTimer = null;
                            }
                            if (fragment.waitDialog != null)
                                fragment.waitDialog.dismiss();
                            // The Bluetooth terminal answers a CancelResult, the built-in reader a
                            // CardResult. Stored on the fragment before the slip is built, because
                            // PrintResultListener later reads it to build the activity result.
                            if (msg.obj instanceof CancelResult) {
                                fragment.cancelResult = (CancelResult) msg.obj;
                                fragment.buildCancelPrints(fragment.cancelResult);
                                break;
                            }
                            // Any other obj is cast to CardResult, and cancelResult keeps its old
                            // value; PrintResultListener uses cardResult only while cancelResult
                            // is null.
                            fragment.cardResult = (CardResult) msg.obj;
                            
                            fragment.buildCancelPrints(fragment.cardResult);
                            break;
                        case 5:
                        case 16:
                        case 10:
                            if (fragment.countdownTimer != null) {
                                fragment.countdownTimer.cancel();
                                fragment.countdownTimer = null;
                            }

                            // Stopping the countdown keeps it from reaching 0 and sending 4097
                            // while the wait dialog shows progress.
                            fragment.showWaitDialog("交易中");

                            break;
                        case 11:
                            // startCancelFlow is called after the wait text is set; this case
                            // leaves the countdown timer untouched.
                            fragment.showWaitDialog("签到成功");
                            fragment.startCancelFlow();
                            break;
                        case 26:
                            if (fragment.countdownTimer != null) {
                                fragment.countdownTimer.cancel();
                                fragment.countdownTimer = null;
                            }
                            // The countdown stops before DeviceManager connects to DeviceStore's
                            // default device and transacts with 1 and "01", so its replies come
                            // back to fragment.handler.
                            DeviceManager.getInstance().connectAndTransact(fragment.activity,
                                    DeviceStore.getInstance().getDefaultDevice(),
                                    1, "01", fragment.handler);
                            break;
                    }
                    break;
                case 6111:
                    // 6110, 6111 and 6112 each start by zeroing timerId and dismissing the wait
                    // dialog.
                    fragment.timerId = 0;

                    fragment.dismissWaitDialog();
                    // obj must be non-null for toString, yet its text is replaced: conn_err when
                    // the network is available or the fragment is not added, and net_err when the
                    // fragment is added and offline.
                    String error = msg.obj.toString();
                    if (fragment.isAdded()) {
                        if (ScreenUtil.isNetworkAvailable(fragment.activity)) {
                            error = fragment.getString(R.string.conn_err);
                        } else {
                            error = fragment.getString(R.string.net_err);
                        }
                    } else {
                        error = fragment.getString(R.string.conn_err);
                    }

                    fragment.showMessageDialog(error);
                    break;
                case 6112:
                    fragment.timerId = 0;

                    fragment.dismissWaitDialog();
                    if (msg.obj != null) {
                        // The reply is decrypted with CryptoUtil before Gson parses it. A parse
                        // failure leaves cancelModel null and shows returnerror, the same as a
                        // null obj.
                        String message = CryptoUtil
                                .decrypt(msg.obj.toString());

                        Model cancelModel = null;

                        try {
                            cancelModel = AppData.gson
                                    .fromJson(message, Model.class);
                        } catch (Exception e) {

                        }
                        if (cancelModel != null) {
                            // On ret 0, fragment.cancelBackModel must be set, because its new bill
                            // id keys the cached cancel trade that is deleted first.
                            if (cancelModel.getRet() == 0) {
                                
                                TradeCacheDao tradeCacheDao = new TradeCacheDao(fragment.activity);
                                tradeCacheDao.deleteCancelTrade(fragment.cancelBackModel.getNewbillid());
                                
                                // Receipts print unless deviceType is 3 or printType is 1; the
                                // switch to page 3 and the dialog follow either way.
                                if(AppData.deviceType != 3 && AppData.printType != 1)
                                    fragment.printReceipts(fragment.printModels,
                                        1);
                                fragment.switchPage(3);
                                DialogHelper.showMessageDialog("撤销成功", 1,
                                        fragment.getActivity(), fragment.handler);
                            } else {
                                // Any non-zero ret shows the reply's own msg text.
                                fragment.showMessageDialog(cancelModel.getMsg());
                            }
                        } else {
                            fragment.showMessageDialog(fragment.getString(R.string.returnerror));
                        }
                    } else {
                        fragment.showMessageDialog(fragment.getString(R.string.returnerror));
                    }
                    break;
                case 6110:
                    fragment.timerId = 0;
                    fragment.dismissWaitDialog();
                    break;

                case 4027:
                    // 4027 and 4028 behave alike: arg1 1 finishes the host activity, and other
                    // values do nothing.
                    if (msg.arg1 == 1) {
                        fragment.getActivity().finish();
                    }
                    break;

                case 4028:
                    if (msg.arg1 == 1) {
                        fragment.getActivity().finish();
                    }
                    break;

                case 108:
                    // A null obj skips the long toast.
                    if (msg.obj != null)
                        Toast.makeText(fragment.getActivity(), msg.obj.toString(),
                                Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {

        }
    }

}
