/*
 * Turns messages from a record request into UI updates on the record fragment. Codes 6166 and 6167
 * end loading and show no records. Code 6168 carries a JSON body that is parsed into a Model and
 * routed by its ret value. Dialogs shown here all receive the fragment's refreshHandler.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;

class RecordHandler extends Handler {
    final RecordFragment fragment;

    RecordHandler(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6166:
            case 6167:
                fragment.dismissLoading();
                fragment.showRecords(null);
                break;
            case 6168:
                fragment.dismissLoading();
                // A 6168 message with a null obj only dismisses loading and leaves the list as it
                // was.
                if (msg.obj != null) {
                    String str = msg.obj.toString();
                    Model model = null;
                    try {
                        model = AppData.gson.fromJson(str, Model.class);
                    } catch (Exception e) {
                        // A parse error leaves model null, which falls through to the generic
                        // returnerror message below.
                        e.printStackTrace();
                    }
                    if ((model != null) && (model.getRet() == 0)) {
                        fragment.handleResponse(model);
                    } else if ((model != null) && (model.getRet() == 6)) {
                        // A ret of 6 shows a loading dialog with the returned message and does not
                        // clear the list.
                        DialogHelper.showLoadingDialog(model.getMsg(), fragment.getActivity(), fragment.refreshHandler);
                    } else {
                        String msgRet;
                        if (model != null) {
                            fragment.showRecords(null);
                            msgRet = model.getMsg();
                        } else {
                            fragment.showRecords(null);
                            msgRet = fragment.getString(R.string.returnerror);
                        }
                        DialogHelper.showMessageDialog(msgRet, 2, fragment.getActivity(), fragment.refreshHandler);
                    }
                }
                break;
        }
    }
}
