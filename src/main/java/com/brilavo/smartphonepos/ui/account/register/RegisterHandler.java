/*
 * Turns result messages for the register form into UI steps, in two groups of three codes:
 * 6166/6167/6168 for registering and 6186/6187/6188 for binding. Every handled code resets the
 * fragment's loadState to 0 and dismisses loading. The ...7 codes show a network-related dialog,
 * and the ...6 codes stop there. The ...8 codes carry a JSON body parsed into Model, where ret 0
 * means success. A registering success opens CheckPhoneFragment with the entered fields, and a
 * binding success shows a toast. Any other reply, including one that can't be parsed, shows a
 * dialog.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ToastUtil;

/**
 * Keeps a reference to the fragment and reads its inputs, smsModel and handler at the moment a
 * message is handled, not at the moment it was posted.
 */
class RegisterHandler extends Handler {

    final RegisterFragment fragment;

    RegisterHandler(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String message = "";
        Model temp;
        Fragment fmTemp;
        FragmentTransaction transaction;
        Bundle bundle;
        switch (msg.what) {
            /*********此部分为注册部分********/
            case 6167:
                fragment.loadState = 0;
                fragment.dismissLoading();
                String err_msg = (String) msg.obj;
                // getString and getActivity need the fragment attached, so a result arriving after
                // it was detached is dropped with no dialog.
                if (!fragment.isAdded())
                    return;
                message = NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true) ? fragment.getString(R.string.conn_err) : fragment.getString(R.string.net_err);
                DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.handler);
                break;

            case 6166:
                fragment.loadState = 0;
                fragment.dismissLoading();
                break;

            case 6168:
                fragment.dismissLoading();
                fragment.loadState = 0;

                String result = msg.obj.toString();
                temp = null;
                try {
                    // A parse exception is only printed and leaves temp null, which sends this
                    // reply to the error branch below.
                    temp = AppData.gson.fromJson(result, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (temp != null && temp.getRet() == 0) {
                    try {
                        // On success the current phone, password and referee text, plus smsModel,
                        // are passed as arguments to CheckPhoneFragment under the keys "mobile",
                        // "password", "referee" and "data".
                        fmTemp = new CheckPhoneFragment();
                        bundle = new Bundle();
                        bundle.putString("mobile", fragment.phoneInput.getText().toString());
                        bundle.putString("password", fragment.passwordInput.getText().toString());
                        // An empty referee field is replaced by the default_referee_no string
                        // resource. For example, blank input sends that default, while any typed
                        // text is sent as it is.
                        String ref = TextUtils.isEmpty(fragment.refereeInput.getText().toString()) ? (fragment.getActivity().getString(R.string.default_referee_no)) : fragment.refereeInput.getText().toString();
                        bundle.putString("referee", ref);
                        bundle.putParcelable("data", fragment.smsModel);
                        fmTemp.setArguments(bundle);
                        transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // Adding the transaction to the back stack under "CheckPhoneFragment" lets
                        // Back return to this register form inside R.id.main.
                        transaction.addToBackStack("CheckPhoneFragment");
                        transaction.replace(R.id.main, fmTemp);
                        transaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!fragment.isAdded())
                        return;
                    // Falls back to the returnerror string when the body couldn't be parsed;
                    // otherwise the server's own msg is shown.
                    message = fragment.getString(R.string.returnerror);
                    if (temp != null) {
                        message = temp.getMsg();
                    }
                    DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.handler);
                }
                break;

            /*********此部分为绑定部分********/
            case 6187:
                fragment.loadState = 0;
                fragment.dismissLoading();
                String err_str = (String) msg.obj;
                if (!fragment.isAdded())
                    return;
                message = NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true) ? fragment.getString(R.string.conn_err) : fragment.getString(R.string.net_err);
                DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.handler);
                break;

            case 6186:
                fragment.loadState = 0;
                fragment.dismissLoading();
                break;

            case 6188:
                fragment.dismissLoading();
                fragment.loadState = 0;
                String strLogin = msg.obj.toString();
                temp = null;
                try {
                    temp = AppData.gson.fromJson(strLogin, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (temp != null && temp.getRet() == 0) {
                    ToastUtil.show(fragment.getActivity(), "绑定门店成功");
                } else {
                    // Both paths show a single dialog: the server msg when the reply parsed,
                    // otherwise the returnerror string.
                    message = fragment.getString(R.string.returnerror);
                    if (temp != null) {
                        message = temp.getMsg();
                        DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.handler);
                        return;
                    }
                    DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.handler);
                }
                break;

        }
    }

}
