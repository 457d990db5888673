/*
 * Click listener that finishes its SettingParamsActivity, whichever view was clicked.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class SettingParamsCloseListener
	implements android.view.View.OnClickListener
{

	final SettingParamsActivity activity;

	SettingParamsCloseListener(SettingParamsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
