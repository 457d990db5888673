/*
 * Click handler placed on ManagerCurrencyActivity's title button; it closes the activity without
 * writing any currency choice.
 */
package com.brilavo.smartphonepos.ui.consume.currency;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ManagerCurrencyActivity activity;

    FinishClickListener(ManagerCurrencyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
