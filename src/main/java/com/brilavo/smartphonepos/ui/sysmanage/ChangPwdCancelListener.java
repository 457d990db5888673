/*
 * Closes the hosting activity when the password-change screen's cancel control is clicked.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class ChangPwdCancelListener implements View.OnClickListener {

    private final ChangPwdFragment fragment;

    ChangPwdCancelListener(ChangPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getActivity().finish();
    }
}
