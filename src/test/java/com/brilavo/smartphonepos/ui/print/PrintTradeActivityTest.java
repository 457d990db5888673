/*
 * Checks reprinting from PrintTradeActivity's grid of entries. The first entry reprints the last
 * trade kept in the local trade cache, printing printCount copies and picking up a trade inserted
 * after the first reprint. The second entry opens PrintRyActivity, which takes an order number
 * from a scan, asks the gateway for that order and prints it, or shows a not-found dialog without
 * printing. Print settings are static fields on AppData, set before each activity starts, and
 * pages are counted through PrinterManager's printed-page list, relative to its size before the
 * click.
 */
package com.brilavo.smartphonepos.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.ui.scan.BarCodeTest;
import com.brilavo.smartphonepos.ui.scan.CaptureHandler;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrintTradeActivityTest {

    /**
     * The first two tests work only on the local cache and settings; the third logs in through
     * this gateway and stores an order in its state.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void reprintOfLastTradePrintsOneCopyPerPrintCount() throws Exception {
        AppData app = AppData.getInstance();
        UserInfoModel shop = new UserInfoModel();
        shop.setShop_full_name("测试商户");
        // Sets the shop directly instead of logging in, giving the receipt a shop name without any
        // gateway call.
        app.userInfo = shop;
        PrefsStore.putString(app, "mct_no", "M1");
        String sale = "{\"pmt_tag\":\"Cash\",\"pmt_name\":\"现金\",\"ord_no\":\"ORD7\",\"trade_pay_time\":\"2026-12-16 10:00:00\","
                + "\"original_amount\":\"1000\",\"discount_amount\":\"0\",\"ignore_amount\":\"0\",\"trade_amount\":\"1000\",\"currency_sign\":\"¥\"}";
        // The trade is stored encrypted with CryptoUtil, so the reprint must decrypt it to read
        // the JSON above.
        new TradeCacheDao(app).insertTrade(CryptoUtil.encrypt(sale), "ORD7", "V7", "M1", "1000", "2026-12-16", "1");
        AppData.printType = 8;
        // With two copies requested, one reprint of one trade is expected to add exactly two
        // pages.
        AppData.printCount = 2;
        // Measured before the click because the printed-page list is read through a static call,
        // and only the growth caused by this test is checked.
        int before = android.device.PrinterManager.getPrintedPages().size();

        PrintTradeActivity activity = Robolectric.setupActivity(PrintTradeActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.mGridView);
        grid.performItemClick(null, 0, 0); // "reprint the last trade"

        long end = System.currentTimeMillis() + 20000;
        // Printing finishes off the test's own flow, so the looper is idled and polled every 50
        // ms, for at most 20 s of real time.
        while (android.device.PrinterManager.getPrintedPages().size() < before + 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // An exact count, so a third copy fails just as a missing one does.
        assertEquals(before + 2, android.device.PrinterManager.getPrintedPages().size());
    }

    @Test
    public void reprintAfterANewTradePrintsTheNewTrade() throws Exception {
        AppData app = AppData.getInstance();
        PrefsStore.putString(app, "mct_no", "M1");
        // The %s slot is filled with the order number, so the trades differ only in ord_no.
        String sale = "{\"pmt_tag\":\"Cash\",\"pmt_name\":\"现金\",\"ord_no\":\"%s\",\"trade_pay_time\":\"2026-12-16 10:00:00\","
                + "\"original_amount\":\"1000\",\"discount_amount\":\"0\",\"ignore_amount\":\"0\",\"trade_amount\":\"1000\",\"currency_sign\":\"¥\"}";
        TradeCacheDao dao = new TradeCacheDao(app);
        dao.insertTrade(CryptoUtil.encrypt(String.format(sale, "ORD7")), "ORD7", "V7", "M1", "1000", "2026-12-16", "1");
        AppData.printType = 8;
        AppData.printCount = 1;

        PrintTradeActivity activity = Robolectric.setupActivity(PrintTradeActivity.class);
        // The fragment is found under the tag the activity registers it with; its printDataList
        // holds the lines that were built for the printer.
        PrintTradeFragment fragment = (PrintTradeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("cancleTradeFragment");
        GridView grid = (GridView) activity.findViewById(R.id.mGridView);
        grid.performItemClick(null, 0, 0);
        // The check reads printDataList right after one idle, so the print data must be built on
        // the main looper by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printedText(fragment).contains("ORD7"));

        // A newer trade in the same cache must replace ORD7 as the one the same grid entry
        // reprints.
        dao.insertTrade(CryptoUtil.encrypt(String.format(sale, "ORD8")), "ORD8", "V8", "M1", "1000", "2026-12-16", "1");
        Thread.sleep(600); // past the double-tap guard
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printedText(fragment).contains("ORD8"));
    }

    /**
     * Joins every line of every print model, one per line, so a check can look for text such as an
     * order number anywhere in the receipt.
     */
    private static String printedText(PrintTradeFragment fragment) {
        StringBuilder sb = new StringBuilder();
        for (CashPrintModel model : fragment.printDataList) {
            for (CashPrintDet det : model.getContent()) {
                sb.append(det.getContent()).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void reprintOfScannedOrderNoAsksTheGatewayAndSaysWhenNotFound() throws Exception {
        // The lookup by order number goes through the gateway, so a session from the login is
        // needed first.
        MainTestSupport.login(gateway);
        JsonObject o = new JsonObject();
        o.addProperty("ord_no", "P202612160001");
        o.addProperty("ord_mct_id", "800000001");
        o.addProperty("ord_type", "1");
        o.addProperty("status", "1");
        o.addProperty("pmt_tag", "Weixin");
        o.addProperty("pmt_name", "微信支付");
        o.addProperty("trade_amount", "1500");
        o.addProperty("original_amount", "1500");
        o.addProperty("discount_amount", "0");
        o.addProperty("ignore_amount", "0");
        o.addProperty("trade_pay_time", "2026-12-16 10:00:00");
        // The gateway answers order queries from this map, keyed by the same order number that the
        // scan will yield.
        gateway.server().state.orders.put("P202612160001", o);
        AppData.printType = 8;
        AppData.printCount = 1;
        int before = android.device.PrinterManager.getPrintedPages().size();

        // the hub's second entry, "reprint any trade", then scan the order number
        PrintTradeActivity hub = Robolectric.setupActivity(PrintTradeActivity.class);
        ((GridView) hub.findViewById(R.id.mGridView)).performItemClick(null, 1, 1);
        // Built from the intent the hub started, so the reprint screen receives whatever extras
        // the hub passed.
        PrintRyActivity reprint = Robolectric.buildActivity(PrintRyActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        reprint.findViewById(R.id.scanCodeButton).performClick();
        // The scan is started for a result; its intent builds the BarCode activity, and the reply
        // is handed back by hand below.
        Intent scan = shadowOf(reprint).getNextStartedActivityForResult().intent;
        BarCode barCode = Robolectric.buildActivity(BarCode.class, scan).setup().get();
        // Posts a DECODE message carrying a 240x240 frame built to hold the order number, as the
        // capture path would after grabbing a frame.
        barCode.getHandler().obtainMessage(CaptureHandler.DECODE, 240, 240,
                BarCodeTest.frameOf("P202612160001", 240)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity scanned = shadowOf(barCode);
        // The scanner's result code and intent are passed back to the reprint screen through its
        // onActivityResult path.
        shadowOf(reprint).receiveResult(scan, scanned.getResultCode(), scanned.getResultIntent());
        EditText orderNo = (EditText) reprint.findViewById(R.id.editTextView);
        assertEquals("P202612160001", orderNo.getText().toString());

        reprint.findViewById(R.id.sureButton).performClick();
        MainTestSupport.settleUntil(() -> android.device.PrinterManager.getPrintedPages().size() > before);
        // Exactly one page, matching printCount 1 for a single order.
        assertEquals(before + 1, android.device.PrinterManager.getPrintedPages().size());

        orderNo.setText("P000");
        // An order number the gateway does not hold, so its reply must lead to the not-found
        // dialog.
        reprint.findViewById(R.id.sureButton).performClick();
        MainTestSupport.settleUntil(() -> MainTestSupport.dialogText().contains("订单不存在"));
        assertTrue(MainTestSupport.dialogText(), MainTestSupport.dialogText().contains("订单不存在"));
        // The page count is unchanged, so a missing order prints nothing.
        assertEquals(before + 1, android.device.PrinterManager.getPrintedPages().size());
    }
}
