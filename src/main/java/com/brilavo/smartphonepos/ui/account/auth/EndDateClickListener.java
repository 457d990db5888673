/*
 * Click handler that opens a DateTimePickerDialog seeded with the end date field's text, or with
 * today's date in the fragment's dateFormat when the field is empty. Years run from the current
 * year to 2100, and the picked value goes to the fragment's handler.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

import com.brilavo.smartphonepos.dialog.DateTimePickerDialog;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Opens the date picker for the end date, defaulting to today.
 */
class EndDateClickListener implements android.view.View.OnClickListener {
    private final LegalPersonFragment f;

    EndDateClickListener(LegalPersonFragment fragment) {
        this.f = fragment;
    }

    @Override
    public void onClick(View v) {
            String date = f.endDateView.getText().toString();
            if(date.length() == 0) {
                date = f.dateFormat.format(new Date());
            }
            new DateTimePickerDialog(f.getActivity(), R.style.dialogstyle2, date,
                    Calendar.getInstance().get(Calendar.YEAR),
                    2100, 257, true, f.handler).show();
    }

}
