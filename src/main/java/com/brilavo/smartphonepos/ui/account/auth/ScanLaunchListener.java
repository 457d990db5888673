/*
 * Once the permission request completes, opens the BarCode activity with extra "type" set to 4 and
 * request code 1. Its result comes back to BindCodeFragment's onActivityResult.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;

import com.brilavo.smartphonepos.ui.scan.BarCode;

class ScanLaunchListener implements com.brilavo.smartphonepos.util.PermissionHelper.PermissionCallback {
    final BindCodeFragment owner;

    ScanLaunchListener(BindCodeFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onComplete() {
        Intent intent = new Intent(this.owner.getActivity(), BarCode.class);
        intent.putExtra("type", 4);
        this.owner.startActivityForResult(intent, 1);
    }
}
