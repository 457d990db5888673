/*
 * Dialog cancel listener that does nothing on cancel; it only holds the owning trade fragment.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
    final CancleTradeFragment fragment;

    EmptyCancelListener(CancleTradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
