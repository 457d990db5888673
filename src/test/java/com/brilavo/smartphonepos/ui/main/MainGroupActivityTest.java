/*
 * Checks the main screen after the shared login: it starts the heartbeat service, stores platform
 * info taken from the gateway's reply, and answers back on the home page by opening hand-over. In
 * the edition flagged by AppData.isPartnerNBuild, it also shows a dialog asking to change the
 * login password, and that dialog's confirm button opens the management screen. Each test gets its
 * own GatewayRule, and openMain returns only once the home page fragment has a view.
 */
package com.brilavo.smartphonepos.ui.main;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.service.HeartbeatService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.sysmanage.ManageActivity;
import com.brilavo.smartphonepos.ui.handover.HandOverActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main shell fetches the organ (/organ), starts the heartbeat; back on the home page opens hand-over; a
 * password that the login found too simple is asked to be changed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainGroupActivityTest {

    /**
     * Serves the gateway replies that both the login inside openMain and the main screen's own
     * requests read.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void startLoadsUserAndHeartbeatAndBackOpensHandOver() {
        MainGroupActivity main = openMain(gateway);
        boolean heartbeat = false;
        // Drains every service the start began; the flag is OR-ed so their order does not matter,
        // and an intent without a component is skipped rather than dereferenced.
        for (Intent service; (service = shadowOf(main).getNextStartedService()) != null; ) {
            heartbeat |= service.getComponent() != null && HeartbeatService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(heartbeat);
        // The platform info is written when the reply is handled, so the looper runs until the
        // setting is non-empty before its content is checked.
        settleUntil(() -> !PrefsStore.getString(main, "curr_platform_info", "").isEmpty());
        assertTrue(PrefsStore.getString(main, "curr_platform_info", "").contains("1001"));

        // onKeyDown must report the back key as consumed; the activity it started is looked for
        // below among all started intents.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        boolean handOver = false;
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            handOver |= HandOverActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(handOver);
    }

    @Test
    public void weakPasswordAtLoginAsksToChangeIt() {
        AppData.isPartnerNBuild = true; // the edition whose login checks the password's strength
        // The flag is set before openMain because the login inside it is where the strength check
        // runs.
        MainGroupActivity main = openMain(gateway);
        Dialog ask = null;
        // Only dialogs still showing count, so an earlier dialog that was dismissed cannot satisfy
        // the check; if several match, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && MainTestSupport.textOf(d.getWindow().getDecorView()).contains("修改密码")) {
                ask = d;
            }
        }
        assertNotNull("123456 is too simple: the main screen asks to change it", ask);
        // Start-up screens are drained so that the next started activity after the click is the
        // one the confirm button opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        ask.findViewById(R.id.surebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing page extra fails this check instead of
        // passing.
        assertEquals(1, next.getIntExtra("page", 0));
    }
}
