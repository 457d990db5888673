/*
 * Keypad listener that takes the total entered on ConsumeFragment, validates it, and either starts
 * payment from cached pay types or first fetches them.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.widget.KeyBoard;

class ConsumeKeyListener implements KeyBoard.KeyOtherListenr {
    final ConsumeFragment fragment;


    ConsumeKeyListener(ConsumeFragment f) {
        fragment = f;
    }

    public void onTotalReady(double total) {
        // A true result from registerNetworkReceiver stops the flow before the amount is stored.
        if (((ConsumeActivity) fragment.getActivity()).registerNetworkReceiver()) {
            return;
        }
        fragment.amountText = (total + "");
        // The limit is 9,999,999.99; for example a total of 10000000.0 is rejected with a toast,
        // while 9999999.99 passes.
        if (Double.parseDouble(fragment.amountText) > 9.99999999E06) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.please_right_amt));
            return;
        }

        // With pay types cached, startPay runs directly. With none cached, submitAmount fetches
        // them, and ConsumeHandler calls startPay after a successful reply.
        if (AppData.getInstance().payTypes != null) {
            fragment.startPay();
        } else {
            fragment.submitAmount(fragment.amountText, null, null);
             if (fragment.payDialog != null) {
                 fragment.payDialog.show();
             }
        }
    }
}
