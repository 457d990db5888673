/*
 * Click handler that opens a DateTimePickerDialog seeded with the start date field's text, or with
 * today's date in the fragment's dateFormat when the field is empty. Years run from 1900 through
 * the year after the current one, and the chosen value reaches the fragment's handler.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

import com.brilavo.smartphonepos.dialog.DateTimePickerDialog;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Opens the date picker for the start date, defaulting to today.
 */
class StartDateClickListener implements android.view.View.OnClickListener {
    private final LegalPersonFragment f;

    StartDateClickListener(LegalPersonFragment fragment) {
        this.f = fragment;
    }

    @Override
    public void onClick(View v) {
            String date = f.startDateView.getText().toString();
            if(date.length() == 0) {
                date = f.dateFormat.format(new Date());
            }
            new DateTimePickerDialog(f.getActivity(), R.style.dialogstyle2, date,
                    1900,
                    (Calendar.getInstance().get(Calendar.YEAR) + 1), 256, true, f.handler).show();
    }

}
