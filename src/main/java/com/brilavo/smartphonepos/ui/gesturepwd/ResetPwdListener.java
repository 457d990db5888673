/*
 * Title button handler that restarts pattern setup by undoing everything the first accepted
 * pattern changed in SetGesturePwdFragment.
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

class ResetPwdListener implements View.OnClickListener {

	final SetGesturePwdFragment fragment;

	ResetPwdListener(SetGesturePwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// 回到第一步
		fragment.step = 1;
		fragment.warmView.setVisibility(View.GONE);
		fragment.tipView.setText(fragment.getString(R.string.set_pwd_tip1));
		// Clearing firstPwd means a new first pattern must be drawn.
		fragment.firstPwd = null;
		fragment.titleInterface.setLeftVisible(false);
	}
}
