/*
 * Robolectric end-to-end test of completing a pre-authorisation against the gateway server held by
 * GatewayRule. It logs in, opens the net-pay page in pre-authorisation mode and scans a payer
 * code, then polls the server's order map until that order carries a code_bin. A second net-pay
 * page in completion mode takes the first order's number, which starts PreAuthActivity; the
 * code_bin is keyed in on its digit buttons, PreAuthConfirmActivity follows, and confirming there
 * starts PaySuccessActivity. Each next screen is built from the intent the previous one started,
 * so the steps must run in this order.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.preauth.PreAuthActivity;
import com.brilavo.smartphonepos.ui.consume.preauth.PreAuthConfirmActivity;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A scanned pre-authorisation is completed: its order's code scanned, the authorisation code typed
 * (/codeBin/uniqueOrdNoSelect), the completion confirmed (/codeBin/finishPreAuthorization), the success page.
 */
@RunWith(RobolectricTestRunner.class)
public class PreAuthTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * Polls for at most 20 s of wall-clock time: each round advances the main looper by 200 ms of
     * simulated time, then sleeps 50 ms so work off the main thread can progress. On timeout it
     * returns quietly and the caller's assertion reports the failure.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** The scan page as the pay page opens it (PayConsumeFragment, pay action 2) for an order of fen. */
    private static NetPayFragment scanPage(String ordNo, String fen, boolean auth, boolean finish) {
        PayOrderModel order = new PayOrderModel();
        order.setOrd_no(ordNo);
        order.setOriginal_amount(fen);
        order.setTrade_amount(fen);
        order.setPmt_tag("Weixin");
        PayOrderResultModel result = new PayOrderResultModel();
        result.setOrd_no(ordNo);
        result.setOriginal_amount(fen);
        result.setTrade_amount(fen);
        result.setPmt_tag("Weixin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetPayActivity.class);
        intent.putExtra("model", AppData.gson.toJson(result));
        intent.putExtra("payListModel", AppData.gson.toJson(order));
        intent.putExtra("type", 2);
        intent.putExtra("title", "微信支付");
        // Both calls in the test set exactly one of these two flags: true/false starts a
        // pre-authorisation, false/true completes one.
        intent.putExtra("isAllAuth", auth);
        intent.putExtra("isAllAuthFinish", finish);
        NetPayActivity activity = Robolectric.buildActivity(NetPayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (NetPayFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NetPayFragment).findFirst().get();
    }

    @Test
    public void preAuthorisationIsCompletedWithItsCode() throws Exception {
        MainTestSupport.login(gateway);
        // Authorises 2500 fen for order ...0101 by scanning a payer code.
        scanPage("20260101000101", "2500", true, false).onCodeScanned("134567890123456789");
        JsonObject[] preAuth = new JsonObject[1];
        // A one-element array lets the lambda both store the server's order object and test it;
        // the loop ends once the order has a code_bin.
        runUntil(() -> (preAuth[0] = gateway.server().state.orders.get("20260101000101")) != null && preAuth[0].has("code_bin"));
        String codeBin = preAuth[0].get("code_bin").getAsString();

        // The completion page is opened for 2000 fen, less than the 2500 authorised.
        NetPayFragment finish = scanPage("20260101000102", "2000", false, true);
        ShadowActivity scan = shadowOf(finish.getActivity());
        // Emptying the started-activity list makes the next read return the screen the scan
        // starts.
        while (scan.getNextStartedActivity() != null) {
            // the screens the login opened
        }
        // In completion mode the first order's number is scanned, not a payer code.
        finish.onCodeScanned("20260101000101");
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = scan.getNextStartedActivity()) != null);
        assertEquals(PreAuthActivity.class.getName(), next[0].getComponent().getClassName());

        PreAuthActivity auth = Robolectric.buildActivity(PreAuthActivity.class, next[0]).setup().get();
        // Index equals the digit, so c - '0' turns '7' into 7 and picks R.id.seven; codeBin is
        // assumed to hold only digits.
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.night};
        for (char c : codeBin.toCharArray()) {
            auth.findViewById(keys[c - '0']).performClick();
        }
        auth.findViewById(R.id.shouqian).performClick();
        runUntil(() -> (next[0] = shadowOf(auth).getNextStartedActivity()) != null);
        assertEquals(PreAuthConfirmActivity.class.getName(), next[0].getComponent().getClassName());
        // The typed code must be forwarded to the confirm screen unchanged.
        assertEquals(codeBin, next[0].getStringExtra("code_bin"));

        PreAuthConfirmActivity confirm = Robolectric.buildActivity(PreAuthConfirmActivity.class, next[0]).setup().get();
        confirm.findViewById(R.id.btnOk).performClick();
        runUntil(() -> (next[0] = shadowOf(confirm).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(PaySuccessActivity.class.getName(), next[0].getComponent().getClassName());
        // These read the object captured from the server's order map earlier, so they pass only if
        // completion updates that same object: pre_authorized becomes "2" and trade_amount the
        // completed 2000 rather than the authorised 2500.
        assertEquals("2", preAuth[0].get("pre_authorized").getAsString());
        assertEquals("2000", preAuth[0].get("trade_amount").getAsString());
    }
}
