/*
 * Masks or reveals the amount of one income entry on click, flipping the clicked view's activated
 * state. It writes the result to the fragment's shared hideAmount flag and saves it under
 * isHideAmount. Because the flag is shared, toggling any entry saves a single state for them all.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.util.PrefsStore;

class IncomeHideAmountListener implements View.OnClickListener {
    final ConsumeOpFragment fragment;
    final DataReportModel.IncomeBean bean;

    IncomeHideAmountListener(ConsumeOpFragment fragment, DataReportModel.IncomeBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        view.setActivated(!view.isActivated());
        // The clicked view's tag must hold the amount TextView, whose own tag holds the unmasked
        // String.
        TextView textView = (TextView) view.getTag();
        String amountText;
        if (view.isActivated()) {
            this.fragment.hideAmount = true;
            amountText = "*****";
        } else {
            this.fragment.hideAmount = false;
            // The fallback carries this bean's currency sign, so a sign S gives "S 0.00". A String
            // stored in the TextView's tag replaces it.
            amountText = this.bean.getCurrency_sign() + " 0.00";
            if (textView.getTag() != null) {
                amountText = (String) textView.getTag();
            }
        }
        textView.setText(amountText);
        PrefsStore.putBoolean(this.fragment.getActivity(), "isHideAmount", this.fragment.hideAmount);
    }
}
