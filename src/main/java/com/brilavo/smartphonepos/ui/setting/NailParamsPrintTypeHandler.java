/*
 * Turns a print-type label chosen in a dialog into a numeric type and saves it to SecurePrefs
 * under printType and to AppData.printType. Only messages with what 3 and a non-null obj are acted
 * on; all others return without change.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.storage.SecurePrefs;

class NailParamsPrintTypeHandler extends Handler {
    final NailParamsFragment fragment;

    NailParamsPrintTypeHandler(NailParamsFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message message) {
        String s;
        if (message.what != 3)
            return;
        if (message.obj != null) {
            s = message.obj.toString();
        } else {
            return;
        }
        int j;
        // One fixed label maps to 1 and a second to 2; any other text, including an empty string,
        // falls through to 3.
        if (s.equals("POS\u6253\u5370"))
            j = 1;
        else if (message.obj.toString().equals("USB\u6253\u5370"))
            j = 2;
        else
            j = 3;

        (new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putInt("printType", Integer.valueOf(j));
        // AppData.printType is set to the same value just written to preferences, so the two stay in
        // agreement.
        AppData.printType = j;
    }
}
