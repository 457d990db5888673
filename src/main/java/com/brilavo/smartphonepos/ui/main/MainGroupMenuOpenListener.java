/*
 * Sets the activity's menuOpen flag to true from the sliding menu's d callback. The close listener
 * clears the same flag.
 */
package com.brilavo.smartphonepos.ui.main;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MainGroupMenuOpenListener implements SlidingMenu.d {
    final MainGroupActivity activity;

    MainGroupMenuOpenListener(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void a() {
        this.activity.menuOpen = true;
    }
}
