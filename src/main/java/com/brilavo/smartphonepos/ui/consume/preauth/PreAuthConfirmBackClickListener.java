/*
 * Click listener that finishes the PreAuthConfirmActivity it was built with; that activity
 * installs it on its title bar button.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.view.View;

class PreAuthConfirmBackClickListener implements View.OnClickListener {
    final PreAuthConfirmActivity activity;

    PreAuthConfirmBackClickListener(PreAuthConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
