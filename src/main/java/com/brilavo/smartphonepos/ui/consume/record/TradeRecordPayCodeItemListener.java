/*
 * Item click handler for the source grid. It stores the chosen index and redraws the source
 * adapter. When pay codes are not globally enabled, it also shows or hides the pay code section.
 * The pay code adapter is built on the first show and reused afterwards, with payCodeIndex carried
 * across.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.ClsTypeAdapter;
import com.brilavo.smartphonepos.util.PrefsStore;

// 来源选项点击，选中第三项且有支付码时显示支付码选项
class TradeRecordPayCodeItemListener implements AdapterView.OnItemClickListener {
    final TradeRecordFragment fragment;

    TradeRecordPayCodeItemListener(TradeRecordFragment tradeRecordFragment) {
        this.fragment = tradeRecordFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        fragment.sourceIndex = position;
        fragment.sourceAdapter.setSelectedIndex(fragment.sourceIndex);
        fragment.sourceAdapter.notifyDataSetChanged();
        // When AppData.payCodeEnabled is true, the pay code section is not touched here.
        if (!AppData.payCodeEnabled) {
            // The section appears only for index 2 with a non-empty stored payCode; index 1, or
            // index 2 with an empty or missing value, hides it.
            if (position != 2 || TextUtils.isEmpty(PrefsStore.getString(fragment.activity, "payCode", ""))) {
                fragment.payCodeLayout.setVisibility(View.GONE);
                return;
            }
            fragment.payCodeLayout.setVisibility(View.VISIBLE);
            // First show: build the adapter from payCodeOptions, reset the selection to 0, and
            // attach the child click listener, which reaches the fragment through this object.
            if (fragment.extraAdapter == null) {
                fragment.extraAdapter = new ClsTypeAdapter(fragment.activity, fragment.payCodeOptions);
                fragment.payCodeIndex = 0;
                fragment.extraAdapter.setSelectedIndex(fragment.payCodeIndex);
                fragment.payCodeGrid.setAdapter(fragment.extraAdapter);
                fragment.payCodeGrid.setOnItemClickListener(new TradeRecordItemClickListener(this));
                return;
            }
            // Later shows reuse the adapter and restore the last chosen index.
            fragment.extraAdapter.setSelectedIndex(fragment.payCodeIndex);
            fragment.extraAdapter.notifyDataSetChanged();
        }
    }
}
