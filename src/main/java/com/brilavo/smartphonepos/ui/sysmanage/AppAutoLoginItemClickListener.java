/*
 * Handles a tap on a row of the auto-login app list: it marks that row as the single checked one,
 * stores the chosen app's id, name, type and size in preferences under the auto_app keys, then
 * redraws the list.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.util.PrefsStore;

class AppAutoLoginItemClickListener implements AdapterView.OnItemClickListener {

	final AppAutoLoginFragment fragment;

	AppAutoLoginItemClickListener(AppAutoLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each flag is cleared and only the tapped index is set again, so one row stays checked.
		// displayItems is read at the same index, so both lists must line up.
		for (int i = 0; i < fragment.checkedStates.size(); i++) {
			fragment.checkedStates.set(i, false);
			if (position == i) {
				fragment.checkedStates.set(position, true);
				AppGeneralData.AppItemData itemData = (AppGeneralData.AppItemData) fragment.displayItems.get(i);
				PrefsStore.putString(fragment.getActivity(), "auto_app_id", itemData.getApp_id());
				PrefsStore.putString(fragment.getActivity(), "auto_app_name", itemData.getApp_name());
				PrefsStore.putString(fragment.getActivity(), "auto_app_type", itemData.getApp_type());
				PrefsStore.putString(fragment.getActivity(), "auto_app_size", itemData.getApp_size());
			}
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
