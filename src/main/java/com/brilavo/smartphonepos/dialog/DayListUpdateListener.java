/*
 * When the year changes, rebuilds the day labels to the length of the selected year and month. It
 * keeps the same list object the day adapter reads, so the adapter sees the new count.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.wheelview.OnWheelChangedListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

import java.util.Arrays;

class DayListUpdateListener implements OnWheelChangedListener {
    final DateTimePickerDialog dialog;
    final String[] years;

    DayListUpdateListener(DateTimePickerDialog dialog, String[] years) {
        this.dialog = dialog;
        this.years = years;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The month wheel index is 0-based, so it gets +1 for getDaysInMonth; month index 1 means
        // month 2.
        String[] newDays = new String[ScreenUtil.getDaysInMonth(Integer.parseInt(years[dialog.yearWheel.getCurrentItem()]), dialog.monthWheel.getCurrentItem() + 1)];
        for (int i = 0; i < newDays.length; i++) {
            newDays[i] = ((i + 1) + "\u65e5");
        }
        dialog.dayItems.clear();
        dialog.dayItems.addAll(Arrays.asList(newDays));
    }
}
