/*
 * Builds the rows of a side menu from MenuLeftItem entries: an icon chosen by item type, the
 * item's name, a message count badge and a selected state for one highlighted row. The highlighted
 * row is whichever position was last passed to setSelectedIndex. It starts at -1, so no row is
 * highlighted at first. Row views are recycled, so every property shown is set again on each
 * getView.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.MenuLeftItem;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

/**
 * 左侧菜单的适配器
 * 
 */
public class MenuLeftAdapter extends BaseAdapter {

	private Context context;
	private List<MenuLeftItem> items;

	private int selectedIndex;

	public MenuLeftAdapter(Context context, List<MenuLeftItem> items) {
		this.context = context;
		this.items = items;
		this.selectedIndex = -1;
	}

	/**
	 * Only stores the index; rows pick it up the next time getView runs for them, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelectedIndex(int selectedIndex) {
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
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.menu_item, null);
			TextView nameTextView = (TextView) view
					.findViewById(R.id.nameView);
			// Text size is set only when a row view is first inflated; recycled views keep it.
			nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(context,
					0.0265F));

		}
		FrameLayout parentLayoutFrameLayout = (FrameLayout) view
				.findViewById(R.id.parentLayout);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		TextView nameTextView = (TextView) view
				.findViewById(R.id.nameView);
		TextView numTextView = (TextView) view.findViewById(R.id.numView);

		// Types 1 to 6 choose the icon, and any other type leaves whatever icon the recycled view
		// last showed. The text set in each case is replaced right after by the item's own name,
		// so only the icon choice stays visible.
		switch (items.get(position).getType()) {
		case 1:
			imageView.setImageResource(R.drawable.menu_icon_main);
			nameTextView.setText(context.getString(R.string.main_name_homepage));
			break;
		case 2:
			imageView.setImageResource(R.drawable.menu_icon_syt);
			nameTextView.setText(context.getString(R.string.main_name_cashier));
			break;
		case 3:
			imageView.setImageResource(R.drawable.menu_icon_app_market);
			nameTextView
					.setText(context.getString(R.string.main_name_appmarket));
			break;
		case 4:
			imageView.setImageResource(R.drawable.menu_icon_my_app);
			nameTextView.setText(context.getString(R.string.main_name_myapp));
			break;
		case 5:
			imageView.setImageResource(R.drawable.menu_icon_t_account);
			nameTextView
					.setText(context.getString(R.string.main_name_taccount));
			break;
		case 6:
			imageView.setImageResource(R.drawable.menu_icon_sys_manage);
			nameTextView.setText(context.getString(R.string.main_name_settings));
			break;
		}
		nameTextView.setText(items.get(position).getName());
		// The badge shows only for a nonzero count; a count of zero removes it from the layout
		// with GONE.
		if (items.get(position).getMsgNum() != 0) {
			numTextView.setVisibility(View.VISIBLE);
			numTextView.setText(items.get(position).getMsgNum() + "");
		} else {
			numTextView.setVisibility(View.GONE);
		}

		// The icon is made square from ScreenUtil.scaleTextSize's result, so its size follows the
		// screen the same way the scaled text does.
		int size = ScreenUtil.scaleTextSize(context, 0.05468F);
		imageView.getLayoutParams().height = size;
		imageView.getLayoutParams().width = size;

		// The selected state on the parent lets its drawable state show the highlight; it has to
		// be cleared on the other rows because views are recycled.
		if (selectedIndex == position) {
			parentLayoutFrameLayout.setSelected(true);
		} else {
			parentLayoutFrameLayout.setSelected(false);
		}

		return view;
	}

}
