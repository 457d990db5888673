/*
 * On a menu button click, a sliding menu marked open is passed to toggleMenu(true) on the
 * activity. Otherwise e() is called on slidingMenu.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;

class MainGroupMenuClickListener implements View.OnClickListener {
    final MainGroupActivity activity;

    MainGroupMenuClickListener(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.menuOpen) {
            this.activity.toggleMenu(true);
        } else {
            this.activity.slidingMenu.e();
        }
    }
}
