/*
 * Shows member entries in a list, recycling row views through a ViewHolder kept in each view's
 * tag. Each row shows the member's ctype and ucid, plus a bracketed summary of the detail entries
 * whose listcolor is "1". The first row that measures to a nonzero height fixes rowHeight for the
 * adapter, and rowHeight then sizes the check box icon in every row.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.MemberInfoData;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {

	private Context context;

	private List<MemberInfoData> members;

	/**
	 * Zero until the first row gets a nonzero measured height; it is set once and not updated
	 * after that.
	 */
	private int rowHeight;

	public MemberListAdapter(Context context, List<MemberInfoData> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v = convertView;
		if (v == null) {
			v = View.inflate(context, R.layout.memberlist_content, null);

			holder = new ViewHolder();

			holder.name = (TextView) v.findViewById(R.id.name);
			holder.content = (TextView) v.findViewById(R.id.content);
			holder.checkBox = (ImageView) v.findViewById(R.id.checkBox1);
			holder.intro = (TextView) v.findViewById(R.id.introView);
			holder.parentLayout = v.findViewById(R.id.parentLayout);
			if (AppData.typeface != null) {
				holder.content.setTypeface(AppData.typeface);
			}
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.name.setText(members.get(position).getCtype());
		holder.content.setText(members.get(position).getUcid());

		// Only entries with listcolor "1" are kept, joined as name:content with single spaces;
		// e.g. A:1 and B:2 give "(A:1 B:2)". No matching entries, or a null detail list, clear the
		// text.
		boolean first = true;
		StringBuffer sb = new StringBuffer("");
		if (members.get(position).getDetail() != null) {
			for (PayListModel model : members.get(position).getDetail()) {
				if (!"1".equals(model.getListcolor())) {
					continue;
				}
				if (first) {
					first = false;
				} else {
					sb.append(" ");
				}
				if (model.getListcolor() != null) {
					if ("1".equals(model.getListcolor())) {
						sb.append(model.getListname() + ":"
								+ model.getListcontent());
					}
				}
			}
		}

		if (sb.length() > 0) {
			holder.intro.setText("(" + sb.toString() + ")");
		} else {
			holder.intro.setText("");
		}

		// measure(0, 0) passes UNSPECIFIED specs so a fresh view gets its natural height; this
		// runs before the tablet text sizes below are applied.
		if (v.getMeasuredHeight() == 0) {
			v.measure(0, 0);
		}

		if (ScreenUtil.isTablet(context)) {

			float normalSize = ScreenSizes.getNormalSize(context);
			holder.content.setTextSize(normalSize);
			holder.name.setTextSize( ScreenUtil.scaleTextSize(context, 0.02F));
		}

		if (v.getMeasuredHeight() != 0 && rowHeight == 0) {
			rowHeight = v.getMeasuredHeight();
		}

		if (rowHeight != 0) {
			// The check box icon is a square 28% of rowHeight, e.g. 100 px rows give 28 px.
			int size = (int) (rowHeight * 0.28f);
			holder.checkBox.getLayoutParams().width = size;
			holder.checkBox.getLayoutParams().height = size;

		}

		// Logs the name text's line height, measured height and font leading; these values are not
		// used anywhere else.
		Paint.FontMetrics fontMetrics = holder.name.getPaint().getFontMetrics();
		
		Logger.logInfo("lineHeight", holder.name.getLineHeight() + "  " +  holder.name.getMeasuredHeight() +  "  " + fontMetrics.leading + "   ");
		return v;
	}

	private class ViewHolder {
		public ImageView checkBox;
		public TextView name;
		public TextView intro;
		public TextView content;

		public View parentLayout;
	}

}
