/*
 * When the permission request reports completion, opens the barcode scanning activity with "type"
 * extra 5 under request code 1.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.Intent;

import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.util.PermissionHelper;

class BarCodeScanListener implements PermissionHelper.PermissionCallback {
	final CancleTradeFragment fragment;

	BarCodeScanListener(CancleTradeFragment cancleTradeFragment) {
		this.fragment = cancleTradeFragment;
	}

	@Override
	public void onComplete() {
		Intent intent = new Intent(fragment.getActivity(), BarCode.class);
		intent.putExtra("type", 5);
		// Launched through the host activity, so request code 1 comes back to the activity's
		// onActivityResult rather than the fragment's.
		fragment.getActivity().startActivityForResult(intent, 1);
	}
}
