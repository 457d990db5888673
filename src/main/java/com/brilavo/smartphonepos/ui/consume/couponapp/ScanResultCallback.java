/*
 * Writes a scanned string into the input fields whose tag equals pendingFieldName. Then, if any
 * app items exist, it shows a wait dialog and requests the entry of the current app item again.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.view.View;
import android.widget.EditText;

import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.scan.ScanCallbacks;

class ScanResultCallback implements ScanCallbacks.ScanResultCallback {
    final CouponAppFragment fragment;

    ScanResultCallback(CouponAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScanResult(String data) {
        // Each view whose tag matches is cast to EditText and filled, with the cursor moved to the
        // end; views without a tag are skipped.
        for (View format : fragment.inputViews) {
            if (format.getTag() != null && format.getTag().toString().equals(fragment.pendingFieldName)) {
                ((EditText) format).setText(data);
                ((EditText) format).setSelection(((EditText) format).getText().length());
            }
        }

        // No request is sent when appItems is null or empty, because currentAppIndex would have
        // nothing to index.
        if (fragment.appItems != null && fragment.appItems.size() > 0) {
            fragment.showWaitDialog(fragment.getString(R.string.waitting));
            fragment.requestAppEntry((AppGeneralData.AppItemData) fragment.appItems.get(fragment.currentAppIndex));
        }
    }
}
