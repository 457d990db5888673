/*
 * Keeps the withdraw amount field within bounds while the user types. A lone "." becomes "0.", and
 * a value above the fragment's maxWithdraw is replaced by that maximum. The field then switches
 * between a filled look (16sp, clear button shown) and an empty look (8sp, clear button hidden).
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.brilavo.smartphonepos.util.ToastUtil;

class AmountTextWatcher implements TextWatcher {

	private final WithdrawFragment fragment;
	
	AmountTextWatcher(WithdrawFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void afterTextChanged(Editable e) {
		if (null != e && !TextUtils.isEmpty(e.toString())) {
			if (".".equals(e.toString())) {
				fragment.amountInput.setText("0.");
			}
			// A trailing dot skips the range check, so partial input such as "12." is never
			// parsed. With maxWithdraw at 50, typing "75" replaces the text with the text form of
			// maxWithdraw.
			if (!e.toString().endsWith(".") 
					&& Double.parseDouble(e.toString()) > fragment.maxWithdraw) {
				fragment.amountInput.setText(fragment.maxWithdraw + "");
			
			}
			fragment.clearButton.setVisibility(View.VISIBLE);
			fragment.amountInput.setTextSize(ToastUtil.spToPx(fragment.getActivity(), 16));
			return;
		}
		fragment.clearButton.setVisibility(View.GONE);
		fragment.amountInput.setTextSize(ToastUtil.spToPx(fragment.getActivity(), 8));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
