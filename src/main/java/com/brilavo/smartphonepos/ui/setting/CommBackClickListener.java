/*
 * Back button listener for the communication settings fragment: it pops the hosting activity's
 * fragment back stack to return to the previous page.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class CommBackClickListener implements View.OnClickListener {
    final CommSettingFragment fragment;

    CommBackClickListener(CommSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
