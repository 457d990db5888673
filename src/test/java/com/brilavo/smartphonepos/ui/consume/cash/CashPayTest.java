/*
 * Covers cash payment twice. Through the full checkout, the pay list's cash tile starts
 * CashPayActivity, 20.00 is keyed against 12.34 and the result is handed back to the checkout
 * screen. Alone, open() builds the cash screen with fixed extras, and too little cash must leave
 * it open.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.CheckoutTestSupport;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay list's 现金 tile, cash received, change shown, the sale committed and kept in the local trade store; too little refused. */
@RunWith(RobolectricTestRunner.class)
public class CashPayTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * Builds the cash screen directly with 12.34 due; only the refusal test uses it.
     */
    private CashPayActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashPayActivity.class);
        intent.putExtra("money", "12.34");
        intent.putExtra("currency_sign", "¥");
        CashPayActivity activity = Robolectric.buildActivity(CashPayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the first CashPayFragment among the attached fragments; get() throws if none is
     * attached.
     */
    private static CashPayFragment fragment(CashPayActivity activity) {
        return (CashPayFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CashPayFragment).findFirst().get();
    }

    @Test
    public void cashFromThePayListShowsChangeAndCommitsTheSale() {
        MainTestSupport.login(gateway);
        ConsumeActivity consume = CheckoutTestSupport.checkout(R.id.one, R.id.two, R.id.dot, R.id.three, R.id.four);
        Intent started = CheckoutTestSupport.tapPayTile(consume, "现金");
        assertEquals(CashPayActivity.class.getName(), started.getComponent().getClassName());
        CashPayActivity cash = Robolectric.buildActivity(CashPayActivity.class, started).setup().get();
        // Keys 2, 0 and the collect key, so 20.00 is received.
        for (int id : new int[] {R.id.two, R.id.zero, R.id.shouqian}) {
            cash.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The change shown is 20.00 - 12.34 = 7.66, and the screen then finishes with its result.
        assertTrue(((TextView) cash.findViewById(R.id.chargeTextView)).getText().toString().contains("7.66"));
        assertTrue(cash.isFinishing());

        // Results between separately built Robolectric activities are not delivered on their own,
        // so the cash result is passed to the checkout screen by hand.
        shadowOf(consume).receiveResult(started, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        Intent[] next = new Intent[1];
        MainTestSupport.settleUntil(() -> (next[0] = shadowOf(consume).getNextStartedActivity()) != null);
        assertEquals(PaySuccessActivity.class.getName(), next[0].getComponent().getClassName());
        String ordNo = gateway.lastOrderNo();
        JsonObject order = gateway.server().state.orders.get(ordNo);
        // The server order holds the sale in cents, with status 1.
        assertEquals("1234", order.get("trade_amount").getAsString());
        assertEquals("1", order.get("status").getAsString());
        // the sale stays in the local trade store (the offline trade list and 补打最后一笔 read it)
        TradeCacheDao dao = new TradeCacheDao(consume);
        String mct = PrefsStore.getString(consume, "mct_no", "");
        // The newest cache row for the merchant is this order.
        assertEquals(ordNo, dao.queryLastTrade(PrefsStore.getString(consume, "mct_no", "")).getOrder_id());
        dao.close();
    }

    @Test
    public void tooLittleCashIsRefused() {
        CashPayActivity activity = open();
        CashPayFragment pay = fragment(activity);
        pay.amountEditText.setText("10");
        // 10 is below the 12.34 due; message 1111 is posted straight to the confirm handler, and
        // the screen must stay open.
        pay.confirmHandler.sendEmptyMessage(1111);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
