/*
 * Tests the side menu's app market against GatewayRule's fake server on a 360x640dp xhdpi screen.
 * Row 2 of mListView shows MainSyyyPageFragment under the tag appMarketFragment. openDetail then
 * taps right_ll, builds AppDetailInfoActivity from the started intent and waits for
 * AppInfoFragment to be ready. From there the tests buy and recharge, show renewal for an expired
 * purchase, merge apps handed back through onActivityResult into the saved list, and check the
 * back key on TryAppFragment and PayChargeActivity's back stack across recreation. Queued start
 * intents are drained between steps so that each getNextStartedActivity sees the screen just
 * opened.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.tap;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.taccount.TMoreActivity;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * On a 720x1280 phone: the side menu's app market page lists the store's apps from /shopappstore; the detail's
 * tabs switch; buying two days is answered unpaid (4007 with the T-account balance), which leads to the T-account
 * recharge, and that stays unpaid too; a bought app that ran out offers its renewal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainSyyyPageFragmentTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void purchaseIsAnsweredUnpaidAndLeadsToAnUnpaidRecharge() throws InterruptedException {
        MainGroupActivity main = openMain(gateway);
        ((ListView) main.findViewById(R.id.mListView)).performItemClick(null, 2, 2);
        settleUntil(() -> market(main) != null && market(main).appList != null && !market(main).appList.isEmpty());
        List<String> names = new ArrayList<>();
        for (StoreItem.StoreAppItem item : market(main).appList) {
            names.add(item.getApp_name());
        }
        // The fake store offers exactly these two apps in this order, and openDetail acts on the
        // first of them.
        assertEquals(List.of("会员卡", "库存管理"), names);
        // Draining here empties every intent queued while the main screen started, so the detail
        // intent is the next one read.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        // a tap on the first app asks /shopappstore/detail, then opens its detail screen
        AppDetailInfoActivity detail = openDetail(main);
        // the update-log tab shows the versions that /shopapp/appver lists
        assertTrue(tap(detail, detail.findViewById(R.id.rb_log), 50));
        settleUntil(() -> info(detail).getChildFragmentManager().findFragmentByTag("log") != null);
        assertTrue(textOf(info(detail).getChildFragmentManager().findFragmentByTag("log").getView()).contains("首个版本"));

        assertTrue(tap(detail, detail.findViewById(R.id.btn_buy), 50));
        settleUntil(() -> detail.findViewById(R.id.btn_layout1_2) != null);
        EditText days = (EditText) detail.findViewById(R.id.ed_time);
        assertTrue("the duration input is on the screen", tap(detail, days, 50));
        // Two days give 198.00, so one day costs 99.00; the same total later travels as money
        // 198.0 and is stored as 19800 in the recharge record.
        days.setText("2");
        assertEquals("198.00", ((TextView) detail.findViewById(R.id.tv_total)).getText().toString());
        detail.findViewById(R.id.btn_layout1_2).performClick();
        // The purchase is answered unpaid, and the dialog is matched on its insufficient-balance
        // wording.
        settleUntil(() -> dialogText().contains("账户余额不足"));
        // Intents started before the dialog is confirmed are dropped, so the next one read is the
        // recharge screen.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.surebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent charge = shadowOf(detail).getNextStartedActivity();
        assertEquals(TMoreActivity.class.getName(), charge.getComponent().getClassName());
        // mode 1 and money 198.0, the full purchase total, are the extras the detail passes to
        // TMoreActivity.
        assertEquals(1, charge.getIntExtra("mode", 0));
        assertEquals(198.0, charge.getDoubleExtra("money", 0), 0.001);
        TMoreActivity recharge = Robolectric.buildActivity(TMoreActivity.class, charge).setup().get();
        GridView payments = (GridView) recharge.findViewById(R.id.gridview);
        settleUntil(() -> payments.getAdapter() != null);
        // Choosing the first payment method creates a recharge order, whose number then appears in
        // tv_order_no.
        payments.performItemClick(null, 0, 0);
        settleUntil(() -> recharge.findViewById(R.id.tv_order_no) != null
                && ((TextView) recharge.findViewById(R.id.tv_order_no)).getText().length() > 0);
        for (int i = 0; i < 30; i++) {
            // the screen asks /recharge/paystatus every five seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Each round advances the main looper by 500 ms and sleeps 50 ms of real time for
            // background calls; 30 rounds cover 15 seconds of looper time, about three polls.
            Thread.sleep(50);
        }

        String ordNo = ((TextView) recharge.findViewById(R.id.tv_order_no)).getText().toString();
        // 19800 is the 198.00 total in hundredths; the record's status stays 2, the merchant
        // balance stays 0 and each purchase keeps status 0.
        assertEquals("19800", gateway.server().state.recharges.get(ordNo).get("amount").getAsString());
        assertEquals("2", gateway.server().state.recharges.get(ordNo).get("status").getAsString());
        assertEquals("0", gateway.server().state.merchants.get("800000001").getAsJsonObject("account").get("act_balance").getAsString());
        for (JsonObject purchase : gateway.server().state.purchases.values()) {
            assertEquals("0", purchase.get("status").getAsString());
        }
        // The unpaid recharge keeps its screen open and starts nothing further.
        assertFalse(recharge.isFinishing());
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    @Test
    public void boughtAppThatRanOutOffersRenewal() {
        JsonObject p = new JsonObject();
        p.addProperty("aod_id", "A1");
        p.addProperty("mct_no", "800000001");
        p.addProperty("app_id", "101");
        p.addProperty("status", "1"); // paid (test-only billing)
        p.addProperty("add_time", "2026-01-01 00:00:00");
        // expires lies two days back in epoch milliseconds (86400000 ms per day times 2), so the
        // paid purchase of app 101 has run out.
        p.addProperty("expires", System.currentTimeMillis() - 86400000L * 2);
        gateway.server().state.purchases.put("A1", p);

        MainGroupActivity main = openMain(gateway);
        ((ListView) main.findViewById(R.id.mListView)).performItemClick(null, 2, 2);
        settleUntil(() -> market(main) != null && market(main).appList != null && !market(main).appList.isEmpty());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        AppDetailInfoActivity detail = openDetail(main);
        // The expired purchase shows 已过期 and hides the buy button; its 续费 button opens the same
        // duration input that buying uses.
        assertEquals("已过期", ((TextView) detail.findViewById(R.id.tv_expire_day)).getText().toString());
        assertFalse(detail.findViewById(R.id.btn_buy).isShown());
        assertTrue("续费 is on the screen", tap(detail, detail.findViewById(R.id.btn_chongzhi), 50));
        settleUntil(() -> detail.findViewById(R.id.btn_layout1_2) != null);
        assertTrue(detail.findViewById(R.id.ed_time).isShown());
    }

    @Test
    public void appsAddedFromTheDetailAreSavedWithTheList() {
        MainGroupActivity main = openMain(gateway);
        ((ListView) main.findViewById(R.id.mListView)).performItemClick(null, 2, 2);
        settleUntil(() -> market(main) != null && market(main).appList != null && !market(main).appList.isEmpty());
        StoreItem.StoreAppItem added = new StoreItem.StoreAppItem();
        added.setApp_name("点餐");
        added.setApp_size("1");
        StoreItem returned = new StoreItem();
        returned.setList(List.of(added));
        // Request code 1 with RESULT_OK hands back a StoreItem as JSON in the data extra, the way
        // apps added from the detail come back.
        market(main).onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("data", AppData.gson.toJson(returned)));

        // The list is saved under this key with some text before the first comma and the encrypted
        // JSON after it; only the part after the comma is decrypted.
        String saved = main.getSharedPreferences("sharedpreferencesName", 0).getString("mainItemData20200506", "");
        StoreItem kept = AppData.gson.fromJson(CryptoUtil.decrypt(saved.substring(saved.indexOf(',') + 1)), StoreItem.class);
        List<String> names = new ArrayList<>();
        for (StoreItem.StoreAppItem item : kept.getList()) {
            names.add(item.getApp_name());
        }
        // 点餐 lands between the two store apps, so the saved list is not the old list with the new
        // app simply appended.
        assertEquals(List.of("会员卡", "点餐", "库存管理"), names);
    }

    @Test
    public void backOnTheTryScreenWithNothingToPopIsLeftToTheScreen() {
        StoreItem.StoreAppItem app = new StoreItem.StoreAppItem();
        app.setApp_id("101");
        app.setApp_name("会员卡");
        app.setApp_logo("/logo.png");
        app.setApp_size("1");
        AppDetailInfoActivity detail = Robolectric.buildActivity(AppDetailInfoActivity.class,
                new Intent().putExtra("data", app)).setup().get();
        // TryAppFragment is placed by hand with data and roles arguments and committed at once, so
        // onKeyDown runs on an attached fragment.
        TryAppFragment tryApp = new TryAppFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", app);
        args.putParcelableArrayList("roles", new ArrayList<RolesModel>());
        tryApp.setArguments(args);
        detail.getSupportFragmentManager().beginTransaction().replace(R.id.main, tryApp).commitNow();
        // With an empty back stack, onKeyDown returns false and leaves the back key to the
        // activity.
        assertFalse(tryApp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** Taps the first app of the market page (/shopappstore/detail) and opens the detail screen it starts. */
    private static AppDetailInfoActivity openDetail(MainGroupActivity main) {
        settleUntil(() -> main.findViewById(R.id.right_ll) != null);
        assertTrue(tap(main, main.findViewById(R.id.right_ll), 50));
        // peek waits without consuming the intent, which the get below then takes off the queue.
        settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailInfoActivity.class.getName(), detailIntent.getComponent().getClassName());
        AppDetailInfoActivity detail = Robolectric.buildActivity(AppDetailInfoActivity.class, detailIntent).setup().get();
        // ready is the AppInfoFragment flag that the tests wait on before tapping its tabs and
        // buttons.
        settleUntil(() -> info(detail) != null && info(detail).ready);
        return detail;
    }

    private static AppInfoFragment info(AppDetailInfoActivity detail) {
        return (AppInfoFragment) detail.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    private static MainSyyyPageFragment market(MainGroupActivity main) {
        // Returns null until the side menu has opened the market, which the settleUntil conditions
        // above allow for.
        return (MainSyyyPageFragment) main.getSupportFragmentManager().findFragmentByTag("appMarketFragment");
    }

    @Test
    public void rechargeKeepsItsScreenWhenRecreated() {
        org.robolectric.android.controller.ActivityController<PayChargeActivity> c =
                Robolectric.buildActivity(PayChargeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate runs a full destroy and create; a back stack count of exactly 1 afterwards
        // shows the restored page was kept and not added a second time.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
