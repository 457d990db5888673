/*
 * Receives the messages for the legal person form and applies them to its fragment. Picked start
 * and end dates are checked against today and against each other, and country and ID-type choices
 * are saved to PrefsStore and shown. Network outcomes close the progress dialog and then either
 * report an error or move on to the payment step. Every network case clears the fragment's
 * pendingRequestId first, so a later cancel does not target a finished request. Dates are compared
 * as numbers made by stripping the dashes from yyyy-MM-dd text, so a later day always gives a
 * larger number.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.Date;

class LegalPersonHandler extends Handler {
    final LegalPersonFragment fragment;

    LegalPersonHandler(LegalPersonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        FragmentActivity activity;
        String text;
        switch (msg.what) {
            case 256:
                // start date picked: must not lie in the future
                String date = msg.obj.toString().replace("/", "-");
                if (Long.parseLong(date.replace("-", "")) > Long.parseLong(this.fragment.dateFormat.format(new Date()).replace("-", ""))) {
                    ToastUtil.show(this.fragment.getActivity(), this.fragment.getString(R.string.wrong_time));
                } else {
                    this.fragment.startDateView.setText(date);
                    this.fragment.startDateView.setTextColor(this.fragment.getResources().getColor(R.color.sec_deep_txt_color));
                }
                break;
            case 257:
                // end date picked: must not lie in the past nor before the start date
                date = msg.obj.toString().replace("/", "-");
                // A date equal to today is accepted; only a strictly earlier day is refused.
                if (Long.parseLong(date.replace("-", "")) < Long.parseLong(this.fragment.dateFormat.format(new Date()).replace("-", ""))) {
                    activity = this.fragment.getActivity();
                    text = this.fragment.getString(R.string.end_line);
                    ToastUtil.show(activity, text);
                    return;
                }

                String startDate = this.fragment.startDateView.getText().toString();
                // The start date is compared only when one is shown, and an end date on the start
                // day itself passes.
                if (!TextUtils.isEmpty(startDate) && Long.parseLong(date.replace("-", "")) < Long.parseLong(startDate.replace("-", ""))) {
                    activity = this.fragment.getActivity();
                    text = this.fragment.getString(R.string.wrong_time);
                    ToastUtil.show(activity, text);
                    return;
                }

                this.fragment.endDateView.setText(date);
                this.fragment.endDateView.setTextColor(this.fragment.getResources().getColor(R.color.sec_deep_txt_color));
                break;
            case 1010:
                // The country name itself is stored, matching how onViewCreated reads it back.
                PrefsStore.putString(this.fragment.getActivity(), "boss_id_country", (String) msg.obj);
                this.fragment.countryView.setText((String) msg.obj);
                break;
            case 1011:
                // Puts arg1 in front of the name; onViewCreated drops one leading character when
                // reading it back, so an arg1 of 2 gives the name alone.
                PrefsStore.putString(this.fragment.getActivity(), "boss_id_type", msg.arg1 + (String) msg.obj);
                this.fragment.idTypeView.setText((String) msg.obj);
                break;
            case 6166:
                // Resetting to 0 keeps cancelPendingRequest from cancelling a request that has already
                // answered.
                this.fragment.pendingRequestId = 0;
                this.fragment.dismissProgress();
                // falls through
            case 6167:
                this.fragment.pendingRequestId = 0;
                this.fragment.dismissProgress();
                text = (String) msg.obj;
                // getString and the message dialog need an attached fragment, so a reply that
                // arrives after detaching is dropped here.
                if (!this.fragment.isAdded()) {
                    return;
                }

                // conn_err is shown when the check reports a network and net_err when it reports
                // none.
                if (NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                    text = this.fragment.getString(R.string.conn_err);
                } else {
                    text = this.fragment.getString(R.string.net_err);
                }

                DialogHelper.showMessageDialog(text, 2, this.fragment.getActivity(), this.fragment.handler);
                break;
            case 6168:
                this.fragment.pendingRequestId = 0;
                this.fragment.dismissProgress();
                // A reply without a body ends here, with only the progress dialog dismissed.
                if (msg.obj == null) {
                    return;
                }

                text = msg.obj.toString();
                Model model = null;

                try {
                    // A parse failure is caught and leaves model null, which is reported below as
                    // returnerror.
                    model = AppData.gson.fromJson(text, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ret 0 is the only success: the form's arguments pass to PaymentFragment, which
                // replaces this step in R.id.main and goes on the back stack under
                // "LegalPersonFragment", so back returns here.
                if (model != null && model.getRet() == 0) {
                    try {
                        PaymentFragment paymentFragment = new PaymentFragment();
                        paymentFragment.setArguments(this.fragment.getArguments());
                        FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setTransition(4097);
                        transaction.addToBackStack("LegalPersonFragment");
                        transaction.replace(R.id.main, paymentFragment);
                        transaction.commit();
                    } catch (Exception e) {
                        // Any failure while building or committing the transaction is printed and
                        // the message handling ends.
                        e.printStackTrace();
                        return;
                    }
                } else if (model != null) {
                    // A parsed reply with a nonzero ret shows the server's own msg text.
                    DialogHelper.showMessageDialog(model.getMsg(), 2, this.fragment.getActivity(), this.fragment.handler);
                } else {
                    text = this.fragment.getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(text, 2, this.fragment.getActivity(), this.fragment.handler);
                }
            default:
        }
    }
}
