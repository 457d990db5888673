/*
 * Finishes the activity on click without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

import android.view.View;

class CloseClickListener implements android.view.View.OnClickListener {
    final ChangeAmountActivity activity;

    CloseClickListener(ChangeAmountActivity changeAmountActivity) {
        activity = changeAmountActivity;

    }

    public void onClick(View view) {
        activity.finish();
    }
}
