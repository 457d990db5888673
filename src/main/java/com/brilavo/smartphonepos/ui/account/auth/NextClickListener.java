/*
 * Handles the legal person form's next-step button: it checks the inputs, saves them to PrefsStore
 * and opens the settlement info step. The checks run in order and stop at the first failure with a
 * toast: first the five required fields, then the optional mail address, then the ID number when
 * the country and type are the mainland identity card. The values are written only when all checks
 * pass, under the same keys onViewCreated reads, so a later visit refills the form.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.IdCardValidator;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.regex.Pattern;

class NextClickListener implements View.OnClickListener {
    final LegalPersonFragment fragment;

    NextClickListener(LegalPersonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String message;
        // Name, ID number, contact phone and both dates must be non-empty; mail, country and ID
        // type are not required here.
        if (!TextUtils.isEmpty(this.fragment.legalPersonInput.getText().toString())
                && !TextUtils.isEmpty(this.fragment.idCardInput.getText().toString())
                && !TextUtils.isEmpty(this.fragment.contactPhoneInput.getText().toString())
                && !TextUtils.isEmpty(this.fragment.startDateView.getText().toString())
                && !TextUtils.isEmpty(this.fragment.endDateView.getText().toString())) {
            // the mail address is optional, but must be valid when given
            if (!TextUtils.isEmpty(this.fragment.mailInput.getText().toString())
                    && !Pattern.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$",
                    this.fragment.mailInput.getText().toString())) {
                // The pattern wants letters or digits with at most one separator between any two,
                // then an @, then one or more domain labels each followed by a dot, then at least
                // two closing letters; "a.b@x-y.cn" passes.
                ToastUtil.show(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.mail_wrong));
            } else {
                // the ID number is only checked for mainland identity cards
                if (this.fragment.countryView.getText().toString().equals(this.fragment.getString(R.string.china_mainland))
                        && this.fragment.idTypeView.getText().toString().equals(this.fragment.getString(R.string.identity_card))
                        && !IdCardValidator.isValid(this.fragment.idCardInput.getText().toString())) {
                    // Both texts must exactly equal the localized china_mainland and identity_card
                    // strings; any other country or type skips IdCardValidator.
                    ToastUtil.show(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.worng_id));
                    return;
                }

                PrefsStore.putString(this.fragment.getActivity(), "boss_name", this.fragment.legalPersonInput.getText().toString());
                PrefsStore.putString(this.fragment.getActivity(), "boss_id_no", this.fragment.idCardInput.getText().toString());
                // Mail is saved even when empty, which clears an earlier stored address.
                PrefsStore.putString(this.fragment.getActivity(), "boss_email", this.fragment.mailInput.getText().toString());
                PrefsStore.putString(this.fragment.getActivity(), "contact_tel", this.fragment.contactPhoneInput.getText().toString());
                PrefsStore.putString(this.fragment.getActivity(), "boss_sdate", this.fragment.startDateView.getText().toString());
                PrefsStore.putString(this.fragment.getActivity(), "boss_edate", this.fragment.endDateView.getText().toString());
                SettlementInfoFragment settlementFragment = new SettlementInfoFragment();
                Bundle arguments = new Bundle();
                // complement starts as false, then putAll copies the form's own arguments over it,
                // so an incoming "complement" key wins.
                arguments.putBoolean("complement", false);
                arguments.putAll(this.fragment.getArguments());
                settlementFragment.setArguments(arguments);
                FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(4097);
                // The step is recorded under the "LegalPersonFragment" back stack entry, so
                // pressing back returns to this form.
                transaction.addToBackStack("LegalPersonFragment");
                transaction.replace(R.id.main, settlementFragment);
                transaction.commit();
            }
        } else {
            message = this.fragment.getString(R.string.info_not_null);
            ToastUtil.show(this.fragment.getActivity(), message);
        }

    }
}
