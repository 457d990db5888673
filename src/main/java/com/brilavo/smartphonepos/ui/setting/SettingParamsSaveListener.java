/*
 * Saves the terminal number from selfTelView to SecurePrefs under selfTelmilno. An empty value
 * saves nothing, and both outcomes show a toast with duration argument 3000.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.storage.SecurePrefs;

class SettingParamsSaveListener
	implements android.view.View.OnClickListener
{

	final SettingParamsFragment fragment;

	SettingParamsSaveListener(SettingParamsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		BaseFragment basefragment;
		String message;
		String tel = fragment.selfTelView.getText().toString();
		// Uses the same selfTelmilno key as SetSelfParamsSaveListener, so both screens edit one
		// stored value.
		if(tel.length() == 0)
		{
			basefragment = fragment;
			message = "\u7ec8\u7aef\u53f7\u4e0d\u80fd\u4e3a\u7a7a";
		} else
		{
			(new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putString("selfTelmilno", tel);
			basefragment = fragment;
			message = "\u4fdd\u5b58\u6210\u529f";
		}
		basefragment.showToast(message, 3000);
	}
}
