/*
 * Handles the manager password entry for CancleTradeActivity. When the activity's type is 1, it
 * builds a CancleTradeFragment from the launch extras plus "pwd", records it as both
 * cancleTradeFragment and contentFragment, and puts it into R.id.main under the tag
 * "cancleTradeFragment".
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.manager.ManagerPwdFragment;

class CancelPasswordCallback implements ManagerPwdFragment.PasswordListener {
    final CancleTradeActivity activity;
    CancelPasswordCallback(CancleTradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPasswordResult(String password) {
        // Any type other than 1 leaves the screen unchanged, and the password is not used.
        switch (activity.type) {
            case 1:
                FragmentTransaction transaction = null;
                transaction = activity.getSupportFragmentManager()
                        .beginTransaction();
                activity.cancleTradeFragment = new CancleTradeFragment();
                Intent intent = activity.getIntent();
                Bundle bundle = intent.getExtras();
                // getExtras is null when the intent carries no extras, so a new Bundle is made to
                // hold the password.
                if (null == bundle) {
                    bundle = new Bundle();
                }
                bundle.putString("pwd", password);
                activity.cancleTradeFragment.setArguments(bundle);
                activity.contentFragment = activity.cancleTradeFragment;
                transaction.replace(R.id.main, activity.contentFragment,
                        "cancleTradeFragment");
                transaction.commitAllowingStateLoss();
                break;
        }
    }
}
