/*
 * Dialog cancel callback tied to a CouponAppFragment; cancelling a dialog triggers no action here.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final CouponAppFragment fragment;

    CancelListener(CouponAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {}
}
