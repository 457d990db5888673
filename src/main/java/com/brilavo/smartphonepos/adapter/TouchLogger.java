/*
 * Logs the action code of each touch event on a view and returns false, so the event is not
 * consumed and the view's normal touch handling still runs.
 */
package com.brilavo.smartphonepos.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.brilavo.smartphonepos.util.Logger;

class TouchLogger implements View.OnTouchListener {

    final TradeErrRecordAdapter owner;

    TouchLogger(TradeErrRecordAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Logger.logInfo("action", "" + event.getAction());
        return false;
    }
}
