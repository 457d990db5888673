/*
 * Runs card payments end to end in Robolectric against an in-process AcquirerHost that is started
 * fresh for each test. The @Before step loads TMK into the pinpad and points the communication
 * settings and GlobalTransData at that host. enterPin types the PIN once the security manager
 * opens an entry, and runUntil advances the main looper while real threads talk to the host. The
 * sale test checks the host record, the stored swipe trade, its removal after commit and the paid
 * gateway order; the other tests cover the balance dialog and a decline that stores nothing.
 */
package com.brilavo.smartphonepos.ui.consume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.codes.TransactionMessages;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.model.PayBackModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.dorvotro.DorvoTroActivity;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.security.PosSecurityManager;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.services.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import acquirer.AcquirerHost;

/**
 * A bank card on the terminal's own reader, PIN on the pad, the acquirer host approves, the trade is stored and
 * committed; a declined card says so. The card balance query (the cashier hub's tile opens CheckAmtActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /**
     * The same key string goes to AcquirerHost and into the pinpad, so both ends share it.
     */
    static final String TMK = "0123456789ABCDEFFEDCBA9876543210";

    @Rule
    public GatewayRule gateway = new GatewayRule();

    AcquirerHost host;

    @Before
    public void terminal() throws Exception {
        host = new AcquirerHost(TMK);
        // Because start(0) is followed by getPort() when the settings are built, the port the host
        // actually holds is the one used.
        host.start(0);
        // what key download and the communication settings leave on the terminal
        PosSecurityManager.getDefault().reset();
        assertTrue(ServiceManager.getInstence().getPinpad().loadMainKey(TMK));
        CommuParams params = new CommuParams();
        params.setIp("127.0.0.1");
        params.setPort(host.getPort());
        params.setType(0);
        params.setTimeout(10);
        Commu.getInstence().setCommuParams(params);
        GlobalTransData g = GlobalTransData.getInstance();
        g.init(RuntimeEnvironment.getApplication());
        g.setTpdu("6000030000");
        g.setTerminalId("12345678");
        g.setMerchantId("123456789012345");
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    private static void enterPin() throws InterruptedException {
        // Waits for the card flow to open a PIN entry, then types six digits followed by 0x0D to
        // close it.
        runUntil(() -> PosSecurityManager.getDefault().isPinEntryActive());
        for (char c : "123456".toCharArray()) {
            PosSecurityManager.getDefault().inputKey(c);
        }
        PosSecurityManager.getDefault().inputKey(0x0D);
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The cap is 20 seconds of wall-clock time; on timeout the method returns quietly and the
        // next assertion reports the failure.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The real sleep lets the host's socket threads and the card flow's workers run
            // between looper steps.
            Thread.sleep(50);
        }
    }

    @Test
    public void cardSaleIsApprovedStoredAndCommitted() throws Exception {
        MainTestSupport.login(gateway);
        // Keys two and five make 25, which the host records as 000000002500, twelve digits in
        // hundredths.
        ConsumeActivity consume = CheckoutTestSupport.checkout(R.id.two, R.id.five);
        PayConsumeFragment pay = consume.payConsumeFragment;
        ShadowActivity shadowConsume = shadowOf(consume);
        Intent started = CheckoutTestSupport.tapPayTile(consume, "银行卡");
        assertEquals(DorvoTroActivity.class.getName(), started.getComponent().getClassName());

        // The card is presented before DorvoTroActivity is built, so the reader it starts can find
        // it.
        PosCardManager.getDefault().presentMagCard(null, "6222021234567890123=29122011234", null);
        ActivityController<DorvoTroActivity> reader = Robolectric.buildActivity(DorvoTroActivity.class, started).setup();
        enterPin();
        runUntil(() -> reader.get().isFinishing());

        assertEquals(1, host.getRecords().size());
        assertEquals("000000002500", host.getRecords().get(0).amount);
        ShadowActivity shadowReader = shadowOf(reader.get());
        assertEquals(1, shadowReader.getResultIntent().getIntExtra("end", 0));
        TradeDao dao = new TradeDao(consume);
        // Before the result reaches ConsumeActivity, the approved trade is held as a
        // swiped-success row for this order.
        assertNotNull(dao.queryTradeSwipSuc(pay.payOrder.getOrd_no()));

        // The reader's result is delivered by hand because the reader was built as a separate
        // activity.
        shadowConsume.receiveResult(started, shadowReader.getResultCode(), shadowReader.getResultIntent());
        // A one-slot array lets the lambda keep the intent it pulled, since captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowConsume.getNextStartedActivity()) != null);
        assertEquals(PaySuccessActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(pay.payOrder.getOrd_no(), gateway.lastOrderNo());
        // the committed card sale is paid at the gateway, so it can be refunded
        assertEquals("1", gateway.server().state.orders.get(gateway.lastOrderNo()).get("status").getAsString());
        // The committed trade's swiped row is gone, whereas it was present before the result was
        // delivered.
        assertNull(dao.queryTradeSwipSuc(pay.payOrder.getOrd_no()));
        dao.close();
    }

    @Test
    public void balanceQueryShowsTheCardsBalance() throws Exception {
        // Balances are in hundredths, so 98765 is shown as ￥987.65.
        host.setBalance("6222021234567890123", 98765);
        PosCardManager.getDefault().presentMagCard(null, "6222021234567890123=29122011234", null);
        Robolectric.buildActivity(CheckAmtActivity.class).setup();
        enterPin();
        runUntil(() -> MainTestSupport.dialogText().contains("当前余额"));
        String shown = MainTestSupport.dialogText();
        // Only the line that starts at the balance label is kept, so no other dialog line can
        // satisfy endsWith.
        shown = shown.substring(shown.indexOf("当前余额")).split("\n")[0];
        assertTrue(shown, shown.endsWith("￥987.65"));
    }

    @Test
    public void declinedCardShowsTheHostsReasonAndStoresNoTrade() throws Exception {
        // 1000 hundredths is 10.00, below the 25.0 sale that the intent asks for.
        host.setBalance("6222021234567890123", 1000);
        PayOrderModel order = new PayOrderModel();
        order.setOrd_no("9001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DorvoTroActivity.class);
        // The reader is started directly with an empty PayBackModel and order 9001, skipping
        // checkout; money is passed as text.
        intent.putExtra("model", AppData.gson.toJson(new PayBackModel()));
        intent.putExtra("listmodel", AppData.gson.toJson(order));
        intent.putExtra("money", "25.0");
        PosCardManager.getDefault().presentMagCard(null, "6222021234567890123=29122011234", null);
        DorvoTroActivity reader = Robolectric.buildActivity(DorvoTroActivity.class, intent).setup().get();
        enterPin();
        // The expected text comes from the app's own TransactionMessages for this response code,
        // so the test follows its wording.
        String declined = TransactionMessages.buildResultMessage(reader, "51");
        runUntil(() -> MainTestSupport.dialogText().contains(declined));

        assertTrue(MainTestSupport.dialogText(), MainTestSupport.dialogText().contains(declined));
        // A decline leaves no host record, sets no result for the caller and stores no trade for
        // order 9001.
        assertTrue(host.getRecords().isEmpty());
        assertNull(shadowOf(reader).getResultIntent());
        TradeDao dao = new TradeDao(reader);
        assertNull(dao.queryTradeSwipSuc("9001"));
        dao.close();
    }
}
