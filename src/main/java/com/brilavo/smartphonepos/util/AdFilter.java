/*
 * Reports whether url contains any ad_filter_url resource entry as a substring; the first match
 * returns true, and an empty array gives false.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;

import com.brilavo.smartphonepos.sxnx.R;

public class AdFilter {
    public static boolean isAdFilterUrl(Context context, String url) {
        String[] filterUrlList = context.getResources().getStringArray(R.array.ad_filter_url);
        for (String filterUrl : filterUrlList) {
            if (url.contains(filterUrl)) {
                return true;
            }
        }
        return false;
    }
}
