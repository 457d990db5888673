/*
 * Click listener that finishes its SetSelfParamsActivity, whichever view was clicked.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class SetSelfParamsCloseListener
	implements android.view.View.OnClickListener
{

	final SetSelfParamsActivity activity;

	SetSelfParamsCloseListener(SetSelfParamsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
