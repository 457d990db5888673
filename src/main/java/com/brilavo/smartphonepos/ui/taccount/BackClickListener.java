/*
 * Finishes the activity that hosts the record detail fragment when the attached view is clicked,
 * without setting a result.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final RecordDetailFragment fragment;

    BackClickListener(RecordDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
