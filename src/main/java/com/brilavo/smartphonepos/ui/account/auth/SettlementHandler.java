/*
 * Handles settlement-request messages, plus a 1011 message, for the settlement fragment. Request
 * messages reset the fragment's requestState to 0 and hide loading. 6167 shows a network or
 * connection error dialog. 6168 parses the response: on ret 0 it shows a success toast and closes
 * the activity, otherwise it shows the server's error or a generic one in a dialog. 1011 saves an
 * ID type and shows its text.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

class SettlementHandler extends Handler {
    final SettlementInfoFragment fragment;

    SettlementHandler(SettlementInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String message = "";
        switch (msg.what) {
            case 6166: {
                fragment.requestState = 0;
                fragment.hideLoading();
            }
            case 6167: {
                fragment.requestState = 0;
                fragment.hideLoading();
                String errorString = (String) msg.obj;
                // getString would throw on a detached fragment, so no dialog is shown in that
                // case.
                if (!fragment.isAdded()) {
                    return;
                }
                message = (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true) ? fragment.getString(R.string.conn_err) : fragment.getString(R.string.net_err));
                DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.settlementHandler);
            }
            break;
            case 6168: {
                fragment.requestState = 0;
                fragment.hideLoading();

                Object obj = msg.obj;
                if (obj != null) {
                    String json = obj.toString();

                    Model model = null;
                    try {
                        model = AppData.gson.fromJson(json, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean parseError = false;
                    if (model != null && model.getRet() == 0) {
                        // If the toast or finish fails, for example because getActivity returns
                        // null, the exception is caught and only printed.
                        try {
                            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.submit_success));
                            fragment.getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        parseError = true;
                        // A parsed model shows its own message; an unparsable response shows the
                        // generic return-error text.
                        message = ((model != null) ? model.getMsg() : fragment.getString(R.string.returnerror));
                    }

                    if (parseError) {
                        // Error dialogs report back to settlementHandler itself.
                        DialogHelper.showMessageDialog(message, 2, fragment.getActivity(), fragment.settlementHandler);
                    }
                }
            }
            break;
            case 1011 : {
                // The stored value is arg1 joined to the text, so arg1 1 and text X give "1X",
                // while the label shows only "X".
                PrefsStore.putString(fragment.getActivity(), "account_id_type", msg.arg1 + (String)msg.obj);
                fragment.typeText.setText((String)msg.obj);
            }
            break;

        }
    }
}
