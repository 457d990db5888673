/*
 * Long-pressing a pay type shows its internal name as a toast; returning true consumes the long
 * press.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.util.ToastUtil;

class PayTypeLongClickListener implements AdapterView.OnItemLongClickListener {
    final PayConsumeFragment fragment;

    PayTypeLongClickListener(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions at or past the end of payTypes show nothing.
        if (this.fragment.payTypes.size() > position) {
            ToastUtil.show(this.fragment.getActivity(), this.fragment.payTypes.get(position).getPmt_internal_name());
        }
        return true;
    }
}
