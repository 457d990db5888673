/*
 * Handles the fragment's two messages on the main thread. Message 1 recomputes the change from the
 * entered cash and the amount due. Message 1111 validates the cash and returns "end", "money",
 * "zl" and "xjsy" to the calling activity with RESULT_OK, then finishes it. Any exception, such as
 * parsing a null amount due, is swallowed.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.sxnx.R;

import java.text.DecimalFormat;

class ConfirmHandler extends Handler {
    final CashPayFragment fragment;

    ConfirmHandler(CashPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Messages can arrive after the fragment is detached; they are dropped then.
            if (fragment.getActivity() == null) return;
            switch (msg.what) {
            /*结算页面; 实时更改找零信息; */
                case 1: {
                    double charge = fragment.parseAmount(fragment.amountEditText);
                    // With money "25.00", entering 30 shows change 5.00, while entering 20 or
                    // leaving the field empty resets the change row.
                    if (charge < 0.01 || charge < Double.parseDouble(fragment.money)) {
                        fragment.resetCharge();
                        return;
                    }
                    double changeAmount = Double.parseDouble(fragment.money);
                    // The pattern always gives at least one integer digit and exactly two
                    // decimals, so 0.5 becomes "0.50".
                    DecimalFormat decimal = new DecimalFormat("#######0.00");

                    fragment.showChangeMessage(String.format(fragment.getString(R.string.qian), decimal.format(charge - changeAmount)));
                }
                break;
            /*  确认收到现金,完成消费*/
                case 1111: {
                    double cash = fragment.parseAmount(fragment.amountEditText);
                    if (cash < 0.01 || cash < Double.parseDouble(fragment.money)) {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.inputmoneyerror), 5000).show();
                        return;
                    }
                    DecimalFormat df = new DecimalFormat("#######0.00");
                    Intent it = new Intent();
                    it.putExtra("end", 1);
                    it.putExtra("money", fragment.money);
                    // Sends the displayed change text, which is the formatted message from case 1
                    // after the last refresh.
                    it.putExtra("zl", fragment.chargeTextView.getText().toString());
                    // The received cash is formatted with two decimals in the default locale.
                    it.putExtra("xjsy", String.format("%.2f", cash));
                    fragment.getActivity().setResult(Activity.RESULT_OK, it);
                    fragment.getActivity().finish();
                }
                break;
            }
        } catch (Exception ex) {

        }
    }
}
