/*
 * Checks that the heartbeat service turns a payment made at the gateway into a merchant
 * notification, a spoken amount and a read mark, and that its location report brings back the shop
 * fence. Each test opens the main screen against the gateway rule, puts a paid order or a location
 * fix in place, then builds HeartbeatService by hand and runs the main looper until the expected
 * effect shows. The service is destroyed in a finally block, so a failed assertion does not leave
 * it beating into the next test. The voice-switch tests share one helper and differ only in the
 * switch value.
 */
package com.brilavo.smartphonepos.service;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.baidu.tts.client.SpeechSynthesizer;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The heartbeat learns of a customer's payment, fetches its message and speaks the amount. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {

    /**
     * The phrase the speech engine records for the 1250 order below, which carries the amount as
     * 12.5.
     */
    private static final String SPOKEN = "您已收款12.5元";

    /**
     * The rule gives each test its own gateway server; tests add orders, terminals and files to
     * its state and read back what the app changed there.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * Counts only exact matches in the synthesizer's whole recorded list, so callers subtract a
     * count taken earlier to get what one run spoke.
     */
    private static long timesSpoken() {
        return SpeechSynthesizer.getSpoken().stream().filter(SPOKEN::equals).count();
    }

    /**
     * Opens the main screen with the voice switch as given; a customer pays 12.50; runs the heartbeat until the order is
     * notified (and spoken, when the switch is on). Returns how often the amount was spoken meanwhile.
     */
    private long heartbeatAfterPayment(boolean voice) {
        Application app = RuntimeEnvironment.getApplication();
        MainTestSupport.openMain(gateway);
        // The switch is stored before the heartbeat is created, so the first beats already see the
        // chosen value.
        new SecurePrefs(app, "sharedpreferencesName").putBoolean("voiceSpeechSwith", voice);
        // A time-based order number gives each run a fresh key in the gateway's order map.
        String ordNo = "1" + System.currentTimeMillis();
        JsonObject order = new JsonObject();
        order.addProperty("ord_no", ordNo);
        order.addProperty("ord_mct_id", PrefsStore.getString(app, "mct_no", ""));
        // Amounts are in hundredths: 1250 is the 12.50 payment that SPOKEN reads as 12.5.
        order.addProperty("trade_amount", "1250");
        order.addProperty("status", "2");
        gateway.server().state.orders.put(ordNo, order);
        assertTrue(gateway.pay(ordNo));

        // Speech from earlier tests stays in the recorded list, so the baseline keeps it out of
        // the result.
        long before = timesSpoken();
        ServiceController<HeartbeatService> heartbeat = Robolectric.buildService(HeartbeatService.class).create();
        try {
            // The order counts as notified once the pushOrderList value in the encrypted prefs is
            // no longer empty.
            BooleanSupplier notified = () -> !new SecurePrefs(app, "sharedpreferencesName")
                    .getString("pushOrderList", "").isEmpty();
            // a heartbeat every 5 s: give a slow machine a few of them
            settleUntil(notified);
            // A second wait, because one wait can end before the beat that picks up the payment
            // has run.
            settleUntil(notified);
            assertTrue(notified.getAsBoolean());
            // With the switch off this wait ends at once, so the off case returns what was spoken
            // by the time of the notification, expected to be zero.
            settleUntil(() -> !voice || timesSpoken() > before);
            return timesSpoken() - before;
        } finally {
            heartbeat.destroy();
        }
    }

    @Test
    public void paymentIsSpoken() {
        assertEquals(1, heartbeatAfterPayment(true));
    }

    @Test
    public void voiceSwitchOffSpeaksNothing() {
        assertEquals(0, heartbeatAfterPayment(false));
    }

    /** Tapping the order's notification marks its message read at the gateway, also for a long message id. */
    @Test
    public void tappedNotificationMarksItsMessageRead() {
        Application app = RuntimeEnvironment.getApplication();
        MainTestSupport.openMain(gateway);
        String ordNo = "1" + System.currentTimeMillis();
        JsonObject order = new JsonObject();
        order.addProperty("ord_no", ordNo);
        order.addProperty("ord_mct_id", PrefsStore.getString(app, "mct_no", ""));
        order.addProperty("trade_amount", "1250");
        order.addProperty("status", "2");
        // An 11-digit message id is larger than the int maximum 2147483647, so it cannot serve
        // whole as a notification id.
        order.addProperty("msg_id", "12345678901");
        gateway.server().state.orders.put(ordNo, order);
        assertTrue(gateway.pay(ordNo));

        ServiceController<HeartbeatService> heartbeat = Robolectric.buildService(HeartbeatService.class).create();
        try {
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            // The test expects notification id 345678901, the last nine digits of the message id
            // 12345678901.
            BooleanSupplier notified = () -> shadowOf(manager).getNotification(345678901) != null;
            settleUntil(notified);
            settleUntil(notified);
            Notification n = shadowOf(manager).getNotification(345678901);
            // Replays the intent saved in the notification's PendingIntent as a new start command,
            // the same as a tap on it.
            heartbeat.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 2);
            // The gateway adds msg_read to the order once the app reports the message as read.
            BooleanSupplier read = () -> gateway.server().state.orders.get(ordNo).has("msg_read");
            settleUntil(read);
            assertTrue(read.getAsBoolean());
        } finally {
            heartbeat.destroy();
        }
    }

    /** The location report brings back the shop's fence; a terminal within it still opens the checkout. */
    @Test
    public void aTerminalWithinItsShopsFenceStillTakesPayments() {
        // The location property fixes the position the report sends; it is cleared in the outer
        // finally so other tests get no fixed location.
        System.setProperty("amap.location", "34.341568,108.940174,陕西省西安市莲湖区示例路1号,陕西省,西安市,莲湖区");
        // The static fence is cleared first, so the wait below can only end on a fence that this
        // test's report brought back.
        AppData.shopFence = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        try {
            MainGroupActivity main = MainTestSupport.openMain(gateway);
            ServiceController<HeartbeatService> heartbeat = Robolectric.buildService(HeartbeatService.class).create();
            try {
                settleUntil(() -> AppData.shopFence != null);
                // Drains the activities the main screen started while opening, so the next read
                // sees only what the button click started.
                while (shadowOf(main).getNextStartedActivity() != null) {
                    // the screens that the start opened
                }
                main.findViewById(R.id.goToCashButton).performClick();
                Intent next = shadowOf(main).getNextStartedActivity();
                // When no activity starts, the latest toast is compared instead, so a refusal
                // shows its own text in the failure message.
                assertEquals(ConsumeActivity.class.getName(), next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getClassName());
            } finally {
                heartbeat.destroy();
            }
        } finally {
            System.clearProperty("amap.location");
        }
    }
}
