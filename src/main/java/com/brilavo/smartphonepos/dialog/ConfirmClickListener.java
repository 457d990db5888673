/*
 * Turns the picker wheels' positions into a slash-separated date string and posts it to the
 * dialog's handler under the dialog's message code, then closes the dialog. When the hour wheel is
 * shown, the hour is appended to the string.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DateTimePickerDialog dialog;
    /**
     * Year labels the year wheel was built from; the wheel's current index picks the entry.
     */
    final String[] years;

    ConfirmClickListener(DateTimePickerDialog dialog, String[] years) {
        this.dialog = dialog;
        this.years = years;
    }

    @Override
    public void onClick(View v) {
        String dateStr;
        if (dialog.showTime) {
            // Day labels carry a one-character suffix, which is cut off before parsing, and the
            // month wheel is zero-based, so it gets +1. Example: month index 2, day label 7 plus
            // suffix and hour index 9 give <year>/03/07 09:00.
            dateStr = years[dialog.yearWheel.getCurrentItem()] + "/"
                    + String.format("%02d", dialog.monthWheel.getCurrentItem() + 1) + "/"
                    + String.format("%02d", Integer.parseInt(dialog.dayItems.get(dialog.dayWheel.getCurrentItem()).substring(0, dialog.dayItems.get(dialog.dayWheel.getCurrentItem()).length() - 1)))
                    + " " + String.format("%02d", dialog.hourWheel.getCurrentItem())
                    + ":00";
            Message msg = dialog.handler.obtainMessage(dialog.what, dateStr);
            dialog.handler.sendMessage(msg);
        } else {
            dateStr = years[dialog.yearWheel.getCurrentItem()] + "/"
                    + String.format("%02d", dialog.monthWheel.getCurrentItem() + 1) + "/"
                    + String.format("%02d", Integer.parseInt(dialog.dayItems.get(dialog.dayWheel.getCurrentItem()).substring(0, dialog.dayItems.get(dialog.dayWheel.getCurrentItem()).length() - 1)));
            Message msg = dialog.handler.obtainMessage(dialog.what, dateStr);
            dialog.handler.sendMessage(msg);
        }
        dialog.dismiss();
    }
}
