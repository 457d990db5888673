/*
 * Flips a toggle view between masking and showing an amount on the consume screen, copies the new
 * state into the fragment's hideAmount flag, and saves it under the key isHideAmount. The clicked
 * view's tag must be the TextView being updated. An activated toggle means the amount is masked.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.util.PrefsStore;

class ConsumeAmountToggleListener implements View.OnClickListener {
    final ConsumeOpFragment fragment;
    final DataReportModel.RefundBean bean;

    ConsumeAmountToggleListener(ConsumeOpFragment consumeOpFragment, DataReportModel.RefundBean refundBean) {
        this.fragment = consumeOpFragment;
        this.bean = refundBean;
    }

    @Override
    public void onClick(View v) {
        v.setActivated(!v.isActivated());
        TextView amountView = (TextView) v.getTag();
        String amountText;
        if (v.isActivated()) {
            this.fragment.hideAmount = true;
            amountText = "*****";
        } else {
            this.fragment.hideAmount = false;
            // This fallback is used only when the text view carries no tag, and gives the currency
            // sign followed by a zero amount.
            amountText = this.bean.getCurrency_sign() + " 0.00";
            // the text view's own tag holds the real amount text
            if (amountView.getTag() != null) {
                amountText = (String) amountView.getTag();
            }
        }
        amountView.setText(amountText);
        PrefsStore.putBoolean(fragment.getActivity(), "isHideAmount", fragment.hideAmount);
    }
}
