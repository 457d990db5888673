/*
 * Masks or restores a report amount on click. It shares the fragment's hideAmount flag and the
 * saved "isHideAmount" preference with the income and refund listeners, and it reads the amount
 * TextView from the clicked view's tag.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.util.PrefsStore;

class ReportHideAmountListener implements View.OnClickListener {
    final TradeReportMainFragment reportFragment;

    ReportHideAmountListener(TradeReportMainFragment tradeReportMainFragment) {
        this.reportFragment = tradeReportMainFragment;
    }

    @Override
    public void onClick(View view) {
        view.setActivated(!view.isActivated());
        TextView textView = (TextView) view.getTag();
        // The empty string is only a placeholder, because the else branch below replaces it with
        // the saved text or with " 0.00", which has no currency sign.
        String amountText = view.isActivated() ? "*****" : "";
        if (view.isActivated()) {
            this.reportFragment.hideAmount = true;
        } else {
            this.reportFragment.hideAmount = false;
            if (textView.getTag() != null) {
                amountText = (String) textView.getTag();
            } else {
                amountText = " 0.00";
            }
        }
        textView.setText(amountText);
        PrefsStore.putBoolean(this.reportFragment.getActivity(), "isHideAmount", this.reportFragment.hideAmount);
    }
}
