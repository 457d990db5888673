/*
 * Drives LoginActivity under Robolectric against the gateway that GatewayRule provides, using
 * AccountTestSupport helpers to open the screen, type into fields and run pending work until a
 * condition holds. A good login must leave a 32-character token, the merchant number and an AES
 * key in PrefsStore, and then start InitializationActivity with step 6. Each wrong password must
 * raise verifCodeTime by one, and the captcha row appears after the third. Empty fields are
 * refused with a toast. So is the name demotest when it has no password.
 */
package com.brilavo.smartphonepos.ui.account;

import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.login;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.openLogin;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.settle;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.settleUntil;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in at /user/login; wrong password count and captcha; empty fields. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit builds a new test object for each method, so each test gets its own GatewayRule
     * instance.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void loginStoresSessionAndGoesToFirstInstall() {
        // The login helper types the name and password and returns the activity once the login has
        // gone through.
        LoginActivity activity = login("cashier01", "123456");
        // Only the token's length is checked, because its content comes from the gateway.
        assertEquals(32, PrefsStore.getString(activity, "token", "").length());
        assertEquals("800000001", PrefsStore.getString(activity, "mct_no", ""));
        assertFalse(PrefsStore.getString(activity, "aes_key", "").isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitializationActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 means a missing step extra fails this check instead of matching by
        // accident.
        assertEquals(6, next.getIntExtra("step", 0));
    }

    @Test
    public void wrongPasswordIsCountedAndAsksCaptchaAfterThree() {
        LoginActivity activity = openLogin();
        type(activity, R.id.phoneEditView, "cashier01");
        type(activity, R.id.passwordEditView, "wrong99");
        // The captcha row must still be hidden before each of the three clicks, including the
        // third, so it may appear only after the third failure.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, activity.findViewById(R.id.verifCodeLayout).getVisibility());
            activity.findViewById(R.id.loginButton).performClick();
            // This copies the loop counter into an effectively final local so the lambda below can
            // read it.
            int failures = i;
            // The wait ends only when the stored counter equals this attempt's number, which shows
            // the reply to this click has been handled and not an earlier one.
            settleUntil(() -> PrefsStore.getInt(activity, "verifCodeTime", 0) == failures);
            // The dialog text is the failure message, so a mismatch shows what the screen actually
            // displayed.
            assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.user_or_pwd_noright)));
            assertEquals((long) i, (long) PrefsStore.getInt(activity, "verifCodeTime", 0));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verifCodeLayout).getVisibility());

        // The right password with the captcha "----" must still be refused: the toast asks for the
        // correct code and no token is stored.
        type(activity, R.id.passwordEditView, "123456");
        type(activity, R.id.verifCodeEditText, "----");
        activity.findViewById(R.id.loginButton).performClick();
        settle();
        assertEquals(activity.getString(R.string.please_enter_right_verifcode), ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsStore.getString(activity, "token", ""));
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity activity = openLogin();
        // With both fields empty, the account message wins; the password message shows only once
        // an account is typed.
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.account_not_null), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.phoneEditView, "cashier01");
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.password_not_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoAccountNameIsNoLoginWithoutPassword() {
        LoginActivity activity = openLogin();
        // The demotest name gets the same empty-password toast and no token, so that name does not
        // skip the password check.
        type(activity, R.id.phoneEditView, "demotest");
        activity.findViewById(R.id.loginButton).performClick();
        settle();
        assertEquals(activity.getString(R.string.password_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsStore.getString(activity, "token", ""));
    }
}
