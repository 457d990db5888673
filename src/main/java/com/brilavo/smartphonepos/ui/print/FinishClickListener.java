/*
 * Click listener that finishes the PrintTradeActivity it was built with, closing that screen on
 * any click.
 */
package com.brilavo.smartphonepos.ui.print;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final PrintTradeActivity activity;
    FinishClickListener(PrintTradeActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
