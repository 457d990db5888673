/*
 * Feeds a grid of app tiles from a list of AppItem. getCount pads the list to an even count of at
 * least four. getView reuses a cached holder per view, shrinks the shared icon size to fit the
 * parent, and fills real positions from the list while blanking the padding ones.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.AppItem;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class AppItemAdapter extends BaseAdapter {
	private Context context;
	private List<AppItem> ticketInfos;
	private Handler handler;
	/**
	 * Running minimum: it starts at 8888, is replaced by any smaller positive size computed in
	 * getView, and never grows back.
	 */
	private int iconSize;

	public AppItemAdapter(Context context, List<AppItem> list, Handler handler){
		this.context = context;
		this.ticketInfos = list;
		this.handler = handler;
		this.iconSize = 8888;
	}
	@Override
	public int getCount() {
		if(ticketInfos==null){
			return 0;
		}
		// Odd sizes round up to even and anything under four becomes four: 3 give 4, 5 give 6, and
		// an empty list gives 4.
		int size = ticketInfos.size();
		if (null != ticketInfos && 0 != ticketInfos.size() % 2) {
			size += 1;
		}
		if(size < 4){
			size = 4;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		if(ticketInfos==null){
			return null;
		}
		return ticketInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemViewHolder mViewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.payimagetext, null);
			mViewHolder = new AppItemViewHolder();
			mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.tool_img);
			mViewHolder.titleView = (TextView) convertView.findViewById(R.id.tool_title);
			mViewHolder.scheduleLayout = (LinearLayout) convertView.findViewById(R.id.ticket_schedule);
			mViewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.parentLayout);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (AppItemViewHolder) convertView.getTag();
		}
		// The parent width is halved as an int before scaling, so a 1000 px parent gives 500 *
		// 0.58 = 290. A zero result from an unmeasured parent is skipped.
		if(iconSize > (int) (parent.getMeasuredWidth() / 2 * 0.58f) && (int) (parent.getMeasuredWidth() / 2 * 0.58f) > 0){
			iconSize = (int) (parent.getMeasuredWidth() / 2 * 0.58f);
		}
		// The icon then gets 96% of that size, so 290 gives 278, and the tile gets half the parent
		// height for two rows.
		if(mViewHolder.scheduleLayout.getLayoutParams().height != (iconSize)){
			mViewHolder.scheduleLayout.getLayoutParams().width = iconSize;
			mViewHolder.scheduleLayout.getLayoutParams().height = iconSize;
			mViewHolder.iconView.getLayoutParams().width = (int) (iconSize*0.96f);
			mViewHolder.iconView.getLayoutParams().height = (int) (iconSize*0.96f);
			mViewHolder.parentLayout.getLayoutParams().height = parent.getMeasuredHeight()/2;
		}
		// Both branches set background, text and image because a recycled view can move between
		// real and padding positions.
		if(position<ticketInfos.size()){
			AppItem mAppItem = ticketInfos.get(position);
			mViewHolder.parentLayout.setBackgroundResource(R.drawable.button_land_buy);

			mViewHolder.titleView.setText(mAppItem.getAppname());
			// The icon string must be a numeric drawable resource id, or parseInt throws out of
			// getView.
			mViewHolder.iconView.setImageResource(Integer.parseInt(mAppItem.getAppicon()));
		}else{
			mViewHolder.parentLayout.setBackgroundColor(Color.rgb(255, 255, 255));
			mViewHolder.titleView.setText("");
			mViewHolder.iconView.setImageDrawable(null);
		}

		return convertView;
	}

	private class AppItemViewHolder{
		public ImageView iconView;
		public TextView titleView;
		public LinearLayout scheduleLayout, parentLayout;
	}
}
