/*
 * Posts the current wheel indexes joined as "hoursView-minuteView-secondView", for example
 * "3-0-2", with what set to initialIndex, then closes. A wheel whose backing list (cities or
 * districts) is empty reports 0.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;

class PickerConfirmListener	implements View.OnClickListener {
	final LocationChooserDialog owner;
	PickerConfirmListener(LocationChooserDialog pcd){
		owner = pcd;
	}
	
	@Override
	public void onClick(View v) 
	{
		String secondDay = "0";
		String hour = "0";
		String minute = "0";
    	if (owner.districts.size() > 0) 
    	{
    		secondDay = owner.secondView.getCurrentItem() + "";
		}
    	
    	if (owner.cities.size() > 0) 
    	{
    		hour = owner.minuteView.getCurrentItem() + "";
		}
    	
    	minute =  owner.hoursView.getCurrentItem() + "";
    	owner.handler.sendMessage(owner.handler.obtainMessage(owner.initialIndex, minute+"-"+hour+"-"+secondDay));
    	owner.dismiss();
	}
};
