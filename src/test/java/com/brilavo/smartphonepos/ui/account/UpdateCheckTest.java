/*
 * Tests the /oemver check that the login screen runs. publish writes a version into the gateway's
 * seed before login opens. A ver_num above the app's 1 with a minimum of 0 must show a dialog with
 * the display version. A minimum of 1 must start a service whose OrderItem has use type 10 and
 * whose filename is the last part of down_url.
 */
package com.brilavo.smartphonepos.ui.account;

import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.OrderItem;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The /oemver check on the login screen (the app is version 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * The seed object is changed in place before openLogin, so the /oemver reply already carries
     * these values.
     */
    private void publish(String verNum, String minNum) {
        JsonObject v = gateway.server().state.seed.getAsJsonObject("version");
        v.addProperty("ver_num", verNum);
        v.addProperty("ver_no", "9.9");
        v.addProperty("ver_min_num", minNum);
        // down_url points at the test server itself, and the forced-download test expects its last
        // path segment.
        v.addProperty("down_url", gateway.server().baseUrl() + "/files/pos.apk");
    }

    @Test
    public void newerVersionIsOffered() {
        // ver_num 2 is above the app's 1, and the minimum 0 does not require it, so an offer
        // dialog showing 9.9 is expected.
        publish("2", "0");
        openLogin();
        AccountTestSupport.settleUntil(() -> dialogText().contains("9.9"));
        assertTrue(dialogText(), dialogText().contains("9.9"));
    }

    @Test
    public void minimumVersionForcesTheDownload() {
        // With a minimum of 1 the newer version becomes mandatory.
        publish("2", "1");
        openLogin();
        String[] download = new String[1];
        AccountTestSupport.settleUntil(() -> {
            Intent service;
            // Each poll empties the queue of started services. Only an OrderItem of use type 10
            // counts, and a service without an item is skipped.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                OrderItem item = (OrderItem) service.getSerializableExtra("item");
                if (item != null && item.getUseType() == 10) {
                    download[0] = service.getStringExtra("filename");
                }
            }
            // The one-element array lets the lambda keep the filename between polls, and the wait
            // ends once one is found.
            return download[0] != null;
        });
        // pos.apk is the last path segment of the down_url that publish set.
        assertEquals("pos.apk", download[0]);
    }
}
