/*
 * A permission callback that calls startLocation on the AppData singleton once the permission
 * helper reports completion. It does not use the activity it holds.
 */
package com.brilavo.smartphonepos.ui.main;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.PermissionHelper;

class MainGroupRefreshListener implements PermissionHelper.PermissionCallback {
    final MainGroupActivity activity;

    MainGroupRefreshListener(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void onComplete() {
        AppData.getInstance().startLocation();
    }
}
