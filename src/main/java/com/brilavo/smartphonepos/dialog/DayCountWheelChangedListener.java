/*
 * Rebuilds the day wheel of DateTimePickerDialog whenever a watched wheel changes. The list is
 * sized from the selected year and month through ScreenUtil.getDaysInMonth, and the selection is
 * reset.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.wheelview.OnWheelChangedListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

import java.util.Arrays;

class DayCountWheelChangedListener implements OnWheelChangedListener {
    final DateTimePickerDialog dialog;
    final String[] yearValues;

    DayCountWheelChangedListener(DateTimePickerDialog dialog, String[] yearValues) {
        this.dialog = dialog;
        this.yearValues = yearValues;
    }

    @Override
    public void onChanged(WheelView view, int oldValue, int newValue) {
        // Rebuild the day list for the selected year and month
        dialog.days = new String[ScreenUtil.getDaysInMonth(
                Integer.parseInt(yearValues[dialog.yearWheel.getCurrentItem()]),
                dialog.monthWheel.getCurrentItem() + 1)];
        // The month wheel's 0-based item plus one is passed. If the method returns 30, the labels
        // run from 1日 to 30日.
        for (int i = 0; i < dialog.days.length; ++i) {
            this.dialog.days[i] = (i + 1) + "日";
        }
        this.dialog.dayItems.clear();
        this.dialog.dayItems.addAll(Arrays.asList(this.dialog.days));
        this.dialog.dayAdapter.setTextSize(18);
        this.dialog.dayWheel.setViewAdapter(this.dialog.dayAdapter);
        // The earlier day choice is not kept: with 31 items, integer division selects index 15,
        // the 16th day.
        this.dialog.dayWheel.setCurrentItem(this.dialog.dayAdapter.getItemsCount() / 2);
        this.dialog.dayAdapter.setSelectedIndex(this.dialog.dayItems.size() / 2);
    }
}
