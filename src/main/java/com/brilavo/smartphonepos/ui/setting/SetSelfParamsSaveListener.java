/*
 * Saves the self-parameter screen. An empty server URL only shows a toast. Otherwise the terminal
 * number and URL go to SecurePrefs, and the URL is also set in AppData.serverUrl so it applies
 * without a reload.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.storage.SecurePrefs;

class SetSelfParamsSaveListener
	implements android.view.View.OnClickListener
{

	final SetSelfParamsFragment fragment;

	SetSelfParamsSaveListener(SetSelfParamsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		String tel = fragment.telEditText.getText().toString();
		String serverUrl = fragment.serverEditText.getText().toString();
		BaseFragment basefragment;
		String message;
		if(serverUrl.length() == 0)
		{
			basefragment = fragment;
			message = "URL\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a";
		} else
		{
			SecurePrefs securePrefs = new SecurePrefs(fragment.getActivity(), "sharedpreferencesName");
			// The number is saved even when empty; only the URL is required.
			securePrefs.putString("selfTelmilno", tel);
			securePrefs.putString("serverUrlADDR", serverUrl);
			AppData.serverUrl = serverUrl;
			basefragment = fragment;
			message = "\u4fdd\u5b58\u6210\u529f";
		}
		basefragment.showToast(message, 3000);
	}
}
