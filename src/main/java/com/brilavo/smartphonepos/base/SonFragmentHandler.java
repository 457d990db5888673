/*
 * Handler for BaseSonFragment. What 1110 reloads its data. What 2222 forwards a refresh to
 * targetFragment, or, when there is none and refreshOnShow is set, makes the title bar's right
 * button reload and calls showPending.
 */
package com.brilavo.smartphonepos.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Handler处理器
 */
class SonFragmentHandler extends Handler {
	final BaseSonFragment fragment;
	SonFragmentHandler(BaseSonFragment b){
		fragment=b;
	}
	@Override
	public void handleMessage(Message msg) {
		try {
			// A detached fragment has no activity, so the message is dropped; exceptions are
			// logged, not rethrown.
			if(fragment.getActivity()==null){
				return;
			}
			switch (msg.what) {
			case 1110:
				fragment.refreshData();
				break;
			case 2222:
				if(fragment.targetFragment!=null){
					fragment.targetFragment.postRefresh(fragment.refreshOnShow);
				}else if(fragment.refreshOnShow&&fragment.titleInterface!=null){
					fragment.titleInterface.setRightClickListener(new ButtonClickListener(this));
					fragment.showPending();
				}
				break;

			}
		} catch (Exception e) {
			Log.e("SonFragmentHandler", "handleMessage failed for what=" + msg.what, e);
		}
	}
}
