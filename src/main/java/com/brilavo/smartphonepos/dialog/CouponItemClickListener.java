/*
 * Handles taps in CouponTypeDialog's coupon list by toggling entries in its selectionMap, keyed by
 * list position. Only coupons whose status is "1" can be picked. The first pick fixes the dialog's
 * label (that coupon's tag) and itemCount (its use_limit). Later picks must share that tag and
 * keep the selected count under itemCount. Removing the last selection resets label to null and
 * itemCount to -1, so the next pick starts over. Every tap that passes the status check ends by
 * refreshing the adapter.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.CouponAppResultData;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ToastUtil;

class CouponItemClickListener implements AdapterView.OnItemClickListener {
    final CouponTypeDialog holder;

    CouponItemClickListener(CouponTypeDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        CouponAppResultData data = holder.coupons.get(position);

        if (!"1".equals(data.getStatus())) {
            ToastUtil.show(holder.context,"当前选择不可用！");
            return;
        }

        // Expects selectionMap to hold an entry for this position, since the Boolean is unboxed
        // directly.
        if (holder.selectionMap.get(position)) {
            //如果优惠券已选择，则取消选择
            holder.selectionMap.put(position,false);
            // Counts the selections left after this one is removed.
            int c = 0;
            for (int num : holder.selectionMap.keySet()) {
                if (holder.selectionMap.get(num)) {
                    c++;
                }
            }
            if (0 == c) {//当前没有选择任何优惠券时，重置初步条件
                holder.itemCount = -1;
                holder.label = null;
            }



        }else {//当先没有选择时进行选择的操作
            if (holder.label != null) {//是否选择过优惠券

                if (holder.label.equals(holder.coupons.get(position).getTag())) {//相同类型优惠券
                    int i = 0;
                    for (int num : holder.selectionMap.keySet()) {
                        if (holder.selectionMap.get(num)) {
                            i++;
                        }
                    }
                    // Example: use_limit "2" gives itemCount 2; with two coupons already selected,
                    // i is 2 and a third pick is refused.
                    if (i < holder.itemCount) {//是否超过最大可选择数量
                        holder.selectionMap.put(position,true);
                    }else {
                        ToastUtil.show(holder.context,"超出可选择最大数量！");
                    }
                }else {
                    ToastUtil.show(holder.context,"当前选择类型不一致");
                }
            }else {
                holder.label = holder.coupons.get(position).getTag();
                holder.itemCount = 1;
                try {
                    // A use_limit that is not numeric falls back to a limit of one, and the error
                    // is logged.
                    holder.itemCount = Integer.parseInt(holder.coupons.get(position).getUse_limit());
                } catch (NumberFormatException e) {
                    holder.itemCount = 1;
                    Logger.logException("numFormatError",e);
                }
                holder.selectionMap.put(position,true);
            }
        }
        holder.adapter.notifyDataSetChanged();
    }
}
