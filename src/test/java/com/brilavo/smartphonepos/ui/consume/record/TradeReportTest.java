/*
 * Checks the report screens of TradeRecordActivity against orders written into the gateway state
 * by order(): totals by category on the report tab, totals by pay type on the totals tab, a
 * printed summary, and totals by day. Lists are read through list(), which takes a fragment's
 * ListView adapter by id, and waits settle on the expected row count because the fragments load
 * from the gateway after a delay. The day-arrow test instead shifts the app's server time bases
 * and restores them in finally so other tests see the normal clock.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Reports (TradeRecordActivity): the dashboard's totals, then the totals by pay type and by day, printed. */
@RunWith(RobolectricTestRunner.class)
public class TradeReportTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /** An order of the seeded merchant's first shop, made today, in the gateway stand-in. */
    private void order(String no, String pmtTag, String amount, String ordType) {
        JsonObject o = new JsonObject();
        o.addProperty("ord_no", no);
        o.addProperty("ord_mct_id", "800000001");
        o.addProperty("shop_no", "900000001");
        o.addProperty("scr_id", "1001");
        o.addProperty("pmt_tag", pmtTag);
        o.addProperty("pmt_name", pmtTag);
        o.addProperty("ord_type", ordType);
        o.addProperty("status", "1");
        o.addProperty("trade_amount", amount);
        o.addProperty("original_amount", amount);
        // add_time is the current time, so every order counts toward today's totals and today's
        // row.
        o.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        gateway.server().state.orders.put(no, o);
    }

    private static ListAdapter list(android.support.v4.app.Fragment fragment, int id) {
        // The fragment's view must already exist, so this is only called after setup and settling.
        return ((ListView) fragment.getView().findViewById(id)).getAdapter();
    }

    @Test
    public void dayArrowsStepIntoTheMonthBefore() throws Exception {
        // the server's day is 5 December: ten days back is 25 November, and the day after that is 26 November
        AppData.serverTimeBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-05 12:00:00").getTime() / 1000;
        AppData.localTimeBase = System.currentTimeMillis() / 1000;
        try {
            TradeRecordActivity activity = Robolectric.buildActivity(TradeRecordActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TradeRecordActivity.class).putExtra("type", 1)).setup().get();
            TradeTotalFragment total = (TradeTotalFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("cancleTradeFragment");
            // Ten taps back and one forward leave the shown date nine days before the server's
            // day, which crosses into the previous month.
            for (int i = 0; i < 10; i++) {
                total.getView().findViewById(R.id.preButton).performClick();
            }
            total.getView().findViewById(R.id.nextButton).performClick();
            assertEquals("2026-11-26", ((android.widget.TextView) total.getView().findViewById(R.id.currDateTextView)).getText().toString());
        } finally {
            // Both bases return to 0 even when an assertion fails, so later tests do not run on
            // the shifted day.
            AppData.serverTimeBase = 0;
            AppData.localTimeBase = 0;
        }
    }

    @Test
    public void totalsByCurrencyPayTypeAndDayArePrintable() throws Exception {
        MainTestSupport.login(gateway);
        // Two incomes (Weixin 10000, Cash 5000) and one refund (ord_type 2, Weixin 2000).
        order("R1", "Weixin", "10000", "1");
        order("R2", "Cash", "5000", "1");
        order("R3", "Weixin", "2000", "2");

        // The hub opens the records screen without a type: the report tab.
        TradeRecordActivity activity = Robolectric.buildActivity(TradeRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeRecordActivity.class)).setup().get();
        TradeReportMainFragment report = (TradeReportMainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mTradeReportMainFragment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Four rows are expected: receivable, discount, received and refunded.
        MainTestSupport.settleUntil(() -> list(report, R.id.mListView).getCount() == 4);
        // receivable, discount, received, refunded: received is the sum of both pay types
        assertEquals("15000", ((TradeTotalData) list(report, R.id.mListView).getItem(2)).getIncomeList().get(0).getTrade_amount());
        // Row 3 holds the refunds: the single Weixin refund of 2000.
        assertEquals("2000", ((TradeTotalData) list(report, R.id.mListView).getItem(3)).getRefundList().get(0).getTrade_amount());

        // The totals tab: one row for all, then one per pay type.
        activity.findViewById(R.id.totalButton).performClick();
        // The tab click adds the totals fragment, found below by the tag appMarketFragment.
        shadowOf(Looper.getMainLooper()).idle();
        TradeTotalFragment total = (TradeTotalFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("appMarketFragment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Three rows: one over all pay types, then Weixin and Cash.
        MainTestSupport.settleUntil(() -> list(total, R.id.mListView).getCount() == 3);
        TradeTotalData all = (TradeTotalData) list(total, R.id.mListView).getItem(0);
        // The all row sums 10000 and 5000 into 15000 income and carries the 2000 refund.
        assertEquals("15000", all.getIncomeList().get(0).getTrade_amount());
        assertEquals("2000", all.getRefundList().get(0).getTrade_amount());
        for (int i = 1; i < 3; i++) {
            TradeTotalData row = (TradeTotalData) list(total, R.id.mListView).getItem(i);
            // Pay type order is not assumed; each row is checked by its pmt_tag, and only Weixin
            // has a refund.
            boolean weixin = "Weixin".equals(row.getPmt_tag());
            assertEquals(weixin ? "10000" : "5000", row.getIncomeList().get(0).getTrade_amount());
            assertEquals(weixin ? 1 : 0, row.getRefundList().size());
        }

        // the summary prints as a heading block and one block per row
        AppData.printType = 8;
        // Counting from the pages already printed keeps the check independent of earlier tests.
        int before = android.device.PrinterManager.getPrintedPages().size();
        total.getView().findViewById(R.id.printButton).performClick();
        // Four pages: one heading block plus one block for each of the three rows.
        MainTestSupport.settleUntil(() -> android.device.PrinterManager.getPrintedPages().size() >= before + 4);
        assertEquals(before + 4, android.device.PrinterManager.getPrintedPages().size());

        // By day: today's row holds both pay types' income.
        total.getView().findViewById(R.id.payTimeButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The by-day totals load separately, into mListView2.
        MainTestSupport.settleUntil(() -> list(total, R.id.mListView2).getCount() > 0);
        // The last row is taken as today's; all three orders were made today, so it holds both pay
        // types' income.
        TradeTotalData today = (TradeTotalData) list(total, R.id.mListView2).getItem(
                list(total, R.id.mListView2).getCount() - 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), today.getTrade_date());
        assertEquals(2, today.getIncomeList().size());
    }
}
