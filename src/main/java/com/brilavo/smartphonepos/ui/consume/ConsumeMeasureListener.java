/*
 * MoneyTextView measure callback that scrolls the fragment's ScrollView to the bottom each time
 * the text content changes.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.widget.ScrollView;

import com.brilavo.smartphonepos.widget.MoneyTextView;

class ConsumeMeasureListener implements MoneyTextView.OnMeasureListener {
    final ConsumeFragment fragment;


    ConsumeMeasureListener(ConsumeFragment f) {
        fragment = f;
    }

    public void onContentChanged() {
        fragment.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
