/*
 * Saves the account type picked in a radio group to preferences: 1 under "account_type" for the
 * company option, 2 for the personal one. The fragment only supplies the context for the write.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.widget.RadioGroup;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

class AccountTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SettlementInfoFragment fragment;

    AccountTypeCheckListener(SettlementInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId) {
            case R.id.company :
                PrefsStore.putInt(fragment.getActivity(), "account_type", Integer.valueOf(1));
                break;
            case R.id.personal :
                PrefsStore.putInt(fragment.getActivity(), "account_type", Integer.valueOf(2));
                break;
            // Any other checked id, including -1 when the group is cleared, leaves the stored
            // value unchanged.
            default:
                break;
        }
    }
}
