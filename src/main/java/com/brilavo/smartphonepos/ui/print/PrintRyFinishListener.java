/*
 * Click listener that finishes the PrintRyActivity it was built with whenever its view is clicked.
 */
package com.brilavo.smartphonepos.ui.print;

import android.view.View;

class PrintRyFinishListener implements View.OnClickListener {
    final PrintRyActivity activity;
    PrintRyFinishListener(PrintRyActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
