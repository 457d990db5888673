/*
 * Item click handler for the time filter grid. Picking a preset clears both custom start and end
 * time fields and marks the clicked position as selected.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.widget.AdapterView;

// 时间筛选项点击，清空自定义起止时间
class TradeRecordFilterClickListener implements AdapterView.OnItemClickListener {
    final TradeRecordFragment fragment;

    TradeRecordFilterClickListener(TradeRecordFragment tradeRecordFragment) {
        this.fragment = tradeRecordFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        fragment.endTimeText.setText("");
        fragment.startTimeText.setText("");
        // The adapter is told to redraw so the new selection index shows.
        fragment.payTimeAdapter.setSelectedIndex(position);
        fragment.payTimeAdapter.notifyDataSetChanged();
    }
}
