package com.brilavo.smartphonepos.base;

import android.os.Handler;

/**
 * Fragment shown inside another screen. Each time it resumes, message 2222 on sonHandler either
 * hands the refresh on to targetFragment or, with refreshOnShow, wires the title bar's right
 * button to refresh this fragment (message 1110).
 */
public abstract class BaseSonFragment extends BaseFragment {
	public BaseFragment targetFragment;
	public boolean refreshOnShow = false;
	public Handler sonHandler = new SonFragmentHandler(this);

	/**
	 * Shows the title bar's right button, which now refreshes this fragment.
	 */
	public void showPending() {
		if (titleInterface != null) {
			titleInterface.setRightVisible(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		sonHandler.sendEmptyMessage(2222);
	}
}
