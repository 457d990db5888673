/*
 * Click listener that finishes the version-manager activity it holds, which closes that screen.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class VersionManagerCloseListener implements View.OnClickListener {
    final VersionManagerActivity activity;

    VersionManagerCloseListener(VersionManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
