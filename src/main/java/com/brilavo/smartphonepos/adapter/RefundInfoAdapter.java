/*
 * Shows refund trades with order number, refund time, cashier name and a red amount. Tapping the
 * order number copies it through OrderNoClickListener. That listener reads this adapter's
 * package-private context and trades fields.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;

import java.util.List;

public class RefundInfoAdapter extends BaseAdapter {

	/**
	 * Package-private so OrderNoClickListener can read the trade at the tapped position.
	 */
	List<TradeDataDo> trades;
	Context context;
	public RefundInfoAdapter(Context context,List<TradeDataDo> trades) {
		super();
		this.context = context;
		this.trades = trades;
	}

	@Override
	public int getCount() {
		return trades.size();
	}

	@Override
	public Object getItem(int position) {
		return trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled without a holder; the four views are found again on every bind.
		if(convertView == null)
			convertView = View.inflate(context,R.layout.item_relat_refund_info , null);
		TextView orderNoView = (TextView)convertView.findViewById(R.id.orderNoView);
		TextView amtTxtView = (TextView)convertView.findViewById(R.id.amtTxtView);
		TextView refundDateTxtView = (TextView)convertView.findViewById(R.id.refundDateTxtView);
		TextView scrNameTxtView = (TextView)convertView.findViewById(R.id.scrNameTxtView);

		// Positions beyond the list leave a recycled row's previous contents in place.
		if(position<trades.size()){
			orderNoView.setText(trades.get(position).getOrd_no());
			refundDateTxtView.setText(trades.get(position).getTrade_pay_time());
			scrNameTxtView.setText(trades.get(position).getScr_true_name());
			// A new listener is set on every bind so a recycled row copies its current trade's
			// order number.
			orderNoView.setOnClickListener(new OrderNoClickListener(this, position));
			try{
				// The red colour is set before parsing, so it also applies when the amount is
				// cleared on failure.
				amtTxtView.setTextColor(Color.RED);
				// trade_amount is in cents: "1500" shows as the currency sign then "15.00". If
				// parsing fails it is logged and the amount text is cleared.
				amtTxtView.setText(String.format("%s %.2f",trades.get(position).getCurrency_sign(),
						Double.parseDouble(trades.get(position).getTrade_amount())/100));
			}catch (Exception e){
				Logger.logException("err",e);
				amtTxtView.setText("");
			}

		}
		return convertView;
	}
	
}
