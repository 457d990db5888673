/*
 * Checks an end date picked in a date picker against the filter's start date and today. It stores
 * the date in the end field and in endTime only when it lies between them; otherwise it shows a
 * toast and leaves the old value. Dates are joined into one number without separators, so later
 * dates give larger numbers while month and day keep the same width.
 */
package com.brilavo.smartphonepos.ui.taccount;

import com.brilavo.smartphonepos.base.view.DatePickerDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;

class FilterEndDateListener implements DatePickerDialog.DateSelectListener {
    final FilterFragment fragment;

    FilterEndDateListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        // Dates are compared as numbers built from their year, month and day parts
        String endDay = year + month + day;
        String startDate = fragment.startView.getText().toString();
        // The start text and fragment.today must each split on dashes into at least three parts,
        // or the indexing below throws.
        String[] strDate = startDate.split("-");
        startDate = strDate[0] + strDate[1] + strDate[2];

        String[] today = fragment.today.split("-");

        String now = today[0] + today[1] + today[2];

        // Equal numbers pass both checks, so an end date equal to the start date or to today is
        // accepted.
        if (Long.parseLong(endDay) < Long.parseLong(startDate)) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.end_less_start));
        } else if (Long.parseLong(endDay) > Long.parseLong(now)) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.start_less_now));
        } else {
            fragment.endView.setText(year + "-" + month + "-" + day);
            fragment.endTime = fragment.endView.getText().toString();
        }
    }
}
