/*
 * Click listener that opens MainGroupActivity with extra PARENT set to 1, starting it from the
 * given TAccountFragment.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

class TAccountNavListener implements View.OnClickListener {

	final TAccountFragment fragment;
	
	TAccountNavListener(TAccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), MainGroupActivity.class);
		intent.putExtra("PARENT", 1);
		fragment.startActivity(intent);
	}

}
