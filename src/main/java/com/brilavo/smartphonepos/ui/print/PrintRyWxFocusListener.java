/*
 * Focus change listener bound to a PrintRyWxFragment; its callback body is empty, so focus changes
 * are ignored.
 */
package com.brilavo.smartphonepos.ui.print;

import android.view.View;

class PrintRyWxFocusListener implements View.OnFocusChangeListener {
    final PrintRyWxFragment fragment;
    PrintRyWxFocusListener(PrintRyWxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
