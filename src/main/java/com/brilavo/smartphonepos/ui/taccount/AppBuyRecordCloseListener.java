/*
 * Finishes the activity that hosts the AppBuyRecordFragment, so a click closes the whole activity
 * and not only this fragment.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

// 点击返回按钮关闭当前界面
class AppBuyRecordCloseListener implements View.OnClickListener {
	
	final AppBuyRecordFragment fragment;
	
	AppBuyRecordCloseListener(AppBuyRecordFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}
}
