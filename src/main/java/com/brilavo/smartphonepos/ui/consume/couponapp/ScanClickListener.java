/*
 * Click handler for a scan button. It stores the target field's tag in pendingFieldName and starts
 * BarCode with type 4, asking for a result under request code 1001.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brilavo.smartphonepos.ui.scan.BarCode;

class ScanClickListener implements View.OnClickListener {
    final CouponAppFragment fragment;
    private final EditText text;

    ScanClickListener(CouponAppFragment fragment, EditText text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        final Intent scanAct;
        fragment.pendingFieldName = text.getTag().toString();

        scanAct = new Intent(fragment.getActivity(), BarCode.class);

        scanAct.putExtra("type", 4);
        // The scan is started through the activity, so its result reaches
        // CouponAppActivity.onActivityResult, which forwards it to the fragment.
        fragment.getActivity().startActivityForResult(scanAct, 1001);
    }
}
