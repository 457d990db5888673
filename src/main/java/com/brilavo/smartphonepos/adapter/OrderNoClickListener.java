/*
 * Click handler for a refund row's order number. It copies that trade's order number to the system
 * clipboard and shows a confirmation toast. It reads the package-private context and trades fields
 * of its RefundInfoAdapter.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;

class OrderNoClickListener implements View.OnClickListener {

    final RefundInfoAdapter owner;
    final int position;

    OrderNoClickListener(RefundInfoAdapter refundInfoAdapter, int position){

        this.owner = refundInfoAdapter;
        this.position = position;
    }


    @Override
    public void onClick(View v) {

        ClipboardManager clipboardManager = (ClipboardManager) owner.context.
                getSystemService(Context.CLIPBOARD_SERVICE);

        // The trade is looked up in the adapter's current list when tapped, so the position must
        // still be valid if the list has changed since binding.
        clipboardManager.setText(((TradeDataDo)owner.trades.get(position)).getOrd_no());
        ToastUtil.show(owner.context, owner.context.getString(R.string.order_clip_suc));
    }
}
