/*
 * Rebuilds the owner's district list whenever the city wheel changes. It looks up the province
 * picked on hoursView and the city now under this wheel. If that city has no district list,
 * districts is left empty.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelChangedListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class CityChangedListener	implements OnWheelChangedListener
{

	final LocationChooserDialog owner;
	CityChangedListener(LocationChooserDialog pcd){
		owner = pcd;
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) 
	{
    	//地市级联动调整
    	owner.districts.clear();
    	if (owner.provinces.get(owner.hoursView.getCurrentItem()).getCitys().get(wheel.getCurrentItem()).getDistricts() != null) {
    		owner.districts.addAll(owner.provinces.get(owner.hoursView.getCurrentItem()).getCitys().get(wheel.getCurrentItem()).getDistricts());
    	}
	}

};
