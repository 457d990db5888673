/*
 * Keeps the main pager and the grid in step: any scrolling ends edit mode, and each selected page
 * moves the topCircles indicator to its index.
 */
package com.brilavo.smartphonepos.ui.main;

import android.support.v4.view.ViewPager;

import com.brilavo.smartphonepos.adapter.MainPageGridAdapter;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MainPageFragment fragment;

    PageChangeListener(MainPageFragment mainPageFragment) {
        fragment = mainPageFragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // onPageScrolled fires repeatedly during a drag, but clearing editing means only the first
        // call resets the adapters.
        if (fragment.editing) {
            for (MainPageGridAdapter adapter : fragment.gridAdapters) {
                adapter.setEditPosition(-1);
                adapter.notifyDataSetChanged();
            }
            fragment.editing = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        fragment.topCircles.setCurrentPosition(position);
    }
}
