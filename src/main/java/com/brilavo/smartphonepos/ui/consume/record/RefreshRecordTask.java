/*
 * Performs a pull-to-refresh of the trade record list once ScrollHeadListener has posted it. With
 * a network it resets paging and requests the first page from the server. Without one it reloads
 * the locally cached records for the selected pay type and ends the refresh here.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

/**
 * Refresh交易记录任务下拉刷新
 */
class RefreshRecordTask implements Runnable {

    final ScrollHeadListener host;

    RefreshRecordTask(ScrollHeadListener host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (ScreenUtil.isNetworkAvailable(host.fragment.activity)) {
            // Paging restarts at 0, and the list is cleared and the adapter notified before the
            // query, so old rows are not mixed with the new first page.
            host.fragment.pageNumber = 0;
            host.fragment.tradeCacheList.clear();
            host.fragment.tradeAdapter.notifyDataSetChanged();
            host.fragment.refreshEmptyView();

            host.fragment.showRequestDialog(host.fragment.getString(R.string.waitting), true);
            host.fragment.queryOrderPage();
        } else {
            // Only option values 0, 1 and 2 load cached records; any other value leaves the list
            // unchanged.
            ClsTypeModel selectType = (ClsTypeModel) host.fragment.payTypeOptions.get(host.fragment.payTypeIndex);
            switch (selectType.getValue()) {
                case 0:
                    host.fragment.loadCacheRecords(0);
                    break;

                case 1:
                    host.fragment.loadCacheRecords(1);
                    break;

                case 2:
                    host.fragment.loadCacheRecords(2);
                    break;
            }

            host.fragment.scrollListView.finishRefresh(1);
        }
    }
}
