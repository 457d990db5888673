/*
 * Lists payments as checkboxes and reports each check change, with the row position, to the
 * listener passed to the constructor. The adapter keeps its own checked map per row, so checked
 * state survives row recycling.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brilavo.smartphonepos.model.PaymentModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class PaymentListAdapter extends BaseAdapter {

    /**
     * 支付列表适配器.
     */
    public PaymentListAdapter(Context context, List<PaymentModel> payments, OnPaymentCheckedListener listener) {
        this.context = context;
        this.payments = payments;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Object getItem(int arg0) {
        return payments.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {

        if (view == null) {
            view = View.inflate(context, R.layout.item_payment_list, null);
        }

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setText(payments.get(position).getPmt_name());
        // Replaced on every bind so callbacks report the row now shown. The adapter keeps each
        // row's checked state so a recycled view shows the state of the row it now shows.
        final int row = position;
        final CompoundButton.OnCheckedChangeListener rowListener = new PaymentCheckChangeListener(this, position);
        // Cleared first so that restoring the stored state below does not fire the old listener,
        // which would record and report the change for the row this view showed before.
        checkBox.setOnCheckedChangeListener(null);
        // A row that was never checked reads as false.
        checkBox.setChecked(checkedRows.get(position));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedRows.put(row, isChecked);
                rowListener.onCheckedChanged(buttonView, isChecked);
            }
        });

        return view;
    }

    public interface OnPaymentCheckedListener {

        public void onItemChecked(int position, boolean isChecked);
    }

    OnPaymentCheckedListener listener;
    private Context context;
    private List<PaymentModel> payments;
    /**
     * Keyed by row position, not by payment.
     */
    private SparseBooleanArray checkedRows = new SparseBooleanArray();
}
