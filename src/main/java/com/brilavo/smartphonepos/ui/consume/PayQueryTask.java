/*
 * Works directly on the fragment's fields: payType and wingPhone pick one of three branches. Each
 * branch shows the same kind of buttonless notice dialog, sets its own state code and asks
 * tradeManager for an id. The id and a back-blocking flag stay on the fragment after run returns.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;

/** Shows a blocking progress dialog and starts the pay request matching the fragment's pay type. */
class PayQueryTask implements Runnable {
    final PayCardFragment fragment;
    PayQueryTask(PayCardFragment payCardFragment) {
        this.fragment = payCardFragment;
    }

    @Override
    public void run() {
        String request;
        // payType 0 takes this branch whatever wingPhone holds, giving state 2 and nextId(0, 0).
        if (this.fragment.payType == 0) {
            // The new dialog uses the fragment's payCardHandler and replaces whatever
            // fragment.dialog held before.
            this.fragment.dialog = new MessageDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.payCardHandler);
            this.fragment.dialog.setTitleWithMode(this.fragment.getString(R.string.notice), 0);
            this.fragment.dialog.setSelectedIndex(6);
            this.fragment.dialog.setShowButtonLayout(false);
            // Not cancelable, so the user cannot close the notice by cancelling it.
            this.fragment.dialog.setCancelable(false);
            this.fragment.dialog.setContentSpan(this.fragment.getString(R.string.jycsh), null, true);
            this.fragment.dialog.show();
            this.fragment.state = 2;
            request = this.fragment.tradeManager.nextId(0, 0);
        } else if (this.fragment.wingPhone != null) {
            this.fragment.dialog = new MessageDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.payCardHandler);
            this.fragment.dialog.setTitleWithMode(this.fragment.getString(R.string.notice), 0);
            this.fragment.dialog.setSelectedIndex(6);
            this.fragment.dialog.setShowButtonLayout(false);
            this.fragment.dialog.setCancelable(false);
            this.fragment.dialog.setContentSpan(this.fragment.getString(R.string.clz), null, true);
            this.fragment.dialog.show();
            // The state codes 2, 5 and 6 record which of the three branches ran.
            this.fragment.state = 5;
            request = this.fragment.tradeManager.nextIdWithTag(0, 10, this.fragment.wingPhone);
        } else {
            this.fragment.dialog = new MessageDialog(this.fragment.getActivity(), R.style.dialogstyle2, this.fragment.payCardHandler);
            this.fragment.dialog.setTitleWithMode(this.fragment.getString(R.string.notice), 0);
            this.fragment.dialog.setSelectedIndex(6);
            this.fragment.dialog.setShowButtonLayout(false);
            this.fragment.dialog.setCancelable(false);
            this.fragment.dialog.setContentSpan(this.fragment.getString(R.string.jycsh), null, true);
            this.fragment.dialog.show();
            this.fragment.state = 6;
            request = this.fragment.tradeManager.nextId(0, 10);
        }
        // All three branches assign request, so payAccount always gets the id from the matching
        // tradeManager call.
        this.fragment.payAccount = request;
        // Nothing in this task clears the flag again.
        this.fragment.backBlocked = true;
    }
}
