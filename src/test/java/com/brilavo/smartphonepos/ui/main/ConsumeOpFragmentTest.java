/*
 * Robolectric test of the cashier hub (ConsumeOpFragment) opened from the main screen's side menu.
 * After logging in it puts one sale and one refund into the gateway server's order map, opens the
 * hub and waits until the takings show their net value. It then hides the takings with the eye
 * button, and for each tile turns the ViewPager to the tile's page, taps the tile through
 * MainTestSupport.tap and records the screen started, comparing the whole list with screenOf. The
 * started-activity list is emptied first so each read belongs to the tile just tapped.
 */
package com.brilavo.smartphonepos.ui.main;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.tap;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.AppItem;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * On a 720x1280 phone: the side menu's cashier hub shows today's takings net of refunds, and each of its
 * tiles, tapped on the screen, opens its screen (打印 too, once the print setting names a printer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConsumeOpFragmentTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void takingsAreNetOfRefundsAndTilesOpenTheirScreens() {
        AppData.printType = 1; // the print setting (0 = no printing) names a printer
        MainGroupActivity main = openMain(gateway);
        // order() reads the logged-in user's shop and cashier ids, so login must be complete
        // first.
        settleUntil(() -> AppData.getInstance().userInfo != null);
        // A 12000 fen sale less a 2000 fen refund nets 10000 fen, shown as ¥ 100.00.
        order("S1", "1", "12000", main);
        order("R1", "2", "2000", main);

        ListView menu = (ListView) main.findViewById(R.id.mListView);
        // Menu position 1 is expected to open the cashier hub.
        menu.performItemClick(null, 1, 1);
        // the hub asks for the report half a second after it shows; the pager lays its pages out on the next frames
        settleUntil(() -> {
            // Each poll advances the looper 100 ms so the half-second delayed request can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return hub(main) != null && hub(main).getView() != null && textOf(hub(main).getView()).contains("¥ 100.00");
        });
        ConsumeOpFragment hub = hub(main);
        assertTrue(textOf(hub.getView()), textOf(hub.getView()).contains("¥ 100.00"));

        View eye = hub.getView().findViewById(R.id.btn_eye);
        assertTrue("the takings' eye is on the screen", tap(main, eye, 50));
        // The eye's tag holds the takings view, which tapping must mask as *****.
        assertEquals("*****", ((TextView) eye.getTag()).getText().toString());

        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        ViewPager pager = (ViewPager) hub.getView().findViewById(R.id.menuViewPager);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < hub.appItems.size(); i++) {
            // the user swipes to the tile's page and taps it
            pager.setCurrentItem(i / hub.pageSize, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            GridView grid = null;
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The pager also keeps neighbouring pages laid out; the child whose left edge
                // equals the scroll offset is the one on screen.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    grid = (GridView) pager.getChildAt(c);
                }
            }
            assertTrue("tile " + hub.appItems.get(i).getAppname() + " is on the screen", tap(main, grid.getChildAt(i % hub.pageSize), 50));
            Intent next = shadowOf(main).getNextStartedActivity();
            // No started screen is recorded as "null", and the package prefix is dropped so the
            // entry matches screenOf's form.
            opened.add(hub.appItems.get(i).getAppid() + ":" + (next == null ? null : next.getComponent().getClassName().replace("com.brilavo.smartphonepos", "")));
        }
        List<String> expected = new ArrayList<>();
        for (AppItem item : hub.appItems) {
            expected.add(item.getAppid() + ":" + screenOf(item.getAppid()));
        }
        // Comparing whole lists reports every tile's mismatch in one failure.
        assertEquals(expected, opened);
    }

    /**
     * Expected screen per app id; any id not listed here, 7 included, is expected to open
     * SettingParamsActivity.
     */
    private static String screenOf(int appid) {
        switch (appid) {
            case 1: return ".ui.consume.cancel.CancleTradeActivity";
            case 2: return ".ui.handover.HandOverActivity";
            case 3: return ".ui.print.PrintTradeActivity";
            case 4: return ".ui.settlement.SettlementActivity";
            case 5: return ".ui.consume.record.TradeRecordActivity";
            case 6: return ".ui.setting.DevicesManageActivity";
            case 8: return ".ui.consume.currency.ManagerCurrencyActivity";
            case 9: return ".ui.consume.order.ManagerTradeActivity";
            case 10: return ".ui.consume.CheckAmtActivity";
            default: return ".ui.setting.SettingParamsActivity";
        }
    }

    private static ConsumeOpFragment hub(MainGroupActivity main) {
        // The hub is found by the tag it is added under.
        return (ConsumeOpFragment) main.getSupportFragmentManager().findFragmentByTag("consumeOpFragment");
    }

    /** A paid sale (ord_type 1) or refund (2) of today by this cashier on this terminal, in fen. */
    private void order(String no, String type, String fen, MainGroupActivity main) {
        JsonObject o = new JsonObject();
        o.addProperty("ord_no", no);
        o.addProperty("ord_mct_id", "800000001");
        // Shop, cashier and terminal come from the current login and add_time is now, so the order
        // counts among this cashier's takings today.
        o.addProperty("shop_no", AppData.getInstance().userInfo.getShop_no());
        o.addProperty("scr_id", AppData.getInstance().userInfo.getScr_id());
        o.addProperty("tml_no", PrefsStore.getString(main, "tml_no", ""));
        o.addProperty("ord_type", type);
        o.addProperty("status", "1");
        o.addProperty("trade_amount", fen);
        o.addProperty("pmt_tag", "Cash");
        o.addProperty("currency", "CNY");
        o.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The order is written straight into the server's state, with no request made.
        gateway.server().state.orders.put(no, o);
    }
}
