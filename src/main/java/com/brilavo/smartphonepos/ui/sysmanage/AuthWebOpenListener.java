/*
 * Opens AuthWebViewActivity with no extras on each click, using the fragment's host activity as
 * the context and the fragment itself to start it.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;

class AuthWebOpenListener implements View.OnClickListener {
    final BasicInfoFragment basicInfoFragment;

    AuthWebOpenListener(BasicInfoFragment basicInfoFragment) {
        this.basicInfoFragment = basicInfoFragment;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(basicInfoFragment.getActivity(),
                AuthWebViewActivity.class);
        basicInfoFragment.startActivity(intent);
    }
}
