/*
 * Dialog cancel listener for CanclePayFragment that first releases the fragment's timers and then
 * shows its POS cancel tip.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.DialogInterface;

class PayCancelListener implements DialogInterface.OnCancelListener {
	final CanclePayFragment fragment;

	PayCancelListener(CanclePayFragment canclePayFragment) {
		this.fragment = canclePayFragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.releaseTimers();
		fragment.showPosCancelTip();
	}
}
