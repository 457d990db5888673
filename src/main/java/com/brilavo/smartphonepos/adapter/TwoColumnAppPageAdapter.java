/*
 * Feeds a two-column grid of app shortcuts with at least six cells and blanks the cells past the
 * last app. getView sizes each cell to a third of the parent's measured height. Each icon is sized
 * to the setImageSize value or to a share of the screen width, and each app's title and logo
 * resource are set.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

public class TwoColumnAppPageAdapter extends BaseAdapter {
	private Context context;
	private List<AppGeneralData.AppItemData> appItemDatas;
	/**
	 * Starts at 8888 and is replaced by every positive third-of-parent height computed in getView,
	 * then applied to both new and reused cells.
	 */
	private int itemHeight;
	private int itemCount;
	private int appCount;
	private int pageIndex;
	private int imageSize;

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public TwoColumnAppPageAdapter(Context context, List<AppGeneralData.AppItemData> appItemDatas) {
		this.context = context;
		this.appItemDatas = appItemDatas;
		// At least six cells, always an even number for the two columns
		if (appItemDatas.size() > 6)
			itemCount = (0 != appItemDatas.size() % 2) ? appItemDatas.size() + 1
					: appItemDatas.size();
		else
			itemCount = 6;

		itemHeight = 8888;
		appCount = appItemDatas.size();
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// pageIndex starts at 0, so the offset is zero unless it is changed.
		return appItemDatas.get(pageIndex * (itemCount) + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemWidth = (parent.getMeasuredWidth() - 1) / 2;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.more_item_page_item, null);

			// -1 is MATCH_PARENT width. The height is whatever itemHeight held at inflation and is
			// corrected further down.
			convertView.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
		}
		LinearLayout parentLayout = (LinearLayout) convertView
				.findViewById(R.id.parentLayout);
		TextView titTextView = (TextView) convertView.findViewById(R.id.textView1);
		ImageView closeButton = (ImageView) convertView.findViewById(R.id.closeButton);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
		closeButton.setVisibility(View.GONE);
		// Only positions below the app count show content; padding cells hide the whole inner
		// layout.
		if (position < appCount) {
			AppGeneralData.AppItemData appItemData = appItemDatas.get(pageIndex * (itemCount)
					+ position);

			parentLayout.setVisibility(View.VISIBLE);
			titTextView.setText(appItemData.getApp_name());
			// The default image is set first so it stays when app_logo is not a parseable resource
			// id.
			imageView.setImageResource(R.drawable.default_img_icon);
			try {
				imageView.setImageResource(Integer.parseInt(appItemData.getApp_logo()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			parentLayout.setVisibility(View.GONE);
		}

		// Three rows fit the parent height, so a 902 px parent gives 300. A zero result while the
		// parent is unmeasured keeps the previous height.
		int tmp = (parent.getMeasuredHeight() - 2) / 3;
		if (tmp > 0) {
			itemHeight = tmp;
		}
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView
				.getLayoutParams();
		if (lp.height != itemHeight) {
			lp.height = itemHeight;
		}

		// Without setImageSize the icon is 55.6% of half the screen width: 1081 px gives 540 *
		// 0.556, about 300.
		if (imageSize == 0) {
			int height = (int) ((AppData.screenWidth - 1) / 2 * 0.556f);
			imageView.getLayoutParams().width = height;
			imageView.getLayoutParams().height = height;
		} else {
			imageView.getLayoutParams().width = imageSize;
			imageView.getLayoutParams().height = imageSize;
		}

		if (ScreenUtil.isTablet(context)) {
			titTextView.setTextSize(ScreenUtil.scaleTextSize(context, 0.025f));
		}
		Logger.logInfo("imageLogo", imageView.getLayoutParams().width + "  " + imageSize);
		return convertView;
	}

}
