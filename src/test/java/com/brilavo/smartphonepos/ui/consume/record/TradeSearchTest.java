/*
 * Robolectric tests for the order-number search screen, each building TradeSearchActivity and
 * finding its TradeSearchFragment by the tag "mTradeSearchFragment". The first test fills the
 * local trade cache and cuts the network before the screen opens, then types into the search field
 * and reads the fragment's trades list. The second test opens the wait dialog itself and feeds the
 * fragment's httpHandler a detail reply whose signature does not verify, to check that the dialog
 * still closes.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** Search by order number (TradeSearchActivity): more than three characters search; offline the local store answers. */
@RunWith(RobolectricTestRunner.class)
public class TradeSearchTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void searchesTheLocalStoreOfflineFromFourCharacters() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Both cached rows below carry this same merchant number, so the order-number text is what
        // separates them.
        PrefsStore.putString(ctx, "mct_no", "M100");
        TradeCacheDao dao = new TradeCacheDao(ctx);
        dao.insertTrade("{}", "ORD12345", null, "M100", "100", "2026-12-16 06:00:00", "1");
        dao.insertTrade("{}", "XYZ99999", null, "M100", "100", "2026-12-16 06:01:00", "1");
        dao.close();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reads as offline, so the results have to come from the
        // rows just inserted.
        shadowOf(cm).setActiveNetworkInfo(null);

        TradeSearchActivity activity = Robolectric.buildActivity(TradeSearchActivity.class).setup().get();
        // Runs the queued main-looper work so the fragment is attached before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        TradeSearchFragment fragment = (TradeSearchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mTradeSearchFragment");

        fragment.searchEditText.setText("ORD");
        // Idling 600 ms of looper time lets a delayed search run; "ORD" is three characters, which
        // must find nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, fragment.trades.size());

        // Four characters start a search; "ORD1" matches ORD12345 but not XYZ99999, hence exactly
        // one row.
        fragment.searchEditText.setText("ORD1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, fragment.trades.size());
        assertEquals("ORD12345", fragment.trades.get(0).getOrder_id());
    }

    @Test
    public void aDetailReplyThatFailsToVerifyClosesTheWaitDialog() {
        TradeSearchActivity activity = Robolectric.buildActivity(TradeSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TradeSearchFragment fragment = (TradeSearchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mTradeSearchFragment");
        // The dialog is opened directly by reflection, so no request is needed to get it on
        // screen.
        ReflectionHelpers.callInstanceMethod(fragment, "showWaitDialog",
                ClassParameter.from(String.class, null), ClassParameter.from(boolean.class, true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // ret 0 with a sign that the stored merchant key cannot open
        fragment.httpHandler.obtainMessage(6188, "{\"ret\":0,\"errcode\":0,\"sign\":\"00\"}").sendToTarget();
        // Delivers message 6188 to the handler; the dialog must be dismissed even though the reply
        // fails to verify.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
