package com.brilavo.smartphonepos.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: first install, certificate by SMS code, terminal number and online, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void certificateBySmsCodeReachesMainScreen() {
        InitializationActivity activity = AccountTestSupport.install(gateway);
        assertFalse(PrefsStore.getString(activity, "merchant_public_key", "").isEmpty());
        assertTrue(PrefsStore.getString(activity, "tml_no", "").startsWith("T"));
        assertEquals(32, PrefsStore.getString(activity, "tml_token", "").length());
        assertFalse(PrefsStore.getBoolean(activity, "isAtv", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());
    }
}
