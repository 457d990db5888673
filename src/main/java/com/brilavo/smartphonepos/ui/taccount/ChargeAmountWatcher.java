/*
 * Keeps the charge amount field in shape after every edit. It shows the clear button and a larger
 * text size when the field has text, and hides the button and shrinks the text when it is empty.
 * Input that breaks the length or decimal rules is trimmed by dropping its last character. Each
 * setText here fires this watcher again, so a trimmed value is rechecked on the next pass.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.brilavo.smartphonepos.util.ToastUtil;

// 输入金额的监听事件
class ChargeAmountWatcher implements TextWatcher {
	/**
	 * Text seen on the latest non-empty edit; it is read only within the same afterTextChanged
	 * call.
	 */
	String lastText;
	
	final ChargeFragment fragment;
	
	ChargeAmountWatcher(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable edt) {
		// 当文本框中没有内容时，清除按钮不显示，字体大小变小。
		if (edt!=null&&!TextUtils.isEmpty(edt.toString())) {
			// 有文本时，清除按钮显示
			fragment.clearButton.setVisibility(View.VISIBLE);
			fragment.amountInput.setTextSize(ToastUtil.spToPx(fragment.getActivity(), 12.0F));
			
			lastText = edt.toString();
			// A lone '.' or '0' becomes '0.', so the next digit typed lands in the fraction. On
			// the re-entrant pass '0.' matches neither case and stays.
			if (lastText.equals(".") || "0".equals(lastText)) {
				fragment.amountInput.setText("0.");
				fragment.amountInput.setSelection(2);
			}
			// 含小数点时长度限制10位
			if(lastText.contains(".") && lastText.length()>10){
				// With a dot, more than 10 characters cuts the last one, on the assumption that
				// the overflow is the newest keystroke at the end. For example, '1234567.891' (11
				// characters) becomes '1234567.89'.
				fragment.amountInput.setText(lastText.substring(0, lastText.length() - 1));
				fragment.amountInput.setSelection(lastText.subSequence(0, lastText.length() - 1).length()+1);
			}
			/**
			 * 限制充值金额1000W
			 */
			if(!lastText.contains(".") && lastText.length()>7){
				// Without a dot, at most 7 digits remain; for example, '12345678' is cut back to
				// '1234567'.
				fragment.amountInput.setText(lastText.substring(0, lastText.length() - 1));
				fragment.amountInput.setSelection(lastText.subSequence(0, lastText.length() - 1).length()+1);
			}
			/**
			 * 小数点后限制2位
			 */
			if(lastText.split("\\.").length>1&&lastText.split("\\.")[1].length()>2){
				// Index 1 of the split is the fraction, so '3.456' loses its last digit and
				// becomes '3.45'. A trailing dot such as '5.' splits into one part and is skipped.
				fragment.amountInput.setText(lastText.subSequence(0, lastText.length() - 1));
				fragment.amountInput.setSelection(lastText.subSequence(0, lastText.length() - 1).length()+1);
			}
		} else {
			// 清除按钮不显示，字体大小变小。
			fragment.clearButton.setVisibility(View.GONE);
			fragment.amountInput.setTextSize(ToastUtil.spToPx(fragment.getActivity(), 8.0F));
		}
	}
}
