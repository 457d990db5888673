/*
 * Walks a member-card coupon from the pay page to the payment request. The test records a paid app
 * purchase on the server and stores the app locally, with each form's url pointed at the server.
 * It keys 60 at checkout, opens the coupon screen, queries card 88880001 and redeems its coupon.
 * It then returns the order to the checkout screen and starts QR payment. The server's copy of the
 * order must carry the 50.00 trade amount and the 10.00 discount.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.CheckoutTestSupport;
import com.brilavo.smartphonepos.ui.consume.ChooseNetPayFragment;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.consume.wxpay.NetPayActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/**
 * On the pay page the coupon button opens the merchant's marketing app; its entry, app token, member-card
 * query and coupon trade run against the gateway stand-in, and the discounted order comes back to the pay page and is sent for payment.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponAppTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void memberCardCouponDiscountsTheOrder() {
        MainTestSupport.login(gateway);
        // the merchant has bought the member-card app (test-only billing)
        JsonObject purchase = new JsonObject();
        // A purchase that expires one day (86400000 ms) from now, marked paid for app 101 just
        // below.
        purchase.addProperty("sap_id", "A1");
        purchase.addProperty("mct_no", "800000001");
        purchase.addProperty("app_id", "101");
        purchase.addProperty("app_name", "会员卡");
        purchase.addProperty("status", "0");
        purchase.addProperty("add_time", "2026-01-01 00:00:00");
        purchase.addProperty("expires", System.currentTimeMillis() + 86400000L);
        gateway.server().state.purchases.put("A1", purchase);
        gateway.setAppPurchasePaid("101");
        // the app as "my apps" keeps it from /shopapp: its form fields and the urls they are sent to
        JsonObject app = gateway.server().state.seed.getAsJsonArray("apps").get(0).getAsJsonObject().deepCopy();
        // deepCopy keeps the server's seed app untouched, while the local copy gets status 1 and
        // per-field urls under /app/101/ followed by the field key.
        app.addProperty("status", "1");
        for (String k : app.getAsJsonObject("setting").keySet()) {
            app.getAsJsonObject("setting").getAsJsonObject(k).addProperty("url", gateway.server().rootUrl() + "/app/101/" + k);
        }
        // Saved through AppDataStore so the coupon screen finds it among the merchant's apps.
        new AppDataStore(RuntimeEnvironment.getApplication()).saveAppItem(AppData.gson.fromJson(app, AppGeneralData.AppItemData.class));

        // Keys 6 and 0, so the order is 60.00, or 6000 cents.
        ConsumeActivity consume = CheckoutTestSupport.checkout(R.id.six, R.id.zero);
        consume.findViewById(R.id.cardCouponButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadowConsume = shadowOf(consume);
        // The coupon button only starts CouponAppActivity; the test builds that activity from the
        // intent.
        Intent started = shadowConsume.getNextStartedActivity();
        assertEquals(CouponAppActivity.class.getName(), started.getComponent().getClassName());

        CouponAppActivity coupon = Robolectric.buildActivity(CouponAppActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = (ListView) coupon.findViewById(R.id.mListView);
        // Picks the first app in the list, which brings up its form fields tagged by name.
        apps.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) coupon.getWindow().getDecorView().findViewWithTag("card_no")).setText("88880001");
        // The first press runs the member-card query, and a field tagged rows_id appears when it
        // answers; the second press runs the coupon trade.
        coupon.findViewById(R.id.sureButton2).performClick();
        settleUntil(() -> coupon.getWindow().getDecorView().findViewWithTag("rows_id") != null);
        coupon.findViewById(R.id.sureButton2).performClick();
        // 60.00 less the 10.00 coupon gives 50.00 as the real amount.
        settleUntil(() -> ((TextView) coupon.findViewById(R.id.realAmtValueText)).getText().toString().contains("50.00"));
        // The redeemed coupon's status on the server turns to 0.
        assertEquals("0", gateway.server().state.seed.getAsJsonArray("apps").get(0).getAsJsonObject()
                .getAsJsonArray("coupons").get(0).getAsJsonObject().get("status").getAsString());

        coupon.findViewById(R.id.sureButton).performClick();
        ShadowActivity shadowCoupon = shadowOf(coupon);
        assertEquals(Activity.RESULT_OK, shadowCoupon.getResultCode());
        // The result carries the order JSON under listmodel: 5000 cents to pay and 1000 cents of
        // discount.
        PayOrderModel order = AppData.gson.fromJson(shadowCoupon.getResultIntent().getStringExtra("listmodel"), PayOrderModel.class);
        assertEquals("5000", order.getTrade_amount());
        assertEquals("1000", order.getDiscount_amount());

        // back on the pay page the discounted order (it carries the app's app_para) goes out for a QR code
        shadowConsume.receiveResult(started, shadowCoupon.getResultCode(), shadowCoupon.getResultIntent());
        // After the result is handed back by hand, the wallet tile and the first button on the
        // choice fragment ask for a QR code.
        CheckoutTestSupport.tapPayTile(consume, "微信支付");
        ChooseNetPayFragment choice = (ChooseNetPayFragment) consume.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChooseNetPayFragment).findFirst().get();
        choice.getView().findViewById(R.id.netPayButton1).performClick();
        Intent[] qr = new Intent[1];
        settleUntil(() -> (qr[0] = shadowConsume.getNextStartedActivity()) != null);
        assertEquals(NetPayActivity.class.getName(), qr[0].getComponent().getClassName());
        // The last order the server received is checked for the same discounted amounts.
        JsonObject sent = gateway.server().state.orders.get(gateway.lastOrderNo());
        assertEquals("5000", sent.get("trade_amount").getAsString());
        assertEquals("1000", sent.get("discount_amount").getAsString());
    }
}
