package com.brilavo.smartphonepos.ui.consume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;
import com.brilavo.smartphonepos.ui.consume.wxpay.NetPayActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** QR pay (the wallet from the gateway's pay list, QR chosen on the choice page): /payorder's QR code shown, the payer pays, /paystatus polling ends in the success page; the sale is kept once in the local trade store. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /** Runs the main looper, moving its clock on so the polling timers fire, until done holds (at most 20 s). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    @Test
    public void qrCodeIsShownAndPaidOrderOpensSuccessPage() throws Exception {
        MainTestSupport.login(gateway);
        // the pay list comes from /paylist: a wallet offers QR and scan pay ("2,3"), so the choice page opens
        AppData.getInstance().payTypes = null;
        ConsumeActivity consume = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.one, R.id.zero, R.id.zero, R.id.shouqian}) {
            consume.findViewById(id).performClick();
        }
        runUntil(() -> consume.payConsumeFragment != null);
        PayConsumeFragment pay = consume.payConsumeFragment;
        int wallet = 0;
        while (!"Weixin".equals(pay.payTypes.get(wallet).getPmt_tag())) {
            wallet++;
        }
        ShadowActivity shadowConsume = shadowOf(consume);
        while (shadowConsume.getNextStartedActivity() != null) {
            // drop the screens the login opened
        }
        new PayTypeClickListener(pay).onItemClick(null, null, wallet, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consume.currentFragment instanceof ChooseNetPayFragment);
        consume.currentFragment.getView().findViewById(R.id.netPayButton1).performClick();

        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowConsume.getNextStartedActivity()) != null);
        assertEquals(NetPayActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(1, started[0].getIntExtra("type", 0));

        ActivityController<NetPayActivity> netPay = Robolectric.buildActivity(NetPayActivity.class, started[0]).setup();
        ImageView qr = (ImageView) netPay.get().findViewById(R.id.alipayimg);
        runUntil(() -> qr.getDrawable() != null);
        assertNotNull(qr.getDrawable());

        assertTrue(gateway.pay(gateway.lastOrderNo()));
        runUntil(() -> netPay.get().isFinishing());
        ShadowActivity shadowNetPay = shadowOf(netPay.get());
        assertEquals(1, shadowNetPay.getResultIntent().getIntExtra("end", 0));

        shadowConsume.receiveResult(started[0], shadowNetPay.getResultCode(), shadowNetPay.getResultIntent());
        runUntil(() -> (started[0] = shadowConsume.getNextStartedActivity()) != null);
        assertEquals(PaySuccessActivity.class.getName(), started[0].getComponent().getClassName());
        TradeCacheDao dao = new TradeCacheDao(consume);
        assertEquals(0, dao.queryTradesByOtherTypes(PrefsStore.getString(consume, "mct_no", "")).size());
        // the sale is kept once in the local trade store
        assertEquals(1, dao.queryTradesByType(PrefsStore.getString(consume, "mct_no", ""), 1).size());
        dao.close();
    }
}
