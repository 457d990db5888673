/*
 * Tests the activation page of InitializationActivity. The page is opened straight away with step
 * 4, or reached through AccountTestSupport.install with the gateway. A code of 19 characters is
 * refused by the app with a toast. A 20-character code is sent and the gateway's refusal leaves
 * isAtv false. "Later" depends on the string pref try: with "8" it shows try_notice formatted with
 * 0 and stays on the page, and with "3" it moves on to CurrencyChoiceFragment.
 */
package com.brilavo.smartphonepos.ui.account;

import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.settle;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Terminal activation, reached from the install, stays in force; "later" runs on the trial days only. */
@RunWith(RobolectricTestRunner.class)
public class TerminalAtvTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * Opens InitializationActivity with the step extra 4 and settles, so the page is ready before
     * fields are typed.
     */
    private static InitializationActivity openActivation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitializationActivity.class);
        intent.putExtra("step", 4);
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void codeShorterThanTwentyIsRefusedByTheApp() {
        InitializationActivity activity = openActivation();
        // This code has 19 characters, one short of the 20 the app requires.
        type(activity, R.id.code, "1234567890123456789");
        activity.findViewById(R.id.confirm).performClick();
        // No settle is needed, because the length check shows its toast at once on the click.
        assertEquals(activity.getString(R.string.wrong_length), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installReachesActivationWhereAnyCodeIsRefusedByTheGateway() {
        // install runs the whole install through the gateway and returns the activity on its
        // activation page.
        InitializationActivity activity = AccountTestSupport.install(gateway);
        type(activity, R.id.code, "ABCDEFGHIJ0123456789");
        activity.findViewById(R.id.confirm).performClick();
        // The wait lasts until the dialog shows the gateway's refusal text.
        AccountTestSupport.settleUntil(() -> dialogText().contains("激活码无效"));
        assertTrue(dialogText(), dialogText().contains("激活码无效"));
        assertFalse(PrefsStore.getBoolean(activity, "isAtv", false));
    }

    @Test
    public void laterGoesOnInTrialAndIsRefusedAfterIt() {
        InitializationActivity activity = openActivation();
        // try is stored as a string. With "8" the click is refused and the dialog shows try_notice
        // with the count 0.
        PrefsStore.putString(activity, "try", "8");
        activity.findViewById(R.id.later).performClick();
        settle();
        assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.try_notice, 0)));
        // The page must not have changed to the currency choice.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof CurrencyChoiceFragment);

        // With "3" the same click goes on to the currency choice.
        PrefsStore.putString(activity, "try", "3");
        activity.findViewById(R.id.later).performClick();
        settle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        // The fragment's text is the failure message, so a wrong page shows which fragment it was.
        assertTrue(String.valueOf(shown), shown instanceof CurrencyChoiceFragment);
    }
}
