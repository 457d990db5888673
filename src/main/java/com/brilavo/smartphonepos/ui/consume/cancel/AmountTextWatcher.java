/*
 * Caps the number typed into the cancel fragment's amount field at the fragment's refund amount,
 * and rewrites the field whenever a larger value is entered.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.text.Editable;
import android.text.TextWatcher;

class AmountTextWatcher implements TextWatcher {
	final CancleTradeFragment fragment;

	AmountTextWatcher(CancleTradeFragment cancleTradeFragment) {
		this.fragment = cancleTradeFragment;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			String amount = fragment.amountInput.getText().toString();
			try {
				// Both sides are parsed as doubles. With refund text "50.00" and input "60", the
				// field is reset to "50.00". That setText runs this watcher again, and the second
				// pass finds no excess.
				if (Double.parseDouble(amount) > Double.parseDouble(fragment.refundAmountText)) {
					amount = fragment.refundAmountText;
					fragment.amountInput.setText(amount);
				}

			} catch (NumberFormatException e) {
				// Non-numeric text in either the field or the refund amount, such as a lone ".",
				// ends up here and leaves the field unchanged.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
