/*
 * Grid click listener that maps the tapped AppItem's appid to a navigation Bundle and opens it
 * through fragment.host.navigateTo. The Bundle holds type 34, a matching nettype and the
 * fragment's requestType. Appid 2 must pass a camera permission check first, appid 1 navigates
 * directly, and other appids do nothing.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.AppItem;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.ScreenUtil;

class ChooseNetPayItemListener implements AdapterView.OnItemClickListener {
    final ChooseNetPayFragment fragment;


    ChooseNetPayItemListener(ChooseNetPayFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle;
        // Positions at or past the end of appItems are ignored.
        if (position < fragment.appItems.size()) {
            AppItem item = fragment.appItems.get(position);
            switch (item.getAppid()) {
                case 2:
                    // If camera permission is already granted, the bundle is built at once.
                    // Otherwise PermissionHelper.checkPermission is asked with request code 9602,
                    // and a false result returns without navigating from here.
                    if (ScreenUtil.hasPermission(fragment.getActivity(), Manifest.permission.CAMERA)) {
                        bundle = new Bundle();
                        bundle.putInt("type", 34);
                        bundle.putInt("nettype", 2);
                    } else
                    if (PermissionHelper.checkPermission(fragment.getActivity(), fragment.permissionHandler, 9602, true, 2)) {
                        bundle = new Bundle();
                        bundle.putInt("type", 34);
                        bundle.putInt("nettype", 2);
                    } else {
                        return;
                    }
                    // requestType is added after either permission branch, so both paths carry it.
                    bundle.putInt("requestType", fragment.requestType);
                    fragment.host.navigateTo(1, bundle, 1);
                    break;
                case 1:
                    bundle = new Bundle();
                    bundle.putInt("type", 34);
                    bundle.putInt("nettype", 1);
                    bundle.putInt("requestType", fragment.requestType);
                    fragment.host.navigateTo(1, bundle, 1);
                    break;
                default:
                    break;
            }
        }
    }
}
