/*
 * Click listener on the register form that opens LoginActivity with the extra "type" set to 1 and
 * then finishes the hosting activity, so Back from login doesn't return to registering.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.ui.account.LoginActivity;

class RegisterLoginListener implements View.OnClickListener {

    final RegisterFragment fragment;

    RegisterLoginListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        intent.putExtra("type", 1);
        fragment.getActivity().startActivity(intent);
        fragment.getActivity().finish();
    }

}
