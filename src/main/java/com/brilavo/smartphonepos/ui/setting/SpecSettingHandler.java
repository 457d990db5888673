/*
 * Handler bound to a SpecSettingFragment that ignores every message it receives.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;

class SpecSettingHandler extends Handler
{

	final SpecSettingFragment fragment;

	SpecSettingHandler(SpecSettingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message message)
	{
	}
}
