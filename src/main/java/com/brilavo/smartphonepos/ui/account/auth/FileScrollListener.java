/*
 * Scroll listener for the image grid that turns full image loading off while the grid moves and on
 * again once it settles, using the fragment's delayHandler and reloadRunnable.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.widget.AbsListView;

/**
 * Shows full images only while the grid is idle.
 */
class FileScrollListener implements android.widget.AbsListView.OnScrollListener {
    private final FileImageFragment fragment;

    FileScrollListener(FileImageFragment f) {
        this.fragment = f;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every state change first drops any pending reload, so at most one is queued and none
        // fires during a fling.
        fragment.delayHandler.removeCallbacks(fragment.reloadRunnable);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.imageAdapter.setFullImage(true);
            fragment.imageAdapter.notifyDataSetChanged();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            fragment.imageAdapter.setFullImage(false);
            // When touch scrolling lasts past 300 ms, images reload anyway; a fling posts nothing
            // and waits for the idle state.
            fragment.delayHandler.postDelayed(fragment.reloadRunnable, 300);
        } else {
            fragment.imageAdapter.setFullImage(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

}
