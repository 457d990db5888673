/*
 * Closes the find-password activity on click, hiding the soft keyboard first.
 */
package com.brilavo.smartphonepos.ui.account;

import android.view.View;

import com.brilavo.smartphonepos.util.ScreenUtil;

class FindPwdActivityCloseListener implements View.OnClickListener {

    final FindPwdActivity findPwdActivity;
    FindPwdActivityCloseListener(FindPwdActivity findPwdActivity) {
        this.findPwdActivity = findPwdActivity;
    }

    public void onClick(View v) {

        // The keyboard is hidden while the activity's window still exists, before finish tears it
        // down.
        ScreenUtil.hideSoftInput(findPwdActivity);
        findPwdActivity.finish();
    }

}
