/*
 * Enables the next button only when the watched field, the password and the phone number are all
 * non-empty, switching its background between blue and white to match.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

class RegisterFormTextWatcher implements TextWatcher {

	final RegisterFragment fragment; 
	
	RegisterFormTextWatcher(RegisterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// When AppData.refereeOptional is set this watcher leaves the button alone; the password
		// and phone watchers then decide it.
		if(AppData.refereeOptional){
			return;
		}
		if ((s != null) && !TextUtils.isEmpty(s.toString())&& !TextUtils.isEmpty(fragment.passwordInput.getText().toString()) && 
				!TextUtils.isEmpty(fragment.phoneInput.getText().toString())) {
			fragment.nextButton.setBackgroundResource(R.drawable.btn_blue);
			fragment.nextButton.setEnabled(true);
		} else {
			fragment.nextButton.setBackgroundResource(R.drawable.btn_white);
			fragment.nextButton.setEnabled(false);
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
