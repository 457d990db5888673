/*
 * On each selection the ViewPager's index goes straight to the fragment's menuIndicator, which is
 * looked up at call time; scroll offsets and scroll-state changes are received and ignored.
 */
package com.brilavo.smartphonepos.ui.main;

import android.support.v4.view.ViewPager;

/**
 * Keeps the cashier grid's page indicator on the selected page.
 */
class MenuPageChangeListener implements ViewPager.OnPageChangeListener {
    final ConsumeOpFragment fragment;

    MenuPageChangeListener(ConsumeOpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.menuIndicator.setCurrentPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
