/*
 * When a scroll of the watched wheel finishes, it makes that wheel's current item the month
 * adapter's selection. It then refreshes the month and day adapters so the highlight follows the
 * wheel.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelScrollListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class DualWheelScrollListener implements OnWheelScrollListener {
    final DateTimePickerDialog dialog;

    DualWheelScrollListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollingStarted(WheelView view) {
    }

    @Override
    public void onScrollingFinished(WheelView view) {
        this.dialog.monthAdapter.setSelectedIndex(view.getCurrentItem());
        this.dialog.monthAdapter.refresh();
        this.dialog.dayAdapter.refresh();
    }
}
