/*
 * Switches a TextView between two dip text sizes as its content changes: the small size while the
 * text is empty, the large size once it holds any character.
 */
package com.brilavo.smartphonepos.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.TextView;

class AutoSizeTextWatcher implements TextWatcher {
	final TextView textView;
	final float smallSize;
	final float largeSize;
	AutoSizeTextWatcher(TextView textView, float smallSize, float largeSize){
		this.textView=textView;
		this.smallSize=smallSize;
		this.largeSize=largeSize;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checked on every change, so deleting the last character drops back to smallSize at once.
		if (s.length() == 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,smallSize);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,largeSize);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
}
