/*
 * Editor listener on the search box that consumes the keyboard's search action by returning true;
 * the search itself is started by SearchTextWatcher's delayed run.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FragmentEditorActionListener implements TextView.OnEditorActionListener {
	final TradeSearchFragment fragment;
	
	FragmentEditorActionListener(TradeSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return actionId == EditorInfo.IME_ACTION_SEARCH;
	}

}
