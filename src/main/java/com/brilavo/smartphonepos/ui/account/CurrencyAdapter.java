package com.brilavo.smartphonepos.ui.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;

/**
 * Currency list with two choices per row: the check box says the currency is used (an entry of
 * checkedStates), the radio button marks the one row in use now (selectedPosition), which also
 * shows the "default" label. Ticking a radio also checks its row.
 */
public class CurrencyAdapter extends BaseAdapter {

	private final Context context;
	private final String[] items;
	private final ArrayList<Boolean> checkedStates;
	private int selectedPosition;

	public CurrencyAdapter(Context context, String[] items, ArrayList<Boolean> checkedStates, int selectedPosition) {
		this.context = context;
		this.items = items;
		this.checkedStates = checkedStates;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/** The labels of the checked rows, in list order. */
	public ArrayList<String> getSelectedItems() {
		ArrayList<String> selected = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			if (checkedStates.get(i)) {
				selected.add(items[i]);
			}
		}
		return selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_currency, null);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio);
		TextView defaultView = (TextView) convertView.findViewById(R.id.tv_default);
		checkBox.setText(items[position]);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(checkedStates.get(position));
		radio.setChecked(position == selectedPosition);
		defaultView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedStates.set(position, !checkedStates.get(position));
				notifyDataSetChanged();
			}
		});
		radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				checkedStates.set(position, true);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
