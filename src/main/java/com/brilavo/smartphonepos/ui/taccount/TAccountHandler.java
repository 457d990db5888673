/*
 * Routes the messages of three TAccountFragment requests, grouped by code. 6166, 6186 and 6196
 * only hide the loading indicator. 6167, 6187 and 6197 hide it and show a connection or network
 * error. 6168, 6188 and 6198 parse message.obj as a Model and act on its ret code. A ret of 0
 * moves the fragment on: 6168 updates the balance and then calls loadReport, 6188 updates the
 * report, and 6198 calls loadAccount.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.sxnx.R;

class TAccountHandler extends Handler {
    /**
     * 成员
     */
    final TAccountFragment fragment;

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds this object.
     */
    TAccountHandler(TAccountFragment taccountfragment) {
        fragment = taccountfragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 6166:
                fragment.hideLoading();
                return;
            // 请求失败：区分连接错误与网络不可用
            case 6167:
                fragment.hideLoading();
                if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                    DialogHelper.showMessageDialog(fragment.getString(R.string.conn_err),
                            2, fragment.getActivity(), fragment.handler);
                } else{
                    DialogHelper.showMessageDialog(fragment.getString(R.string.net_err),
                            2, fragment.getActivity(), fragment.handler);
                }
                return;
            case 6168:
                // A null body does nothing in this branch, not even hide the loading indicator.
                Object obj = message.obj;
                if (obj != null) {
                    Model model = null;
                    String s = obj.toString();

                    try{
                        // A parse failure is only logged; model stays null and ends in the
                        // returnerror dialog.
                        model = (Model )AppData.gson.fromJson(s, Model.class);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    if (null != model && model.getRet() == 0) {
                        // The loading indicator is not hidden on this path; updateBalance runs
                        // before loadReport.
                        fragment.updateBalance(model);
                        fragment.loadReport();
                    }
                    else if (null != model
                            && model.getRet() == 6) {
                        fragment.hideLoading();
                        // ret 6 shows the server message through showLoadingDialog and not through
                        // the plain message dialog.
                        DialogHelper.showLoadingDialog(model.getMsg(), fragment.getActivity(), fragment.handler);
                    } else if (null != model && model.getRet() == 5001) {
                        // ret 5001 is handled only for this request; it calls registerAccount
                        // without hiding the loading indicator.
                        fragment.registerAccount();
                    } else {
                        if (null != model){
                            fragment.hideLoading();
                            // Any other ret shows the server's own message.
                            DialogHelper.showMessageDialog(model.getMsg(), 2,
                                    fragment.getActivity(), fragment.handler);
                        }
                        else{
                            fragment.hideLoading();
                            DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror),
                                    2, fragment.getActivity(), fragment.handler);
                        }
                    }
                }
                return;
            case 6186:
                fragment.hideLoading();
                return;
            // 请求失败：区分连接错误与网络不可用
            case 6187:
                fragment.hideLoading();
                if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                    DialogHelper.showMessageDialog(fragment.getString(R.string.conn_err),
                            2, fragment.getActivity(), fragment.handler);
                } else {
                    DialogHelper.showMessageDialog(fragment.getString(R.string.net_err),
                            2, fragment.getActivity(), fragment.handler);
                }
                return;
            case 6188:
                Object obj1 = message.obj;
                if (obj1 != null) {
                    Model model3 = null;
                    String s2 = obj1.toString();

                    try{
                        model3 = (Model )AppData.gson.fromJson(s2, Model.class);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    if (null != model3 && model3.getRet() == 0) {
                        fragment.updateReport(model3);
                    }
                    else if (null != model3
                            && model3.getRet() == 6) {
                        fragment.hideLoading();
                        DialogHelper.showLoadingDialog(model3.getMsg(), fragment.getActivity(), fragment.handler);
                    } else{
                        // The dialog is shown before the indicator is hidden; the hideLoading
                        // after this block hides it.
                        DialogHelper.showMessageDialog(null != model3 ? model3.getMsg() : fragment.getString(R.string.returnerror),
                                2, fragment.getActivity(), fragment.handler);
                    }
                }
                // Runs for every outcome of this branch, a null body included.
                fragment.hideLoading();
                return;
            case 6196:
                fragment.hideLoading();
                return;
            // 请求失败：区分连接错误与网络不可用
            case 6197:
                fragment.hideLoading();
                if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                    DialogHelper.showMessageDialog(fragment.getString(R.string.conn_err),
                            2, fragment.getActivity(), fragment.handler);
                } else {
                    DialogHelper.showMessageDialog(fragment.getString(R.string.net_err),
                            2, fragment.getActivity(), fragment.handler);
                }
                return;
            case 6198:
                Object obj2 = message.obj;
                // As in 6168, a null body leaves the indicator showing.
                if (obj2 != null) {
                    Model model4 = null;
                    String s3 = obj2.toString();

                    try{
                        model4 = (Model )AppData.gson.fromJson(s3, Model.class);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    if (null != model4 && model4.getRet() == 0) {
                        // Success calls loadAccount without hiding the loading indicator.
                        fragment.loadAccount();
                    }else if(null != model4 && model4.getRet() == 6){
                        fragment.hideLoading();
                        DialogHelper.showLoadingDialog(model4.getMsg(), fragment.getActivity(), fragment.handler);
                    }else{
                        if (null != model4){
                            fragment.hideLoading();
                            DialogHelper.showMessageDialog(model4.getMsg(),
                                    2, fragment.getActivity(), fragment.handler);
                        }else{
                            fragment.hideLoading();
                            DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror),
                                    2, fragment.getActivity(), fragment.handler);
                        }
                    }
                }
                return;
        }
    }
}
