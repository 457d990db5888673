/*
 * Shows two cells per payment in a grid, an agreement cell and a supplement cell, each with a
 * label and an image button. Button clicks go to the listener set through setListener, together
 * with the cell's grid position.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.PaymentModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class PaymentGridAdapter extends BaseAdapter {

    /**
     * 支付结算适配器.
     */
    public PaymentGridAdapter(Context context, List<PaymentModel> payments) {
        this.context = context;
        this.payments = payments;
    }

    public void setListener(OnPaymentButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Even positions are agreement cells and odd positions are supplement cells for the same
        // payment.
        return payments.size() * 2;
    }

    @Override
    public Object getItem(int arg0) {
        // Integer division maps both cells of a pair to one payment, so 4 and 5 both give payment
        // 2.
        return payments.get(arg0 / 2);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {

        if (view == null) {
            view = View.inflate(context, R.layout.item_payment_grid, null);
        }

        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageButton button = (ImageButton) view.findViewById(R.id.image);

        // For an odd position, (position - 1) / 2 equals position / 2, so 5 gives payment 2.
        textView.setText(position % 2 == 0 ?
                context.getResources().getString(R.string.agreement_, payments.get(position / 2).getPmt_name())
                : context.getResources().getString(R.string.supplyment_, payments.get((position - 1) / 2).getPmt_name()));

        // A new listener on every bind keeps a recycled button reporting the cell it now shows.
        button.setOnClickListener(new PaymentButtonClickListener(this, position, button));

        return view;
    }

    public interface OnPaymentButtonListener {

        public void onButtonClick(int position, ImageButton button);
    }

    OnPaymentButtonListener listener;
    private Context context;
    private List<PaymentModel> payments;

}
