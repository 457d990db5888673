/*
 * Closes the map location activity when the title bar's left button is clicked, by calling finish
 * on it.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final MapLocationActivity activity;

    FinishClickListener(MapLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
