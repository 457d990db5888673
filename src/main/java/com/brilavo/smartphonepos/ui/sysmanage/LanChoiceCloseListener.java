/*
 * Click listener that finishes the activity hosting the given LanChoiceFragment, closing that
 * screen.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class LanChoiceCloseListener implements View.OnClickListener {
    final LanChoiceFragment fragment;

    LanChoiceCloseListener(LanChoiceFragment outer) {
        fragment = outer;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().finish();
    }
}
