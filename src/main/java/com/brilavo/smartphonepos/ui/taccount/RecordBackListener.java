/*
 * Click listener that finishes the activity hosting the given RecordFragment, which closes the
 * whole screen and not just the fragment.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

class RecordBackListener implements View.OnClickListener {
    /**
     * 成员
     */
    final RecordFragment fragment;

    RecordBackListener(RecordFragment recordfragment) {
        fragment = recordfragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().finish();
    }
}
