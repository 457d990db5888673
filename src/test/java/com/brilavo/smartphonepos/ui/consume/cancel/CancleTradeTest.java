/*
 * Runs a partial refund end to end. An order paid at 100.00 is seeded in the server state, and the
 * supervisor password opens the refund fragment. The order number brings back its refundable
 * amount, and 30.00 is confirmed in a dialog. The test then checks the refund the server records
 * and the single receipt page printed.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.ui.manager.ManagerPwdFragment;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Refund (CancleTradeActivity): supervisor password, the order from /order/view, at most the refundable amount, /payrefund, the receipt. */
@RunWith(RobolectricTestRunner.class)
public class CancleTradeTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void refundsPartOfAPaidOrderAndPrintsTheReceipt() {
        MainTestSupport.login(gateway);
        // Amounts are in cents, so 10000 shows as 100.00; both times are the current moment.
        JsonObject o = new JsonObject();
        o.addProperty("ord_no", "20261216000042");
        o.addProperty("ord_mct_id", "800000001");
        o.addProperty("shop_no", "900000001");
        o.addProperty("pmt_tag", "Weixin");
        o.addProperty("pmt_name", "微信支付");
        o.addProperty("ord_type", "1");
        o.addProperty("status", "1");
        o.addProperty("trade_amount", "10000");
        o.addProperty("original_amount", "10000");
        o.addProperty("trade_no", "P42");
        o.addProperty("currency", "CNY");
        o.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.addProperty("trade_pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Stored under its order number so the lookup typed below finds it.
        gateway.server().state.orders.put("20261216000042", o);
        AppData.printType = 8;
        // One copy, so exactly one new page is expected at the end.
        AppData.printCount = 1;

        CancleTradeActivity host = Robolectric.buildActivity(CancleTradeActivity.class).setup().get();
        // The password fragment sits in the R.id.main container; after the check, the refund
        // fragment replaces it there.
        ManagerPwdFragment pwd = (ManagerPwdFragment) host.getSupportFragmentManager().findFragmentById(R.id.main);
        ((android.widget.EditText) pwd.getView().findViewById(R.id.editTextView)).setText("123456");
        pwd.getView().findViewById(R.id.sureButton).performClick();
        MainTestSupport.settleUntil(() -> host.getSupportFragmentManager().findFragmentById(R.id.main) instanceof CancleTradeFragment);
        CancleTradeFragment refund = (CancleTradeFragment) host.getSupportFragmentManager().findFragmentById(R.id.main);
        shadowOf(Looper.getMainLooper()).idle();

        refund.amountInput.setText("20261216000042");
        refund.getView().findViewById(R.id.sureButton).performClick();
        // The same input holds the order number and, after the lookup, the refundable amount, so
        // waiting for 100.00 means the lookup is done.
        MainTestSupport.settleUntil(() -> "100.00".equals(refund.amountInput.getText().toString()));
        assertEquals("100.00", refund.amountInput.getText().toString());

        // More than the refundable amount falls back to it.
        refund.amountInput.setText("150");
        assertEquals("100.00", refund.amountInput.getText().toString());

        refund.amountInput.setText("30");
        refund.getView().findViewById(R.id.sureButton).performClick();
        // Counted after the first confirm but before the dialog is confirmed.
        int before = android.device.PrinterManager.getPrintedPages().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.surebutton).performClick();
        MainTestSupport.settleUntil(() -> android.device.PrinterManager.getPrintedPages().size() > before);

        assertEquals(1, gateway.server().state.refunds.size());
        // 30 typed as yuan is sent as 3000 cents.
        assertEquals("3000", gateway.server().state.refunds.get(0).get("trade_amount").getAsString());
        assertTrue(MainTestSupport.dialogText().contains(host.getString(R.string.jycxcg)));
        assertEquals(before + 1, android.device.PrinterManager.getPrintedPages().size());
    }
}
