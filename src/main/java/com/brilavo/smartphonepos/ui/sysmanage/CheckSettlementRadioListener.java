/*
 * Shows or hides the fragment's additional layout based on the checked radio button: self hides
 * it, relatives shows it, and any other id leaves it unchanged.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.brilavo.smartphonepos.sxnx.R;

class CheckSettlementRadioListener implements RadioGroup.OnCheckedChangeListener {

    private final CheckSettlementFragment fragment;

    CheckSettlementRadioListener(CheckSettlementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            default:
                return;
            case R.id.self:
                this.fragment.additionalLayout.setVisibility(View.GONE);
                return;
            // relatives has no body, so it leaves the switch and reaches the VISIBLE call below.
            case R.id.relatives:
        }
        this.fragment.additionalLayout.setVisibility(View.VISIBLE);
    }
}
