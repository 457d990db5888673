/*
 * Closes the activity hosting the fragment when the view it is attached to is clicked.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class FinishClickListener implements android.view.View.OnClickListener {
    final NailParamsFragment fragment;

    FinishClickListener(NailParamsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
