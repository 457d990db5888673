/*
 * Scroll listener that loads the next page of trade records once scrolling stops with the last row
 * visible. It decides using the fragment's loadingMore flag, pageNumber and totalPage.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.widget.AbsListView;

import com.brilavo.smartphonepos.util.Logger;

// 滚动监听 - 加载更多
class TradeRecordScrollListener implements AbsListView.OnScrollListener {
    final TradeRecordFragment fragment;

    TradeRecordScrollListener(TradeRecordFragment tradeRecordFragment) {
        this.fragment = tradeRecordFragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // 滑到底部且还有下一页时加载更多
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == 0) { // 滑动停止
            Logger.logInfo("onScrollStateChanged", view.getLastVisiblePosition() + "   " + (fragment.tradeAdapter.getCount() - 1));
            // Three conditions must all hold: no load running, the last visible position equals
            // the adapter's last index, and pageNumber is below totalPage. For example, with 20
            // rows, last visible row 19 and page 1 of 3, a load starts.
            if (!fragment.loadingMore && view.getLastVisiblePosition() == fragment.tradeAdapter.getCount() - 1 && fragment.pageNumber < fragment.totalPage) {
                // The flag is set before the query, so a later scroll stop sees the load as
                // already running.
                fragment.loadingMore = true;
                Logger.logInfo("res", "update");
                Object lock = new Object();
                synchronized (lock) {
                    fragment.queryOrderPage();
                }
            }
        }
    }
}
