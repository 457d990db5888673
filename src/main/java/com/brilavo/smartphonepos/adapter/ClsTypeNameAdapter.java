/*
 * Supplies a list widget with one text row per ClsTypeModel, showing each item's name. A row is
 * inflated from the shared layout only when no recycled view is offered. The text view found then
 * is kept in a holder stored as the view's tag, so later binds skip the lookup.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class ClsTypeNameAdapter extends BaseAdapter {
	private Context context;
	private List<ClsTypeModel> items;
	
	public ClsTypeNameAdapter(Context context, List<ClsTypeModel> items){
		this.context=context;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClsTypeViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.comm_list_content,
					null);
			holder = new ClsTypeViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.content);
			// The shared typeface is optional; it is set once when the row is created, so recycled
			// rows keep it without setting it again.
			if(AppData.typeface!=null){
				holder.nameView.setTypeface(AppData.typeface);
			}

			convertView.setTag(holder);
		}else{
			holder=(ClsTypeViewHolder)convertView.getTag();
		}
		
		holder.nameView.setText(items.get(position).getName());
		
		return convertView;
	}
	
	private class ClsTypeViewHolder {
		public TextView nameView;
	}

}
