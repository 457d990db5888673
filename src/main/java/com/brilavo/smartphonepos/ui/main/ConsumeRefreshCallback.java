/*
 * Permission callback: once PermissionHelper reports completion, it starts location through the
 * AppData singleton's startLocation method.
 */
package com.brilavo.smartphonepos.ui.main;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.PermissionHelper;

class ConsumeRefreshCallback implements PermissionHelper.PermissionCallback {
    final ConsumeOpFragment fragment;

    ConsumeRefreshCallback(ConsumeOpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        AppData.getInstance().startLocation();
    }
}
