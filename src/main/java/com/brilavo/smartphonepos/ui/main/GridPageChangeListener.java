/*
 * Called by the ViewPager it is registered on: onPageSelected passes the new index straight to
 * fragment.pointView, read at call time, while the scroll and scroll-state callbacks do nothing.
 */
package com.brilavo.smartphonepos.ui.main;

import android.support.v4.view.ViewPager;

/**
 * Keeps the tile grid's page indicator on the selected page.
 */
class GridPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainPageFragment fragment;

    GridPageChangeListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.pointView.setCurrentPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
