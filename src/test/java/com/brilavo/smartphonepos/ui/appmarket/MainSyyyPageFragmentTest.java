package com.brilavo.smartphonepos.ui.appmarket;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.taccount.TMoreActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4: the side menu's app market page lists the store's apps from /shopappstore; buying one is answered unpaid
 * (4007 with the T-account balance), which leads to the T-account recharge, and that stays unpaid too.
 */
@RunWith(RobolectricTestRunner.class)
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
        assertEquals(List.of("会员卡", "库存管理"), names);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        // a tap on the first app asks /shopappstore/detail, then opens its detail screen
        settleUntil(() -> main.findViewById(R.id.right_ll) != null);
        main.findViewById(R.id.right_ll).performClick();
        settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailInfoActivity.class.getName(), detailIntent.getComponent().getClassName());
        AppDetailInfoActivity detail = Robolectric.buildActivity(AppDetailInfoActivity.class, detailIntent).setup().get();
        settleUntil(() -> info(detail) != null && info(detail).ready);
        detail.findViewById(R.id.btn_buy).performClick();
        settleUntil(() -> detail.findViewById(R.id.btn_layout1_2) != null);
        detail.findViewById(R.id.btn_layout1_2).performClick();
        settleUntil(() -> dialogText().contains("账户余额不足"));
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.surebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent charge = shadowOf(detail).getNextStartedActivity();
        assertEquals(TMoreActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(1, charge.getIntExtra("mode", 0));
        assertEquals(99.0, charge.getDoubleExtra("money", 0), 0.001);
        TMoreActivity recharge = Robolectric.buildActivity(TMoreActivity.class, charge).setup().get();
        GridView payments = (GridView) recharge.findViewById(R.id.gridview);
        settleUntil(() -> payments.getAdapter() != null);
        payments.performItemClick(null, 0, 0);
        settleUntil(() -> recharge.findViewById(R.id.tv_order_no) != null
                && ((TextView) recharge.findViewById(R.id.tv_order_no)).getText().length() > 0);
        for (int i = 0; i < 30; i++) {
            // the screen asks /recharge/paystatus every five seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }

        String ordNo = ((TextView) recharge.findViewById(R.id.tv_order_no)).getText().toString();
        assertEquals("9900", gateway.server().state.recharges.get(ordNo).get("amount").getAsString());
        assertEquals("2", gateway.server().state.recharges.get(ordNo).get("status").getAsString());
        assertEquals("0", gateway.server().state.merchants.get("800000001").getAsJsonObject("account").get("act_balance").getAsString());
        for (JsonObject purchase : gateway.server().state.purchases.values()) {
            assertEquals("0", purchase.get("status").getAsString());
        }
        assertFalse(recharge.isFinishing());
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    private static AppInfoFragment info(AppDetailInfoActivity detail) {
        return (AppInfoFragment) detail.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    private static MainSyyyPageFragment market(MainGroupActivity main) {
        return (MainSyyyPageFragment) main.getSupportFragmentManager().findFragmentByTag("appMarketFragment");
    }
}
