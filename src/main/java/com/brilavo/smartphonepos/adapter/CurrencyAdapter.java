/*
 * Shows currency strings as a single-choice list. A row's check box is ticked only when its
 * position equals the selectedIndex given to the constructor. The radio button and default label
 * in the row layout are always hidden. The check box cannot be focused or clicked, so taps go to
 * the list itself.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;

import java.util.ArrayList;

public class CurrencyAdapter extends BaseAdapter {

	private ArrayList<String> items;
	private Context context;
	/**
	 * Fixed at construction and has no setter; showing a different selection needs a new adapter.
	 */
	private int selectedIndex;
	
	public CurrencyAdapter(Context context, ArrayList<String> items, int selectedIndex) {
		super();
		this.context = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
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
		if(convertView==null) {
			convertView = View.inflate(context, R.layout.item_currency, null);
		}

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		TextView mTvDefaule = (TextView) convertView.findViewById(R.id.tv_default);
		RadioButton mBtnRadio = (RadioButton) convertView.findViewById(R.id.radio);

		// Only the first space-separated word is shown; for example, "EUR Euro" shows "EUR".
		checkBox.setText(items.get(position).split(" ")[0]);
		Logger.logInfo("position:",items.get(position).split(" ")[0]);
		mBtnRadio.setVisibility(View.GONE);
		mTvDefaule.setVisibility(View.GONE);
		// Both branches set the checked state explicitly so a recycled row does not stay ticked.
		if(selectedIndex==position) {
			checkBox.setChecked(true);
		}else {
			checkBox.setChecked(false);
		}
		// A focusable or clickable child in an AbsListView row takes the touch and stops the
		// list's item click from firing. Turning these off lets the list handle selection.
		checkBox.setFocusable(false);
		mBtnRadio.setFocusable(false);
		checkBox.setClickable(false);
		return convertView;

	}

}
