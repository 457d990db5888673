/*
 * Feeds a settings-style list in which plain spacer rows are interleaved with icon-and-label rows.
 * The row count is the number of names plus four spacers. getItemViewType marks positions 0, 2, 5
 * and 8 as plain text views and every other position as an inflated item row. getView then maps
 * each item position to a fixed index into the parallel names and icons arrays.
 */
package com.brilavo.smartphonepos.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

public class SystemManageAdapter extends BaseAdapter {

	private final int TYPE_PLAIN = 0;
	private final int TYPE_ITEM = 1;
	private Context context;
	private String[] names;
	private int[] icons;
	private int screenWidth;
	private int screenHeight;

	public SystemManageAdapter(Context context, String[] names, int[] icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
		// 获取屏幕高宽
		Activity activity = (Activity) context;
		WindowManager manager = activity.getWindowManager();
		Display display = manager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	@Override
	public int getCount() {
		// With eight names this gives twelve rows, positions 0 to 11, which matches the highest
		// position handled in getView.
		return names.length + 4;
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
	public int getItemViewType(int position) {
		if (position == 0 || position == 2 || position == 5 || position == 8) {
			return TYPE_PLAIN;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any recycled view is discarded, so every call builds a new row.
		convertView = null;
		switch (getItemViewType(position)) {
		case TYPE_PLAIN:
			TextView textView = new TextView(context);
			convertView = textView;
			break;
		case TYPE_ITEM:
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_system_manage, parent, false);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.imageview);
			TextView tv = (TextView) convertView.findViewById(R.id.textview);
			// Item positions skip the spacer positions, so position 3 shows index 1 and position 9
			// shows index 5; both arrays need at least eight entries.
			switch (position) {
			case 1:
				iv.setImageResource(icons[0]);
				tv.setText(names[0]);
				break;
			case 3:
				iv.setImageResource(icons[1]);
				tv.setText(names[1]);
				break;
			case 4:
				iv.setImageResource(icons[2]);
				tv.setText(names[2]);
				break;
			case 6:
				iv.setImageResource(icons[3]);
				tv.setText(names[3]);
				break;
			case 7:
				iv.setImageResource(icons[4]);
				tv.setText(names[4]);
				break;
			case 9:
				iv.setImageResource(icons[5]);
				tv.setText(names[5]);
				break;
			case 10:
				iv.setImageResource(icons[6]);
				tv.setText(names[6]);
				break;
			case 11:
				iv.setImageResource(icons[7]);
				tv.setText(names[7]);
				break;
			}

			break;
		}
		return convertView;
	}

}
