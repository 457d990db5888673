/*
 * Pops the fragment back stack when the settlement screen's back control is clicked, returning to
 * the previous fragment in the same activity.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class CheckSettlementBackListener implements View.OnClickListener {

    private final CheckSettlementFragment fragment;

    CheckSettlementBackListener(CheckSettlementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getFragmentManager().popBackStack();
    }
}
