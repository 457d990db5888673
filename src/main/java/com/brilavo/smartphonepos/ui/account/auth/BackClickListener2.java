package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
    final LegalPersonFragment fragment;

    BackClickListener2(LegalPersonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Returns to the previous step in the flow.
        this.fragment.getFragmentManager().popBackStack();
    }
}
