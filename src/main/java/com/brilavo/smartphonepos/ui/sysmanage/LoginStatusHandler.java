/*
 * Handles network results for AppAutoLoginFragment, switching on msg.what, and drops every message
 * once the fragment has no host activity. Code 6196 only dismisses loading. Code 6197 shows a
 * connection or network error chosen by NetworkUtil2. Code 6198 parses the JSON payload into
 * Model, then either hands it to onAppListLoaded or shows the app list with a dialog.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class LoginStatusHandler extends Handler  {
    final AppAutoLoginFragment loginFragment;

    LoginStatusHandler(AppAutoLoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }
    @Override
    public void handleMessage(Message msg) {

        // Fragment.getString throws when the fragment has no host, so this guard protects every
        // branch below that builds a message.
        if(loginFragment.getActivity() == null){
            return;
        }

        switch (msg.what) {
            case 6196:
                loginFragment.dismissLoading();
                break;
            case 6197:

                loginFragment.dismissLoading();

                String msg2;
                // conn_err is shown when NetworkUtil2 reports an available network, and net_err
                // when it does not.
                if (NetworkUtil2.isNetworkAvailable(loginFragment.getActivity(), true)) {
                    msg2 = loginFragment.getString(R.string.conn_err);
                } else {
                    msg2 = loginFragment.getString(R.string.net_err);
                }

                DialogHelper.showMessageDialog(msg2, 2, loginFragment.getActivity(), loginFragment.handler);
                break;
            case 6198:

                Object obj = msg.obj;

                if(obj == null)
                    return;

                Model response = null;

                try {
                    response = AppData.gson.fromJson(obj.toString(), Model.class);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // On success, loading is left for onAppListLoaded to handle.
                if(response != null && response.getRet() == 0){
                    loginFragment.onAppListLoaded(response);
                }else if(response != null && response.getRet() == 6){
                    loginFragment.showAppList();
                    loginFragment.dismissLoading();
                    DialogHelper.showLoadingDialog(response.getMsg(), loginFragment.getActivity(), loginFragment.handler);
                }else if (response == null || !ErrorHelper.handleRetCode(loginFragment.getActivity(), response, loginFragment.handler)) {

                    if(response != null) {
                        loginFragment.showAppList();
                        loginFragment.dismissLoading();
                        DialogHelper.showMessageDialog(response.getMsg(), 2, loginFragment.getActivity(), loginFragment.handler);
                    }else{
                        loginFragment.showAppList();
                        loginFragment.dismissLoading();
                        DialogHelper.showMessageDialog(loginFragment.getString(R.string.zzy_noserver), 2, loginFragment.getActivity(), loginFragment.handler);
                    }
                }

                break;

            default:
                break;
        }

    }
}
