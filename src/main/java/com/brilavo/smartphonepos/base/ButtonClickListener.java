/*
 * Click listener that sends what 1110 to the fragment's sonHandler, if set. SonFragmentHandler
 * handles 1110 by calling refreshData.
 */
package com.brilavo.smartphonepos.base;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final SonFragmentHandler handler;
	ButtonClickListener(SonFragmentHandler h){
		handler=h;
	}
	@Override
	public void onClick(View v) {
		if(handler.fragment.sonHandler!=null){
			handler.fragment.sonHandler.sendMessage(handler.fragment.sonHandler.obtainMessage(1110));
		}
	}
}
