/*
 * Shows type entries as selectable buttons labelled with each entry's name, with one entry marked
 * as selected by index. A name of "0" shows the preset code string. The selected index can be read
 * back, so callers can tell which entry was picked.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class ClsTypeSelectAdapter extends BaseAdapter {

    /**
     * 支付方式适配器.
     */
    public ClsTypeSelectAdapter(Context context, List<ClsTypeModel> items) {
        this.context = context;
        this.items = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the index only; rows show the change once they are bound again.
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
        name.setText(items.get(position).getName());
        // Compares the name, not the extra value, when choosing the preset code label.
        if ("0".equals(items.get(position).getName())) {
            name.setText(context.getString(R.string.preset_code));
        }
        name.setSelected(selectedIndex == position);
        return view;
    }

    private Context context;

    private List<ClsTypeModel> items;

    /**
     * Defaults to 0, which marks the first entry as selected until changed.
     */
    private int selectedIndex;
}
