/*
 * Rejects a phone number whose first character is not 1 and recomputes the next button's state
 * from the phone, password and, unless the referee is optional, referee fields.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;

class RegisterPhoneTextWatcher implements TextWatcher {

	final RegisterFragment fragment; 
	
	RegisterPhoneTextWatcher(RegisterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String phoneNo = s.toString().trim();
		// Only the first typed character is checked: a trimmed length of 1 that is not "1", such
		// as "5" or " 5", clears the field and shows the phone_format toast; "52" pasted at once
		// passes.
		if ((phoneNo.length() == 1) && !phoneNo.equals("1")) {
			fragment.phoneInput.setText("");
			ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.phone_format));
		}
		// As in the password watcher, the button is blue and enabled only when all required fields
		// have text.
		if(AppData.refereeOptional){
			if (s != null && !TextUtils.isEmpty(s.toString())&& !TextUtils.isEmpty(fragment.passwordInput.getText().toString())) {
				fragment.nextButton.setBackgroundResource(R.drawable.btn_blue);
				fragment.nextButton.setEnabled(true);
			} else {
				fragment.nextButton.setBackgroundResource(R.drawable.btn_white);
				fragment.nextButton.setEnabled(false);
			}
		}else{
			if (s != null && !TextUtils.isEmpty(s.toString())&& !TextUtils.isEmpty(fragment.passwordInput.getText().toString())&&!TextUtils.isEmpty(fragment.refereeInput.getText().toString())) {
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
