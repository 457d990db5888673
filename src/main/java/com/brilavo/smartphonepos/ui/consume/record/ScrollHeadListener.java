/*
 * Passes MyScrollListView's head events to TradeRecordFragment. A refresh posts a
 * RefreshRecordTask on the fragment's delayHandler after 300 ms, and scroll state changes toggle
 * the list's drawing and caching.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.brilavo.smartphonepos.widget.MyScrollListView;

class ScrollHeadListener implements MyScrollListView.HeadUpdateListener {

    final TradeRecordFragment fragment;

    ScrollHeadListener(TradeRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.delayHandler.postDelayed(new RefreshRecordTask(this), 300);
    }

    @Override
    public void onStateChanged(int scrollState) {
        switch (scrollState) {
            // State 1 turns on stable ids and stops drawing and all three caches; state 2 restores
            // drawing and the animation and drawing caches, but not the scrolling cache.
            case 1: {
                fragment.tradeAdapter.setStableIds(true);

                fragment.tradeListView.setWillNotDraw(true);
                fragment.tradeListView.setAnimationCacheEnabled(false);
                fragment.tradeListView.setScrollingCacheEnabled(false);
                fragment.tradeListView.setDrawingCacheEnabled(false);
                break;
            }

            case 2: {
                fragment.tradeListView.setWillNotDraw(false);
                fragment.tradeListView.setAnimationCacheEnabled(true);
                fragment.tradeListView.setDrawingCacheEnabled(true);
                break;
            }

            default: break;
        }
    }
}
