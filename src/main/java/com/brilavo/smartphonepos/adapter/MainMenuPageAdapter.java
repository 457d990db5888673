/*
 * Supplies the cells for one page of a paged grid menu. The constructor fixes which slice of the
 * shared item list belongs to this page. getView fills a recycled cell with a name, an icon chosen
 * by type and id, and a selection dot read from the shared map. The grid always gets a full page
 * of cells: cells past the slice are blanked, and every cell is sized to a quarter of the screen
 * width.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.AppItem;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;
import java.util.Map;

public class MainMenuPageAdapter extends BaseAdapter {

	private Context context;
	private List<AppItem> items;
	private int pageSize;
	private int pageIndex;
	private int iconSize;
	private int pageItemCount;
	private Map<String, Boolean> selectedMap;
	
	public MainMenuPageAdapter(Context context, List<AppItem> items, int index, int pageSize, Map<String, Boolean> selectedMap) {
		this.context = context;
		this.items = items;
		this.selectedMap = selectedMap;
		this.pageSize = pageSize;
		this.pageIndex = index;
		// Items left for this page, capped at pageSize. With 10 items and pageSize 8, page 0 gets
		// 8 and page 1 gets 10 - 8 = 2.
		this.pageItemCount = items.size() - index * pageSize < pageSize ? items.size() - index * pageSize : pageSize;
		// Cell edge in pixels: a quarter of the screen width minus 2, e.g. 1080 / 4 - 2 = 268.
		this.iconSize = AppData.screenWidth/4 - 2;
	}

	@Override
	public int getCount() {
		// Always a full page, so the last page keeps the grid shape; positions from pageItemCount
		// on are drawn as empty cells.
		return pageSize;
	}

	@Override
	public Object getItem(int position) {
		// Padding cells have no item and give null. Otherwise the position is offset by the page
		// start, e.g. page 1, pageSize 8, position 1 maps to list index 9.
		if (position >= pageItemCount) {
			return null;
		}
		return items.get(pageIndex * pageSize + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled views come back with the state of their last item, so each branch below sets
		// the visibility and text it relies on.
		if(convertView == null){
			//初始化布局（相当于xml->View）
			convertView = View.inflate(context, R.layout.main_page_item2, null);
		}
		
		ImageView iconimg = (ImageView) convertView.findViewById(R.id.imageView1);
		TextView textView = (TextView) convertView.findViewById(R.id.contentView);
		LinearLayout linearLayout  = (LinearLayout) convertView.findViewById(R.id.parentLayout);
		ImageView dotImageView = (ImageView) convertView.findViewById(R.id.dotImageView);

		// Padding cell: its content is hidden but the cell stays, so the grid remains aligned.
		if(position >= pageItemCount){
			iconimg.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			dotImageView.setVisibility(View.GONE);
			textView.setText("");
		} else {

			// The dot shows only when the map holds TRUE under this appid as a string; the null
			// test keeps a missing entry from being unboxed.
			if(selectedMap.get(""+items.get(pageIndex * pageSize + position).getAppid()) != null  && selectedMap.get(""+items.get(pageIndex * pageSize + position).getAppid())){
				dotImageView.setVisibility(View.VISIBLE);
			} else {
				dotImageView.setVisibility(View.GONE);
			}

			iconimg.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);

			if(position < items.size()){
				AppItem appItem = items.get(pageIndex * pageSize + position);

				textView.setText(appItem.getAppname());

				// Only apptype 2 picks an icon here, chosen by appid; ids -1 and 6 both use the
				// settings icon.
				switch(appItem.getApptype()) {
					case 2:
						switch(appItem.getAppid()){
							case -1:
							case 6:
								iconimg.setImageResource(R.drawable.main_menu_setting);
								break;
							case 1:
								iconimg.setImageResource(R.drawable.main_menu_consume);
								break;
							case 2:
								iconimg.setImageResource(R.drawable.main_menu_jjb);
								break;
							case 3:
								iconimg.setImageResource(R.drawable.main_menu_print);
								break;
							case 4:
								iconimg.setImageResource(R.drawable.main_menu_pjs);
								break;
							case 5:
								iconimg.setImageResource(R.drawable.main_menu_data_report);
								break;
							case 9:
								iconimg.setImageResource(R.drawable.main_menu_err_trade);
								break;
							case 8:
								iconimg.setImageResource(R.drawable.main_menu_currency);
								break;
							case 10:
								iconimg.setImageResource(R.drawable.main_menu_checkamt);
								break;
						}

						break;
				}

				linearLayout.setVisibility(View.VISIBLE);
				
			} else {
				textView.setText("");
			}


		}

		//调整Item的widht和height，及其对应的内容的尺寸
		if(linearLayout.getLayoutParams().width != iconSize){
			linearLayout.getLayoutParams().width = iconSize;
		}
		
		if(linearLayout.getLayoutParams().height != iconSize){
			linearLayout.getLayoutParams().height = iconSize;
		}
		
		//调整Item内容的尺寸
		if(iconSize != 0){
			// The icon is 42% of the cell edge, e.g. 268 * 0.42 = 112 pixels.
			iconimg.getLayoutParams().width = (int)( iconSize * 0.42f);
			iconimg.getLayoutParams().height = (int)( iconSize * 0.42f);
		}
		
		// Text size is reapplied on every bind, padding cells included.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(context, 0.025f));
		
		return convertView;
	}

}
