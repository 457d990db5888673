/*
 * Closes the host activity of the given AppInfoFragment on click; getActivity() must be non-null
 * when the click arrives.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class AppInfoBackClickListener implements View.OnClickListener {
    final AppInfoFragment fragment;

    AppInfoBackClickListener(AppInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getActivity().finish();
    }
}
