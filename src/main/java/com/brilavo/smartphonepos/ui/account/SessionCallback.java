/*
 * PermissionHelper callback for LoginActivity that calls startLocation on the shared AppData
 * instance once the permission request completes.
 */
package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.PermissionHelper;

class SessionCallback implements PermissionHelper.PermissionCallback {
    final LoginActivity loginActivity;

    SessionCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onComplete() {
        AppData.getInstance().startLocation();
    }
}
