/*
 * Debounced search step posted by SearchTextWatcher; it does nothing unless the keyword has at
 * least four characters. Online, it cancels the pending list request, resets paging and flags, and
 * requests page 1 filtered by the keyword. Offline, it fills the list from the local trade cache
 * instead.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

class SearchQueryRunnable implements Runnable {
    final TradeSearchFragment fragment;

    SearchQueryRunnable(TradeSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.keyword.length() > 3) {
            fragment.trades.clear();
            fragment.adapter.notifyDataSetChanged();
            if (ScreenUtil.isNetworkAvailable(fragment.getActivity())) {
                // The previous list request is looked up by its timestamp and removed, so a slower
                // earlier reply cannot mix into this search.
                long timestamp = fragment.orderListRequest.getTimestamp();
                TaskManager.getInstance().removeByTimestamp(timestamp);
                fragment.orderNo = fragment.keyword;
                // newSearch makes the next list reply replace the rows; historyMode is cleared so
                // the search starts in the current database, and pageNo 0 makes requestTradeList
                // ask for page 1.
                fragment.newSearch = true;
                fragment.loading = false;
                fragment.pageNo = 0;
                fragment.historyMode = false;
                fragment.requestTradeList(false);
            } else {
                LogUtil2.log(fragment.getActivity(), "TradeSearchFragment queryFor offline->" + fragment.keyword);
                TradeCacheDao dao = new TradeCacheDao(fragment.getActivity());
                try {
                    // Cached trades are matched by keyword within the merchant number stored in
                    // prefs; a query failure leaves the list empty but still refreshes it.
                    String mctNo = PrefsStore.getString(fragment.getActivity(), "mct_no", "");
                    fragment.trades.addAll(dao.queryTradesLike(fragment.keyword, mctNo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.adapter.notifyDataSetChanged();
                dao.close();
                fragment.updateEmptyView();
            }
        }
    }

}
