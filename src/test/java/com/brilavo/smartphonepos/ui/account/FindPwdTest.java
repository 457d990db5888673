/*
 * Resets a password through the find-password screen: it asks for an SMS code for the account,
 * types the code and a new password twice, and confirms. The test then checks that the gateway
 * stores the SHA-1 of the new password for that cashier and that the screen returns to login.
 */
package com.brilavo.smartphonepos.ui.account;

import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.settle;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Find/reset the password by SMS code at /user/forgetpass, then back to login. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void resetBySmsCodeThenBackToLogin() throws Exception {
        FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(activity, R.id.phoneEditView, "cashier01");
        activity.findViewById(R.id.getCodeButton).performClick();
        // The gateway issues the code asynchronously, so the test waits until a code exists for
        // the number it holds for this cashier.
        AccountTestSupport.settleUntil(() -> gateway.smsCode("13800138001") != null);
        // A further settle lets the screen handle the code request's reply before the fields are
        // filled.
        settle();
        type(activity, R.id.codeEditView, gateway.smsCode("13800138001"));
        type(activity, R.id.passwordEditView, "abc12345");
        type(activity, R.id.passwordEditView2, "abc12345");
        activity.findViewById(R.id.sureButton).performClick();
        AccountTestSupport.settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The gateway keeps the SHA-1 digest and not the plain password, so the expected value is
        // hashed the same way.
        assertEquals(Crypto.sha1("abc12345"),
                gateway.server().state.cashiers.get("cashier01").get("password").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
