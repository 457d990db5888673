/*
 * Sets the fragment's lineView background to edit_blue when the watched view gains focus and to
 * edit_light when it loses focus. It keeps no state of its own, so every focus change reapplies
 * one of the two drawables.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

// 金额文本框获取焦点和失去焦点的操作（修改下划线的颜色）
class ChargeFocusListener implements View.OnFocusChangeListener {

	final ChargeFragment fragment;
	
	ChargeFocusListener(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			fragment.lineView.setBackgroundResource(R.drawable.edit_blue);
		}else{
			fragment.lineView.setBackgroundResource(R.drawable.edit_light);
		}
	}
}
