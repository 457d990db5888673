/*
 * Item click handler for the pay type grid. It marks the clicked position as selected in
 * payTypeAdapter and redraws; the index is kept in the adapter rather than in a fragment field.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.widget.AdapterView;

// 支付类型选项点击
class TradeRecordListClickListener implements AdapterView.OnItemClickListener {
    final TradeRecordFragment fragment;

    TradeRecordListClickListener(TradeRecordFragment tradeRecordFragment) {
        this.fragment = tradeRecordFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        fragment.payTypeAdapter.setSelectedIndex(position);
        fragment.payTypeAdapter.notifyDataSetChanged();
    }
}
