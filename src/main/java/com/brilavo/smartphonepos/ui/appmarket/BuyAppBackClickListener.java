/*
 * Back click on the purchase screen: pops the top entry of the activity's support fragment back
 * stack, and does nothing if the fragment is detached.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyAppBackClickListener implements View.OnClickListener {
    final BuyAppFragment fragment;

    BuyAppBackClickListener(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
