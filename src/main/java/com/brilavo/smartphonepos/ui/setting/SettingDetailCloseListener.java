/*
 * Click listener that finishes its SettingDetailActivity, whichever view was clicked.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class SettingDetailCloseListener
	implements android.view.View.OnClickListener
{

	final SettingDetailActivity activity;

	SettingDetailCloseListener(SettingDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
