/*
 * Handler owned by each BaseFragment. What 13107, posted by postRefresh, triggers refreshData, and
 * every message then goes to processMessage.
 */
package com.brilavo.smartphonepos.base;

import android.os.Handler;
import android.os.Message;

/**
 * Handler处理器
 */
class BaseFragmentHandler extends Handler {
	final BaseFragment fragment;
	BaseFragmentHandler(BaseFragment f){
		fragment=f;
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what==13107){
			fragment.refreshData();
		}
		fragment.processMessage(msg);
		super.handleMessage(msg);
	}
}
