/*
 * On click, pops the top entry off the back stack of BindCodeFragment's fragment manager,
 * returning to the previous screen.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class BackPressListener implements View.OnClickListener {
    final BindCodeFragment owner;

    BackPressListener(BindCodeFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.getFragmentManager().popBackStack();
    }
}
