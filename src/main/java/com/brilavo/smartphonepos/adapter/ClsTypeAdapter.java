/*
 * Shows each type entry as a selectable button, with one entry marked as selected by index. The
 * label is the entry's name, or its extra value when the name is empty. An extra value of "0"
 * shows the preset code string instead.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class ClsTypeAdapter extends BaseAdapter {

    /**
     * 支付方式适配器.
     */
    public ClsTypeAdapter(Context context, List<ClsTypeModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index; the buttons change once rows are bound again, for example after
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
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = View.inflate(context, R.layout.report_pay_type_item, null);
        }

        Button name = (Button) view.findViewById(R.id.button1);
        name.setText(TextUtils.isEmpty(items.get(position).getName()) ? items.get(position).getExtra() : items.get(position).getName());
        // Checked after the name fallback, so the preset code wins even when the entry has a name.
        if ("0".equals(items.get(position).getExtra())) {
            name.setText(context.getString(R.string.preset_code));
        }
        name.setSelected(selectedIndex == position);
        return view;
    }

    private Context context;

    private List<ClsTypeModel> items;

    /**
     * Defaults to 0, so the first entry shows as selected until this is set.
     */
    private int selectedIndex;
}
