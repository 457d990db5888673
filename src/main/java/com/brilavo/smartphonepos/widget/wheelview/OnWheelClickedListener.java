package com.brilavo.smartphonepos.widget.wheelview;

/**
 * Told when the user taps a row of a wheel; itemIndex is the adapter index of that row.
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
