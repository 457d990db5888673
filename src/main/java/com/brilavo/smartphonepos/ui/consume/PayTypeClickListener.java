/*
 * Handles a tap on a payment-type list item. Taps are ignored while a pay is in progress, the
 * trade is locked, payment has succeeded or the fragment is closing. An accepted tap marks a pay
 * in progress for two seconds and records the selected index. The payment's pmt_tag and pmt_type
 * then decide what happens: an activity started for result 1118, a dialog, a navigation callback
 * or doPayTypeAction. The fragment's flags, payOrder and payTypes are state shared with it.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.BankPayDialog;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.printer.PrinterManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.cash.CashPayActivity;
import com.brilavo.smartphonepos.ui.consume.dorvotro.DorvoTroActivity;
import com.brilavo.smartphonepos.ui.consume.scaninone.ScanInOneActivity;
import com.brilavo.smartphonepos.ui.consume.swipcard.SwipCardActivity;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

class PayTypeClickListener implements AdapterView.OnItemClickListener {
    final PayConsumeFragment fragment;

    PayTypeClickListener(PayConsumeFragment payConsumeFragment) {
        this.fragment = payConsumeFragment;
    }

    @Override
    // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent;
        Dialog dialog;
        // isDoPay is set below and cleared by ResetSelectFlagTask after 2000 ms, so a second tap
        // within two seconds is dropped.
        if (this.fragment.isDoPay) {
            return;
        }
        // isLockTrade is also set after the scan-in-one screen is launched below, so taps stay
        // blocked until the fragment releases it.
        if (this.fragment.isLockTrade || this.fragment.isPaySuccess) {
            return;
        }
        if (this.fragment.isClosing) {
            return;
        }
        // Authorization state is reset on every tap that passes the guards, even one whose
        // position is past the end of payTypes.
        this.fragment.isAllAuth = false;
        this.fragment.isAllAuthFinish = false;
        if (position < this.fragment.payTypes.size()) {
            this.fragment.isDoPay = true;
            // The flag is set before the reset task is posted. The task clears it only while the
            // fragment is still attached to an activity.
            this.fragment.mainHandler.postDelayed(new ResetSelectFlagTask(this), 2000L);
            String pmt_tag = this.fragment.payTypes.get(position).getPmt_tag();
            String pmt_type = this.fragment.payTypes.get(position).getPmt_type();
            this.fragment.selectedPayIndex = position;
            LogUtil2.log(this.fragment.getActivity(), "PayConsumeFragment onItemClick-->curselect:" + this.fragment.selectedPayIndex + " " + pmt_tag);
            if (AppData.useShopOrderName) {
                // For example, shop full name "Shop A" and order number "1001" give the order name
                // "Shop A - 1001".
                this.fragment.payOrder.setOrd_name(AppData.getInstance().userInfo.getShop_full_name() + " - " + this.fragment.payOrder.getOrd_no());
            }
            // AlipayU with the dialog option enabled shows a BankPayDialog sized to the parent
            // layout's measured height. The dialog is shown at the bottom of the method.
            if (AppData.showAlipayUDialog && pmt_tag.equalsIgnoreCase("AlipayU")) {
                dialog = new BankPayDialog(this.fragment.getActivity(), R.style.dialog_upanim, pmt_tag, this.fragment.parentLayout.getMeasuredHeight(), 1007, this.fragment.mainHandler);
            } else if (pmt_type == null || (!pmt_type.contains("2") && !pmt_type.contains("3"))) {
                if ("Cash".equals(this.fragment.payTypes.get(position).getPmt_tag())) {
                    Intent cashIntent = new Intent(this.fragment.getActivity(), CashPayActivity.class);
                    // trade_amount is a string in hundredths of the currency unit: "1234" is
                    // divided by 100 and formatted as "12.34".
                    cashIntent.putExtra("money", String.format("%.2f", Double.valueOf(Double.parseDouble(this.fragment.payOrder.getTrade_amount()) / 100.0d)));
                    cashIntent.putExtra("currency_sign", this.fragment.payOrder.getCurrency_sign());
                    this.fragment.getActivity().startActivityForResult(cashIntent, 1118);
                    PrinterManager.getInstance().openMoneyBox();
                    return;
                } else if ("Chinaums".equals(pmt_tag)) {
                    // With checkMerchantActive on, the stored "mctAtvStats" flag must be true, or
                    // the uncheck toast is shown. The same gate guards Diy, Kayouzhifu and the
                    // digit-based types.
                    if (!AppData.checkMerchantActive || PrefsStore.getBoolean(this.fragment.getActivity(), "mctAtvStats", false)) {
                        intent = new Intent(this.fragment.getActivity(), SwipCardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("listmodel", AppData.gson.toJson(this.fragment.payOrder));
                        // Unlike the cash path, this concatenates the raw double, so "1234"
                        // becomes "12.34" but "1200" becomes "12.0".
                        bundle.putString("money", (Double.parseDouble(this.fragment.payOrder.getTrade_amount()) / 100.0d) + "");
                        intent.putExtras(bundle);
                        this.fragment.getActivity().startActivityForResult(intent, 1118);
                        return;
                    }
                    ToastUtil.show(this.fragment.getActivity(), this.fragment.getString(R.string.uncheck));
                    return;
                } else if ("Diy".equals(pmt_tag)) {
                    if (!AppData.checkMerchantActive || PrefsStore.getBoolean(this.fragment.getActivity(), "mctAtvStats", false)) {
                        MessageDialog messageDialog = new MessageDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.mainHandler);
                        dialog = messageDialog;
                        // The message combines the amount label, the currency sign, the amount
                        // formatted to two decimals and the self-pay text. The dialog is shown at
                        // the bottom of the method.
                        messageDialog.setContentSpan(String.format(this.fragment.getString(R.string.ssje1) + this.fragment.payOrder.getCurrency_sign() + "%.2f\n" + this.fragment.getString(R.string.need_self_pay), Double.valueOf(Double.parseDouble(this.fragment.payOrder.getTrade_amount()) / 100.0d)), null, true);
                        messageDialog.setSelectedIndex(16);
                    } else {
                        ToastUtil.show(this.fragment.getActivity(), this.fragment.getString(R.string.uncheck));
                        return;
                    }
                } else if ("Kayouzhifu".equals(pmt_tag)) {
                    if (!AppData.checkMerchantActive || PrefsStore.getBoolean(this.fragment.getActivity(), "mctAtvStats", false)) {
                        intent = new Intent(this.fragment.getActivity(), DorvoTroActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("model", AppData.gson.toJson(this.fragment.payBackModel));
                        bundle.putString("listmodel", AppData.gson.toJson(this.fragment.payOrder));
                        bundle.putString("money", (Double.parseDouble(this.fragment.payOrder.getTrade_amount()) / 100.0d) + "");
                        intent.putExtras(bundle);
                        this.fragment.getActivity().startActivityForResult(intent, 1118);
                        return;
                    }
                    ToastUtil.show(this.fragment.getActivity(), this.fragment.getString(R.string.uncheck));
                    return;
                } else if ("ScanInOne".equals(pmt_tag)) {
                    // Without camera permission, API 23 and above gets a confirm dialog reporting
                    // back to fragment.handler with code 9604. Older versions get a MessageDialog
                    // with the request_permission text.
                    if (!ScreenUtil.hasPermission(this.fragment.getActivity(), "android.permission.CAMERA")) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            DialogHelper.showConfirmDialog(false, this.fragment.getActivity().getString(R.string.confirm), this.fragment.getActivity().getString(R.string.app_name) + "APP" + this.fragment.getActivity().getString(R.string.permissions_camera), 9604, this.fragment.getActivity(), this.fragment.handler);
                            return;
                        }
                        MessageDialog messageDialog = new MessageDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.handler);
                        dialog = messageDialog;
                        messageDialog.setContentSpan(this.fragment.getString(R.string.request_permission), null, true);
                        messageDialog.setSelectedIndex(257);
                    } else {
                        Intent scanIntent = new Intent(this.fragment.getActivity(), ScanInOneActivity.class);
                        // The result model copies the order's amounts and number along with the
                        // selected tag. For comeFrom 5 it also carries out_no, and the intent gets
                        // notify_url when that is set.
                        PayOrderResultModel payOrderResultModel = new PayOrderResultModel();
                        payOrderResultModel.setOriginal_amount(this.fragment.payOrder.getOriginal_amount());
                        payOrderResultModel.setOrd_no(this.fragment.payOrder.getOrd_no());
                        payOrderResultModel.setTrade_amount(this.fragment.payOrder.getTrade_amount());
                        payOrderResultModel.setIgnore_amount(this.fragment.payOrder.getIgnore_amount());
                        payOrderResultModel.setDiscount_amount(this.fragment.payOrder.getDiscount_amount());
                        payOrderResultModel.setPmt_tag(this.fragment.payTypes.get(this.fragment.selectedPayIndex).getPmt_tag());
                        if (this.fragment.comeFrom == 5) {
                            payOrderResultModel.setOut_no(this.fragment.payOrder.getOut_no());
                            if (this.fragment.notifyUrl != null) {
                                scanIntent.putExtra("notify_url", this.fragment.notifyUrl);
                            }
                        }
                        scanIntent.putExtra("model", AppData.gson.toJson(payOrderResultModel));
                        scanIntent.putExtra("payListModel", AppData.gson.toJson(this.fragment.payOrder));
                        scanIntent.putExtra("type", 2);
                        scanIntent.putExtra("title", this.fragment.payTypes.get(this.fragment.selectedPayIndex).getPmt_name());
                        this.fragment.getActivity().startActivityForResult(scanIntent, 1118);
                        // Locks the trade once the scanner is launched, so later taps return at
                        // the guard above.
                        this.fragment.isLockTrade = true;
                        return;
                    }
                } else if ("PaymentCodeOne".equals(pmt_tag)) {
                    // Unknown tags return without doing anything, but isDoPay still blocks taps
                    // until the two-second reset.
                    this.fragment.doPayTypeAction(4);
                    return;
                } else {
                    return;
                }
            } else if (!AppData.checkMerchantActive || PrefsStore.getBoolean(this.fragment.getActivity(), "mctAtvStats", false)) {
                // When pmt_type holds both "2" and "3", navigation to destination 6 happens if
                // directPayAuth is off or the pay list is ready. Otherwise it falls back to
                // doPayTypeAction(1).
                if (pmt_type.contains("2") && pmt_type.contains("3")) {
                    if (!AppData.directPayAuth || this.fragment.isPayListReady) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", this.fragment.payTypes.get(position).getPmt_name());
                        bundle.putInt("requestType", 65843);
                        bundle.putString("title", this.fragment.payTypes.get(position).getPmt_name());
                        this.fragment.payCallback.navigateTo(6, bundle, 2);
                        return;
                    }
                    this.fragment.doPayTypeAction(1);
                    return;
                } else if (pmt_type.contains("2")) {
                    // Examples: "2" gives action 2, "3" or "13" gives action 1, and "23" takes the
                    // branch above.
                    this.fragment.doPayTypeAction(2);
                    return;
                } else if (pmt_type.contains("3")) {
                    this.fragment.doPayTypeAction(1);
                    return;
                } else {
                    return;
                }
            } else {
                ToastUtil.show(this.fragment.getActivity(), this.fragment.getString(R.string.uncheck));
                return;
            }
            // Only branches that assigned dialog reach this point: AlipayU, Diy and the permission
            // prompt below API 23. Every other branch returns earlier.
            dialog.show();
        }
    }
}
