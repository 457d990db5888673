/*
 * A tap on a province row makes that row current on hoursView. cities is then refilled from it,
 * and districts from its first city. Both adapters are reattached and minuteView and secondView
 * rewind to row 0, so the two wheels display the new lists. A province without cities leaves both
 * lists empty.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.widget.wheelview.OnWheelClickedListener;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

class ProvinceClickedListener	implements OnWheelClickedListener 
{

	final LocationChooserDialog owner;
	ProvinceClickedListener(LocationChooserDialog pcd){
		owner = pcd;
	}

	@Override
	public void onItemClicked(WheelView wheel, int itemValue) {
		owner.hoursView.setCurrentItem(itemValue);

		//省级联动
		owner.cities.clear();
		owner.cities.addAll(owner.provinces.get(wheel.getCurrentItem()).getCitys());
		owner.minuteView.setViewAdapter(owner.cityAdapter);
		owner.minuteView.setCurrentItem(0);

		//地市级联动调整
		owner.districts.clear();
		if (owner.provinces.get(wheel.getCurrentItem()).getCitys().size() > 0) 
		{
			owner.districts.addAll(owner.provinces.get(wheel.getCurrentItem()).getCitys().get(0).getDistricts());
		}
		owner.secondView.setViewAdapter(owner.districtAdapter);
		owner.secondView.setCurrentItem(0);
	}
}
