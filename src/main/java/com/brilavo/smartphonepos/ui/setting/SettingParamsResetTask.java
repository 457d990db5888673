/*
 * Sets the fragment's tapCount back to zero and removes hideTapRunnable from the fragment's
 * handler.
 */
package com.brilavo.smartphonepos.ui.setting;

class SettingParamsResetTask
	implements Runnable
{

	final SettingParamsFragment fragment;

	SettingParamsResetTask(SettingParamsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.tapCount = 0;
		fragment.handler.removeCallbacks(fragment.hideTapRunnable);
	}
}
