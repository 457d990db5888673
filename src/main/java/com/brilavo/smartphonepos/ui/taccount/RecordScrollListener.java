/*
 * Pages the record list as the user scrolls to its end. When scrolling stops with the last row
 * visible, it either requests the next page or, once pageIndex passes totalPages, shows a no-more
 * toast and removes the loading footer.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.widget.AbsListView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;

class RecordScrollListener implements AbsListView.OnScrollListener {
    final RecordFragment fragment;

    RecordScrollListener(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastItemIndex = view.getLastVisiblePosition();
        // Load the next page once the list has stopped at its last item
        if ((scrollState == 0) && (lastItemIndex >= view.getCount() - 1)) {
            if (fragment.pageIndex > fragment.totalPages) {
                ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.no_more));
                fragment.listView.removeFooterView(fragment.footerView);
            } else if (fragment.listView.getFooterViewsCount() == 0) {
                fragment.listView.addFooterView(fragment.footerView);
                fragment.requestRecords();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
