/*
 * Fills a settings-style list from parallel label and value data, with extra rows at fixed
 * positions. Position 5 is an arrow row showing the charge-code text, and position 6 is an empty
 * spacer TextView. Every other position is a title/info row. getItemViewType picks the kind of
 * row, and getView inflates a new view of that kind on each call. The values list has to be
 * indexed the same way as labels.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class BasicInfoAdapter extends BaseAdapter {
	
	/**
	 * These three type ids must stay within 0..getViewTypeCount()-1, which is 0..2, because the
	 * list recycles views by type id.
	 */
	private final int TYPE_INFO = 0;
	private final int TYPE_TEXT = 1;
	private final int TYPE_ARROW = 2;
	
	private Context context;
	private String[] labels;
	private List<String> values;
	private boolean isEditable;
	
	
	public BasicInfoAdapter(Context context, String[] labels, List<String> values,boolean isEcitable) {
		this.context = context;
		this.labels = labels;
		this.values = values;
		this.isEditable = isEcitable;
	}

	@Override
	public int getCount() {
		// One row more than there are labels, to make room for the spacer row at position 6.
		return labels.length+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The special rows sit at hard-coded positions, so with fewer than seven labels some
		// positions map straight to label indexes.
		switch (position) {
		
		case 6:
			return TYPE_TEXT;
			
		case 5:
			return TYPE_ARROW;
			
		default:
			return TYPE_INFO;
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call inflates or creates a new view, so a recycled
		// view of a different kind cannot leak in.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_INFO:
			convertView = LayoutInflater.from(context).inflate(R.layout.item_basic_info, parent, false);
			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			TextView infoView = (TextView) convertView.findViewById(R.id.info);
			// rows after the placeholder row read the entry one index earlier
			titleView.setText(position < 6 ? labels[position] : labels[--position]);
			// By this point position has already been decremented for rows past 6, so the value
			// comes from the same shifted index as the title. For example, position 7 reads
			// labels[6] and values.get(6).
			infoView.setText(values.get(position));
			break;

		case TYPE_TEXT:
			// A bare TextView with no text acts as a blank separator row.
			convertView = new TextView(context);
			break;
			
		case TYPE_ARROW:
			convertView = LayoutInflater.from(context).inflate(R.layout.item_popup, parent, false);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white_bg));
			TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.right);
            imageView.setImageResource(R.drawable.arr_right);
            imageView.setVisibility(View.VISIBLE);
			tvItem.setText(context.getString(R.string.charge_code));
			break;
			
		default:
			convertView = null;
			break;
		}
		return convertView;
	}

}
