/*
 * Handler that saves the chosen print type when a message with what 3 carries the option text.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.storage.SecurePrefs;

class PrintTypeHandler extends Handler {
    final CommSettingFragment fragment;

    PrintTypeHandler(CommSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 3 && message.obj != null) {
            // Text POS打印 maps to 1, USB打印 to 2 and anything else to 3. The value is written to
            // preferences under printType and also assigned to AppData.printType for the running
            // app.
            int i = 3;
            if (message.obj.toString().equals("POS打印"))
                i = 1;
            else if (message.obj.toString().equals("USB打印"))
                i = 2;
            (new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putInt("printType", Integer.valueOf(i));
            AppData.printType = i;
        }
    }
}
