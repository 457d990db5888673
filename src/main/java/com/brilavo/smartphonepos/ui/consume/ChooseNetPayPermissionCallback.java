/*
 * Permission callback that, on completion, builds the same Bundle as the appid 2 path of
 * ChooseNetPayItemListener. That Bundle holds type 34, nettype 2 and the fragment's requestType,
 * and is sent through fragment.host.navigateTo.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Bundle;

import com.brilavo.smartphonepos.util.PermissionHelper;

class ChooseNetPayPermissionCallback implements PermissionHelper.PermissionCallback {
    final ChooseNetPayFragment fragment;


    ChooseNetPayPermissionCallback(ChooseNetPayFragment f) {
        fragment = f;
    }

    public void onComplete() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 34);
        bundle.putInt("nettype", 2);
        bundle.putInt("requestType", fragment.requestType);
        fragment.host.navigateTo(1, bundle, 1);
    }
}
