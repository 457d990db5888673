/*
 * Follows a first install from login to the main screen, then logs in again to show that the kept
 * certificate skips the SMS step. install drives login and the SMS certificate up to the
 * activation fragment; the test then chooses later, confirms the currency, and runs the start-up
 * work that PosService would do. started waits for and consumes the next activity a screen opens.
 */
package com.brilavo.smartphonepos.ui.account;

import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.runStartUp;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.settle;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.settleUntil;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * First install: certificate by SMS code, terminal number and online, activation (later, on trial),
 * currency, then the main screen; the certificate is kept, so the next login goes to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * The fragment currently in the main container, which shows the setup step.
     */
    private static Fragment shown(InitializationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    private static String started(Activity activity) {
        // Waits first, since screens start the next activity only after the gateway replies;
        // reading it also removes it, so each call sees a new start.
        settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void installGoesThroughActivationAndCurrencyAndTheNextLoginNeedsNoSms() {
        InitializationActivity setup = AccountTestSupport.install(gateway);
        // After the certificate step the merchant's public key is stored, along with a terminal
        // number starting with T and a 32-character token.
        assertFalse(PrefsStore.getString(setup, "merchant_public_key", "").isEmpty());
        assertTrue(PrefsStore.getString(setup, "tml_no", "").startsWith("T"));
        assertEquals(32, PrefsStore.getString(setup, "tml_token", "").length());
        // The terminal is not activated yet, which is why the activation fragment comes next.
        assertFalse(PrefsStore.getBoolean(setup, "isAtv", true));
        assertTrue(String.valueOf(shown(setup)), shown(setup) instanceof TerminalAtvFragment);
        // Choosing later skips activation and moves on to the currency step.
        setup.findViewById(R.id.later).performClick();
        settle();
        assertTrue(String.valueOf(shown(setup)), shown(setup) instanceof CurrencyChoiceFragment);
        setup.findViewById(R.id.confirm).performClick();
        // Confirming the currency asks for init type 15; runStartUp runs it, and only then is the
        // main screen opened.
        runStartUp();
        assertEquals(MainGroupActivity.class.getName(), started(setup));

        // the next start: the same user logs in again
        LoginActivity again = AccountTestSupport.openLogin();
        type(again, R.id.phoneEditView, "cashier01");
        type(again, R.id.passwordEditView, "123456");
        again.findViewById(R.id.loginButton).performClick();
        // With the certificate kept, login goes straight to the start-up work without the SMS
        // step.
        runStartUp();
        assertEquals(MainGroupActivity.class.getName(), started(again));
    }
}
