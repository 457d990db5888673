/*
 * Shows a String array as a list of single text rows, using a view holder stored in each row's
 * tag. When AppData.typeface is set, it is applied to each newly inflated row.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

public class StringArrayAdapter extends BaseAdapter {
    private Context context;
    private String[] items;

    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder h;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.comm_list_content, null);
            h = new ContentHolder();
            h.contentView = (TextView) convertView.findViewById(R.id.content);
            //设置字体
            if (null != AppData.typeface) {
                h.contentView.setTypeface(AppData.typeface);
            }
            convertView.setTag(h);
        } else {
            h = (ContentHolder) convertView.getTag();
        }
        // Text is rebound on every call because the holder may belong to a recycled row.
        h.contentView.setText(items[position]);
        return convertView;
    }

    private class ContentHolder {
        public TextView contentView;
    }
}
