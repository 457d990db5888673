/*
 * Closes the date-time picker when its cancel button is tapped, without sending any message to the
 * dialog's handler.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final DateTimePickerDialog dialog;

    CancelClickListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
