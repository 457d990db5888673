/*
 * Reads fields after the track separator, which is '=' or 'D' in either case: the next four
 * characters are the expiry date and the three after them the service code. A first service-code
 * digit of '2' or '6' marks a card with an IC chip.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

public class TrackUtils {
    public static String getExpiredDate(String tk){
        if(TextUtils.isEmpty(tk)){
            return null;
        }
        // The separator is found in an uppercased copy but substrings come from tk; e.g.
        // "1234D25121010" gives index 4, expiry "2512", service code "101", and isMagWithIC false
        // because '1' follows. A separator at position 0 yields null, and substring throws unless
        // enough characters follow.
        int index = tk.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (index > 0) {
            return tk.substring(index + 1, index + 5);
        }
        return null;
    }


    public static String getServiceCode(String tk){
        if(TextUtils.isEmpty(tk)){
            return null;
        }
        int index = tk.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (index > 0) {
            return tk.substring(index + 5, index + 8);
        }
        return null;
    }


    public static boolean isMagWithIC(String tk){
        if(TextUtils.isEmpty(tk)){
            return false;
        }
        int index = tk.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (index > 0) {
            if (tk.charAt(index + 5) == '2' || tk.charAt(index + 5) == '6') {
                return true;
            }
        }
        return false;
    }
}
