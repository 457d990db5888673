/*
 * Logs every received system broadcast, then starts PosService for package install and replace
 * events. The service gets a serialized OrderItem under the key item, and the item's use type
 * tells the two cases apart. One named package gets use type 6. Every other package gets use type
 * 11, with its package name added under pckname. Boot, Wi-Fi state and connectivity broadcasts are
 * matched, but none of them starts the service.
 */
package com.brilavo.smartphonepos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.brilavo.smartphonepos.model.OrderItem;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.util.Logger;

public class PosReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // The action is logged before any matching, so unrecognized actions are logged too.
        Logger.logInfo("recv action", action);

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                mobileInfo.getState();
            }
        } else if (action.equals("android.intent.action.PACKAGE_ADDED")) { // 安装了应用包括覆盖安装
            // Package broadcasts carry a package:<name> data URI, so its scheme-specific part is
            // the installed package's name.
            String pkgName = intent.getData().getSchemeSpecificPart();

            Logger.logInfo("app install ", pkgName);
            // The named package gets use type 6 and no package name. The return stops the generic
            // path below from starting the service a second time.
            if ("com.brilavo.smartphonepos.hzgdbank".equals(pkgName)) {
                Intent intentService = new Intent(context, PosService.class);
                OrderItem item = new OrderItem();
                item.setUseType(6);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                intentService.putExtras(bundle);
                context.startService(intentService);
                return;
            }

            // Every other package gets use type 11, and its name goes in the same bundle under
            // pckname, beside the item extra.
            Intent intentService = new Intent(context, PosService.class);
            OrderItem item = new OrderItem();
            item.setUseType(11);
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            bundle.putString("pckname", pkgName);
            intentService.putExtras(bundle);
            context.startService(intentService);
        } else if (action.equals("android.intent.action.PACKAGE_REPLACED")) { // 覆盖安装应用
            // A replace is split the same way as an install: use type 6 for the named package, and
            // 11 plus the package name for any other. Android sends both PACKAGE_ADDED and
            // PACKAGE_REPLACED when an app is updated, so one update can start PosService twice.
            String pkgName = intent.getData().getSchemeSpecificPart();
            if ("com.brilavo.smartphonepos.hzgdbank".equals(pkgName)) {
                Intent intentService = new Intent(context, PosService.class);
                OrderItem item = new OrderItem();
                item.setUseType(6);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                intentService.putExtras(bundle);
                context.startService(intentService);
                return;
            }

            Intent intentService = new Intent(context, PosService.class);
            OrderItem item = new OrderItem();
            item.setUseType(11);
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            bundle.putString("pckname", pkgName);
            intentService.putExtras(bundle);
            context.startService(intentService);
        }
    }

}
