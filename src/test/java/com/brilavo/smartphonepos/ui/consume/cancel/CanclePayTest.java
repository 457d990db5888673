/*
 * Covers voiding a bank-card payment on two paths. The first seeds a card order into the trade
 * cache and its slip into the trade store, both under voucher 000123. It then goes through the
 * refund screen to check that this voucher is forwarded to CanclePayActivity, and checks
 * hand-typed vouchers against the store. The second runs a real sale and then its void through the
 * card screens against a local AcquirerHost, with the pinpad, communication settings and terminal
 * data pointed at it. It then compares the host's records with the CardResult each screen returns.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.model.ConsumeRecordModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.dorvotro.DorvoTroActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.dorvotro.sdk.models.CardResult;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.security.PosSecurityManager;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.services.ServiceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import acquirer.AcquirerHost;

/**
 * Void of a card payment: the refund of a card order hands its voucher to CanclePayActivity; there a
 * voucher typed by hand is looked up in the local store; a card sale is voided on the terminal's own
 * reader by its voucher number.
 */
@RunWith(RobolectricTestRunner.class)
public class CanclePayTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void aCardOrderGoesToTheVoidScreenWhichFindsTheTradeByVoucher() {
        MainTestSupport.login(gateway);
        Context ctx = RuntimeEnvironment.getApplication();
        // A bank-card sale as the checkout keeps it: the order in the trade cache, the slip data by voucher.
        PayOrderModel order = new PayOrderModel();
        order.setOrd_no("20261216000077");
        order.setPmt_tag("Kayouzhifu");
        order.setTrade_amount("2500");
        TradeCacheDao cache = new TradeCacheDao(ctx);
        // The cache row stores the encrypted order JSON with its order number, voucher 000123,
        // merchant number, amount in cents (2500 for 25.00) and time.
        cache.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(order)), order.getOrd_no(), "000123",
                PrefsStore.getString(ctx, "mct_no", ""), "2500", "2026-12-16 06:00:00", "1");
        cache.close();
        ConsumeRecordModel slip = new ConsumeRecordModel();
        slip.setCardno("6222021234567890123");
        slip.setVocherno("000123");
        slip.setRealamount("25.00");
        slip.setConsumedate("2026.12.16 06:00:00");
        slip.setOrderid(order.getOrd_no());
        TradeDao trades = new TradeDao(ctx);
        // The slip is filed under the same voucher with the amount as 25.00 and the date split
        // into year, month and day.
        trades.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(slip)), "25.00", "000123", 2026, 12, 16);
        trades.close();

        CancleTradeActivity refund = Robolectric.buildActivity(CancleTradeActivity.class).setup().get();
        ((EditText) refund.findViewById(R.id.editTextView)).setText("123456");
        // Confirms with the supervisor password typed; the refund fragment appears only after it
        // is accepted, hence the wait below.
        refund.findViewById(R.id.sureButton).performClick();
        MainTestSupport.settleUntil(() -> refund.contentFragment instanceof CancleTradeFragment
                && refund.contentFragment.getView() != null);
        ((CancleTradeFragment) refund.contentFragment).amountInput.setText(order.getOrd_no());
        // The fragment's amount input first takes the order number; for this cached card order the
        // confirm starts CanclePayActivity for a result, carrying the cached voucher.
        refund.contentFragment.getView().findViewById(R.id.sureButton).performClick();
        ShadowActivity.IntentForResult voidRequest = shadowOf(refund).getNextStartedActivityForResult();
        assertEquals(CanclePayActivity.class.getName(), voidRequest.intent.getComponent().getClassName());
        assertEquals("000123", voidRequest.intent.getStringExtra("vocherno"));

        // By hand: a voucher the local store doesn't hold is refused; one it holds is taken.
        CanclePayActivity voiding = Robolectric.buildActivity(CanclePayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Built without extras, the void screen takes the voucher from this input.
        EditText voucher = (EditText) voiding.findViewById(R.id.editTextView);
        voucher.setText("000123");
        voiding.findViewById(R.id.sureButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainTestSupport.dialogText().contains("请输入正确的凭证号"));
        voucher.setText("999999");
        voiding.findViewById(R.id.sureButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainTestSupport.dialogText().contains("请输入正确的凭证号"));
    }

    /**
     * Waits until the security manager reports PIN entry, then keys 123456 and 0x0D one at a time;
     * it is called once for the sale and once for the void, since each asks for a PIN.
     */
    private static void enterPin() {
        MainTestSupport.settleUntil(() -> PosSecurityManager.getDefault().isPinEntryActive());
        for (char c : "123456".toCharArray()) {
            PosSecurityManager.getDefault().inputKey(c);
        }
        PosSecurityManager.getDefault().inputKey(0x0D);
    }

    @Test
    public void aCardSaleIsVoidedOnTheReaderByItsVoucher() throws Exception {
        MainTestSupport.login(gateway);
        // The host and the pinpad are given the same key string, so both ends hold matching key
        // material; start(0) leaves the port to be read back with getPort().
        AcquirerHost host = new AcquirerHost("0123456789ABCDEFFEDCBA9876543210");
        host.start(0);
        try {
            // the built-in card terminal: master key loaded, its settings pointing at the host
            PosSecurityManager.getDefault().reset();
            ServiceManager.getInstence().getPinpad().loadMainKey("0123456789ABCDEFFEDCBA9876543210");
            CommuParams params = new CommuParams();
            params.setIp("127.0.0.1");
            // Points the terminal at the host on the loopback address and its port.
            params.setPort(host.getPort());
            params.setTimeout(10);
            Commu.getInstence().setCommuParams(params);
            GlobalTransData.getInstance().init(RuntimeEnvironment.getApplication());
            // These ids come back in the card result; the terminal id is checked below.
            GlobalTransData.getInstance().setTerminalId("12345678");
            GlobalTransData.getInstance().setMerchantId("123456789012345");

            // the sale on the card screen
            PayOrderModel order = new PayOrderModel();
            order.setOrd_no("20261216000078");
            // The card screen reads the order JSON from listmodel and the amount from money; model
            // is an empty JSON object here.
            Intent pay = new Intent(RuntimeEnvironment.getApplication(), DorvoTroActivity.class)
                    .putExtra("model", "{}").putExtra("listmodel", AppData.gson.toJson(order)).putExtra("money", "25.00");
            // The magnetic card is presented before the screen is built, so it is already there
            // when the sale starts.
            PosCardManager.getDefault().presentMagCard(null, "6222021234567890123=29122011234", null);
            DorvoTroActivity reader = Robolectric.buildActivity(DorvoTroActivity.class, pay).setup().get();
            enterPin();
            // The reader finishes after the host answers; its result carries the CardResult JSON
            // under resultinfo.
            MainTestSupport.settleUntil(reader::isFinishing);
            CardResult sale = AppData.gson.fromJson(shadowOf(reader).getResultIntent().getStringExtra("resultinfo"),
                    CardResult.class);
            assertEquals("12345678", sale.getTerminal_no());
            // The sale's trace is the one the host recorded for the first message, and it is used
            // as the voucher number for the void.
            assertEquals(host.getRecords().get(0).trace, sale.getTrace());

            // its void, by the voucher number, on the same reader
            AppData.printType = 8;
            // Counted before the void so the check below only needs the page count to grow.
            int printed = android.device.PrinterManager.getPrintedPages().size();
            CanclePayActivity voiding = Robolectric.buildActivity(CanclePayActivity.class,
                    new Intent().putExtra("vocherno", sale.getTrace())).setup().get();
            enterPin();
            MainTestSupport.settleUntil(voiding::isFinishing);
            // The void reaches the host as a second record with processing code 200000 and marks
            // the first record voided.
            assertEquals(2, host.getRecords().size());
            assertEquals("200000", host.getRecords().get(1).processing);
            assertTrue(host.getRecords().get(0).voided);
            assertTrue(android.device.PrinterManager.getPrintedPages().size() > printed);
            CardResult cancel = AppData.gson.fromJson(shadowOf(voiding).getResultIntent().getStringExtra("resultinfo"),
                    CardResult.class);
            assertEquals(host.getRecords().get(1).trace, cancel.getTrace());
            // The void's own trace comes from the second host record, and its old reference number
            // links back to the sale.
            assertEquals(sale.getReferenceNo(), cancel.getOldreferenceNo());
        } finally {
            // Stops the host even when an assertion fails, so its port is released.
            host.stop();
        }
    }
}
