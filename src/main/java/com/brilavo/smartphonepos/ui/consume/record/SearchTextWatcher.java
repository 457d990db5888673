/*
 * Debounces typing in the search box: each change stores the text and reposts searchRunnable 500
 * ms later, removing the previous post, so only a pause of half a second starts a search.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final TradeSearchFragment fragment;
	
	SearchTextWatcher(TradeSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.keyword = fragment.searchEditText.getText().toString();
		fragment.uiHandler.removeCallbacks(fragment.searchRunnable);
		fragment.uiHandler.postDelayed(fragment.searchRunnable, 500);
	}

}
