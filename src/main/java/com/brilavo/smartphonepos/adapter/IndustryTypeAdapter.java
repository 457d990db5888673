/*
 * Lists first-level industry types by name, one title row per entry. Every row uses the same
 * secondary text colour. The row layout is the same one IndustryDetailAdapter uses for
 * second-level types; only the text colour differs. Since the name is set on every call, recycled
 * rows are always rebound.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.MctclsModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

/***
 *  一级行业适配器
 */

public class IndustryTypeAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * getItem returns these TotalTypeModel objects so a click handler can get the selected type.
	 */
	private List<MctclsModel.TotalTypeModel> types;
	
	
	public IndustryTypeAdapter(Context context,List<MctclsModel.TotalTypeModel> types) {
		this.context = context;
		this.types = types;
	}
	
	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_choice_industry1, null);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		titleView.setText(types.get(position).getName());
			titleView.setTextColor(context.getResources().getColor(R.color.sec_txt_color));
		return convertView;
	}

}
