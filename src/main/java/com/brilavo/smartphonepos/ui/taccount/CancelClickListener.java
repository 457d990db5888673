/*
 * Finishes the filter fragment's activity on click without calling setResult, so no filter values
 * go back to the caller.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FilterFragment fragment;

    CancelClickListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
