/*
 * Saves the record fragment's cache time, through saveCacheTime, whenever the dialog it is
 * attached to is cancelled.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.DialogInterface;

class RecordCancelListener implements DialogInterface.OnCancelListener {
    final RecordFragment fragment;

    RecordCancelListener(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.saveCacheTime();
    }
}
