/*
 * When scrolling stops, cityAdapter is reattached to minuteView and districtAdapter to secondView.
 * Each wheel moves to its first row, so both show the refilled cities and districts lists. The
 * district wheel is also scheduled for a redraw.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelScrollListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class ScrollResetListener	implements OnWheelScrollListener
{

	final LocationChooserDialog owner;
	ScrollResetListener(LocationChooserDialog pcd){
		owner = pcd;
	}
	@Override
	public void onScrollingStarted(WheelView wheel) 
	{
				
	}

	@Override
	public void onScrollingFinished(WheelView wheel) 
	{
    	owner.minuteView.setViewAdapter(owner.cityAdapter);
    	owner.minuteView.setCurrentItem(0);
    	
    	owner.secondView.setViewAdapter(owner.districtAdapter);
    	owner.secondView.setCurrentItem(0);
    	owner.secondView.postInvalidate();
	}

}
