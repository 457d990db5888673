/*
 * When the dialog is cancelled, clears the fragment's netTesting flag so it no longer reads as
 * testing.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.DialogInterface;

class SysSettingParamsCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	final SysSettingParamsFragment fragment;

	SysSettingParamsCancelListener(SysSettingParamsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface)
	{
		fragment.netTesting = false;
	}
}
