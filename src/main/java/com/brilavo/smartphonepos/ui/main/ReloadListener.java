/*
 * Permission callback that starts location updates through the AppData singleton once the
 * permission request completes.
 */
package com.brilavo.smartphonepos.ui.main;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.PermissionHelper;

class ReloadListener implements PermissionHelper.PermissionCallback {
    final MainPageFragment fragment;

    ReloadListener(MainPageFragment mainPageFragment) {
        fragment = mainPageFragment;
    }

    @Override
    public void onComplete() {
        AppData.getInstance().startLocation();
    }
}
