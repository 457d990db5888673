/*
 * Exercises receipt building and printing through PrinterDeviceManager.
 * PrintConstant.getPrintFormat turns a PayOrderModel into a CashPrintModel, and getData flattens
 * that model to text for content checks. callPrintForData sends the copies to the backend chosen
 * by the static AppData.printType and reports the outcome to an OnPrinterListener. Each backend is
 * faked: the android.device.PrinterManager page list, a bound pay-app service, and an SDK service
 * whose printing module reports a status. Because printType and AppData.userInfo are static, each
 * test sets them before it prints.
 */
package com.brilavo.smartphonepos.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.pay.PayHelper;
import com.brilavo.smartphonepos.print.MelmerioPrinter;
import com.brilavo.smartphonepos.print.ReceiptRenderer;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.bridge.SdkManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterDeviceManagerTest {

    private Activity activity;

    /** What the print listener was told. */
    private static class Outcome implements PrinterDeviceManager.OnPrinterListener {
        int success;
        List<Integer> errors = new ArrayList<>();

        public void onPrintSuc() { success++; }
        public void onPrintErr(int errorCode) { errors.add(errorCode); }
        public void onPrintCancel() { }
        public void onPrintConfrim() { }
    }

    @Before
    public void setUp() {
        // The shop set on AppData.userInfo is what the receipt header reads, as the merchant-name
        // check in the sale test shows.
        activity = Robolectric.setupActivity(Activity.class);
        UserInfoModel shop = new UserInfoModel();
        shop.setShop_full_name("测试商户");
        shop.setShop_no("S001");
        shop.setScr_id("C01");
        AppData.getInstance().userInfo = shop;
    }

    /**
     * Amounts are in hundredths: the sale receipt shows 2000 as 20.00 and 1845 as 18.45.
     */
    private static PayOrderModel sale() {
        return new Gson().fromJson("{\"pmt_tag\":\"Cash\",\"pmt_name\":\"现金\",\"ord_no\":\"ORD100\",\"trade_pay_time\":\"2026-12-16 10:00:00\","
                + "\"original_amount\":\"2000\",\"discount_amount\":\"150\",\"ignore_amount\":\"5\",\"trade_amount\":\"1845\",\"currency_sign\":\"¥\"}",
                PayOrderModel.class);
    }

    private Outcome print(List<CashPrintModel> copies) throws InterruptedException {
        Outcome outcome = new Outcome();
        PrinterDeviceManager.getInstance().callPrintForData(activity, copies, 1, null, outcome);
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s, idling the main looper every 50 ms, for the first success or error; if
        // it times out, the outcome has success 0 and no errors.
        while (outcome.success == 0 && outcome.errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return outcome;
    }

    @Test
    public void saleReceiptCopiesReachTheBuiltInPrinter() throws Exception {
        List<CashPrintModel> copies = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Copy index 0 and index 1 produce different stub labels, as the last two text checks
            // show.
            copies.add(PrintConstant.getPrintFormat(activity, sale(), null, i, "Cash", true));
        }
        String customer = PrintConstant.getData(copies.get(0), false);
        String merchant = PrintConstant.getData(copies.get(1), false);
        assertTrue(customer, customer.contains("商户名称：测试商户"));
        assertTrue(customer, customer.contains("ORD100"));
        assertTrue(customer, customer.contains("订单金额:¥ 20.00"));
        // The expected 1.55 is discount_amount plus ignore_amount, 150 + 5 = 155 hundredths, not
        // discount_amount alone.
        assertTrue(customer, customer.contains("优惠金额：¥ 1.55"));
        assertTrue(customer, customer.contains("实收金额：¥ 18.45"));
        assertTrue(customer, customer.contains("持卡人存根"));
        assertTrue(merchant, merchant.contains("商户存根"));

        // Type 8 routes the job to the android.device.PrinterManager backend, whose recorded pages
        // let the test count the output.
        AppData.printType = 8;
        int before = android.device.PrinterManager.getPrintedPages().size();
        Outcome outcome = print(copies);
        assertEquals(1, outcome.success);
        // The listener gets one success for the whole job but each copy adds a page, so two copies
        // add two pages.
        assertEquals(before + 2, android.device.PrinterManager.getPrintedPages().size());
        // the logo above the receipt is a light placeholder, not a black block
        assertLight(android.device.PrinterManager.getPrintedPages().get(before));
    }

    @Test
    public void payMethodHeadsPrintWithoutABlackBlock() throws Exception {
        AppData.printType = 8;
        // Each tag is formatted and printed in turn, and the first new page of each job must pass
        // assertLight.
        for (String tag : new String[] {"Alipay", "Weixin", "Baifubao"}) {
            List<CashPrintModel> copies = new ArrayList<>();
            copies.add(PrintConstant.getPrintFormat(activity, sale(), null, 0, tag, true));
            int before = android.device.PrinterManager.getPrintedPages().size();
            assertEquals(1, print(copies).success);
            assertLight(android.device.PrinterManager.getPrintedPages().get(before));
        }
    }

    /**
     * Fails when 16 or more rows are mostly dark. A row counts when more than half its pixels are
     * dark by ScreenUtil.isDarkPixel; on a 384-px page that means 193 or more.
     */
    private static void assertLight(Bitmap page) {
        int blackRows = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            int dark = 0;
            for (int x = 0; x < page.getWidth(); x++) {
                dark += ScreenUtil.isDarkPixel(page.getPixel(x, y)) ? 1 : 0;
            }
            blackRows += dark > page.getWidth() / 2 ? 1 : 0;
        }
        assertTrue("rows mostly black: " + blackRows, blackRows < 16);
    }

    @Test
    public void refundReceiptShowsRefundedAmountAndItsOwnNumber() {
        // The expected 18.00 is trade_amount less trade_discout_amount: 1845 - 45 = 1800
        // hundredths.
        PayCancelModel refund = new Gson().fromJson("{\"pmt_tag\":\"Cash\",\"ord_no\":\"ORD100\",\"trade_amount\":\"1845\","
                + "\"trade_discout_amount\":\"45\",\"currency_sign\":\"¥\",\"refund_time\":\"2026-12-16 11:00:00\"}", PayCancelModel.class);
        // The last argument 1 yields the same stub label as copy index 1 of the sale receipt.
        String text = PrintConstant.getData(PrintConstant.getCancelPrintFormat(activity, refund, "Cash", 1), false);
        assertTrue(text, text.contains("撤销订单号：ORD100"));
        assertTrue(text, text.contains("撤销金额：¥ 18.00"));
        assertTrue(text, text.contains("撤销时间：2026-12-16 11:00:00"));
        assertTrue(text, text.contains("商户存根"));
    }

    @Test
    public void weixinReceiptWithAShortPayerAccountIsBuilt() {
        PayOrderModel order = sale();
        // A four-character payer account is the short case; the built receipt must still contain
        // it as given.
        order.setPmt_tag("WeixinTWXG");
        order.setTrade_account("wx01");
        String text = PrintConstant.getData(PrintConstant.getPrintFormat(activity, order, null, 0, "WeixinTWXG", true), false);
        assertTrue(text, text.contains("wx01"));
    }

    @Test
    public void largeTextAfterOtherLinesWrapsWithinThePaper() throws Exception {
        CashPrintModel receipt = new CashPrintModel();
        List<CashPrintDet> lines = new ArrayList<>();
        lines.add(PrintConstant.addItem("订单号", 0));
        // ten wide characters at size 12 are 480 px: two rows of 56 px under the 28 px line
        lines.add(PrintConstant.addItem("一二三四五六七八九十", 12));
        receipt.setContent(lines);
        // The renderer wraps the text rather than widening the page: the width stays 384 even
        // though the text is 480 px wide.
        Bitmap page = ReceiptRenderer.renderModel(receipt, 3);
        assertEquals(384, page.getWidth());
        assertEquals(28 + 2 * 56, page.getHeight());
    }

    @Test
    public void printTypeChoosesTheBackend() throws Exception {
        List<CashPrintModel> copies = new ArrayList<>();
        copies.add(PrintConstant.getPrintFormat(activity, sale(), null, 0, "Cash", true));
        int before = android.device.PrinterManager.getPrintedPages().size();

        // With type 1 the error code 3 arrives and no page is recorded; switching to type 8 with
        // the same copies then adds exactly one page.
        AppData.printType = 1; // no printer attached on this setting: "not connected"
        Outcome none = print(copies);
        assertEquals(0, none.success);
        assertEquals(3, (int) none.errors.get(0));
        assertEquals(before, android.device.PrinterManager.getPrintedPages().size());

        AppData.printType = 8;
        assertEquals(1, print(copies).success);
        assertEquals(before + 1, android.device.PrinterManager.getPrintedPages().size());
    }

    @Test
    public void payAppPrintsTheReceiptThroughItsService() throws Exception {
        // the terminal's pay app serves com.pax.pay.SERVICE
        ComponentName payService = new ComponentName("com.pax.pay", "com.pax.pay.service.PayService");
        // Registers the service with an intent filter for its action, so an implicit bind can
        // resolve it, and hands back a stub for that component.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(payService);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(payService, new IntentFilter("com.pax.pay.SERVICE"));
        final List<String> requests = new ArrayList<>();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(payService, new aidl.payhelper.PayHelper.Stub() {
            { attachInterface(this, "com.pax.pay.service.aidl.PayHelper"); }
            public String execute(String request) { requests.add(request); return "{}"; }
            public IBinder asBinder() { return this; }
        });
        List<CashPrintModel> copies = new ArrayList<>();
        copies.add(PrintConstant.getPrintFormat(activity, sale(), null, 0, "Cash", true));

        PayHelper.getInstance(activity); // the first call binds the pay service
        // Type 13 sends the receipt through the bound pay service, which must see exactly one
        // execute call whose request contains PRN_BITMAP.
        AppData.printType = 13;
        assertEquals(1, print(copies).success);
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("PRN_BITMAP"));
    }

    @Test
    public void melmerioPaperOutIsReportedWithoutASuccess() throws Exception {
        new File(FileUtils.rootDir).mkdirs();
        final List<Bitmap> printed = new ArrayList<>();
        // printBitmap accepts the bitmap but getStatus returns 2. The page is therefore handed
        // over once, yet the job must end with error 3 and no success.
        final com.melmerio.appsdk.api.h.a_2 module = new com.melmerio.appsdk.api.h.a_2() {
            public int printBitmap(Bitmap bitmap) { printed.add(bitmap); return 0; }
            public void finishPrint() { }
            public int getStatus() { return 2; } // out of paper
            public IBinder asBinder() { return null; }
        };
        // the terminal's SDK service: only m(), the module that prints, is used here
        Binder service = new Binder();
        // A dynamic proxy implements the service interface; calls named m return the fake module
        // and every other method returns null.
        service.attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {com.melmerio.appsdk.api.d.a_2.class},
                (proxy, method, args) -> "m".equals(method.getName()) ? module : null), "com.melmerio.appsdk.api.d.a_2");
        Intent bind = new Intent("com.melmerio.appsdk.api.service").setPackage("com.melmerio.appsdk.api");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.melmerio.appsdk.api", "SdkService"), service);
        new MelmerioPrinter(); // binds the SDK service, as the login does on that terminal
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 s until SdkManager.getSecurityModule() is non-null, so the bind has been
        // handled before printing starts.
        while (SdkManager.getInstance().getSecurityModule() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<CashPrintModel> copies = new ArrayList<>();
        copies.add(PrintConstant.getPrintFormat(activity, sale(), null, 0, "Cash", true));

        AppData.printType = 14;
        Outcome outcome = print(copies);
        assertEquals(1, printed.size());
        assertEquals(0, outcome.success);
        assertEquals(3, (int) outcome.errors.get(0));
    }
}
