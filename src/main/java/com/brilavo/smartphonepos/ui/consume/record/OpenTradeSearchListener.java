/*
 * Click listener that opens TradeSearchActivity from TradeRecordFragment, building the intent with
 * the fragment's activity as context and starting it through the fragment.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.Intent;
import android.view.View;

/**
 * 打开交易查询页面
 */
class OpenTradeSearchListener implements View.OnClickListener {

    final TradeRecordFragment fragment;

    OpenTradeSearchListener(TradeRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), TradeSearchActivity.class);
        fragment.startActivity(intent);
    }
}
