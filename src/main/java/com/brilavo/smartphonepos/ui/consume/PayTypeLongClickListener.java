package com.brilavo.smartphonepos.ui.consume;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.util.ToastUtil;

class PayTypeLongClickListener implements AdapterView.OnItemLongClickListener {
    final PayConsumeFragment fragment;

    PayTypeLongClickListener(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Positions beyond payTypes show no toast. Returning true consumes the long press either
        // way, so no item click follows it.
        if (this.fragment.payTypes.size() > i) {
            ToastUtil.show(this.fragment.getActivity(), ((PayTypeData) this.fragment.payTypes.get(i)).getPmt_internal_name());
        }
        return true;
    }
}
