/*
 * Mirrors a view's focus onto the trade fragment's lineView, selecting the line while the view has
 * focus and deselecting it when focus leaves.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.view.View;

class FocusSelectListener implements View.OnFocusChangeListener {
    final CancleTradeFragment fragment;

    FocusSelectListener(CancleTradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            fragment.lineView.setSelected(true);
        } else {
            fragment.lineView.setSelected(false);
        }
    }
}
