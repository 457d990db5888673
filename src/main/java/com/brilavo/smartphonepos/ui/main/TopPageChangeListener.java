/*
 * The ViewPager's selected index is passed unchanged to the fragment's topIndicator, read from the
 * fragment at each call; the scroll and scroll-state callbacks are left empty.
 */
package com.brilavo.smartphonepos.ui.main;

import android.support.v4.view.ViewPager;

/**
 * Keeps the takings header's page indicator on the selected page.
 */
class TopPageChangeListener implements ViewPager.OnPageChangeListener {
    final ConsumeOpFragment fragment;

    TopPageChangeListener(ConsumeOpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.topIndicator.setCurrentPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
