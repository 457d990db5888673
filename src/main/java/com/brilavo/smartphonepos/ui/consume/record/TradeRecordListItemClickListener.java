/*
 * Item click handler for the pay way grid. It marks the clicked position as selected in
 * payWayAdapter and redraws; the index is kept in the adapter, not in a fragment field.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.widget.AdapterView;

// 支付方式选项点击
class TradeRecordListItemClickListener implements AdapterView.OnItemClickListener {
    final TradeRecordFragment fragment;

    TradeRecordListItemClickListener(TradeRecordFragment tradeRecordFragment) {
        this.fragment = tradeRecordFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        fragment.payWayAdapter.setSelectedIndex(position);
        fragment.payWayAdapter.notifyDataSetChanged();
    }
}
