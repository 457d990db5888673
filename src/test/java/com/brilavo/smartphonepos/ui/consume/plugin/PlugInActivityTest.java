/*
 * Sends tlinx_phone_pay view intents to PlugInActivity and reads back the result intent it sets,
 * whose ret and msg extras reply() joins. The checks share static state in PosService and AppData
 * (tradeRunning, lastThirdCallTime, appKeys), which reset() clears before and after every test so
 * one test's key or timestamp cannot change another's answer. The refusal tests expect the
 * activity to finish during create; the print test settles until it finishes. The last two tests
 * build ConsumeActivity and QueryPluginActivity directly with the extras a caller passes, the
 * query one looking its order up through the gateway rule.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.ui.account.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An outside app's request (tlinx_phone_pay): the caller checks answer the caller and end the screen; a print request round trip. */
@RunWith(RobolectricTestRunner.class)
public class PlugInActivityTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Before
    public void reset() {
        // Static fields persist across tests in one JVM; clearing them here and again after each
        // test keeps a leftover trade flag, call time or app key from deciding another test's
        // reply.
        PosService.tradeRunning = false;
        AppData.lastThirdCallTime = 0;
        AppData.appKeys.clear();
    }

    @After
    public void clear() {
        reset();
    }

    private static Intent request(int mode, String appId) {
        // Only the scheme and extras matter here; reqMode 2 is the mode the login test uses, the
        // others send 0, and appdata is replaced where a test needs real content.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tlinx_phone_pay://pay"));
        intent.putExtra("reqMode", mode);
        intent.putExtra("reqType", 0x1123);
        intent.putExtra("appid", appId);
        intent.putExtra("appdata", "x");
        return intent;
    }

    private static PlugInActivity send(Intent intent) {
        // Only create() is run: the activity must answer and finish inside onCreate, which the
        // assert checks before the activity is returned.
        ActivityController<PlugInActivity> c = Robolectric.buildActivity(PlugInActivity.class, intent).create();
        assertTrue(c.get().isFinishing());
        return c.get();
    }

    private static String reply(PlugInActivity activity) {
        Intent result = shadowOf(activity).getResultIntent();
        // ret and msg are joined by one space, so an expected "1000 …" means code 1000 with that
        // message.
        return result.getStringExtra("ret") + " " + result.getStringExtra("msg");
    }

    @Test
    public void anUnknownAppIsRefused() {
        // No key is registered for "unknown" in appKeys, so the request is refused with code 1000.
        assertEquals("1000 请从收银台打开应用", reply(send(request(0, "unknown"))));
    }

    @Test
    public void oneCallASecond() {
        AppData.appKeys.put("app1", "0123456789abcdef");
        // A last call time of now puts this request in the same second, so it is refused as too
        // frequent even though app1 has a key.
        AppData.lastThirdCallTime = System.currentTimeMillis();
        assertEquals("1000 请求太过频道，请稍后在试", reply(send(request(0, "app1"))));
    }

    @Test
    public void noRequestDuringATrade() {
        // app1 is not registered here, yet the expected answer is the trade-in-progress message,
        // so the running-trade check decides the reply.
        PosService.tradeRunning = true;
        assertEquals("1000 正在进行交易中 ，不可请求", reply(send(request(0, "app1"))));
    }

    @Test
    public void loginModeNeedsALoggedInMerchant() {
        // Mode 2 without a logged-in merchant answers 1001 and also starts LoginActivity.
        PlugInActivity activity = send(request(2, "app1"));
        assertEquals("1001 请先登录收银台", reply(activity));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPrintRequestIsPrintedAndAnsweredToTheCaller() throws Exception {
        AppData.appKeys.put("app1", "0123456789abcdef");
        AppData.printType = 8;
        Intent intent = request(0, "app1");
        intent.putExtra("reqType", 0x1126);
        // A print request's appdata is AES-encrypted with app1's key; the JSON holds one printer
        // block with one text line.
        intent.putExtra("appdata", Crypto.aesEncrypt(
                "{\"printer\":[{\"Type\":\"1\",\"content\":[{\"type\":\"text\",\"str\":\"取餐号 42\"}]}]}",
                "0123456789abcdef"));
        // The page count is taken before the request, so pages printed by earlier tests do not
        // affect the +1 check.
        int before = android.device.PrinterManager.getPrintedPages().size();
        PlugInActivity activity = Robolectric.buildActivity(PlugInActivity.class, intent).create().get();
        // Printing runs asynchronously, so after create() the test settles until the activity
        // finishes.
        MainTestSupport.settleUntil(activity::isFinishing);

        assertEquals(before + 1, android.device.PrinterManager.getPrintedPages().size());
        assertEquals("00 ok", reply(activity));
        // Besides ret 00 and msg ok, the reply carries reqType 3 and data with status 1.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("reqType", 0));
        assertEquals("{\"status\":\"1\"}", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void aPayRequestOpensThePayListItFetched() {
        // what PlugInActivity leaves after /paylist?open_id=: the list in AppData.payTypes, the order handed to the checkout
        com.brilavo.smartphonepos.model.PayTypeData wallet = new com.brilavo.smartphonepos.model.PayTypeData();
        wallet.setPmt_tag("Weixin");
        wallet.setPmt_name("微信支付");
        wallet.setPmt_type("2,3");
        wallet.setPmt_currency("CNY");
        // The pay list is placed in AppData as the fetch would leave it, so ConsumeActivity can be
        // opened without a request.
        AppData.getInstance().payTypes = new java.util.ArrayList<>(java.util.Collections.singletonList(wallet));
        com.brilavo.smartphonepos.model.PayOrderModel order = new com.brilavo.smartphonepos.model.PayOrderModel();
        order.setOut_no("EXT-1001");
        order.setOriginal_amount("880");
        order.setTrade_amount("880");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.brilavo.smartphonepos.ui.consume.ConsumeActivity.class);
        intent.putExtra("model", AppData.gson.toJson(order));
        // The order JSON and activity 5 are the extras ConsumeActivity is opened with here.
        intent.putExtra("activity", 5);
        com.brilavo.smartphonepos.ui.consume.ConsumeActivity consume =
                Robolectric.buildActivity(com.brilavo.smartphonepos.ui.consume.ConsumeActivity.class, intent).setup().get();

        assertTrue(!consume.isFinishing());
        android.widget.GridView grid = (android.widget.GridView) consume.findViewById(com.brilavo.smartphonepos.sxnx.R.id.mGridView);
        // The grid's first item must equal the wallet placed in AppData.payTypes, showing the grid
        // is built from that list.
        assertEquals(wallet, grid.getAdapter().getItem(0));
    }

    @Test
    public void anOrderQueryFindsTheOrderByItsNumber() {
        MainTestSupport.login(gateway);
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("ord_no", "20261216000042");
        o.addProperty("ord_mct_id", "800000001");
        o.addProperty("ord_type", "1");
        o.addProperty("status", "1");
        o.addProperty("trade_amount", "100");
        // The order is stored at the gateway under its number, the same value passed as trade_no
        // below.
        gateway.server().state.orders.put("20261216000042", o);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QueryPluginActivity.class);
        intent.putExtra("trade_no", "20261216000042");
        intent.putExtra("activity", 6);
        QueryPluginActivity activity = Robolectric.buildActivity(QueryPluginActivity.class, intent).create().get();
        // Settling stops on either outcome, finishing or an 订单不存在 dialog, so a failed lookup ends
        // the wait and then fails the assertion instead of waiting on.
        MainTestSupport.settleUntil(() -> activity.isFinishing() || MainTestSupport.dialogText().contains("订单不存在"));

        assertTrue(activity.isFinishing());
        // resultCode 00 is the answer expected for a found order.
        assertEquals("00", shadowOf(activity).getResultIntent().getStringExtra("resultCode"));
    }
}
