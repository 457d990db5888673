/*
 * When the wheel indexing provinces changes, cities is refilled from the newly selected province.
 * districts is refilled from that province's first city. A province with no cities leaves both
 * lists empty. The adapters are not reattached here.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelChangedListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class ProvinceChangedListener	implements OnWheelChangedListener
{
	final LocationChooserDialog owner;
	ProvinceChangedListener(LocationChooserDialog pcd){
		owner = pcd;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) 
	{
    	//省级联动
    	owner.cities.clear();
    	owner.cities.addAll(owner.provinces.get(wheel.getCurrentItem()).getCitys());
    	
    	//地市级联动调整
    	owner.districts.clear();
    	if (owner.provinces.get(wheel.getCurrentItem()).getCitys().size() > 0) 
    	{
    		owner.districts.addAll(owner.provinces.get(wheel.getCurrentItem()).getCitys().get(0).getDistricts());
		}
	}
};
