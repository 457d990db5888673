/*
 * Drives the T-account page of the main screen and the TMoreActivity screens it starts against the
 * GatewayRule server. Robolectric only records started activities, so each test builds
 * TMoreActivity or FilterActivity from the recorded intent and passes results back with
 * receiveResult. The screen qualifiers give a 720x1280 pixel phone, on which tap must find each
 * view. book appends log lines to the server's accountLog. text reads a TextView with its spaces
 * removed. withListener searches the view tree for the view whose click listener has a given
 * class.
 */
package com.brilavo.smartphonepos.ui.taccount;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.login;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * On a 720x1280 phone: the side menu's T-account page shows the balance that /accountshop answers; a paid
 * top-up shows in today's report and can be withdrawn; the records can be filtered by type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TAccountFragmentTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void paidTopUpShowsInTodaysReportAndCanBeWithdrawn() throws InterruptedException {
        MainGroupActivity main = openMain(gateway);
        ListView menu = (ListView) main.findViewById(R.id.mListView);
        // Row 4 of the side menu opens the T-account page, which is usable once its charge button
        // is enabled.
        menu.performItemClick(null, 4, 4);
        settleUntil(() -> main.findViewById(R.id.charge_btn) != null && main.findViewById(R.id.charge_btn).isEnabled());
        // Draining the started activities leaves the top-up screen as the next intent after the
        // tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        assertTrue(tap(main, main.findViewById(R.id.charge_btn), 50));
        TMoreActivity charge = Robolectric.buildActivity(TMoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView payments = (GridView) charge.findViewById(R.id.gridview);
        settleUntil(() -> payments.getAdapter() != null && payments.getChildCount() > 0);
        ((EditText) charge.findViewById(R.id.amount)).setText("150.50");
        // Tapping the first payment option creates an order; its number appears in tv_order_no.
        assertTrue(tap(charge, payments.getChildAt(0), 50));
        settleUntil(() -> charge.findViewById(R.id.tv_order_no) != null
                && ((TextView) charge.findViewById(R.id.tv_order_no)).getText().length() > 0);
        gateway.setRechargePaid(((TextView) charge.findViewById(R.id.tv_order_no)).getText().toString());
        JsonObject account = gateway.server().state.merchants.get("800000001").getAsJsonObject("account");
        // Balances are kept in hundredths, so 150.50 reads "15050"; each of up to 30 rounds
        // advances the looper 500 ms and sleeps 50 ms for the network thread.
        for (int i = 0; i < 30 && !"15050".equals(account.get("act_balance").getAsString()); i++) {
            // the screen asks /recharge/paystatus every five seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }

        menu.performItemClick(null, 0, 0);
        // Switching to row 0 and back makes the T-account page load again and show the new
        // figures.
        settleUntil(() -> main.findViewById(R.id.charge_btn) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        menu.performItemClick(null, 4, 4);
        settleUntil(() -> "150.50".equals(text(main, R.id.charge)));
        assertEquals("150.50", text(main, R.id.total_balance));
        assertEquals("150.50", text(main, R.id.cashiable_balance));
        assertEquals("150.50", text(main, R.id.today_cash));

        while (shadowOf(main).getNextStartedActivity() != null) {
            // the pages the top-up reopened
        }
        assertTrue(tap(main, main.findViewById(R.id.withDrawTextButton), 50));
        // The withdrawal screen is built from the intent that the tap recorded.
        TMoreActivity withdraw = Robolectric.buildActivity(TMoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText amount = (EditText) withdraw.findViewById(R.id.et_amount);
        assertTrue("the amount input is on the screen", tap(withdraw, amount, 50));
        amount.setText("120");
        assertTrue(tap(withdraw, withdraw.findViewById(R.id.btn_confirm), 50));
        // Withdrawing 120 of 150.50 leaves 30.50, which is "3050" for both the cash amount and the
        // balance.
        settleUntil(() -> "3050".equals(account.get("act_cash_amount").getAsString()));
        assertEquals("3050", account.get("act_cash_amount").getAsString());
        assertEquals("3050", account.get("act_balance").getAsString());
    }

    @Test
    public void recordsAreFilteredByType() {
        MainGroupActivity main = openMain(gateway);
        // A top-up of 15050 and a withdrawal of -12000 leave 3050, the amount passed to the
        // records screen.
        book("1", "15050");
        book("5", "-12000");
        Intent intent = new Intent(main, TMoreActivity.class).putExtra("fragment", 2).putExtra("amount", "3050");
        TMoreActivity records = Robolectric.buildActivity(TMoreActivity.class, intent).setup().get();
        RecordFragment list = (RecordFragment) records.getSupportFragmentManager().findFragmentById(R.id.main);
        // Both log lines must be loaded before the filter is used.
        settleUntil(() -> list.records != null && list.records.size() == 2);

        assertTrue(tap(records, withListener(records.getWindow().getDecorView(), RecordFilterListener.class), 50));
        org.robolectric.shadows.ShadowActivity.IntentForResult toFilter = shadowOf(records).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter.intent).setup().get();
        // The r5 choice selects top-ups, so only the type "1" line remains after the result is
        // delivered.
        assertTrue("the 充值 choice is on the screen", tap(filter, filter.findViewById(R.id.r5), 50));
        assertTrue(tap(filter, withListener(filter.getWindow().getDecorView(), ConfirmClickListener.class), 50));
        // The filter's result code and intent are handed to the records screen by hand, because
        // Robolectric does not deliver them.
        shadowOf(records).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        settleUntil(() -> list.records.size() == 1);
        assertEquals("1", list.records.get(0).getAcl_type());
    }

    @Test
    public void topUpAsksForTheTypedAmountToTheCent() {
        login(gateway);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMoreActivity.class).putExtra("fragment", 0);
        TMoreActivity charge = Robolectric.buildActivity(TMoreActivity.class, intent).setup().get();
        GridView payments = (GridView) charge.findViewById(R.id.gridview);
        settleUntil(() -> payments.getAdapter() != null && payments.getChildCount() > 0);
        ((EditText) charge.findViewById(R.id.amount)).setText("19.99");
        assertTrue(tap(charge, payments.getChildAt(0), 50));
        settleUntil(() -> charge.findViewById(R.id.tv_order_no) != null
                && ((TextView) charge.findViewById(R.id.tv_order_no)).getText().length() > 0);
        String no = ((TextView) charge.findViewById(R.id.tv_order_no)).getText().toString();
        // "19.99" must reach the server as "1999", so the amount is sent exactly to the cent.
        assertEquals("1999", gateway.server().state.recharges.get(no).get("amount").getAsString());
    }

    @Test
    public void stoppingAtTheEndTwiceLoadsEachPageOnce() throws InterruptedException {
        login(gateway);
        // 45 lines fill two full pages of 20 rows plus a last page of 5.
        for (int i = 1; i <= 45; i++) {
            book("1", String.valueOf(100 + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMoreActivity.class).putExtra("fragment", 2);
        TMoreActivity records = Robolectric.buildActivity(TMoreActivity.class, intent).setup().get();
        RecordFragment list = (RecordFragment) records.getSupportFragmentManager().findFragmentById(R.id.main);
        settleUntil(() -> list.records != null && list.records.size() == 20);
        RecordScrollListener scroll = new RecordScrollListener(list);

        stopAtTheEnd(list.listView, scroll);
        stopAtTheEnd(list.listView, scroll); // again, before page 2 has come
        // pageIndex 3 means that pages 1 and 2 are loaded.
        settleUntil(() -> list.records.size() >= 40 && list.pageIndex == 3);
        for (int i = 0; i < 20; i++) {
            // time for a second answer, had page 2 been asked twice
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Had the second stop asked for page 2 again, a second answer would push the count past
        // 40.
        assertEquals(40, list.records.size());

        stopAtTheEnd(list.listView, scroll);
        settleUntil(() -> list.records.size() >= 45);
        assertEquals(45, list.records.size());
    }

    /** The list is laid out at its last row and the user's scroll comes to rest there. */
    private static void stopAtTheEnd(ListView list, RecordScrollListener scroll) {
        // After the selection is set, measuring and laying out with the current size updates the
        // visible rows before the listener reads them; state 0 is SCROLL_STATE_IDLE.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        scroll.onScrollStateChanged(list, 0);
    }

    /** A T-account log line of today (acl_type 1 top-up, 5 withdrawal), as the stand-in books one. */
    private void book(String type, String fen) {
        JsonObject l = new JsonObject();
        l.addProperty("mct_no", "800000001");
        // The id joins type and amount, for example "1101" through "1145", so lines with different
        // amounts get different ids.
        l.addProperty("acl_id", type + fen);
        l.addProperty("acl_type", type);
        // The time is taken at the moment of booking, so every line falls on today.
        l.addProperty("acl_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        l.addProperty("acl_amount", fen);
        l.addProperty("acl_status", "1");
        l.addProperty("acl_balance", "0");
        l.addProperty("acl_remark", "");
        gateway.server().state.accountLog.add(l);
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A missing view reads as "" rather than failing the cast, and spaces are removed before
        // the figures are compared.
        return view == null ? "" : view.getText().toString().replace(" ", "");
    }

    /** The view the screen gave a click listener of this class (a title button). */
    private static View withListener(View view, Class<?> listener) {
        // The search checks the view itself first, then its children in order, returning the first
        // match or null if none is found.
        if (listener.isInstance(shadowOf(view).getOnClickListener())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withListener(((ViewGroup) view).getChildAt(i), listener);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
