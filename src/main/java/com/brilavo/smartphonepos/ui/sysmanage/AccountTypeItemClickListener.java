/*
 * Handles a pick in the account-type popup list by saving the choice in preferences, showing the
 * chosen label in the fragment's type field, resetting its arrow icon and closing the popup.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

class AccountTypeItemClickListener implements AdapterView.OnItemClickListener {

    private final CheckSettlementFragment fragment;
    private final String[] accounts;
    private final PopupWindow popup;

    AccountTypeItemClickListener(CheckSettlementFragment fragment, String[] accounts, PopupWindow popup) {
        this.fragment = fragment;
        this.accounts = accounts;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored value is the index followed by the label, e.g. position 2 with label "B"
        // gives "2B"; accounts must hold an entry for every list position.
        String str = position + "" + accounts[position];
        PrefsStore.putString(fragment.getActivity(), "account_id_type", str);
        fragment.typeText.setText(accounts[position]);
        fragment.typeIcon.setBackgroundResource(R.drawable.arr_down);
        popup.dismiss();
    }
}
