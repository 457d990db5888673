/*
 * Handles a click on the city wheel: moves that wheel to the clicked index, then rebuilds the
 * district wheel from the city now current there, inside the province current on hoursView.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelClickedListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class CityWheelListener implements OnWheelClickedListener {
    final LocationChooserDialog dialog;

    CityWheelListener(LocationChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        dialog.minuteView.setCurrentItem(itemIndex);
        // The list is cleared in place because districtAdapter holds this same list object, so
        // refilling it is what changes the rows on secondView.
        dialog.districts.clear();
        if (dialog.provinces.get(dialog.hoursView.getCurrentItem()).getCitys().get(wheel.getCurrentItem()).getDistricts() != null) {
            dialog.districts.addAll(dialog.provinces.get(dialog.hoursView.getCurrentItem()).getCitys().get(wheel.getCurrentItem()).getDistricts());
        }
        // The adapter is set again so the wheel picks up the new item count; it is reset to the
        // first row only when the city has districts.
        dialog.secondView.setViewAdapter(dialog.districtAdapter);
        if (dialog.districts.size() > 0) {
            dialog.secondView.setCurrentItem(0);
        }
        dialog.secondView.postInvalidate();
    }
}
