/*
 * Click listener that finishes the given activity; MoreAppActivity installs it as the title bar
 * button handler.
 */
package com.brilavo.smartphonepos.ui.main.more;

import android.view.View;

class FinishClickListener implements View.OnClickListener{
    final MoreAppActivity activity;
    FinishClickListener(MoreAppActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.finish();
    }
}
