/*
 * Finishes the activity hosting the ChargeFragment on click, so the whole activity closes, not
 * only this fragment.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

// 点击返回键退出充值流程
class ChargeCloseListener implements View.OnClickListener {

	final ChargeFragment fragment;
	
	ChargeCloseListener(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}
}
