/*
 * Handler for MainFragment that, on what 2222, posts a refresh to pendingFragment using
 * pendingCode as the trigger. Messages arriving after the fragment has left its activity are
 * dropped.
 */
package com.brilavo.smartphonepos.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Handler处理器
 */
class MainFragmentHandler extends Handler {
	final MainFragment fragment;
	MainFragmentHandler(MainFragment b){
		fragment=b;
	}
	@Override
	public synchronized void handleMessage(Message msg) {
		try {
			if(fragment.getActivity()==null){
				return;
			}
			switch (msg.what) {
			case 2222:
				if(fragment.pendingFragment!=null){
					fragment.pendingFragment.postRefresh(fragment.pendingCode);
				}
				break;

			}
		} catch (Exception e) {
			// Exceptions are logged with the message code rather than rethrown.
			Log.e("MainFragmentHandler", "handleMessage failed for what=" + msg.what, e);
		}
	}
}
