/*
 * Click handler that pops the back stack of the fragment's manager, undoing the top transaction;
 * it keeps the fragment only to reach that manager.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class LegalPersonBackClickListener implements View.OnClickListener {
    final LegalPersonFragment fragment;

    LegalPersonBackClickListener(LegalPersonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Returns to the previous step in the flow.
        this.fragment.getFragmentManager().popBackStack();
    }
}
