/*
 * Starts the system installer or uninstaller with an Intent. Both calls end in start, which
 * launches from the application context and turns any exception into false. A true result
 * therefore does not mean the package was installed or removed.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Installs and uninstalls apps through the system package installer. True when the installer was
 * started.
 */
class AppManager {

    static boolean install(Context context, String apkPath) {
        File apk = new File(apkPath);
        // A missing path or a directory gives false before any Intent is built.
        if (!apk.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Android requires this flag when an activity is started from a non-Activity context, such
        // as the application context used in start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    static boolean uninstall(Context context, String packageName) {
        // The package: URI scheme names the app to remove, for example package: followed by the
        // package name.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // Any failure to launch, such as no activity handling the Intent, is caught below and
            // reported as false.
            context.getApplicationContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
