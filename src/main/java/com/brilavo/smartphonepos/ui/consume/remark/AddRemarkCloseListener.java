/*
 * Click listener for the remark screen's title left button; it finishes AddRemarkActivity without
 * setting any result.
 */
package com.brilavo.smartphonepos.ui.consume.remark;

import android.view.View;

class AddRemarkCloseListener implements View.OnClickListener {

    final AddRemarkActivity activity;

    AddRemarkCloseListener(AddRemarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
