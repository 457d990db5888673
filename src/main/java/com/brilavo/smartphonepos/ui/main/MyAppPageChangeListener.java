/*
 * Forwards each selected index from the ViewPager to fragment.circleLayout.setCurrSelect, reading
 * the field at call time; the scroll callbacks are empty, so the circles change only on selection,
 * not during a drag.
 */
package com.brilavo.smartphonepos.ui.main;

import android.support.v4.view.ViewPager;

/**
 * Keeps the page circles on the selected page.
 */
class MyAppPageChangeListener implements ViewPager.OnPageChangeListener {
    final MyAppFragment fragment;

    MyAppPageChangeListener(MyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.circleLayout.setCurrSelect(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
