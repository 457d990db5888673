/*
 * Shows title and value pairs, placing each value just right of its title. Row count comes from
 * titles while getItem and the value text come from values, so values needs at least as many
 * entries as titles.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class LanguageChoiceAdapter extends BaseAdapter {
    private Context context;
    private String[] titles;
    private List<String> values;

    public LanguageChoiceAdapter(Context context, String[] titles, List<String> values) {
        this.context = context;
        this.titles = titles;
        this.values = values;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return values.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed view is ignored, so the margin below
        // always starts from fresh layout params.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_lan_choice, viewGroup, false);
        TextView title = convertView.findViewById(R.id.titile);
        TextView item = convertView.findViewById(R.id.item);

        title.setText(titles[i]);
        item.setText(values.get(i));

        title.measure(0, 0);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)item.getLayoutParams();
        // The value margin is the title's natural width plus 10 dp: a 60 px title at density 2
        // gives 80 px.
        marginLayoutParams.leftMargin = title.getMeasuredWidth() + (int)(AppData.screenDensity * 10);

        return convertView;
    }
}
