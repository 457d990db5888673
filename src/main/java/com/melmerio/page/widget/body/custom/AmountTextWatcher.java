/*
 * Reformats the digits of an AMTEditText as an amount with two decimals while the user types, each
 * new digit becoming the last cent: typing 5, 1, 2 shows 0.05, 0.51, 5.12. beforeTextChanged saves
 * the old length, and afterTextChanged rewrites only when the length has changed. Because setText
 * re-enters afterTextChanged, this check ends the rewriting once the formatted length stops
 * changing.
 */
package com.melmerio.page.widget.body.custom;

import android.text.Editable;
import android.text.TextWatcher;

 class AmountTextWatcher implements TextWatcher{
	final AMTEditText editText;
	int previousLength = 0, currentLength = 0;

	AmountTextWatcher(AMTEditText editText) {
		this.editText = editText;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// A trailing non-digit is removed and the pass stops; the delete fires the watcher again
		// on the shortened text.
		if (s.length() > 0 && (s.toString().charAt(s.length() - 1) < '0' || s.toString().charAt(s.length() - 1) > '9')) {
			s.delete(s.length() - 1, s.length());
			return;
		}
		editText.scale = 0;
		editText.placeholder = "";
		currentLength = s.length();
		if (currentLength != previousLength) {
			String temp = s.toString();
			if ("".equals(temp)) {
				return;
			}
			StringBuilder builder = null;
			if (temp.contains("-")) { // 冲负的处理
				editText.scale = 1;
				editText.placeholder = "-";
			}
			if (s.length() == 1) {
				if (editText.scale > 0) {
					editText.setText("-");
				} else {
					// The first digit becomes the last cent, so typing 5 gives 0.05.
					editText.setText("0.0" + s.toString());
				}
			} else if (editText.maxLength <= 0 || editText.maxLength >= s.length()) {
				temp = s.toString();
				if (temp.equals("-")) {
					return;
				}
				if (temp.charAt(temp.length() - 1) == '-') {
					temp = s.toString();
					temp = temp.substring(0, temp.length() - 1);
					editText.setText(temp);
					return;
				}
				// Dots are dropped and parseLong strips leading zeros; for example 0.051 becomes
				// 51, which is formatted as 0.51 below.
				temp = "" + Long.parseLong(s.toString().replace(".", ""));
				temp = temp.replace("-", "");
				if (temp.length() == 1) {
					builder = new StringBuilder(editText.placeholder);
					builder.append("0.0");
				} else if (temp.length() == 2) {
					builder = new StringBuilder(editText.placeholder);
					builder.append("0.");
				} else {
					builder = new StringBuilder(editText.placeholder);
					builder.append(temp.substring(0, temp.length() - 2));
					builder.append(".");
					temp = temp.substring(temp.length() - 2);
				}
				builder.append(temp);
				temp = builder.toString();
				// Text that is exactly 0.00 (with any prefix) clears the field. A lone 0 typed
				// first becomes 0.00 and then ends up empty.
				temp = s.toString().equals(editText.placeholder + "0.00") ? "" : temp;
				editText.setText(temp);
			} else {
				editText.setText(s.delete(editText.maxLength, s.length()));
			}
			editText.setSelection(editText.getText().toString().trim().length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (s.length() > 0 && (s.toString().charAt(s.length() - 1) < '0' || s.toString().charAt(s.length() - 1) > '9')) {
			return;
		}
		previousLength = s.length();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		System.out.println();
	}
}
