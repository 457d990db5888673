package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the app market's network results (and its dialogs' buttons) to processMessage while the
 * page is attached.
 */
class MainSyyyPageHandler extends Handler {
	final MainSyyyPageFragment fragment;

	MainSyyyPageHandler(MainSyyyPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.getActivity() == null) {
			return;
		}
		fragment.processMessage(msg);
	}
}
