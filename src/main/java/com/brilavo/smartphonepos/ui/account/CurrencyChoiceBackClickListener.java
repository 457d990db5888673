/*
 * Returns from the currency choice screen to the previous one by popping the host activity's
 * fragment back stack on click.
 */
package com.brilavo.smartphonepos.ui.account;

import android.view.View;

class CurrencyChoiceBackClickListener implements View.OnClickListener {

    final CurrencyChoiceFragment fragment;
    CurrencyChoiceBackClickListener(CurrencyChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }

}
