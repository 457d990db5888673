/*
 * Supplies the sliding menu's c_2 callback, whose a() does nothing, so that notification is
 * ignored.
 */
package com.brilavo.smartphonepos.ui.main;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MainGroupMenuIdleListener implements SlidingMenu.c_2 {
    final MainGroupActivity activity;

    MainGroupMenuIdleListener(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void a() {
    }
}
