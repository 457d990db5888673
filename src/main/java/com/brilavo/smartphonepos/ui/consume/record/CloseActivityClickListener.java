/*
 * Click listener that finishes the activity hosting the given TradeRecordFragment, closing the
 * whole screen rather than only the fragment.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;

/**
 * close activity
 */
class CloseActivityClickListener implements View.OnClickListener {

    final TradeRecordFragment fragment;

    CloseActivityClickListener(TradeRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().finish();
    }
}
