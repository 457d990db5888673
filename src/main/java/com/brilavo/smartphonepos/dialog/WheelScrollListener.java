/*
 * When the watched wheel stops scrolling, its current item becomes the day adapter's selected
 * index and the adapter refreshes. The start of scrolling is ignored.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelScrollListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class WheelScrollListener implements OnWheelScrollListener {
    final DateTimePickerDialog dialog;

    WheelScrollListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollingStarted(WheelView view) {
    }

    @Override
    public void onScrollingFinished(WheelView view) {
        this.dialog.dayAdapter.setSelectedIndex(view.getCurrentItem());
        this.dialog.dayAdapter.refresh();
    }
}
