/*
 * Opens MainGroupActivity with the extra PARENT set to 1. SystemManageFragment installs it as the
 * title bar's left "home" button.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.Intent;
import android.view.View;

class SystemManageClickListener implements View.OnClickListener {
    final SystemManageFragment fragment;

    SystemManageClickListener(SystemManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), MainGroupActivity.class);
        intent.putExtra("PARENT", 1);
        this.fragment.startActivity(intent);
    }
}
