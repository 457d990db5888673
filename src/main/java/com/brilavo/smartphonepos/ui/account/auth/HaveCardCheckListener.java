/*
 * Records whether the user has a card: true under "haveCard" for the have option and false for the
 * no option. The fragment's content layout is shown or hidden to match.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;
import android.widget.RadioGroup;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

class HaveCardCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SettlementInfoFragment fragment;

    HaveCardCheckListener(SettlementInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // There is no default branch, so any other checked id changes nothing.
        switch(checkedId) {
            case R.id.have :
                PrefsStore.putBoolean(fragment.getActivity(), "haveCard", true);
                fragment.contentLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.no :
                PrefsStore.putBoolean(fragment.getActivity(), "haveCard", false);
                fragment.contentLayout.setVisibility(View.GONE);
                break;
        }
    }
}
