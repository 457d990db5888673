/*
 * Handler bound to the trade detail fragment. Each message first checks that the fragment is still
 * attached to an activity and stops if not. Any exception raised inside is swallowed.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Handler;
import android.os.Message;

// 交易详情消息处理
class TradeDetailHandler extends Handler {
    final TradeDetailFragment fragment;

    TradeDetailHandler(TradeDetailFragment tradeDetailFragment) {
        this.fragment = tradeDetailFragment;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            if (fragment.getActivity() == null) {
                return;
            }
            int i = message.what;
        } catch (Exception e) {
            // 空实现
        }
    }
}
