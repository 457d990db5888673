/*
 * Receives the password fragment's result and swaps in the amount fragment, copying the activity's
 * intent extras into its arguments as strings. The pwd value is not inspected here.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.manager.ManagerPwdFragment;

class ManagerPwdCallback implements ManagerPwdFragment.PasswordListener {
    final ChangeAmountActivity activity;

    ManagerPwdCallback(ChangeAmountActivity changeAmountActivity) {
        activity = changeAmountActivity;
    }

    @Override
    public void onPasswordResult(String pwd) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        activity.amountFragment = new ChangeAmountFragment();
        Bundle bundle = new Bundle();
        // Each double is turned into a string through StringBuilder, e.g. 12.5 becomes "12.5". A
        // missing extra defaults to 0.0, which gives "0.0".
        bundle.putString("money", (new StringBuilder()).append(activity.getIntent().getDoubleExtra("money", 0.0D)).toString());
        bundle.putString("couponmoney", (new StringBuilder()).append(activity.getIntent().getDoubleExtra("couponmoney", 0.0D)).toString());
        bundle.putString("origamount", (new StringBuilder()).append(activity.getIntent().getDoubleExtra("origamount", 0.0D)).toString());
        bundle.putString("currency_sign", activity.getIntent().getStringExtra("currency_sign"));
        activity.amountFragment.setArguments(bundle);
        // currentFragment is updated so that back presses and activity results reach the new
        // fragment.
        activity.currentFragment = activity.amountFragment;
        transaction.replace(R.id.main, activity.currentFragment, "ChangeAmountFragment");
        transaction.commitAllowingStateLoss();
    }
}
