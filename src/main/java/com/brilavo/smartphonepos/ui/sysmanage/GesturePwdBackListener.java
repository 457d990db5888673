/*
 * Closes the hosting activity when the gesture-password screen's back control is clicked.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class GesturePwdBackListener implements View.OnClickListener {

    private final GesturePwdFragment fragment;

    GesturePwdBackListener(GesturePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
