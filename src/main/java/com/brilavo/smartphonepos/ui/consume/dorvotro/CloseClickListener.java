/*
 * Click handler that finishes the activity only when its transacting flag is false, so a close
 * click is ignored mid-transaction.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final DorvoTroActivity activity;

    CloseClickListener(DorvoTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.transacting) {
            activity.finish();
        }
    }
}
