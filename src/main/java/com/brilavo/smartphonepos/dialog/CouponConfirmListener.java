/*
 * Confirm handler for CouponTypeDialog that reads the shared selectionMap (list position to
 * checked flag) and reports the checked coupon types through the dialog's Handler under its
 * resultWhat. With nothing checked it shows a toast prompt and leaves the dialog open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

import com.brilavo.smartphonepos.util.ToastUtil;

class CouponConfirmListener implements View.OnClickListener {
    final CouponTypeDialog dialog;

    CouponConfirmListener(CouponTypeDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // Counts checked entries first, because the message format differs for zero, one, or
        // several.
        int i = 0;
        for (Integer key : dialog.selectionMap.keySet()) {
            if ((dialog.selectionMap.get(key)).booleanValue())
                i++;
        }
        if (i != 0)
        {
            if (i != 1)
            {
                // Several checked: obj is a comma-joined list of positions and arg1 and arg2 are
                // 9999, e.g. positions 0 and 2 give "0,2"; order follows the map's key iteration.
                StringBuffer buffer = new StringBuffer();
                for (Integer key : dialog.selectionMap.keySet())
                {
                    if ((dialog.selectionMap.get(key)).booleanValue())
                    {
                        buffer.append(key);
                        buffer.append(",");
                    }
                }
                // Drops the trailing comma; the buffer is never empty here since at least two
                // positions were appended.
                buffer.delete(buffer.length() - 1, buffer.length());
                dialog.handler.sendMessage(Message.obtain(dialog.handler, dialog.resultWhat, 9999, 9999, buffer.toString()));
            }else{
                // Exactly one checked: arg1 and arg2 carry its position and obj is the name of the
                // type at that position in types.
                int j = 0;
                for (Integer key : dialog.selectionMap.keySet())
                {
                    if ((dialog.selectionMap.get(key)).booleanValue())
                        j = key;
                }
                dialog.handler.sendMessage(Message.obtain(dialog.handler, dialog.resultWhat, j, j, dialog.types.get(j).getName()));
            }
            dialog.dismiss();
            return;
        }
        ToastUtil.show(dialog.context, "请选择优惠权益");
    }
}
