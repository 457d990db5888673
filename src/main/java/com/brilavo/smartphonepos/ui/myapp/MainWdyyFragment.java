package com.brilavo.smartphonepos.ui.myapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.webview.WebViewFragment;

/**
 * My apps as a web page (appmts) in a WebViewFragment inside R.id.wdyy_main; WebViewMessageHandler
 * adds it once and shows it again on each refresh.
 */
public class MainWdyyFragment extends BaseFragment {
	WebViewFragment webViewFragment;
	Fragment currentFragment;
	private final Handler pageHandler = new WebViewMessageHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout content = new FrameLayout(getActivity());
		content.setId(R.id.wdyy_main);
		return content;
	}

	@Override
	public void refreshData() {
		pageHandler.obtainMessage(1, 0, 0).sendToTarget();
	}

	/** Tells the shown page that it is visible again, so that it takes the title bar. */
	void setContentVisible(boolean visible) {
		if (currentFragment != null) {
			currentFragment.onHiddenChanged(!visible);
		}
	}
}
