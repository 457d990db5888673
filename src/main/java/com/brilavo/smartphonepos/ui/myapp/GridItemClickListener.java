/*
 * Leaves the fragment's select mode on either a grid item click or a click on an item view. It
 * clears the selection on every page adapter, redraws only the page the pager shows, and resets
 * selectMode. Clicks made outside select mode do nothing.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {
	final MainWdyyPageFragment f;
	
	GridItemClickListener(MainWdyyPageFragment f) {
		this.f = f;
	}
	
	/**
	 * A click on a page's item view leaves select mode in the same way.
	 */
	@Override
	public void onClick(View view) {
		onItemClick(null, view, -1, -1);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(f.selectMode){
			for(int i=0;i<f.pageAdapters.size();i++){
				f.pageAdapters.get(i).setSelectedIndex(-1);
			}
			f.pageAdapters.get(f.viewPager.getCurrentItem()).notifyDataSetChanged();
			
			f.selectMode=false;
		}
	}
}
