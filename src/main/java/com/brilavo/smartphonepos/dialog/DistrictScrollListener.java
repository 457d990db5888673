/*
 * When a scroll on the watched wheel stops, districtAdapter is reattached to secondView so it
 * shows the refreshed districts list. The wheel moves to row 0 if the list is not empty, and a
 * redraw is scheduled.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelScrollListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class DistrictScrollListener	implements OnWheelScrollListener {	
	final LocationChooserDialog owner;
	DistrictScrollListener(LocationChooserDialog pcd){
		owner = pcd;
	}
	@Override
	public void onScrollingStarted(WheelView wheel) 
	{
		
	}
	
	@Override
	public void onScrollingFinished(WheelView wheel) 
	{
		owner.secondView.setViewAdapter(owner.districtAdapter);
    	if (owner.districts.size()>0) 
    	{
    		owner.secondView.setCurrentItem(0);
		}
    	owner.secondView.postInvalidate();
	}
};
