/*
 * Keeps the password field to ASCII letters and digits and, on every change, recomputes whether
 * the next button is enabled from the password, phone and, unless the referee is optional, referee
 * fields.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;

class RegisterPasswordTextWatcher implements TextWatcher {

	final RegisterFragment fragment; 
	
	RegisterPasswordTextWatcher(RegisterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text skips the character check and goes straight to the button rule, which then
		// disables the button.
		if (s != null && s.toString().length() > 0) {
			// Only ASCII letters and digits are allowed. On a violation every other character is
			// removed, wherever it was typed or pasted. setText runs this
			// watcher again on the cleaned text.
			if (!s.toString().matches("^[a-zA-Z0-9]+$")) {
				ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.pwd_no_special_));
				String cleaned = s.toString().replaceAll("[^a-zA-Z0-9]", "");
				fragment.passwordInput.setText(cleaned);
				// The cursor goes to the end of the cleaned text, e.g. "ab#c" becomes "abc" with
				// the cursor after c.
				fragment.passwordInput.setSelection(cleaned.length());
			}
		}
		// With AppData.refereeOptional set, password and phone suffice; otherwise the referee
		// field must be non-empty too.
		if(AppData.refereeOptional){
			if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(fragment.phoneInput.getText().toString())) {
				fragment.nextButton.setBackgroundResource(R.drawable.btn_blue);
				fragment.nextButton.setEnabled(true);
			} else {
				fragment.nextButton.setBackgroundResource(R.drawable.btn_white);
				fragment.nextButton.setEnabled(false);
			}
		}else{
			if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(fragment.phoneInput.getText().toString())&&!TextUtils.isEmpty(fragment.refereeInput.getText().toString())) {
				fragment.nextButton.setBackgroundResource(R.drawable.btn_blue);
				fragment.nextButton.setEnabled(true);
			} else {
				fragment.nextButton.setBackgroundResource(R.drawable.btn_white);
				fragment.nextButton.setEnabled(false);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
