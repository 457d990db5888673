/*
 * When a year scroll ends, highlights the new year row and reattaches the day adapter so the wheel
 * picks up the rebuilt day list. It then recentres the wheel on the middle day.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelScrollListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class YearWheelScrollListener implements OnWheelScrollListener {
    final DateTimePickerDialog dialog;

    YearWheelScrollListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        dialog.yearAdapter.setSelectedIndex(wheel.getCurrentItem());
        dialog.yearAdapter.refresh();
        dialog.dayAdapter.setTextSize(18);
        dialog.dayWheel.setViewAdapter(dialog.dayAdapter);
        // Finds the middle by integer division: 31 days gives index 15, which is day 16, and 28
        // days gives index 14.
        dialog.dayWheel.setCurrentItem(dialog.dayItems.size() / 2);
        dialog.dayAdapter.setSelectedIndex(dialog.dayAdapter.getItemsCount() / 2);
        dialog.dayAdapter.refresh();
    }
}
