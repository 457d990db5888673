/*
 * Item click handler for the pay code grid. It reaches the fragment through the source listener
 * that created it, stores the clicked position as payCodeIndex, and redraws the adapter with that
 * selection.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.widget.AdapterView;

// 支付码选项点击
class TradeRecordItemClickListener implements AdapterView.OnItemClickListener {
    final TradeRecordPayCodeItemListener adapterListener;

    TradeRecordItemClickListener(TradeRecordPayCodeItemListener tradeRecordPayCodeItemListener) {
        this.adapterListener = tradeRecordPayCodeItemListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // payCodeIndex is kept on the fragment so the source listener can restore it when the grid
        // is shown again.
        adapterListener.fragment.payCodeIndex = position;
        adapterListener.fragment.extraAdapter.setSelectedIndex(adapterListener.fragment.payCodeIndex);
        adapterListener.fragment.extraAdapter.notifyDataSetChanged();
    }
}
