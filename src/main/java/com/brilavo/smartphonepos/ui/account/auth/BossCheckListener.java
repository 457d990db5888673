/*
 * Stores who holds the settlement account, 1 under "account_boss" for the self option and 2 for
 * the relatives option. It also toggles the fragment's extra layout: hidden for self, shown for
 * relatives.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;
import android.widget.RadioGroup;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

class BossCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SettlementInfoFragment fragment;

    BossCheckListener(SettlementInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.self :
                PrefsStore.putInt(fragment.getActivity(), "account_boss", Integer.valueOf(1));
                fragment.additionalLayout.setVisibility(View.GONE);
                break;
            case R.id.relatives :
                PrefsStore.putInt(fragment.getActivity(), "account_boss", Integer.valueOf(2));
                fragment.additionalLayout.setVisibility(View.VISIBLE);
                break;
            // Other ids leave both the stored value and the layout as they were.
            default :
                break;
        }
    }
}
