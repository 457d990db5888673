/*
 * Drives the two steps of pattern setup in SetGesturePwdFragment. It rejects patterns shorter than
 * four characters and saves the pattern once it has been drawn the same way twice.
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.PosDatabase;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.widget.PointLineView;

class SetPwdListener implements PointLineView.OnPwdListener {

	final SetGesturePwdFragment fragment;

	SetPwdListener(SetGesturePwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPwdComplete(String pwd) {
		if (pwd != null) {
			switch (fragment.step) {
			// 确认手势
			case 2:
				// A short or mismatched confirmation keeps step 2, so the user can retry or use
				// the reset button.
				if (pwd.length() >= 4) {
					if (fragment.firstPwd.equals(pwd)) {
						fragment.warmView.setVisibility(View.GONE);
						PosDatabase db = new PosDatabase(fragment.getActivity());
						// The pattern is saved to the database for the logged-in staff number and
						// to preferences, and is returned to the caller as the "code" extra with
						// RESULT_OK.
						db.saveGpwd(AppData.landModel.getStaffno(),
								fragment.firstPwd, 1);
						PrefsStore.putBoolean(fragment.getActivity(), "gesture_status", true);
						PrefsStore.putString(fragment.getActivity(), "gesture", pwd);
						Intent data = new Intent();
						data.putExtra("code", pwd.toString());
						fragment.getActivity().setResult(Activity.RESULT_OK,
								data);
						fragment.getActivity().finish();
						return;
					} else {
						fragment.showWarning(fragment
								.getString(R.string.warm_pwd_tip2));
					}
				} else {
					fragment.showWarning(fragment
							.getString(R.string.warm_pwd_tip1));
				}
				break;
			// 第一次输入手势
			case 1:
				// For example, a four-character pattern is kept as firstPwd and moves setup to
				// step 2, while three characters only shows the warning.
				if (pwd.length() >= 4) {
					fragment.warmView.setVisibility(View.GONE);
					fragment.tipView.setText(fragment
							.getString(R.string.set_pwd_tip2));
					fragment.titleInterface.setLeftVisible(true);
					fragment.step = 2;
					fragment.firstPwd = pwd;
				} else {
					fragment.showWarning(fragment
							.getString(R.string.warm_pwd_tip1));
				}
				break;
			}
		}
	}
}
