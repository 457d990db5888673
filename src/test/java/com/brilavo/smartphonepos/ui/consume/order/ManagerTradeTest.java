/*
 * Exercises the screen of unsent trades kept in the local trade cache: rows are inserted through
 * TradeCacheDao with a merchant number and a type code, ManagerTradeActivity is opened, and the
 * fragment's adapter, bottom menu and row clicks are checked. pending() re-reads the cache after
 * each action, so a test sees what the screen really removed or updated in the database. The last
 * test also logs in through GatewayRule and marks an order paid at the gateway, so the sync done
 * by the detail screen can be observed end to end.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.record.TradeDetailActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Failed and pending orders (ManagerTradeActivity): the unsent trades listed, re-checked on their detail, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTradeTest {

    /**
     * Holds the gateway server state for each test; login and payment below go through it.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    private static ManagerTradeFragment openList() {
        ManagerTradeActivity activity = Robolectric.buildActivity(ManagerTradeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is the fragment hosted in R.id.main; the cast expects that container to hold a
        // ManagerTradeFragment.
        return (ManagerTradeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    private static List<TradeCacheModel> pending(Context ctx) {
        TradeCacheDao dao = new TradeCacheDao(ctx);
        // Only rows of the merchant number stored in mct_no that queryTradesByOtherTypes returns
        // count as pending; an empty string is passed when no merchant is stored.
        List<TradeCacheModel> rows = dao.queryTradesByOtherTypes(PrefsStore.getString(ctx, "mct_no", ""));
        dao.close();
        return rows;
    }

    @Test
    public void rowDeleteButtonRemovesTheTrade() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsStore.putString(ctx, "mct_no", "M100");
        PrefsStore.putBoolean(ctx, "exist_err_trade", true);
        TradeCacheDao dao = new TradeCacheDao(ctx);
        // Both rows belong to M100: the one of type "99" is expected in the list and the one of
        // type "1" is not, which is why the adapter count below is 1.
        dao.insertTrade("{}", "ERR1", null, "M100", "100", "2026-12-16 06:00:00", "99");
        dao.insertTrade("{}", "OK1", null, "M100", "100", "2026-12-16 06:01:00", "1");
        dao.close();

        ManagerTradeFragment fragment = openList();
        assertEquals(1, fragment.tradeAdapter.getCount());
        // Opening the screen clears the hub's "failed trades" flag.
        assertFalse(PrefsStore.getBoolean(ctx, "exist_err_trade", true));

        // the row's 删除 (shown on a swipe), then 确定 on the confirm dialog
        View row = fragment.tradeAdapter.getView(0, null, fragment.listView);
        // getView builds the row outside the list's layout, so its delete button can be clicked
        // without performing the swipe.
        row.findViewById(R.id.rightItemButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the click's confirm dialog be shown; it is then the latest dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.surebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deletion is checked in the database, not only in the adapter.
        assertEquals(0, pending(ctx).size());
    }

    @Test
    public void titleEditButtonEntersAndLeavesEditMode() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsStore.putString(ctx, "mct_no", "M100");
        TradeCacheDao dao = new TradeCacheDao(ctx);
        dao.insertTrade("{}", "ERR1", null, "M100", "100", "2026-12-16 06:00:00", "99");
        dao.close();
        ManagerTradeFragment fragment = openList();

        // the title's 编辑 (TitleFragment gives its text button the id 0x118), tapped twice
        fragment.getActivity().findViewById(0x118).performClick();
        // The first tap shows the bottom menu and the second hides it again, as GONE rather than
        // INVISIBLE.
        assertEquals(View.VISIBLE, fragment.botMenuLayout.getVisibility());
        fragment.getActivity().findViewById(0x118).performClick();
        assertEquals(View.GONE, fragment.botMenuLayout.getVisibility());
    }

    @Test
    public void pendingOrderPaidSinceIsSyncedOnItsDetailAndLeavesTheList() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Logging in first matters: the cached row below takes its merchant number from mct_no
        // afterwards.
        MainTestSupport.login(gateway);
        // an open QR order at the gateway, cached as waiting (type 3) when the cashier left the checkout
        JsonObject o = new JsonObject();
        o.addProperty("ord_no", "PEND1");
        o.addProperty("ord_mct_id", "800000001");
        o.addProperty("ord_type", "1");
        o.addProperty("pmt_tag", "Weixin");
        o.addProperty("status", "2");
        o.addProperty("trade_amount", "1500");
        o.addProperty("original_amount", "1500");
        o.addProperty("discount_amount", "0");
        o.addProperty("ignore_amount", "0");
        o.addProperty("currency_sign", "¥");
        o.addProperty("add_time", "2026-12-16 06:00:00");
        // The same JSON is stored at the gateway and, encrypted, in the cache, so both describe
        // one order.
        gateway.server().state.orders.put("PEND1", o);
        TradeCacheDao dao = new TradeCacheDao(ctx);
        // The cached payload is the gateway JSON encrypted with CryptoUtil; 1500 is also stored as
        // the plain amount column, and type "3" marks the row as waiting.
        dao.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(o)), "PEND1", null,
                PrefsStore.getString(ctx, "mct_no", ""), "1500", "2026-12-16 06:00:00", "3");
        dao.close();
        // Paying after caching leaves the gateway and the cache disagreeing; the detail screen is
        // what reconciles them.
        assertTrue(gateway.pay("PEND1"));

        ManagerTradeFragment list = openList();
        list.listView.performItemClick(null, 0, 0);
        // A row click starts TradeDetailActivity; its intent is captured here and replayed with
        // buildActivity.
        Intent opened = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), opened.getComponent().getClassName());
        TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class, opened).setup().get();
        // The detail's status query finishes asynchronously, so pending work is run until the sync
        // toast appears.
        MainTestSupport.settleUntil(() -> "已同步交易".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("已同步交易", ShadowToast.getTextOfLatestToast());
        assertEquals("交易成功", ((TextView) detail.findViewById(R.id.statusTextView)).getText().toString());
        // the order's one row is now paid: it leaves the list of failed and pending orders
        assertEquals(0, pending(ctx).size());
        // A freshly opened list re-reads the cache, confirming the paid row no longer qualifies.
        assertEquals(0, openList().tradeAdapter.getCount());
    }
}
