/*
 * Reads this app's own package metadata through the PackageManager of the AppData instance. Both
 * version getters pass null to getPackageInfo, so it uses the app's package name, and the getters
 * turn a missing result into -1 or null.
 */
package com.brilavo.smartphonepos.util;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;

public class AppVersion {

    public static int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo(null);
        if (packageInfo != null) {
            return packageInfo.versionCode;
        } else {
            return -1;
        }
    }

    public static PackageInfo getPackageInfo(String packageName) {
        ContextWrapper context = AppData.getInstance();
        // Without an AppData instance every getter reports no data.
        if (context == null) {
            return null;
        }
        PackageInfo packageInfo = null;
        // A null or empty name selects this app's own package.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and gives null instead of throwing.
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String getVersionName() {
        PackageInfo packageInfo = getPackageInfo(null);
        if (packageInfo != null) {
            return packageInfo.versionName;
        } else {
            return null;
        }
    }
}
