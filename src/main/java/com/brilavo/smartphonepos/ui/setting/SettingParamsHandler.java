/*
 * Applies options picked on SettingParamsFragment. arg1 indexes the matching option list and obj
 * carries the label to show, and the chosen value is stored in SecurePrefs.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;

import com.device.printctrl;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.storage.SecurePrefs;

class SettingParamsHandler extends Handler
{

	final SettingParamsFragment fragment;

	SettingParamsHandler(SettingParamsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message message)
	{
		// Value stored by case 5: any chosen option whose value is not 3 turns it into 5, so only
		// 3 or 5 is ever saved. An option value of 1, for example, saves 5.
		int i = 3;
		switch(message.what)
		{
		case 3:
			// Only case 3 checks obj; cases 6 and 5 require it to be set.
			if(message.obj != null)
			{
				fragment.printTypeView.setText(message.obj.toString());
				int value = ((ClsTypeModel)fragment.printTypes.get(message.arg1)).getValue();
				(new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putInt("printType", Integer.valueOf(value));
				AppData.printType = value;
			}
			break;

		case 4024: 
			break;

		case 6:
			fragment.mposView.setText(message.obj.toString());
			// The chosen value goes both to the printctrl hardware call and to SecurePrefs under
			// mposElecManager.
			printctrl.getInstance().hw_ctrl_mposcg(((ClsTypeModel)fragment.mposOptions.get(message.arg1)).getValue());
			(new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putInt("mposElecManager", Integer.valueOf(((ClsTypeModel)fragment.mposOptions.get(message.arg1)).getValue()));
			break;

		case 5:
			fragment.elecSignView.setText(message.obj.toString());
			if(((ClsTypeModel)fragment.elecSignOptions.get(message.arg1)).getValue() != 3)
				i = 5;
			(new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putInt("elecSign", Integer.valueOf(i));
			AppData.elecSign = i;
			break;

		default:
			break;
		}
	}
}
