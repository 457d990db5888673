/*
 * Focus listener for CancleReadyFragment whose callback is empty, so gaining or losing focus
 * changes nothing.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.view.View;

class ReadyFocusListener implements View.OnFocusChangeListener {
    final CancleReadyFragment fragment;

    ReadyFocusListener(CancleReadyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
