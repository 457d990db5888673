/*
 * Passes each selected page index from the ViewPager to MainWdyyPageFragment's circleLayout
 * through setCurrSelect, read when the call arrives; drags and scroll-state changes cause no
 * update.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.support.v4.view.ViewPager;

/**
 * Keeps the page circles on the selected page.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MainWdyyPageFragment fragment;

    PageChangeListener(MainWdyyPageFragment fragment) {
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
