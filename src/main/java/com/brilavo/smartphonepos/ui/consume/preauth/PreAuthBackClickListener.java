package com.brilavo.smartphonepos.ui.consume.preauth;

import android.view.View;

/**
 * Title back button simply finishes the hosting activity.
 */
class PreAuthBackClickListener implements View.OnClickListener {
    final PreAuthActivity activity;

    PreAuthBackClickListener(PreAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
