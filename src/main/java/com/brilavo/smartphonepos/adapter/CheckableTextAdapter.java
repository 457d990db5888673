/*
 * Shows a list of labels with a check mark. Positions marked true in checkedStates get the accent
 * colour and a visible right-hand icon. Every other position gets the normal text colour and an
 * invisible icon. Each call to getView sets both branches, so recycled rows don't keep the
 * previous row's state.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckableTextAdapter extends BaseAdapter {
	
	private Context context;
	private String[] labels;
	/**
	 * Both view fields are overwritten on every getView call and only hold the row most recently
	 * bound; they are not per-row holders.
	 */
	private TextView titleView;
	private ImageView checkIcon;
	ArrayList<Boolean> checkedStates;
	
	private List<String> items = new ArrayList<>();
	
	public CheckableTextAdapter(Context context, String[] labels, ArrayList<Boolean> checkedStates) {
		this.context = context;
		this.labels = labels;
		this.checkedStates = checkedStates;
	}
	
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_popup, parent, false);
			titleView = (TextView) convertView.findViewById(R.id.tv_item);
			// The scaled text size is applied only when a row is first inflated; recycled rows
			// keep the size they already have.
			titleView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(context,0.0319f));
		}
		titleView = (TextView) convertView.findViewById(R.id.tv_item);
		checkIcon = (ImageView) convertView.findViewById(R.id.right);
		// Only the text before the first space is shown; for example, "USD Dollar" is displayed as
		// "USD".
		if(labels[position].indexOf(" ")!=-1){
			titleView.setText(labels[position].split(" ")[0]);
		}else{
			titleView.setText(labels[position]);
		}
		// A null checkedStates means nothing is checked. A non-null list needs at least
		// labels.length entries, or get(position) goes out of range.
		if(checkedStates!=null && checkedStates.get(position)){
			titleView.setTextColor(context.getResources().getColor(R.color.main_color));
			checkIcon.setVisibility(View.VISIBLE);
		}else {
			titleView.setTextColor(context.getResources().getColor(R.color.manager_text_color));
			checkIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
