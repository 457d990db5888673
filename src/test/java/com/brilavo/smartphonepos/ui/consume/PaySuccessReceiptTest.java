/*
 * Checks that finishing a wallet payment opens the success page, and that building that page
 * prints as many pages as printCount asks for. The test logs in, keys 12 on the checkout screen
 * and fixes the pay fragment's selected pay type by hand. It then feeds the order's JSON to
 * onPayFinished and builds the success activity from the intent that call started.
 */
package com.brilavo.smartphonepos.ui.consume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The success page of a finished payment prints the copies set in print settings. */
@RunWith(RobolectricTestRunner.class)
public class PaySuccessReceiptTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void successPagePrintsTheSetNumberOfCopies() throws Exception {
        // Logging in opens screens of its own; their intents are drained further down.
        MainTestSupport.login(gateway);
        List<PayTypeData> types = new ArrayList<PayTypeData>();
        PayTypeData wallet = new PayTypeData();
        wallet.setPmt_tag("Weixin");
        wallet.setPmt_name("微信支付");
        wallet.setPmt_type("3");
        wallet.setPmt_ticket_icon("");
        types.add(wallet);
        AppData.getInstance().payTypes = types;
        ConsumeActivity consume = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.one, R.id.two, R.id.shouqian}) {
            consume.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        PayConsumeFragment pay = consume.payConsumeFragment;
        // The fragment's list, selected index and order tag are set directly so onPayFinished sees
        // the wallet as the chosen pay type.
        pay.payTypes = types;
        pay.selectedPayIndex = 0;
        pay.payOrder.setPmt_tag("Weixin");
        pay.payOrder.setPmt_name("微信支付");
        ShadowActivity shadowConsume = shadowOf(consume);
        // Each call pops one started intent; emptying the queue means the next one read is the
        // intent onPayFinished starts.
        while (shadowConsume.getNextStartedActivity() != null) {
            // drop the screens the login opened
        }
        AppData.printType = 8;
        AppData.printCount = 2;

        pay.onPayFinished(AppData.gson.toJson(pay.payOrder));
        Intent success = shadowConsume.getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());

        // Pages are counted against what is already recorded, so prints from earlier work don't
        // count toward the two copies.
        int before = android.device.PrinterManager.getPrintedPages().size();
        Robolectric.buildActivity(PaySuccessActivity.class, success).setup();
        long end = System.currentTimeMillis() + 20000;
        // Polls for at most 20 s, draining the main looper and sleeping 50 ms between checks so
        // printing that runs off the main thread can catch up; the assert after it fails if two
        // new pages never appear.
        while (android.device.PrinterManager.getPrintedPages().size() < before + 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(before + 2, android.device.PrinterManager.getPrintedPages().size());
    }
}
