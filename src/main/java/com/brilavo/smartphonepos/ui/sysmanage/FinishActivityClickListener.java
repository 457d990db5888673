/*
 * Finishes the fragment's host activity on click; getActivity() is used directly, so the fragment
 * must still be attached.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {
    final BasicInfoFragment basicInfoFragment;

    FinishActivityClickListener(BasicInfoFragment basicInfoFragment) {
        this.basicInfoFragment = basicInfoFragment;
    }
    @Override
    public void onClick(View v) {
        this.basicInfoFragment.getActivity().finish();
    }
}
