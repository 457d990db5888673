/*
 * Lists saved device profiles followed by one trailing add-device row. getCount reports one more
 * than the number of devices. getView uses the position to show either a device (fixed icon, name,
 * default marker) or the add entry. setDevices swaps in a new list and calls notifyDataSetChanged
 * so the list redraws. Each row keeps a view holder in its tag.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.DeviceProfile;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceProfile> devices;//device info

    public DeviceListAdapter(Context context, List<DeviceProfile> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setDevices(List<DeviceProfile> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list still yields 1, so the add row is shown even with no devices; three devices
        // give 4.
        int count = (null != devices) ? (devices.size() + 1) : 1;
        return count;//list item: device + add button
    }

    @Override
    public DeviceProfile getItem(int i) {
        // Valid only below the device count; the last position is the add row and has no
        // DeviceProfile.
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceHolder h;
        if (null == view) {
            view = LinearLayout.inflate(context, R.layout.device_list_item, null);
            h = new DeviceHolder();
            h.nameView = (TextView)view.findViewById(R.id.device_name);
            h.icon = (ImageView)view.findViewById(R.id.connect_type_icon);
            h.defaultTag = (TextView)view.findViewById(R.id.is_default);
            view.setTag(h);
        } else {
            // The holder was stored with setTag when the view was inflated, so the findViewById
            // lookups run once per view.
            h = (DeviceHolder)view.getTag();
        }

        // With three devices, positions 0-2 pass i < 3 and show devices, and position 3 becomes
        // the add row. A count of 1 (empty or null list) makes every position the add row.
        if (1 != getCount() && i < getCount() - 1) {//device info 
            DeviceProfile dev = devices.get(i);
            int tag = R.drawable.bluetooth_device_list;
            h.icon.setImageResource(tag);
            // A null name is shown as a fixed fallback text.
            String name = (null != dev.getDeviceName()) ? dev.getDeviceName() : "Unknown Device";
            h.nameView.setText(name);
            // INVISIBLE keeps the marker's space in the layout, unlike GONE.
            int defaultTag = dev.isDefault() ? View.VISIBLE : View.INVISIBLE;
            h.defaultTag.setVisibility(defaultTag);
        } else {//add button
            h.icon.setImageResource(R.drawable.icon_add);
            h.nameView.setText(context.getString(R.string.add_device));
            h.defaultTag.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private class DeviceHolder {
        public TextView nameView;
        public ImageView icon;
        public TextView defaultTag;
    }
}
