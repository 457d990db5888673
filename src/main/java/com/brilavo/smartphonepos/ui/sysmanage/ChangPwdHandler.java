/*
 * Receives the results of the password-change request and updates the fragment. Result codes 6166,
 * 6167 and 6168 first hide the loading indicator. A failed request shows a connection or network
 * message. A reply is parsed as JSON into a Model whose ret field selects success, a message shown
 * through the loading dialog, or an error dialog. Codes 4024, 4025 and 4026 close the activity or
 * dismiss dialogs, and every dialog shown here is given fragment.handler.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.KeyValidator;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

class ChangPwdHandler extends Handler {

    private final ChangPwdFragment fragment;

    ChangPwdHandler(final ChangPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6166:
                fragment.hideLoading();
                String str;
                // When NetworkUtil2 reports a network as available, the failure is shown as a
                // connection error; otherwise it is shown as a network error.
                if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                    str = fragment.getString(R.string.conn_err);
                } else {
                    str = fragment.getString(R.string.net_err);
                }

                DialogHelper.showMessageDialog(str, 2, fragment.getActivity(), fragment.handler);
                break;
            case 6168:
                fragment.hideLoading();
                Object obj = msg.obj;

                // A reply without a body ends here, with the loading indicator hidden and nothing
                // shown.
                if (obj == null) {
                    return;
                }
                Model model = null;
                String jsonText = obj.toString();

                // A parse failure is logged and leaves model null, which leads to the returnerror
                // dialog below.
                try {
                    model = AppData.gson.fromJson(jsonText, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (model != null) {
                    if (model.getRet() == 0) {
                        // When the "checkbox" flag in the secure store is set, the new password
                        // from the input field replaces the one saved there.
                        SecurePrefs securePrefs = new SecurePrefs(this.fragment.getActivity(), "sharedpreferencesName");
                        boolean checkbox = securePrefs.getBoolean("checkbox",false);
                        if(checkbox){
                            securePrefs.putString("password",this.fragment.newPwdInput.getText().toString());
                        }
                        // Recomputes AppData.isWeakPwd for the new password: strict builds use the
                        // default rules, partner N builds that are not strict use
                        // validateXingjiang, and any other build leaves the flag as it was.
                        if (AppData.isStrictPwd) {
                            boolean b1 = KeyValidator.validateDefault(this.fragment.newPwdInput.getText().toString());
                            AppData.isWeakPwd = !b1;
                        } else {
                            if (AppData.isPartnerNBuild) {
                                boolean b2 = KeyValidator.validateXingjiang(this.fragment.newPwdInput.getText().toString());
                                AppData.isWeakPwd = !b2;
                            }
                        }

                        ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.change_success));
                        // Outside partner N builds the screen just closes; partner N builds
                        // continue below.
                        if (!AppData.isPartnerNBuild) {
                            fragment.getActivity().finish();
                            return;
                        }
                        //清除保存的登录信息并返回主界面
                        PrefsStore.putString(fragment.getActivity(), "text_phone_num", "");
                        PrefsStore.putString(fragment.getActivity(), "password", "");
                        PrefsStore.putBoolean(fragment.getActivity(), "checkbox", false);
                        // CLEAR_TOP closes any activities above an existing MainGroupActivity; the
                        // "end" extra of 1 is passed to it, and then this activity finishes.
                        Intent intent = new Intent(fragment.getActivity(), MainGroupActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("end", 1);
                        fragment.getActivity().startActivity(intent);
                        fragment.getActivity().finish();
                    } else if (model.getRet() == 6) {
                        fragment.hideLoading();
                        DialogHelper.showLoadingDialog(model.getMsg(), fragment.getActivity(), fragment.handler);
                        return;
                    } else {
                        str = model.getMsg();
                        DialogHelper.showMessageDialog(str, 2, fragment.getActivity(), fragment.handler);
                    }
                } else {
                    str = fragment.getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(str, 2, fragment.getActivity(), fragment.handler);
                }
                break;
            case 6167:
                fragment.hideLoading();
                break;
            // 4024 closes the activity, and 4025 and 4026 dismiss every dialog through
            // DialogHelper; none of these three hides the loading indicator.
            case 4024:
                fragment.getActivity().finish();
                break;
            case 4025:
            case 4026:
                DialogHelper.dismissAll();
                break;
        }
    }

}
