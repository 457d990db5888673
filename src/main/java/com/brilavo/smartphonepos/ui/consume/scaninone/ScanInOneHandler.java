package com.brilavo.smartphonepos.ui.consume.scaninone;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.NoticeDialog;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;
import java.util.List;

class ScanInOneHandler extends Handler {
    /**
     * Holds no state of its own; every flag and counter it reads or changes, such as appMode,
     * unusedCounter and payOrder, lives on this fragment.
     */
    final ScanInOneFragment fragment;

    ScanInOneHandler(ScanInOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops the message once the fragment is detached, because most branches below call
        // getActivity(); an exception thrown by the check itself is swallowed and handling goes
        // on.
        try {
            if (this.fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e) {
        }
        switch (msg.what) {
            case 4024:
                this.fragment.cancelOrder();
                return;
            // For both dialog codes, arg1 carries which button was pressed; any other arg1 value
            // is ignored.
            case 4027:
                switch (msg.arg1) {
                    case 8200:
                        // Records the cancel state before finishing, then returns RESULT_OK
                        // with "end" set to 0.
                        this.fragment.cancelStatus = 5;
                        Intent intent = new Intent();
                        intent.putExtra("end", 0);
                        this.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        this.fragment.getActivity().finish();
                        return;
                    // Keeps waiting on the same order: logs the order number and restarts the
                    // countdown in querying mode.
                    case 8201:
                        LogUtil2.log(this.fragment.getActivity(),
                                "DIALOG_QUERY_OVERTIME need query again:" + this.fragment.orderNo);
                        fragment.startCountdown(
                                fragment.getString(R.string.querying), true);
                        return;
                    // Clears paying and replaces the running countdown with a paying one, then
                    // submits the stored scanned code again.
                    case 8208:
                        this.fragment.paying = false;
                        fragment.stopCountdown();
                        fragment.startCountdown(fragment.getString(R.string.paying), false);
                        this.fragment.handleScanCode(this.fragment.scannedCode);
                        return;
                    // Restarts the countdown in querying mode and schedules the next poll in 3000
                    // ms, without stopping the current countdown first.
                    case 8209:
                        fragment.startCountdown(
                                fragment.getString(R.string.querying), true);
                        this.fragment.schedulePoll(3000L);
                        return;
                    default:
                        return;
                }
            // Same button codes as 4027, but here 8201 closes the screen, 8208 keeps polling with
            // an overtime tip, and 8209 cancels the order.
            case 4028:
                switch (msg.arg1) {
                    // Same as in the 4027 branch: records cancel state 5 and finishes with
                    // RESULT_OK and "end" set to 0.
                    case 8200:
                        this.fragment.cancelStatus = 5;
                        Intent intent = new Intent();
                        intent.putExtra("end", 0);
                        this.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        this.fragment.getActivity().finish();
                        return;
                    case 8201:
                        LogUtil2.log(this.fragment.getActivity(),
                                "DIALOG_QUERY_OVERTIME need exit pay:" + this.fragment.orderNo);
                        this.fragment.closeAndFinish();
                        return;
                    case 8208:
                        this.fragment.paying = false;
                        // The overtime tip is stored before the countdown is restarted in querying
                        // mode.
                        fragment.extraTip = fragment.getString(R.string.overtime_wait);

                        fragment.stopCountdown();
                        fragment.startCountdown(fragment.getString(R.string.querying), true);
                        this.fragment.schedulePoll(3000L);
                        return;
                    case 8209:
                        LogUtil2.log(this.fragment.getActivity(),
                                "DIALOG_SAME_OUT_NO need exit pay:" + this.fragment.orderNo);
                        this.fragment.cancelOrder();
                        return;
                    default:
                        return;
                }
            // msg.obj must be a String here; any other type fails the cast.
            case 9:
                Toast.makeText(this.fragment.getActivity(),
                        (String) msg.obj, Toast.LENGTH_SHORT).show();
                return;
            // Builds an error dialog that reports back to uiHandler; one colour span covers the
            // whole message, from index 0 to its length.
            case 10:
                NoticeDialog noticeDialog = new NoticeDialog(
                        this.fragment.getActivity(),
                        R.style.dialogstyle2, fragment.uiHandler);
                noticeDialog.setTitle(this.fragment.getString(R.string.errornotice), 11);
                String cis = this.fragment.getString(R.string.zfbtpxzsb);
                SpannableString ss = new SpannableString(cis);
                ss.setSpan(new ForegroundColorSpan(this.fragment.getResources()
                        .getColor(R.color.rgb_ff5816)), 0, cis
                        .length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                noticeDialog.setMessage("", ss, true);
                noticeDialog.setPositiveButton(this.fragment.getString(R.string.sfcxxz), true);
                noticeDialog.show();
                return;
            case 11:
                this.fragment.queryTrade();
                return;
            default:
                switch (msg.what) {
                    // Request finished: clears lastRequestType and the progress dialog, and if
                    // appMode is 3 puts back the mode saved in unusedMode.
                    case 6166:
                        this.fragment.lastRequestType = 0;
                        this.fragment.dismissProcessDialog();
                        if (this.fragment.appMode == 3) {
                            this.fragment.appMode = this.fragment.unusedMode;
                            return;
                        }
                        return;
                    // Request failed: it is retried while unusedCounter is below 2. Starting from
                    // 0 the counter goes 0→1 and 1→2, each time calling queryOrder again, so a
                    // third failure shows the error.
                    case 6167:
                        this.fragment.lastRequestType = 0;
                        this.fragment.dismissProcessDialog();
                        LogUtil2.log(this.fragment.getActivity(),
                                "couponCardSumbitError-->currModel:"
                                        + this.fragment.appMode
                                        + " requestTime:"
                                        + this.fragment.unusedCounter);
                        if (this.fragment.unusedCounter < 2) {
                            this.fragment.unusedCounter++;
                            this.fragment.queryOrder();
                        } else {
                            // After the retries run out, mode 3 is reverted to unusedMode before
                            // the error is reported.
                            if (this.fragment.appMode == 3) {
                                this.fragment.appMode = this.fragment.unusedMode;
                            }
                            // The error dialog appears only when the failure carried a payload.
                            // Its text is conn_err when a network is available and net_err
                            // otherwise.
                            if (msg.obj != null) {
                                String json = (String) msg.obj;
                                DialogHelper.showMessageDialog(NetworkUtil2.isNetworkAvailable(this.fragment
                                                .getActivity(), true) ? this.fragment
                                                .getString(R.string.conn_err) : this.fragment
                                                .getString(R.string.net_err),
                                        2,
                                        this.fragment.getActivity(), fragment.uiHandler);
                            }
                        }
                        return;
                    // Reply received: the outer JSON is parsed into Model, and its data field is
                    // decrypted with the AES key of the app selected by appIndex.
                    case 6168:
                        this.fragment.lastRequestType = 0;
                        this.fragment.dismissProcessDialog();
                        if (msg.obj != null) {
                            Model mode = null;
                            String json = msg.obj.toString();
                            try {
                                // Raw replies are logged and written to file only in non-release
                                // builds.
                                if (!AppData.isRelease) {
                                    Logger.logInfo("currMode:", json);
                                    ImageFileUtil.writeLog("", "recv:" + json);
                                }
                                mode = AppData.gson.fromJson(json,
                                        Model.class);
                            } catch (Exception e) {
                                Logger.logException("", e);
                            }
                            // Unparseable JSON leaves mode null and shows returnerror.
                            if (mode == null) {
                                DialogHelper.showMessageDialog(this.fragment
                                                .getString(R.string.returnerror),
                                        2,
                                        this.fragment.getActivity(), fragment.uiHandler);
                            } else if (mode.getRet() != 0) {
                                // When ErrorHelper does not handle a non-zero ret, the selected
                                // app's AES key and token are cleared in memory and in
                                // AppDataStore. The server's message is then shown, so the next
                                // request has to obtain new credentials.
                                if (!ErrorHelper.handleRetCode(this.fragment
                                        .getActivity(), mode, fragment.uiHandler)) {
                                    this.fragment.appItems.get(this.fragment.appIndex)
                                            .setAes_key("");
                                    this.fragment.appItems.get(this.fragment.appIndex)
                                            .setApp_token("");
                                    new AppDataStore(this.fragment
                                            .getActivity()).updateAppToken("",
                                            this.fragment.appItems.get(this.fragment.appIndex).getApp_id());
                                    DialogHelper.showMessageDialog(mode.getMsg(),
                                            2,
                                            this.fragment.getActivity(), fragment.uiHandler);
                                }
                            } else if (mode.getData() != null) {
                                // A decryption failure is logged and leaves decryptJson null, so
                                // no mode-specific step runs.
                                String decryptJson = null;
                                try {
                                    decryptJson = Crypto
                                            .aesDecrypt(mode
                                                            .getData(),
                                                    this.fragment
                                                            .appItems
                                                            .get(this.fragment.appIndex).getAes_key());
                                } catch (Exception e2) {
                                    Logger.logException("", e2);
                                    LogUtil2.log(this.fragment
                                            .getActivity(),
                                            "queryCouponError:" + e2.getMessage());
                                }
                                if (decryptJson != null) {
                                    if (!AppData.isRelease) {
                                        Logger.logInfo("json", decryptJson);
                                    }
                                    LogUtil2.log(this.fragment
                                                    .getActivity(),
                                            "queryCouponInfo:" + decryptJson);
                                    int cardType;
                                    // Mode 1 handles the coupon list query and mode 2 handles
                                    // submitting the chosen coupon; any other appMode makes no
                                    // changes here.
                                    switch (this.fragment.appMode) {
                                        case 1:
                                            try {
                                                // A JsonSyntaxException leaves couponList with
                                                // whatever value it held before this reply.
                                                this.fragment.couponList = (List) AppData.gson.fromJson(
                                                        decryptJson,
                                                        new CouponListToken(this)
                                                                .getType());
                                            } catch (JsonSyntaxException e12) {
                                                e12.printStackTrace();
                                            }
                                            if (this.fragment.couponList != null) {
                                                // Only a list with exactly one coupon whose
                                                // isQuickPay is neither "0" nor "-1" goes on. Empty
                                                // lists, several coupons or a non-quick-pay coupon
                                                // all show this dialog.
                                                if (this.fragment.couponList
                                                        .size() != 1
                                                        || "0"
                                                        .equals(this.fragment.couponList
                                                                .get(0)
                                                                .getIsQuickPay())
                                                        || "-1"
                                                        .equals(this.fragment.couponList
                                                                .get(0)
                                                                .getIsQuickPay())) {
                                                    DialogHelper.showMessageDialog(
                                                            "返回会员卡多于1张",
                                                            2,
                                                            this.fragment
                                                                    .getActivity(), fragment.uiHandler);
                                                    break;
                                                }
                                                this.fragment.toDoData = true;
                                                this.fragment.notifyUrl = this.fragment.couponList
                                                        .get(0)
                                                        .getBack_url();
                                                this.fragment.showProcessDialog("正在核销中", false);
                                                // Switching appMode to 2 and resetting the retry
                                                // counter before queryOrder lets the next 6168 reply
                                                // be handled by the mode 2 branch, with the full two
                                                // retries.
                                                this.fragment.appMode = 2;
                                                this.fragment.unusedCounter = 0;
                                                this.fragment.queryOrder();
                                                if (!AppData.isRelease) {
                                                    ImageFileUtil
                                                            .writeLog(
                                                                    "",
                                                                    "submitAppRequestOk currMode:MODE_CHECK");
                                                }
                                                break;
                                            }
                                            // Reached when couponList is null after parsing.
                                            DialogHelper.showMessageDialog(
                                                    this.fragment.getString(R.string.json_error),
                                                    2,
                                                    this.fragment.getActivity(), fragment.uiHandler);
                                            break;
                                        case 2:
                                            PayAppInfoModel appInfo = null;
                                            try {
                                                appInfo = AppData.gson.fromJson(
                                                        decryptJson,
                                                        PayAppInfoModel.class);
                                                LogUtil2.log(
                                                        this.fragment.getActivity(),
                                                        "couponCardSumbitSuc-->"
                                                                + decryptJson);
                                            } catch (JsonSyntaxException e122) {
                                                e122.printStackTrace();
                                            }
                                            if (appInfo == null) {
                                                DialogHelper.showMessageDialog(
                                                        this.fragment.getString(R.string.json_error),
                                                        2,
                                                        this.fragment.getActivity(), fragment.uiHandler);
                                            } else {
                                                try {
                                                    // A non-numeric type becomes -1, which falls to the
                                                    // unsupported-coupon branch.
                                                    cardType = Integer
                                                            .parseInt(appInfo
                                                                    .getType());
                                                } catch (NumberFormatException e5) {
                                                    cardType = -1;
                                                    e5.printStackTrace();
                                                }
                                                // Types 2 and 5 carry a discount amount, and types 3
                                                // and 4 are accepted without changing the amounts.
                                                // Any other type clears unusedFlag, shows
                                                // no_suppost_coupon and returns, so neither the
                                                // caching nor the mode 3 restore below runs.
                                                switch (cardType) {
                                                    case 2:
                                                    case 5:
                                                        this.fragment.unusedFlag = true;
                                                        if (appInfo.getDiscount() != null
                                                                && appInfo
                                                                .getDiscount()
                                                                .length() > 0) {
                                                            long orireduce;
                                                            long discount;
                                                            try {
                                                                Logger.logInfo("status",
                                                                        appInfo.getRemark());
                                                                // The discount is parsed as a double and truncated
                                                                // to a whole number, then capped at the original
                                                                // amount. It is added to the discount already on
                                                                // payOrder, and trade_amount becomes original minus
                                                                // the total, floored at 0. Example: original 1000,
                                                                // existing discount 200, coupon "300" gives discount
                                                                // 500 and trade 500. A coupon of "1200" is capped to
                                                                // 1000, giving discount 1200 and trade 0.
                                                                orireduce = (long) (Double
                                                                        .parseDouble(appInfo
                                                                                .getDiscount()) * 1.0);
                                                                if (orireduce > Long
                                                                        .parseLong(this.fragment.payOrder
                                                                                .getOriginal_amount())) {
                                                                    orireduce = Long
                                                                            .parseLong(this.fragment.payOrder
                                                                                    .getOriginal_amount());
                                                                    // The capped value is also written back into
                                                                    // appInfo, so the stored coupon shows the amount
                                                                    // actually applied.
                                                                    appInfo.setDiscount(orireduce + "");
                                                                }
                                                                orireduce += Long
                                                                        .parseLong(this.fragment.payOrder
                                                                                .getDiscount_amount())
                                                                        * 1;
                                                                this.fragment.payOrder.setDiscount_amount(orireduce + "");
                                                                discount = Long
                                                                        .parseLong(this.fragment.payOrder.getOriginal_amount())
                                                                        - orireduce;
                                                                if (discount < 0) {
                                                                    discount = 0;
                                                                }
                                                                this.fragment.payOrder
                                                                        .setTrade_amount(String
                                                                                .format("%d", discount));
                                                            } catch (NumberFormatException e6) {
                                                                e6.printStackTrace();
                                                            }
                                                        }
                                                        break;
                                                    case 3:
                                                    case 4:
                                                        this.fragment.unusedFlag = true;
                                                        break;
                                                    default:
                                                        this.fragment.unusedFlag = false;
                                                        DialogHelper.showMessageDialog(
                                                                this.fragment.getString(R.string.no_suppost_coupon),
                                                                2,
                                                                this.fragment.getActivity(), fragment.uiHandler);
                                                        return;
                                                }
                                                // The accepted coupon is appended to payOrder's
                                                // app_para list, which is created on first use.
                                                if (this.fragment.payOrder
                                                        .getApp_para() != null) {
                                                    this.fragment.payOrder
                                                            .getApp_para().add(
                                                                    appInfo);
                                                } else {
                                                    List<PayAppInfoModel> paras = new ArrayList<PayAppInfoModel>();
                                                    paras.add(appInfo);
                                                    this.fragment.payOrder
                                                            .setApp_para(paras);
                                                }
                                                // Any cached trade for this order number is deleted
                                                // first, so the cache keeps one coupon record per
                                                // order. The record serialises fragment.appParaList,
                                                // with the merchant number read from preferences (""
                                                // if absent).
                                                TradeCacheDao cacheDao = new TradeCacheDao(
                                                        this.fragment.getActivity());
                                                String ordNo = this.fragment.payOrder.getOrd_no();
                                                cacheDao.deleteTrade(ordNo);
                                                cacheDao.insertCouponInfo(
                                                        AppData.gson
                                                                .toJson(this.fragment.appParaList),
                                                        this.fragment.payOrder.getOrd_no(),
                                                        PrefsStore.getString(
                                                                this.fragment
                                                                        .getActivity(),
                                                                "mct_no",
                                                                ""),
                                                        this.fragment.payOrder.getOriginal_amount());
                                                cacheDao.close();
                                            }
                                            // This check also runs when appInfo failed to parse,
                                            // using whatever unusedFlag already holds. The exit is
                                            // posted on uiHandler after 100 ms, once the
                                            // wait_for_pay dialog is showing.
                                            if (this.fragment.unusedFlag
                                                    && this.fragment.toDoData) {
                                                this.fragment.showProcessDialog(this.fragment
                                                        .getString(R.string.wait_for_pay), false);
                                                if (!AppData.isRelease) {
                                                    ImageFileUtil
                                                            .writeLog(
                                                                    "",
                                                                    "readyExit111");
                                                }
                                                fragment.uiHandler.postDelayed(new ExitRunnable(this), 100L);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        // Every 6168 outcome except the unsupported-type return ends here,
                        // reverting mode 3 to the mode saved in unusedMode.
                        if (this.fragment.appMode == 3) {
                            this.fragment.appMode = this.fragment.unusedMode;
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }
}
