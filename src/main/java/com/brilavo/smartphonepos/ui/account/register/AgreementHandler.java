/*
 * Turns result messages posted to this handler into feedback on the agreement screen. Each handled
 * code first dismisses the loading indicator. Code 6168 carries a JSON body that is parsed into
 * Model, and only a parsed reply whose ret is nonzero produces a dialog. Codes 6166 and 6167
 * always show an error dialog. Every dialog is given the activity's own handler.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

/**
 * 文件：com.brilavo.smartphonepos.ui.account.register
 */

class AgreementHandler extends Handler {

    final UserAgreementActivity activity;

    AgreementHandler(UserAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String message = "";
        switch (msg.what){
            case 6166:
                activity.dismissLoading();
                DialogHelper.showMessageDialog(activity.getString(R.string.net_err), 2, activity.getApplicationContext(), activity.handler);
                break;
            case 6168:
                activity.dismissLoading();
                Object object=msg.obj;
                // A null payload ends handling with no dialog, after the loading indicator is
                // already gone.
                if (object==null) return;
                String resulte=object.toString();
                Model temp=null;
                // A parse failure is only printed and leaves temp null, which the checks below end
                // quietly, the same as ret 0.
                try {
                    temp= AppData.gson.fromJson(resulte,Model.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d("mainModel",resulte);
                if (temp!=null&&temp.getRet()== 0){
                   return;
                }else if (temp==null){
                    return;
                }else {
                    message=temp.getMsg();
                    DialogHelper.showMessageDialog(message, 2, activity, activity.handler);
                    break;
                }

            case 6167:
                activity.dismissLoading();
                String err_msg = (String) msg.obj;
                // Shows conn_err when NetworkUtil2 reports a usable network and net_err otherwise,
                // so some dialog appears in both cases.
                message = NetworkUtil2.isNetworkAvailable(activity.getApplicationContext(), true) ? activity.getString(R.string.conn_err) : activity.getString(R.string.net_err);
                DialogHelper.showMessageDialog(message, 2, activity.getApplicationContext(),activity.handler);
                break;
        }
    }

}
