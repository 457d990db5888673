/*
 * Shows account records with a type label, status label, trimmed time and amount. Integer codes
 * are mapped to string resources, and amounts are stored in cents and shown with two decimals. Row
 * views are cached in a RecordHolder kept in the view's tag, so recycling skips findViewById. Each
 * field is set on every bind, and the switches have a default branch, so recycled rows never keep
 * stale text.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.RecordsModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;

public class RecordsAdapter extends BaseAdapter {
	
	private List<RecordsModel.RecordData> records;
	private Context context;
	private Format amountFormat;
	
	public RecordsAdapter(Context context, List<RecordsModel.RecordData> records) {
		super();
		this.context = context;
		this.records = records;
		// "0.00" always shows exactly two decimals and at least one integer digit, so 5 cents
		// shows as "0.05".
		this.amountFormat = new DecimalFormat("0.00");
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Defers to BaseAdapter, so all rows share one view type and any recycled view has the
	 * item_record layout.
	 */
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The holder is created once per inflated view and then read back from the tag, so the tag
		// must not be used for anything else.
		RecordHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_record, parent, false);
			holder = new RecordHolder();
			holder.typeView = (TextView) convertView.findViewById(R.id.type);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.amountView = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		}else {
			holder = (RecordHolder) convertView.getTag();
		}
		// acl_type must be a numeric string or parseInt throws. An unknown code clears the type
		// text, so a recycled row does not keep the previous row's type.
		switch (Integer.parseInt(records.get(position).getAcl_type())) {
		case 1:
			holder.typeView.setText(context.getString(R.string.cz));
			break;
		case 2:
			holder.typeView.setText(context.getString(R.string.income));
			break;
		case 3:
			holder.typeView.setText(context.getString(R.string.app_income));
			break;
		case 4:
			holder.typeView.setText(context.getString(R.string.outcome));
			break;
		case 5:
			holder.typeView.setText(context.getString(R.string.withdraw));
			break;
		case 6:
			holder.typeView.setText(context.getString(R.string.buy_app));
			break;
		case 7:
			holder.typeView.setText(context.getString(R.string.other_cost));
			break;
		case 8:
			holder.typeView.setText(context.getString(R.string.marketing_cost));
			break;
		case 9:
			holder.typeView.setText(context.getString(R.string.other_income));
			break;
		default:
			holder.typeView.setText("");
			break;
		}
		
		// Status is parsed the same way as type: 1 is success, 2 is processing, and any other
		// number shows as failed.
		switch (Integer.parseInt(records.get(position).getAcl_status())) {
		case 1:
			holder.statusView.setText(context.getString(R.string.success));
			break;
		case 2:
			holder.statusView.setText(context.getString(R.string.processing));
			break;
		default:
			holder.statusView.setText(context.getString(R.string.failed));
			break;
		}
		
		String time = records.get(position).getAcl_time();
		// Keeps the text after the first '-' and up to, but not including, the last ':'. A
		// "year-month-day hour:minute:second" value shows as "month-day hour:minute". With no ':'
		// the end index is -1 and substring throws.
		holder.timeView.setText(time.substring(time.indexOf("-")+1, time.lastIndexOf(":")));
		// The amount is in cents: "1234" shows as "12.34". A non-numeric value makes parseDouble
		// throw.
		holder.amountView.setText(amountFormat.format(Double.parseDouble(records.get(position).getAcl_amount())/100));
		
		return convertView;
	}
	
	/**
	 * Static so it holds no reference to the adapter; one instance is stored in each row view's
	 * tag.
	 */
	private static class RecordHolder {
		
		private TextView typeView;
		private TextView statusView;
		private TextView timeView;
		private TextView amountView;
	}

}
