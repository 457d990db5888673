/*
 * Click listener bound to a SysSettingParamsFragment; its onClick does nothing.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class SysSettingParamsClickListener
	implements android.view.View.OnClickListener
{

	final SysSettingParamsFragment fragment;

	SysSettingParamsClickListener(SysSettingParamsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
	}
}
