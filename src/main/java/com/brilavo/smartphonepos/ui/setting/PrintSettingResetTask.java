/*
 * Sets the fragment's count back to zero and removes its pending task from the fragment's handler.
 */
package com.brilavo.smartphonepos.ui.setting;

class PrintSettingResetTask
	implements Runnable
{

	final PrintSettingFragment fragment;

	PrintSettingResetTask(PrintSettingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.count = 0;
		fragment.handler.removeCallbacks(fragment.task);
	}
}
