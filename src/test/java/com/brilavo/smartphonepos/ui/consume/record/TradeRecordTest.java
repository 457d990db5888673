/*
 * Covers the type-2 trade list of TradeRecordActivity. openList() builds the screen, waits past
 * the fragment's delayed first request and settles until requestType returns to 0, then hands back
 * the fragment so tests can read tradeCacheList, the adapter and the paging fields directly.
 * Offline refresh is forced by clearing the active network, so ScrollHeadListener has to use the
 * local cache filtered by merchant. order() writes sale and refund orders for the logged-in
 * merchant into the gateway state, feeding the refund test from list row to detail, original order
 * and reprinted slip.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The trade list (TradeRecordActivity type 2): its rows and a refund's detail, offline fallback to the local cache, and the paging end. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    private TradeRecordFragment openList() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, TradeRecordActivity.class).putExtra("type", 2);
        TradeRecordActivity activity = Robolectric.buildActivity(TradeRecordActivity.class, intent).setup().get();
        // The list fragment is looked up by the tag mTradeRecordFragment; another tag would give
        // null here.
        TradeRecordFragment fragment = (TradeRecordFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mTradeRecordFragment");
        // The first page is asked of the gateway 300 ms after the view is set up; wait for its reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // requestType back at 0 is taken as the first page's reply having been handled.
        MainTestSupport.settleUntil(() -> fragment.requestType == 0);
        return fragment;
    }

    @Test
    public void offlineRefreshShowsTheCachedTrades() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsStore.putString(ctx, "mct_no", "M100");
        TradeCacheDao dao = new TradeCacheDao(ctx);
        // Two rows belong to M100 and one to OTHER, so at most two may show; their times differ so
        // their order can be checked.
        dao.insertTrade("{}", "ORD1", null, "M100", "100", "2026-12-16 06:00:00", "1");
        dao.insertTrade("{}", "ORD2", null, "M100", "50", "2026-12-16 06:01:00", "2");
        dao.insertTrade("{}", "ORD3", null, "OTHER", "70", "2026-12-16 06:02:00", "1");
        dao.close();
        TradeRecordFragment fragment = openList();

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, which sends the refresh to the
        // cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        // onRefresh is called on a listener wrapped around the fragment rather than through a pull
        // gesture.
        new ScrollHeadListener(fragment).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // ORD3 of the other merchant is left out, and ORD2, the later of the two, comes first, so
        // cached rows are newest first.
        assertEquals(2, fragment.tradeCacheList.size());
        assertEquals("ORD2", fragment.tradeCacheList.get(0).getOrder_id());
    }

    @Test
    public void aRecreatedScreenKeepsOneListOnItsTab() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, TradeRecordActivity.class).putExtra("type", 2);
        ActivityController<TradeRecordActivity> controller = Robolectric.buildActivity(TradeRecordActivity.class, intent).setup();
        // a rotation: BaseFragmentActivity removes the restored fragments and the screen adds its tab again
        controller.recreate();
        // After recreation exactly one TradeRecordFragment must be attached; counting them catches
        // a restored copy plus a newly added one.
        TradeRecordActivity activity = controller.get();
        int lists = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeRecordFragment) {
                lists++;
            }
        }
        assertEquals(1, lists);
        // The record tab button must still be selected after recreation.
        assertTrue(activity.findViewById(R.id.recordButton).isSelected());
    }

    @Test
    public void scrollingToTheEndLoadsOnlyWhilePagesRemain() {
        TradeRecordFragment fragment = openList();
        TradeRecordScrollListener listener = new TradeRecordScrollListener(fragment);
        // The list is emptied and the adapter notified before the listener is called, so the
        // scroll check sees an empty list.
        fragment.tradeCacheList.clear();
        fragment.tradeAdapter.notifyDataSetChanged();

        fragment.loadingMore = false;
        // pageNumber equal to totalPage (2 of 2) leaves no page, so an idle state (0) at the end
        // must not start a load.
        fragment.pageNumber = 2;
        fragment.totalPage = 2;
        listener.onScrollStateChanged(fragment.tradeListView, 0);
        assertFalse(fragment.loadingMore);

        // With page 1 of 2 a page remains, so the same call must set loadingMore.
        fragment.pageNumber = 1;
        listener.onScrollStateChanged(fragment.tradeListView, 0);
        assertTrue(fragment.loadingMore);
    }

    /** A paid order (or a refund of one) of the seeded merchant, made today on another till, in the gateway stand-in. */
    private JsonObject order(String no, String ordType, String original) {
        JsonObject o = new JsonObject();
        o.addProperty("ord_no", no);
        o.addProperty("ord_mct_id", "800000001");
        o.addProperty("shop_no", "900000001");
        o.addProperty("pmt_tag", "Weixin");
        o.addProperty("ord_type", ordType);
        o.addProperty("status", "1");
        o.addProperty("trade_amount", "1200");
        o.addProperty("original_amount", "1200");
        o.addProperty("discount_amount", "0");
        o.addProperty("ignore_amount", "0");
        // add_time is the current time in yyyy-MM-dd HH:mm:ss, so the order falls into today's
        // list; the pay time copies it.
        o.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.addProperty("trade_pay_time", o.get("add_time").getAsString());
        // Only a refund gets original_ord_no and refund_time and is also added to the refunds
        // list; every order goes into orders under its number.
        if (original != null) {
            o.addProperty("original_ord_no", original);
            o.addProperty("refund_time", o.get("add_time").getAsString());
            gateway.server().state.refunds.add(o);
        }
        gateway.server().state.orders.put(no, o);
        return o;
    }

    @Test
    public void refundRowOpensItsDetailWithTheOriginalOrderAndItsSlip() {
        MainTestSupport.login(gateway);
        order("SALE1", "1", null);
        order("REF1", "2", "SALE1");
        TradeRecordFragment fragment = openList();
        assertEquals(2, fragment.tradeCacheList.size());
        // The order of the two rows is not assumed: refund is REF1's index and 1 - refund is the
        // sale's.
        int refund = "REF1".equals(fragment.tradeCacheList.get(0).getOrder_id()) ? 0 : 1;
        String sale = MainTestSupport.textOf(fragment.tradeAdapter.getView(1 - refund, null, fragment.tradeListView));
        // A trade_amount of 1200 shows as 12.00, so amounts are in hundredths.
        assertTrue(sale, sale.contains("应付：¥ 12.00"));

        // the refund's row: its detail comes from /order/view
        while (shadowOf(fragment.getActivity()).getNextStartedActivity() != null) {
            // drop the screens the login opened
        }
        // The loop above drains the activities the login started, so the next started activity is
        // the one this click opens.
        fragment.tradeListView.performItemClick(null, refund, 0);
        // The detail is fetched before the screen starts, so the wait peeks and the intent is
        // taken only once it exists.
        MainTestSupport.settleUntil(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(TradeRefundDetailActivity.class.getName(), opened.getComponent().getClassName());
        TradeRefundDetailActivity detail = Robolectric.buildActivity(TradeRefundDetailActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // 原订单 opens the order it refunds
        detail.findViewById(R.id.checkButton).performClick();
        // checkButton opens TradeDetailActivity with payInfo naming SALE1, the refund's
        // original_ord_no.
        Intent original = shadowOf(detail).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), original == null ? null : original.getComponent().getClassName());
        assertTrue(original.getStringExtra("payInfo").contains("SALE1"));

        // the reprinted slip names the refund's own number as such
        AppData.printType = 8;
        detail.findViewById(R.id.printButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeRefundDetailFragment) {
                // The slip is checked as text built by PrintConstant.getData from the fragment's
                // first print model, not from printed pages.
                String slip = PrintConstant.getData(((TradeRefundDetailFragment) f).printModels.get(0), false);
                assertTrue(slip, slip.contains("撤销订单号：REF1"));
            }
        }
    }
}
