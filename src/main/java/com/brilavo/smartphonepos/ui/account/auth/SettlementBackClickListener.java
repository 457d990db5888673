/*
 * Handles the back button in the settlement fragment. In complement mode it closes the whole
 * activity; otherwise it pops the fragment back stack to the previous screen.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class SettlementBackClickListener implements View.OnClickListener {
    final SettlementInfoFragment fragment;

    SettlementBackClickListener(SettlementInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isComplement) {
            fragment.getActivity().finish();
        } else {
            fragment.getFragmentManager().popBackStack();
        }
    }
}
