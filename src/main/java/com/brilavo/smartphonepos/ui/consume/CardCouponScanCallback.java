/*
 * Once the permission request completes, opens the BarCode scanning screen with type 3 from the
 * fragment's host activity.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.Intent;

import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.util.PermissionHelper;

class CardCouponScanCallback implements PermissionHelper.PermissionCallback {
    final CardCouponFragment fragment;

    CardCouponScanCallback(CardCouponFragment cardCouponFragment) {
        this.fragment = cardCouponFragment;
    }

    @Override
    public void onComplete() {
        Intent intent = new Intent(this.fragment.getActivity(), BarCode.class);
        intent.putExtra("type", 3);
        // Started on the activity rather than the fragment, so the result with request code 1
        // reaches the activity's onActivityResult.
        this.fragment.getActivity().startActivityForResult(intent, 1);
    }
}
