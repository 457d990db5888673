/*
 * Validates and saves the settlement bank form when submit is clicked. Choosing no card closes the
 * activity without saving, and with a card the account number needs at least 9 characters. The
 * "account_boss" preference, which defaults to 1, then picks the path. For 1, the four bank fields
 * must be filled; they are saved and submitted. For 2, an ID number is also required and checked,
 * everything is saved, and a qualifications fragment opens to collect a photo of the relatives'
 * authorization document.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.IdCardValidator;

class SettlementSubmitClickListener implements View.OnClickListener {
    final SettlementInfoFragment fragment;

    SettlementSubmitClickListener(SettlementInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // With no card there is nothing to fill in, so the screen closes at once.
        if (fragment.cardSituationGroup.getCheckedRadioButtonId() == R.id.no) {
            fragment.getActivity().finish();
            return;
        }

        if (fragment.cardSituationGroup.getCheckedRadioButtonId() == R.id.have) {
            // The length counts the raw text, spaces included, so "1234 5678" (9 characters)
            // passes with only 8 digits.
            if (fragment.bankAccountEdit.getText().length() < 9) {
                ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.bank_too_short));
                return;
            }
        }

        // The value comes from the choice BossCheckListener saves, and 1 is assumed when none was
        // saved.
        int boss = PrefsStore.getInt(fragment.getActivity(), "account_boss", Integer.valueOf(1)).intValue();
        if (boss == 1) {
            // These checks also run when no card option is checked at all, and any empty field
            // stops the submit.
            if (TextUtils.isEmpty(fragment.bankNoEdit.getText().toString()) ||
                    TextUtils.isEmpty(fragment.bankNameEdit.getText().toString()) ||
                    TextUtils.isEmpty(fragment.accountNameEdit.getText().toString()) ||
                    TextUtils.isEmpty(fragment.bankAccountEdit.getText().toString())) {
                ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.info_not_null));
                return;
            }

            PrefsStore.putString(fragment.getActivity(), "account_name",
                    fragment.accountNameEdit.getText().toString());
            PrefsStore.putString(fragment.getActivity(), "bank_no",
                    fragment.bankNoEdit.getText().toString());
            // Spaces are removed before saving, so "1234 5678 9" is stored as "123456789".
            PrefsStore.putString(fragment.getActivity(), "account_no",
                    fragment.bankAccountEdit.getText().toString().replace(" ", ""));
            PrefsStore.putString(fragment.getActivity(), "bank_name",
                    fragment.bankNameEdit.getText().toString());

            // The form values are already saved to preferences when submitBankInfo runs.
            fragment.submitBankInfo();

        } else if (boss == 2) {
            if (TextUtils.isEmpty(fragment.bankNoEdit.getText().toString()) ||
                    TextUtils.isEmpty(fragment.bankNameEdit.getText().toString()) ||
                    TextUtils.isEmpty(fragment.accountNameEdit.getText().toString()) ||
                    TextUtils.isEmpty(fragment.bankAccountEdit.getText().toString()) ||
                    TextUtils.isEmpty(fragment.idNoEdit.getText().toString())) {
                ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.info_not_null));
                return;
            }

            // The ID check runs only after every field is filled, so an empty form gets the
            // fill-in message rather than the ID error.
            if (!IdCardValidator.isValid(fragment.idNoEdit.getText().toString())) {
                ToastUtil.show(fragment.getActivity(), fragment.getActivity().getString(R.string.worng_id));
                return;
            }

            PrefsStore.putString(fragment.getActivity(), "account_name",
                    fragment.accountNameEdit.getText().toString());
            PrefsStore.putString(fragment.getActivity(), "bank_no",
                    fragment.bankNoEdit.getText().toString());
            PrefsStore.putString(fragment.getActivity(), "account_no",
                    fragment.bankAccountEdit.getText().toString().replace(" ", ""));
            PrefsStore.putString(fragment.getActivity(), "bank_name",
                    fragment.bankNameEdit.getText().toString());

            // The ID number is saved only on the relatives path.
            PrefsStore.putString(fragment.getActivity(), "account_id_no",
                    fragment.idNoEdit.getText().toString());

            ToastUtil.show(fragment.getActivity(), "请上传亲属授权文件照片");

            Fragment qualificationsFragment = new QualificationsFragment();
            Bundle bundle = new Bundle();
            // The new fragment gets complement set to true plus every argument of this fragment;
            // putAll runs afterwards, so an incoming complement key would overwrite the true.
            bundle.putBoolean("complement", true);
            bundle.putAll(fragment.getArguments());
            qualificationsFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Adding the transaction to the back stack lets back return to this settlement form.
            fragmentTransaction.addToBackStack("SettlementInfoFragment");
            fragmentTransaction.replace(R.id.main, qualificationsFragment);
            fragmentTransaction.commit();
        } else {
            // Any other stored value only shows the fill-in message.
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.info_not_null));
        }
    }
}
