/*
 * Masks or restores a refund amount each time its toggle view is tapped. The tapped view's tag
 * holds the amount TextView, and that TextView's own tag holds the unmasked string. Each click
 * flips the view's activated state, sets the fragment's shared hideAmount flag and saves it under
 * "isHideAmount".
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.util.PrefsStore;

class RefundHideAmountListener implements View.OnClickListener {
    final TradeReportMainFragment reportFragment;
    final DataReportModel.RefundBean refundBean;

    RefundHideAmountListener(TradeReportMainFragment tradeReportMainFragment, DataReportModel.RefundBean refundBean) {
        this.reportFragment = tradeReportMainFragment;
        this.refundBean = refundBean;
    }

    @Override
    public void onClick(View view) {
        view.setActivated(!view.isActivated());
        // The view's tag must be a TextView. Any other tag throws ClassCastException, and a null
        // tag throws NullPointerException at the getTag call below.
        TextView textView = (TextView) view.getTag();
        String text;
        if (view.isActivated()) {
            this.reportFragment.hideAmount = true;
            text = "*****";
        } else {
            this.reportFragment.hideAmount = false;
            // With no saved string the fallback is the currency sign plus " 0.00", so a sign of
            // "$" gives "$ 0.00".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.refundBean.getCurrency_sign());
            stringBuilder.append(" 0.00");
            text = stringBuilder.toString();
            if (textView.getTag() != null) {
                text = (String) textView.getTag();
            }
        }
        textView.setText(text);
        PrefsStore.putBoolean(this.reportFragment.getActivity(), "isHideAmount", this.reportFragment.hideAmount);
    }
}
