/*
 * After the permission flow completes, marks the fragment's version check as done and registers
 * the network receiver; the cast needs the fragment to be hosted in a LoginActivity.
 */
package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.util.PermissionHelper;

class LoginFragmentCallback implements PermissionHelper.PermissionCallback {
    final LoginFragment fragment;

    LoginFragmentCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        this.fragment.setVersionChecked();
        ((LoginActivity) this.fragment.getActivity()).registerNetworkReceiver();
    }
}
