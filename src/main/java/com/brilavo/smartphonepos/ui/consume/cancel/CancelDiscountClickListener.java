/*
 * Handles a tap on a discount's cancel control by recording which entry was tapped and asking for
 * confirmation in a message dialog.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.view.View;

import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;

class CancelDiscountClickListener implements View.OnClickListener {
	final CancleTradeFragment fragment;

	CancelDiscountClickListener(CancleTradeFragment cancleTradeFragment) {
		this.fragment = cancleTradeFragment;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			// The view's tag holds the entry index as text; a non-numeric tag throws
			// NumberFormatException here.
			fragment.selectedAppIndex = Integer.parseInt(v.getTag().toString());
			MessageDialog mHintDialog;
			// The fragment's handler is passed in, so the dialog's outcome goes there, and
			// selectedAppIndex is already set by then.
			mHintDialog = new MessageDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.handler);
			mHintDialog.setContentSpan("\u662f\u5426\u8981\u53d6\u6d88\u8fd9\u4e2a\u4f18\u60e0", null,
					true);
			mHintDialog.setSelectedIndex(360);
			mHintDialog.show();
		}
	}
}
