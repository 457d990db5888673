/*
 * Calls PosReceiver.onReceive directly and inspects the service it starts. A package-added intent
 * yields a PosService start whose item carries the package name, and running that service posts
 * the name to the static PosService.handler with what 8344. A connectivity change on a device with
 * no mobile network info starts nothing.
 */
package com.brilavo.smartphonepos.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.model.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** An installed app is handed through PosService (use type 11) to the screen that shows the apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PosReceiverTest {

    @Test
    public void installedPackageReachesTheAppScreen() {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> installed = new ArrayList<Object>();
        // The handler is static, so it is replaced here and set back to null at the end to keep it
        // from reaching other tests.
        PosService.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 8344) {
                    installed.add(msg.obj);
                }
            }
        };
        // as the system hands the broadcast to the manifest's receiver
        new PosReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.shopapp")));
        // getNextStartedService returns the intent that onReceive passed to startService, or null
        // if it started none.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(11, ((OrderItem) service.getSerializableExtra("item")).getUseType());
        // Robolectric does not run started services by itself, so the test builds PosService from
        // that intent and calls onStartCommand.
        Robolectric.buildService(PosService.class, service).create().startCommand(0, 1);
        // Idles the looper so the message posted to the handler is dispatched.
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.shopapp", installed.get(0));
        PosService.handler = null;
    }

    @Test
    public void connectivityChangeOnWifiOnlyDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // a device without a mobile radio has no mobile network info
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        new PosReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
