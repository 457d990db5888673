/*
 * Validates the settlement details entered in SettlementInfoFragment, stores them in PrefsStore
 * and moves on to QualificationsFragment. Which fields are required depends on the stored
 * account_type and account_boss values, read with defaults 2 and 1. Every path that advances
 * replaces the view in R.id.main with a new QualificationsFragment that receives the same
 * arguments. That transaction goes on the back stack under "SettlementInfoFragment", so Back
 * returns here.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

class SettlementInfoClickListener implements View.OnClickListener {
    final SettlementInfoFragment owner;

    SettlementInfoClickListener(SettlementInfoFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // With the "no" option checked, nothing is validated or saved and the flow advances at
        // once.
        if (this.owner.cardSituationGroup.getCheckedRadioButtonId() == R.id.no) {
            QualificationsFragment agentNumFm = new QualificationsFragment();
            agentNumFm.setArguments(this.owner.getArguments());
            FragmentTransaction transaction = this.owner.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack("SettlementInfoFragment");
            transaction.replace(R.id.main, agentNumFm);
            transaction.commit();
        } else if (this.owner.cardSituationGroup.getCheckedRadioButtonId() == R.id.have && this.owner.bankAccountEdit.getText().length() < 9) {
            ToastUtil.show(this.owner.getActivity(), this.owner.getString(R.string.bank_too_short));
        } else if (PrefsStore.getInt(this.owner.getActivity(), "account_type", Integer.valueOf(2)).intValue() == 1 || ((PrefsStore.getInt(this.owner.getActivity(), "account_type", Integer.valueOf(2)).intValue() == 2 && PrefsStore.getInt(this.owner.getActivity(), "account_boss", Integer.valueOf(1)).intValue() == 1 && !TextUtils.isEmpty(this.owner.bankNoEdit.getText().toString()) && !TextUtils.isEmpty(this.owner.bankNameEdit.getText().toString()) && !TextUtils.isEmpty(this.owner.accountNameEdit.getText().toString()) && !TextUtils.isEmpty(this.owner.bankAccountEdit.getText().toString())) || (PrefsStore.getInt(this.owner.getActivity(), "account_type", Integer.valueOf(2)).intValue() == 2 && PrefsStore.getInt(this.owner.getActivity(), "account_boss", Integer.valueOf(1)).intValue() == 2 && !TextUtils.isEmpty(this.owner.bankNoEdit.getText().toString()) && !TextUtils.isEmpty(this.owner.bankNameEdit.getText().toString()) && !TextUtils.isEmpty(this.owner.accountNameEdit.getText().toString()) && !TextUtils.isEmpty(this.owner.bankAccountEdit.getText().toString()) && !TextUtils.isEmpty(this.owner.idNoEdit.getText().toString())))) {
            // The first two branches store the same four keys.
            if (PrefsStore.getInt(this.owner.getActivity(), "account_type", Integer.valueOf(2)).intValue() == 1) {
                PrefsStore.putString(this.owner.getActivity(), "account_name", this.owner.accountNameEdit.getText().toString());
                PrefsStore.putString(this.owner.getActivity(), "bank_no", this.owner.bankNoEdit.getText().toString());
                // Spaces are removed before storing, so "1234 5678" is saved as "12345678".
                PrefsStore.putString(this.owner.getActivity(), "account_no", this.owner.bankAccountEdit.getText().toString().replace(" ", ""));
                PrefsStore.putString(this.owner.getActivity(), "bank_name", this.owner.bankNameEdit.getText().toString());
            } else if (PrefsStore.getInt(this.owner.getActivity(), "account_type", Integer.valueOf(2)).intValue() == 2 && PrefsStore.getInt(this.owner.getActivity(), "account_boss", Integer.valueOf(1)).intValue() == 1) {
                PrefsStore.putString(this.owner.getActivity(), "account_name", this.owner.accountNameEdit.getText().toString());
                PrefsStore.putString(this.owner.getActivity(), "bank_no", this.owner.bankNoEdit.getText().toString());
                PrefsStore.putString(this.owner.getActivity(), "account_no", this.owner.bankAccountEdit.getText().toString().replace(" ", ""));
                PrefsStore.putString(this.owner.getActivity(), "bank_name", this.owner.bankNameEdit.getText().toString());
            } else {
                PrefsStore.putString(this.owner.getActivity(), "account_name", this.owner.accountNameEdit.getText().toString());
                PrefsStore.putString(this.owner.getActivity(), "bank_no", this.owner.bankNoEdit.getText().toString());
                PrefsStore.putString(this.owner.getActivity(), "account_no", this.owner.bankAccountEdit.getText().toString().replace(" ", ""));
                PrefsStore.putString(this.owner.getActivity(), "bank_name", this.owner.bankNameEdit.getText().toString());
                PrefsStore.putString(this.owner.getActivity(), "account_id_no", this.owner.idNoEdit.getText().toString());
            }
            QualificationsFragment agentNumFm = new QualificationsFragment();
            agentNumFm.setArguments(this.owner.getArguments());
            FragmentTransaction transaction = this.owner.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack("SettlementInfoFragment");
            transaction.replace(R.id.main, agentNumFm);
            transaction.commit();
        } else {
            ToastUtil.show(this.owner.getActivity(), this.owner.getString(R.string.info_not_null));
        }
    }
}
