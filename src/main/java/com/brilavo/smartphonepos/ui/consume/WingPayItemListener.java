/*
 * Grid click listener for WingPayFragment. Appid 1 and 2 navigate with a Bundle of type 33 and
 * besttype 1 or 3 respectively, while appid 3 switches the fragment to panel 2 without navigating.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.AppItem;

class WingPayItemListener implements AdapterView.OnItemClickListener {
    final WingPayFragment fragment;


    WingPayItemListener(WingPayFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle;
        // Taps at or past the end of appItems do nothing.
        if (position < fragment.appItems.size()) {
            AppItem item = fragment.appItems.get(position);
            switch (item.getAppid()) {

                case 1:
                    bundle = new Bundle();
                    bundle.putInt("type", 33);
                    bundle.putInt("besttype", 1);
                    fragment.host.navigateTo(1, bundle, 1);
                    break;
                case 2:
                    bundle = new Bundle();
                    bundle.putInt("type", 33);
                    // Appid 2 maps to besttype 3, not 2; the besttype value does not follow the
                    // appid.
                    bundle.putInt("besttype", 3);
                    fragment.host.navigateTo(1, bundle, 1);
                    break;
                case 3:
                    // No bundle is built for this entry; the fragment changes its own panel
                    // instead.
                    fragment.switchPanel(2);
                    break;
                default:
                    break;
            }
        }
    }
}
