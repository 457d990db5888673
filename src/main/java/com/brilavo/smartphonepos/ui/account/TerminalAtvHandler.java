/*
 * Main-thread handler for the terminal activation fragment that turns replies into UI steps. The
 * activation reply (what 6168) is parsed into a Model. On success it records activation in
 * preferences and then either starts the location service, which is given fragment.handler, or
 * opens the currency choice screen. For what 14696, only arg1 15 is handled, and there arg2 0
 * leads on to the main screen. Failures end in a message dialog that is also given
 * fragment.handler.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;

class TerminalAtvHandler extends Handler {

    final TerminalAtvFragment fragment;

    TerminalAtvHandler(TerminalAtvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String code = fragment.codeInput.getText().toString().trim();
        switch (msg.what) {
            case 14696:
                final int result = msg.arg1;
                switch (result) {
                    case 15: {
                        fragment.dismissLoading();
                        final int authResult = msg.arg2;
                        if (authResult == 0) {
                            // With AppData.skipMainScreen set, the activity just finishes without
                            // opening MainGroupActivity.
                            if (!AppData.skipMainScreen) {
                                Intent intent = new Intent(fragment.getActivity(), MainGroupActivity.class);
                                fragment.getActivity().startActivity(intent);
                            }
                            fragment.getActivity().finish();
                        } else {
                            // A non-zero arg2 keeps the activity open and shows the init error
                            // dialog instead.
                            DialogHelper.showMessageDialog(fragment.getString(R.string.init_err_please_try), 2, fragment.getActivity(), fragment.handler);
                        }
                    }
                    break;
                }
                break;
            case 6168: {
                // A null obj skips all handling in this case, including dismissing the loading
                // indicator.
                Object obj = msg.obj;
                if (obj != null) {
                    String strResult = obj.toString();
                    Model model = null;
                    // Parse errors are printed and leave model null, which falls through to the
                    // generic return-error dialog below.
                    try {
                        model = AppData.gson.fromJson(strResult, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // errcode 6015 is handled exactly like ret 0.
                    if (model != null && (model.getRet() == 0 || model.getErrcode() == 6015)) {
                        fragment.dismissLoading();
                        // The "try" preference is cleared and isAtv is stored as true before
                        // moving on, so both are saved whatever the next step does.
                        PrefsStore.putString(fragment.getActivity(), "try", "");
                        PrefsStore.putBoolean(fragment.getActivity(), "isAtv", true);
                        // With tryEnd, the flow goes straight to the location service, just like
                        // the register branch of TerminalAtvClickListener.
                        if (fragment.getArguments().getBoolean("tryEnd", false)) {
                            fragment.showLoading(fragment.getString(R.string.waitting));
                            PosServiceLauncher.startServiceForLocation(fragment.getActivity(), fragment.handler);
                        } else {
                            CurrencyChoiceFragment fg = new CurrencyChoiceFragment();
                            Bundle bundle = new Bundle();
                            // Copies the register flag into the next fragment's arguments. A
                            // missing flag becomes false.
                            if (fragment.getArguments().getBoolean("register", false)) {
                                bundle.putBoolean("register", true);
                            } else {
                                bundle.putBoolean("register", false);
                            }
                            fg.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            // Adding this transaction to the back stack under this fragment's
                            // class name lets back return here from the currency choice screen.
                            fragmentTransaction.addToBackStack(TerminalAtvFragment.class.getSimpleName());
                            fragmentTransaction.replace(R.id.main, fg);
                            fragmentTransaction.commit();
                        }
                    } else if (model != null) {
                        fragment.dismissLoading();
                        String msgItem = model.getMsg();
                        DialogHelper.showMessageDialog(msgItem, 2, fragment.getActivity(), fragment.handler);
                    } else {
                        fragment.dismissLoading();
                        DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2, fragment.getActivity(), fragment.handler);
                    }
                }
            }
            break;
            case 6167:
                fragment.dismissLoading();
                String response = (String) msg.obj;
                // isAdded guards getString and getActivity, which need an attached fragment. A
                // detached fragment gets no dialog.
                if (fragment.isAdded()) {
                    // The message depends on the network check: no network gives net_err,
                    // otherwise conn_err.
                    boolean b = NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true);
                    String msgItem = "";
                    if (!b) {
                        msgItem = fragment.getString(R.string.net_err);
                    } else {
                        msgItem = fragment.getString(R.string.conn_err);
                    }
                    DialogHelper.showMessageDialog(msgItem, 2, fragment.getActivity(), fragment.handler);
                }
                break;

            // These two cases only end the loading state, without showing a dialog.
            case 6166:
            case 4027:
                fragment.dismissLoading();
                break;
            case 4024:
                // Dismisses dialogs through DialogHelper but leaves the fragment's loading
                // indicator alone.
                DialogHelper.dismissAll();
                break;
        }
    }
}
