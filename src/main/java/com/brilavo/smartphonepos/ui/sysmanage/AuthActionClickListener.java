/*
 * Decides what a tap on the basic-info auth action does, using two fields of BasicInfoFragment
 * that BasicInfoResponseHandler fills from server replies. If zeroCount holds "3", it shows a
 * confirm dialog that reports back through the fragment's handler. Otherwise it starts
 * AuthActivity with both the "register" and "complement" extras set to false.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.auth.AuthActivity;
import com.brilavo.smartphonepos.util.DialogHelper;

class AuthActionClickListener implements View.OnClickListener {
    final BasicInfoFragment basicInfoFragment;

    AuthActionClickListener(BasicInfoFragment basicInfoFragment) {
        this.basicInfoFragment = basicInfoFragment;
    }
    @Override
    public void onClick(View v) {

        // zeroCount takes the raw merchant "status" string in BasicInfoResponseHandler case 6188.
        // Calling equals on the literal means a null zeroCount does not throw; it goes to the
        // AuthActivity branch instead.
        if ("3".equals(this.basicInfoFragment.zeroCount)) {

            String confirm = "";
            String tip = "";

            // servicesTel is only set once a platform-info reply (case 6112) holding
            // "services_tel" has been handled. Before that it is empty, and the tip has no phone
            // number.
            if(TextUtils.isEmpty(this.basicInfoFragment.servicesTel)){
                confirm = this.basicInfoFragment.getString(R.string.sure);
                tip = this.basicInfoFragment.getString(R.string.check_notice);
            }else {
                confirm = this.basicInfoFragment.getString(R.string.sure);
                tip = this.basicInfoFragment.getString(R.string.check_notice_, this.basicInfoFragment.servicesTel);
            }

            DialogHelper.showConfirmDialog(false, confirm, tip, this.basicInfoFragment.getActivity(), this.basicInfoFragment.handler);

        } else {

            Intent intent = new Intent(this.basicInfoFragment.getActivity(),
                    AuthActivity.class);
            intent.putExtra("register", false);
            intent.putExtra("complement", false);
            this.basicInfoFragment.startActivity(intent);
        }
    }
}
