/*
 * Grid item click handler for the fragment's pages. When selectionActive is set, it resets every
 * page adapter's selected index to -1, redraws only the pager's current page and clears the flag;
 * otherwise the click does nothing.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener implements AdapterView.OnItemClickListener {

	final MainSyyyPageFragment fragment;
	
	AppItemClickListener(MainSyyyPageFragment mainSyyyPageFragment) {
		fragment=mainSyyyPageFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 如果处于选中状态，则释放
		if (fragment.selectionActive) {
			for (int j = 0; j < fragment.gridAdapters.size(); j++) {

				fragment.gridAdapters.get(j).setSelectedIndex(-1);
			}

			fragment.gridAdapters.get(fragment.viewPager.getCurrentItem()).notifyDataSetChanged();
			fragment.selectionActive = false;
		}
	}
}
