/*
 * Handles message 1 sent to a MainWdyyFragment. When arg1 is 0, it creates the WebViewFragment
 * once, with title, start URL and son arguments. It then makes that fragment current and either
 * shows it if already added or adds it into the wdyy_main container. Messages that arrive after
 * the fragment has lost its activity are dropped, and exceptions are printed instead of thrown.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.webview.WebViewFragment;

class WebViewMessageHandler extends Handler {
	final MainWdyyFragment fragment;

	WebViewMessageHandler(MainWdyyFragment f) {
		fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (fragment.getActivity() == null)
				return;
			
			switch (msg.what) {
			case 1: {
				final FragmentTransaction trans = fragment.getChildFragmentManager().beginTransaction();
				if (msg.arg1 == 0) {

					if (fragment.webViewFragment == null) {
						fragment.webViewFragment = new WebViewFragment();

						Bundle args = new Bundle();
						args.putString("title", fragment.getString(R.string.myapp));
						args.putString("go", AppData.serverUrl + "appmts!index.do");
						args.putInt("son", 0);

						fragment.webViewFragment.setArguments(args);
					}

					fragment.currentFragment = fragment.webViewFragment;
					if (fragment.webViewFragment.isAdded()) {
						if (fragment.webViewFragment.isHidden())
							trans.show(fragment.webViewFragment);

						fragment.setContentVisible(true);
					} else {
						trans.add(R.id.wdyy_main, fragment.webViewFragment);
					}
				}
				// Committed for every message 1; when arg1 is not 0 the transaction is committed
				// empty.
				trans.commit();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
