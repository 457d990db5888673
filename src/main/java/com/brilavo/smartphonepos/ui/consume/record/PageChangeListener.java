/*
 * Only page selection reaches the circle indicator; scroll offsets and scroll-state changes do
 * nothing, so the circle moves once a page is selected rather than following the drag.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.support.v4.view.ViewPager;

/**
 * Keeps the page circles on the selected report page.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final TradeReportMainFragment fragment;

    PageChangeListener(TradeReportMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.circleView.setCurrentPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
