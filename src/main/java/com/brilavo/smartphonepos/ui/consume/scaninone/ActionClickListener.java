/*
 * Click handler that sends any click on the view it is attached to into the fragment's exit
 * confirmation through showExitConfirm.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ScanInOneFragment fragment;

    ActionClickListener(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.showExitConfirm();
    }
}
