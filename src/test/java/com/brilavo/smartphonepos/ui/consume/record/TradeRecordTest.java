package com.brilavo.smartphonepos.ui.consume.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The trade list (TradeRecordActivity type 2): offline fallback to the local cache, and the paging end. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    private TradeRecordFragment openList() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, TradeRecordActivity.class).putExtra("type", 2);
        TradeRecordActivity activity = Robolectric.buildActivity(TradeRecordActivity.class, intent).setup().get();
        TradeRecordFragment fragment = (TradeRecordFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mTradeRecordFragment");
        // The first page is asked of the gateway 300 ms after the view is set up; wait for its reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        MainTestSupport.settleUntil(() -> fragment.requestType == 0);
        return fragment;
    }

    @Test
    public void offlineRefreshShowsTheCachedTrades() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsStore.putString(ctx, "mct_no", "M100");
        TradeCacheDao dao = new TradeCacheDao(ctx);
        dao.insertTrade("{}", "ORD1", null, "M100", "100", "2026-12-16 06:00:00", "1");
        dao.insertTrade("{}", "ORD2", null, "M100", "50", "2026-12-16 06:01:00", "2");
        dao.insertTrade("{}", "ORD3", null, "OTHER", "70", "2026-12-16 06:02:00", "1");
        dao.close();
        TradeRecordFragment fragment = openList();

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        new ScrollHeadListener(fragment).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(2, fragment.tradeCacheList.size());
        assertEquals("ORD2", fragment.tradeCacheList.get(0).getOrder_id());
    }

    @Test
    public void scrollingToTheEndLoadsOnlyWhilePagesRemain() {
        TradeRecordFragment fragment = openList();
        TradeRecordScrollListener listener = new TradeRecordScrollListener(fragment);
        fragment.tradeCacheList.clear();
        fragment.tradeAdapter.notifyDataSetChanged();

        fragment.loadingMore = false;
        fragment.pageNumber = 2;
        fragment.totalPage = 2;
        listener.onScrollStateChanged(fragment.tradeListView, 0);
        assertFalse(fragment.loadingMore);

        fragment.pageNumber = 1;
        listener.onScrollStateChanged(fragment.tradeListView, 0);
        assertTrue(fragment.loadingMore);
    }
}
