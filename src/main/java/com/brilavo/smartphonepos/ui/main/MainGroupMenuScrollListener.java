/*
 * Supplies the sliding menu's e callback with an empty a(), so that notification has no effect on
 * the activity.
 */
package com.brilavo.smartphonepos.ui.main;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MainGroupMenuScrollListener implements SlidingMenu.e {
    final MainGroupActivity activity;

    MainGroupMenuScrollListener(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void a() {
    }
}
