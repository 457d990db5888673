/*
 * Empties the ChargeFragment's amount field on click; setText also fires any text watchers
 * attached to that field.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

// 点击清除按钮时的操作
class ChargeClearListener implements View.OnClickListener {

	final ChargeFragment fragment;
	
	ChargeClearListener(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// 点击清除按钮时清除文本框中文本
		fragment.amountInput.setText("");
	}
}
