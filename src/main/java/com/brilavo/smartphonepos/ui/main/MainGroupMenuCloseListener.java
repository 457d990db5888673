/*
 * Clears the activity's menuOpen flag when the sliding menu calls onClose, so the menu click
 * listener reads the current state.
 */
package com.brilavo.smartphonepos.ui.main;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MainGroupMenuCloseListener implements SlidingMenu.OnCloseListener {
    final MainGroupActivity activity;

    MainGroupMenuCloseListener(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void onClose() {
        this.activity.menuOpen = false;
    }
}
