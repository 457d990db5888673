/*
 * Lists coupon types with a checkbox each, taking the checked state from a caller-owned map keyed
 * by position. getView reuses a holder per row and applies the shared AppData typeface once, when
 * the row is inflated. Names in bracket form are decoded into up to three text lines; other names
 * fill only the first.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;
import java.util.Map;

public class CouponTypeAdapter extends BaseAdapter {
	private Context context;
	private List<ClsTypeModel> couponTypes;
	/**
	 * Must hold a Boolean for every shown position, because get() is unboxed in getView and a
	 * missing key throws NullPointerException.
	 */
	private Map<Integer, Boolean> checkedMaps;

	public CouponTypeAdapter(Context context, List<ClsTypeModel> types, Map<Integer, Boolean> maps) {
		this.context = context;
		couponTypes = types;
		checkedMaps = maps;
	}

	@Override
	public int getCount() {
		return couponTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return couponTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder mCouponViewHolder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_coupon_info_type_content, null);
			mCouponViewHolder = new CouponViewHolder();
			mCouponViewHolder.nameText = (TextView) convertView.findViewById(R.id.itemTextView1);
			mCouponViewHolder.subText = (TextView) convertView.findViewById(R.id.itemTextView2);
			mCouponViewHolder.extraText = (TextView) convertView.findViewById(R.id.itemTextView3);
			mCouponViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			// Set only when the row is inflated, since a recycled row keeps the typeface it
			// already has.
			Typeface typeface = AppData.typeface;
			if (typeface != null) {
				mCouponViewHolder.nameText.setTypeface(typeface);
				mCouponViewHolder.subText.setTypeface(AppData.typeface);
				mCouponViewHolder.extraText.setTypeface(AppData.typeface);
			}
			convertView.setTag(mCouponViewHolder);
		}else{
			mCouponViewHolder = (CouponViewHolder) convertView.getTag();
		}
		if(checkedMaps.get(position)){
			mCouponViewHolder.checkBox.setChecked(true);
		}else{
			mCouponViewHolder.checkBox.setChecked(false);
		}
        String tmp = couponTypes.get(position).getName();
        // A name like ["a","b","c"] is shown split over the three text views
        if(tmp.indexOf("[")==0&&tmp.indexOf("]")!=-1){
            mCouponViewHolder.extraText.setVisibility(View.VISIBLE);
            // Every bracket and quote is removed, not just the outer ones, and commas split the
            // pieces, so a value that contains a comma is cut in two.
            String[] tmpArr = tmp.replace("[","")
				.replace("]","").split(",");
            mCouponViewHolder.nameText.setText(tmpArr[0].replace("\"",""));
			if(tmpArr.length>1){
				mCouponViewHolder.subText.setText(tmpArr[1].replace("\"",""));
			}else{
				mCouponViewHolder.subText.setText("");
			}
			// Pieces from the third on are rejoined with commas and the trailing comma is deleted:
			// ["a","b","c","d"] shows a, b and c,d. With two or fewer pieces the extra line is
			// empty.
			StringBuffer extraSB = new StringBuffer("");
			if(tmpArr.length>2){
				for(int i=2;i<tmpArr.length;i++){
					extraSB.append(tmpArr[i].replace("\"","")).append(",");
				}
				extraSB.delete(extraSB.length()-1,extraSB.length());
			}
			mCouponViewHolder.extraText.setText(extraSB.toString());
        }else{
            mCouponViewHolder.nameText.setText(tmp);
            mCouponViewHolder.subText.setText("");
            // The extra line must be hidden here because a recycled row may have shown it for a
            // bracketed name.
            mCouponViewHolder.extraText.setVisibility(View.GONE);
        }

		return convertView;
	}

	private class CouponViewHolder{
		public TextView nameText,subText,extraText;
		public CheckBox checkBox;
	}
}
