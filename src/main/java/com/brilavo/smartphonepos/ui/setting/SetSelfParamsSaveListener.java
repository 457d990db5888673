package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.storage.SecurePrefs;

class SetSelfParamsSaveListener
	implements android.view.View.OnClickListener
{

	final SetSelfParamsFragment fragment;

	SetSelfParamsSaveListener(SetSelfParamsFragment setselfparamsfragment)
	{
		fragment = setselfparamsfragment;
	}

	@Override
	public void onClick(View view)
	{
		String s1 = fragment.telEditText.getText().toString();
		String s2 = fragment.serverEditText.getText().toString();
		BaseFragment basefragment;
		String s;
		// Only an empty URL is rejected; the terminal number is stored even when empty.
		if(s2.length() == 0)
		{
			basefragment = fragment;
			s = "URL\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a";
		} else
		{
			SecurePrefs securePrefs = new SecurePrefs(fragment.getActivity(), "sharedpreferencesName");
			securePrefs.putString("selfTelmilno", s1);
			securePrefs.putString("serverUrlADDR", s2);
			// Keeps the in-memory AppData.serverUrl in step with the stored value.
			AppData.serverUrl = s2;
			basefragment = fragment;
			s = "\u4fdd\u5b58\u6210\u529f";
		}
		basefragment.showToast(s, 3000);
	}
}
