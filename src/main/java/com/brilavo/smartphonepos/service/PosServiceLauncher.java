/*
 * Static helpers that start PosService with an intent whose extras carry a new OrderItem under
 * "item", each method setting its own use type, plus any job parameters. Methods that take a
 * Handler store it in the static PosService.handler, which all calls share, so a later call can
 * replace the handler given by an earlier one. Some of them store the handler even when it is
 * null, others only when it is non-null.
 */
package com.brilavo.smartphonepos.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brilavo.smartphonepos.model.OrderItem;

public class PosServiceLauncher {

    public PosServiceLauncher() {
    }

    /**
     * Use type 9 with no other extras; the stored handler is left alone.
     */
    public static void startSilentService(Context context) {
        Intent service = new Intent(context, PosService.class);
        OrderItem orderItem = new OrderItem();
        orderItem.setUseType(9);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", orderItem);
        service.putExtras(bundle);
        context.startService(service);
    }

    /**
     * Use type 10 with the filename and the trimmed url, the url omitted when null; the handler is
     * stored even when null, clearing any earlier one.
     */
    public static void startFileService(Context context, String fileName, String fileUrl, Handler handler) {
        Intent service = new Intent(context, PosService.class);
        OrderItem orderItem = new OrderItem();
        orderItem.setUseType(10);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", orderItem);
        if (fileUrl != null) {
            bundle.putString("url", fileUrl.trim());
        }
        bundle.putString("filename", fileName);
        service.putExtras(bundle);
        context.startService(service);
        PosService.handler = handler;
    }

    /**
     * Use type 3 with no other extras; the stored handler is left alone.
     */
    public static void startService(Context context) {
        Intent service = new Intent(context, PosService.class);
        OrderItem orderItem = new OrderItem();
        orderItem.setUseType(3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", orderItem);
        service.putExtras(bundle);
        context.startService(service);
    }

    /**
     * Use type 15; a null handler leaves the previously stored one in place.
     */
    public static void startServiceForLocation(Context context, Handler handler) {
        Intent service = new Intent(context, PosService.class);
        OrderItem orderItem = new OrderItem();
        orderItem.setUseType(15);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", orderItem);
        service.putExtras(bundle);
        context.startService(service);
        if (handler != null) {
            PosService.handler = handler;
        }
    }

    /**
     * Use type 12; unlike the type 13, 15 and 16 starters, the handler is stored even when null.
     */
    public static void startServiceWithHandler(Context context, Handler handler) {
        Intent service = new Intent(context, PosService.class);
        OrderItem orderItem = new OrderItem();
        orderItem.setUseType(12);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", orderItem);
        service.putExtras(bundle);
        context.startService(service);
        PosService.handler = handler;
    }

    public static void startServiceForHandler(Context context, Handler handler) {
        Intent service = new Intent(context, PosService.class);
        OrderItem item = new OrderItem();
        item.setUseType(13);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        service.putExtras(bundle);
        context.startService(service);
        if (handler != null) {
            PosService.handler = handler;
        }
    }

    /**
     * Use type 16, adding the flag under "switch"; the handler is replaced only when non-null.
     */
    public static void startServiceWithSwitch(boolean enabled, Context context, Handler handler) {
        Intent service = new Intent(context, PosService.class);
        OrderItem item = new OrderItem();
        item.setUseType(16);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putBoolean("switch", enabled);
        service.putExtras(bundle);
        context.startService(service);
        if (handler != null) {
            PosService.handler = handler;
        }
    }

    /**
     * Also use type 10, differing from startFileService by the extra "type" of 1 and by a url that
     * is put untrimmed even when null; the handler is always stored.
     */
    public static void startFileDownload(Context context, String filename, String fileUrl, Handler handler) {
        Intent service = new Intent(context, PosService.class);
        OrderItem item = new OrderItem();
        item.setUseType(10);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putString("url", fileUrl);
        bundle.putInt("type", 1);
        bundle.putString("filename", filename);
        service.putExtras(bundle);
        context.startService(service);
        PosService.handler = handler;
    }
}
