/*
 * Registers a new cashier from the login screen against GatewayRule's fake server. openFromLogin
 * grants permissions, starts LoginActivity and builds RegisterActivity from the intent its
 * register button starts. fill types the mobile, password and referee code, and page reads the
 * fragment in R.id.main, which moves from RegisterFragment to CheckPhoneFragment to
 * RegisterFinishFragment. One test follows the SMS-code path through to the main screen; the other
 * checks the refusals that keep the flow on the first page.
 */
package com.brilavo.smartphonepos.ui.account.register;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.LoginActivity;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Self-registration from the login screen: /register, the SMS code, /register/check, certificate, terminal. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    private static RegisterActivity openFromLogin() {
        // These permissions are granted before LoginActivity is built, so its start finds them
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settleUntil(() -> login.findViewById(R.id.register) != null);
        login.findViewById(R.id.register).performClick();
        // The register button only records an intent on the shadow; the test builds
        // RegisterActivity from that intent itself.
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void fill(RegisterActivity activity, String mobile) {
        ((EditText) activity.findViewById(R.id.phoneEditView)).setText(mobile);
        ((EditText) activity.findViewById(R.id.pwdEditText)).setText("abc123");
        ((EditText) activity.findViewById(R.id.refereeEditText)).setText("R0001");
    }

    private static Fragment page(RegisterActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    @Test
    public void registerBySmsCodeUpToTheTerminal() {
        RegisterActivity activity = openFromLogin();
        fill(activity, "13912345678");
        activity.findViewById(R.id.nextButton).performClick();
        settleUntil(() -> page(activity) instanceof CheckPhoneFragment && page(activity).getView() != null);

        activity.findViewById(R.id.get).performClick();
        settleUntil(() -> activity.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.code)).setText(gateway.smsCode("13912345678"));
        activity.findViewById(R.id.confirm).performClick();
        settleUntil(() -> page(activity) instanceof RegisterFinishFragment && page(activity).getView() != null);

        // The server holds Crypto.sha1 of the typed password rather than the typed text.
        assertEquals(Crypto.sha1("abc123"),
                gateway.server().state.cashiers.get("13912345678").get("password").getAsString());
        assertFalse(PrefsStore.getString(activity, "merchant_public_key", "").isEmpty());
        // A finished registration leaves a non-empty merchant public key and a 32-character
        // tml_token in PrefsStore.
        assertEquals(32, PrefsStore.getString(activity, "tml_token", "").length());
        assertTrue(gateway.server().state.qrcodes.containsKey("R0001"));
        activity.findViewById(R.id.enter).performClick();
        assertEquals(MainGroupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badMobileAndUntickedTermsAreRefused() {
        RegisterActivity activity = openFromLogin();
        // 12345678901 is refused with the phone_format toast, while 13912345678 passes the same
        // check further down.
        fill(activity, "12345678901");
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(activity.getString(R.string.phone_format), ShadowToast.getTextOfLatestToast());

        fill(activity, "13912345678");
        ((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(false);
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(activity.getString(R.string.agree_agreement), ShadowToast.getTextOfLatestToast());
        // Idling the looper runs any pending fragment transaction, so the RegisterFragment check
        // shows that no page change was queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof RegisterFragment);

        // The agreement link opens UserAgreementActivity as a separate screen.
        activity.findViewById(R.id.protorlTxtView).performClick();
        assertEquals(UserAgreementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
