/*
 * Handles each pattern drawn on the close screen by comparing it with the fragment's saved
 * pattern. The result is one of: opening the set screen, turning the lock off, plain unlocking, a
 * retry warning or a forced logout.
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import android.support.v4.app.FragmentTransaction;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.database.PosDatabase;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.widget.PointLineView;

class ClosePwdListener implements PointLineView.OnPwdListener {

	final ClosePwdFragment fragment;

	ClosePwdListener(ClosePwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPwdComplete(String pwd) {
		if (pwd != null) {
			// Entered when tries remain or the pattern matches; when remindCount is 1, a wrong
			// pattern falls through to the logout branch.
			if (fragment.remindCount > 1 || fragment.savePwd.equals(pwd)) {
				if (fragment.savePwd.equals(pwd)) {
					if (fragment.isChange) {
						// Change mode without close: the set-pattern fragment replaces this one in
						// R.id.main and the activity stays open.
						if (!fragment.isClose) {
							FragmentTransaction transaction = fragment
									.getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							SetGesturePwdFragment f = new SetGesturePwdFragment();
							transaction.replace(R.id.main, f);
							transaction.commitAllowingStateLoss();
							return;
						} else {
							// Close mode turns the lock off in preferences and in the database
							// before the activity finishes below.
							PrefsStore.putString(fragment.getActivity(), "gesture", "0");
							PrefsStore.putBoolean(fragment.getActivity(), "gesture_status", false);
							final UserPrefs pref = new UserPrefs(fragment.getActivity());
							pref.setHomeClick(false);
							pref.clear();
							PosDatabase db = new PosDatabase(fragment.getActivity());
							db.saveGpwd(AppData.landModel.getStaffno(), "", 0);
						}
					} else {
						// Plain verification only resets the home-click flag and the preferences
						// before finishing.
						final UserPrefs pref = new UserPrefs(fragment.getActivity());
						pref.setHomeClick(false);
						pref.clear();

					}
					fragment.getActivity().finish();
				} else {
					// For example, on the first miss 5 becomes 4 and the warning shows 4.
					fragment.remindCount--;
					fragment.showWarning(String.format(
							fragment.getString(R.string.warm_close_tip1),
							fragment.remindCount));
				}
			} else {
				ToastUtil.show(fragment.getActivity(), fragment
						.getActivity().getString(R.string.relogin_notice));
				// Out of tries: the pattern, flag and saved password are cleared before logout()
				// restarts at login.
				PrefsStore.putString(fragment.getActivity(), "gesture", "0");
				PrefsStore.putBoolean(fragment.getActivity(), "gesture_status", false);
				PrefsStore.putString(fragment.getActivity(), "password", "");
				PosDatabase db = new PosDatabase(fragment.getActivity());
				db.saveGpwd(AppData.landModel.getStaffno(), "", 2);
				fragment.logout();
			}
		}
	}
}
