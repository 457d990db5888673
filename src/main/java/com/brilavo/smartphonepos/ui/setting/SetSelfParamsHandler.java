/*
 * Handles print results for SetSelfParamsFragment. Codes 6166, 6167 and 6168 each reset printType
 * to 0 and close the wait dialog, and all other codes are ignored.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;

import java.io.File;

class SetSelfParamsHandler extends Handler
{

	final SetSelfParamsFragment fragment;

	SetSelfParamsHandler(SetSelfParamsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 6166:
		case 6167:
			fragment.printType = 0;
			fragment.dismissWaitDialog();
			break;

		case 6168:
			fragment.printType = 0;
			fragment.dismissWaitDialog();
			Object obj = message.obj;
			// A null obj skips both logging and deletion; otherwise its text is logged.
			if(obj != null)
			{
				String s = obj.toString();
				Logger.logInfo("success", s);
				// Only the exact result "success" deletes fileName under LogUtil2.logDir;
				// exceptions are printed, not rethrown.
				if("success".equals(s))
					try
					{
						new File(LogUtil2.logDir + fragment.logFileName).delete();
					}
					catch(Exception exception)
					{
						exception.printStackTrace();
					}
			}
			break;

		default:
			break;
		}
	}
}
