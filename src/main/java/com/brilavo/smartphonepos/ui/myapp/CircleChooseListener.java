/*
 * Turns the circular page indicator's choice into a page change by moving the view pager to the
 * chosen position.
 */
package com.brilavo.smartphonepos.ui.myapp;

import com.brilavo.smartphonepos.widget.CircleLayout;

/**
 * 圆形指示器选中后切换到对应页
 * @see CircleLayout
 */
class CircleChooseListener implements CircleLayout.OnChooseListenr {
	
	private final MainWdyyPageFragment outer;
	
	CircleChooseListener(MainWdyyPageFragment outer) {
		this.outer = outer;
	}
	
	@Override
	public void onItemChosen(int position) {
		outer.viewPager.setCurrentItem(position);
	}
}
