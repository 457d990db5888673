/*
 * Drives PosService through three entry points: the start-up work after login, a file download
 * with its progress dialog, and a pay request arriving over the Bluetooth server socket. Each test
 * asks PosServiceLauncher to start the service; the Robolectric application only records the
 * intent, so the test builds the service from it and runs one start command itself. Results come
 * back as Messages sent to a main-looper Handler, or as activities the service starts, and the
 * test runs the looper until one of them arrives. Downloads and Bluetooth replies use real time
 * and thread sleeps because their work leaves the main looper.
 */
package com.brilavo.smartphonepos.service;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.dialog.UpdateVersionDialog;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start-up work after login (init type 15: /user, /terminal/tml_no, the activation re-check,
 * /terminal/online); a file download; the Bluetooth service's pay request.
 */
@RunWith(RobolectricTestRunner.class)
public class PosServiceTest {

    /**
     * Supplies the gateway server whose users, terminals and files each test sets up or inspects.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    /** Logs in, starts PosService as the login screens do and returns its final 14696 report. */
    private Message startUp(Runnable beforeStart) {
        Application app = RuntimeEnvironment.getApplication();
        MainTestSupport.login(gateway);
        beforeStart.run();
        List<Message> reports = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 14696) {
                    // Message.obtain(msg) copies the message, because the looper recycles the
                    // original once handleMessage returns.
                    reports.add(Message.obtain(msg));
                }
            }
        };
        // Clears earlier started services so the next read returns the intent that this launcher
        // call recorded.
        shadowOf(app).clearStartedServices();
        PosServiceLauncher.startServiceForLocation(app, handler);
        // The launcher only records the intent; building the service from it and calling
        // startCommand runs the work that a device would start.
        Robolectric.buildService(PosService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        settleUntil(() -> !reports.isEmpty());
        return reports.get(0);
    }

    /**
     * Scans every service start recorded so far and matches on the component's class name, so it
     * tells whether start-up went on to the heartbeat.
     */
    private static boolean heartbeatStarted(Application app) {
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            if (HeartbeatService.class.getName().equals(service.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void trialTerminalGoesOnlineAndLoadsThePayTypes() {
        Application app = RuntimeEnvironment.getApplication();
        Message report = startUp(() -> { });
        // The report's text is used as the failure message, so a refusal shows why it happened.
        assertEquals(String.valueOf(report.obj), 0, report.arg2);
        assertEquals(15, report.arg1);
        assertFalse(AppData.getInstance().userInfo.getScr_id().isEmpty());
        assertFalse(PrefsStore.getString(app, "tml_no", "").isEmpty());
        // A new terminal stays unactivated: isAtv is false, and the try value below must be stored
        // in its place.
        assertFalse(PrefsStore.getBoolean(app, "isAtv", true));
        assertFalse(PrefsStore.getString(app, "try", "").isEmpty());
        assertFalse(PrefsStore.getString(app, "tml_token", "").isEmpty());
        assertTrue(heartbeatStarted(app));
        assertFalse(AppData.getInstance().payTypes.isEmpty());
    }

    /**
     * A terminal record keyed by this device's code, already holding an activation code, makes
     * start-up re-check that code; the gateway refuses it.
     */
    @Test
    public void activationCodeIsReCheckedAndRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // a terminal that holds an activation code from elsewhere: the vendor's re-check refuses it
        Message report = startUp(() -> {
            JsonObject terminal = new JsonObject();
            terminal.addProperty("tml_no", "T00000099");
            terminal.addProperty("mct_no", PrefsStore.getString(app, "mct_no", ""));
            terminal.addProperty("add_days", "0");
            terminal.addProperty("created", System.currentTimeMillis());
            terminal.addProperty("cdkey", "ABCDEFGHIJ0123456789");
            gateway.server().state.terminals.put(ScreenUtil.getDeviceCode(app), terminal);
        });
        assertEquals(String.valueOf(report.obj), 1, report.arg2);
        // The refusal text that the gateway's answer carries back in obj.
        assertEquals("激活码无效", String.valueOf(report.obj));
        // A refused start-up must stop before the heartbeat is started.
        assertFalse(heartbeatStarted(app));
    }

    @Test
    public void fileIsDownloadedFromTheGateway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] file = "a merchant app's package".getBytes(StandardCharsets.UTF_8);
        // The file is registered under the same URL the service is told to fetch.
        String url = gateway.server().rootUrl() + "/files/jinxiaocun.apk";
        gateway.server().state.files.put(url, file);
        List<Message> done = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done.add(Message.obtain(msg));
            }
        };
        shadowOf(app).clearStartedServices();
        PosServiceLauncher.startFileService(app, "jinxiaocun", url, handler);
        // The service opens the progress dialog as an activity; building it from the next started
        // activity gives the test its views.
        Robolectric.buildService(PosService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // the progress dialog the service opens
        UpdateVersionDialog dialog = Robolectric.buildActivity(UpdateVersionDialog.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The download runs off the main looper, so the test alternates idling the looper in 500
        // ms steps with short real sleeps, for at most 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (done.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals(4027, done.get(0).what);
        // Both download tests expect arg1 13 in the one message that ends a download.
        assertEquals(13, done.get(0).arg1);
        assertEquals("下载完成", ((TextView) dialog.findViewById(R.id.progressTxtView)).getText().toString());
        // The file must be written under FileUtils.rootDir with the .apk name, byte for byte as
        // the gateway served it.
        assertArrayEquals(file, Files.readAllBytes(new File(FileUtils.rootDir + "jinxiaocun.apk").toPath()));
        // the install step hands the package to the system installer
        dialog.findViewById(R.id.surebutton).performClick();
        // The sure button starts an activity of the Android package MIME type, which hands the
        // file to the system installer.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void fileOfOneByteOverAKibibyteIsDownloadedWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 1025 is 1024 + 1, so the last byte falls outside any whole kibibyte and must still reach
        // the saved file.
        byte[] file = new byte[1025];
        Arrays.fill(file, (byte) 'x');
        String url = gateway.server().rootUrl() + "/files/kucun.apk";
        gateway.server().state.files.put(url, file);
        List<Message> done = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done.add(Message.obtain(msg));
            }
        };
        shadowOf(app).clearStartedServices();
        PosServiceLauncher.startFileService(app, "kucun", url, handler);
        Robolectric.buildService(PosService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The dialog must be built here as well, since the service started it and the download
        // reports through it.
        Robolectric.buildActivity(UpdateVersionDialog.class, shadowOf(app).getNextStartedActivity()).setup();
        long end = System.currentTimeMillis() + 15000;
        while (done.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        // Exactly one message is expected, so an extra or repeated report fails the test.
        assertEquals(1, done.size());
        assertEquals(13, done.get(0).arg1);
        assertArrayEquals(file, Files.readAllBytes(new File(FileUtils.rootDir + "kucun.apk").toPath()));
    }

    @Test
    public void bluetoothPayRequestOpensTheCheckout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainTestSupport.openMain(gateway);
        // the main screen's /user reply names the cashier, without whom the service refuses requests
        settleUntil(() -> AppData.getInstance().userInfo != null && AppData.getInstance().userInfo.getScr_id() != null);
        // the settings' Bluetooth service switch (on unless turned off)
        shadowOf(app).clearStartedServices();
        // Passing true runs the launcher the way the settings switch does when it is on; no
        // handler is needed, because the result is an activity start.
        PosServiceLauncher.startServiceWithSwitch(true, app, null);
        PosService service = Robolectric.buildService(PosService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Reads the private btConnection field and then its server field, to reach the listening
        // socket that the service opened.
        BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "btConnection"), "server");
        // Simulates a device at the given address connecting, and returns the socket whose streams
        // the test writes and reads.
        BluetoothSocket pc = shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        String request = "{\"encodever\":\"0\",\"tradetype\":\"1\","
                + "\"data\":{\"amount\":\"1250\",\"trade_no\":\"PC001\",\"appid\":\"app1\"}}";
        // A request is framed by a zero-padded four-digit length prefix; this request is 92 ASCII
        // characters, so it is sent as "0092" followed by the JSON.
        shadowOf(pc).getInputStreamFeeder().write((String.format("%04d", request.length()) + request).getBytes(StandardCharsets.UTF_8));
        // Clears the screens that openMain started, so the wait below ends only on the activity
        // that the request opened.
        shadowOf(app).clearNextStartedActivities();
        settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(app).getNextStartedActivity();
        assertEquals(ConsumeActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(3, checkout.getIntExtra("activity", 0));
        // The request's amount must reach the checkout unchanged, as trade_amount 1250 inside the
        // model extra.
        assertTrue(checkout.getStringExtra("model"), checkout.getStringExtra("model").contains("\"trade_amount\":\"1250\""));
        byte[] reply = new byte[64];
        // Reads up to 64 bytes of the service's answer; the test expects a ret of "0" in it.
        int n = shadowOf(pc).getOutputStreamSink().read(reply);
        assertTrue(new String(reply, 0, n, StandardCharsets.UTF_8).contains("\"ret\":\"0\""));
    }
}

