/*
 * Pops the latest transaction on the hosting activity's support back stack. This works because
 * PaymentTypeClickListener adds the pay screen with addToBackStack.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

// 点击返回按钮退出此二维码界面，回到充值界面
class ChargePayBackListener implements View.OnClickListener {

	final ChargePayFragment fragment;
	
	ChargePayBackListener(ChargePayFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().popBackStack();
	}
}
