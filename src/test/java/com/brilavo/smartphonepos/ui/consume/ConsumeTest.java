/*
 * Drives the checkout screen under Robolectric by clicking its keypad views. It checks that an
 * empty amount is refused and that a typed amount opens the pay fragment, whose order is also
 * stored as a pending trade-cache row. Round-off is toggled by posting a message to the fragment's
 * handler, and card pay is gated by the merchant-active flags. Each test starts from the activity
 * built in open() with a one-entry cash pay list. press() clicks views in order, then drains the
 * main looper once so queued work settles before asserting.
 */
package com.brilavo.smartphonepos.ui.consume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brilavo.smartphonepos.ui.consume.swipcard.SwipCardActivity;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.widget.MoneyTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Amount entry, the pay page, round-off, the pending order in the trade cache. */
@RunWith(RobolectricTestRunner.class)
public class ConsumeTest {

    /**
     * Created anew for each test by JUnit; this class never calls it directly.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    private ConsumeActivity activity;

    @Before
    public void open() {
        // The pay list goes into the AppData singleton before the activity is built, so the
        // screens it creates read a single cash entry.
        List<PayTypeData> types = new ArrayList<PayTypeData>();
        PayTypeData cash = new PayTypeData();
        cash.setPmt_tag("Cash");
        cash.setPmt_name("现金");
        types.add(cash);
        AppData.getInstance().payTypes = types;
        activity = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
        // Runs tasks posted during setup so the first fragment is in place before any test reads
        // currentFragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All clicks run first and the looper is drained only once at the end, so anything a click
     * posts is handled after the whole key sequence.
     */
    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyAmountIsRefused() {
        // With no digits typed, the collect key leaves the entry fragment showing and no pay
        // fragment is created.
        press(R.id.shouqian);
        assertTrue(activity.currentFragment instanceof ConsumeFragment);
        assertNull(activity.payConsumeFragment);
    }

    @Test
    public void amountOpensPayPageKeepsPendingOrderAndRoundsOff() {
        press(R.id.one, R.id.two, R.id.dot, R.id.three, R.id.four, R.id.shouqian);
        PayConsumeFragment pay = activity.payConsumeFragment;
        // Amounts are kept as whole cents in strings: keys 1, 2, dot, 3, 4 give 12.34, stored as
        // 1234.
        assertEquals("1234", pay.payOrder.getOriginal_amount());
        TradeCacheDao dao = new TradeCacheDao(activity);
        // The pending row is looked up under the merchant number kept in prefs, with an empty
        // default.
        List<TradeCacheModel> pending = dao.queryTradesByOtherTypes(PrefsStore.getString(activity, "mct_no", ""));
        dao.close();
        assertEquals(1, pending.size());
        assertEquals(pay.payOrder.getOrd_no(), pending.get(0).getOrder_id());
        assertEquals("3", pending.get(0).getType());

        // round-off drops the cents into the ignored amount, a second press restores them
        pay.mainHandler.sendMessage(pay.mainHandler.obtainMessage(291, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // With 1234 cents, round-off keeps 1200 as the trade amount and moves 34 into the ignored
        // amount; the same message sent again puts 1234 back.
        assertEquals("1200", pay.payOrder.getTrade_amount());
        assertEquals("34", pay.payOrder.getIgnore_amount());
        pay.mainHandler.sendMessage(pay.mainHandler.obtainMessage(291, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", pay.payOrder.getTrade_amount());
    }

    @Test
    public void decimalKeyboardKeepsTypedCents() {
        ConsumeFragment entry = (ConsumeFragment) activity.currentFragment;
        // With this init, typed digits fill the cents from the right: 1, 2, 3, 4 reads 12.34,
        // delete leaves 1.23, then 5 gives 12.35, so the order holds 1235.
        entry.keyBoard.init((MoneyTextView) activity.findViewById(R.id.amountTextView),
                (TextView) activity.findViewById(R.id.totalTextView), 10, true);
        press(R.id.one, R.id.two, R.id.three, R.id.four, R.id.shanchu, R.id.five, R.id.shouqian);
        assertEquals("1235", activity.payConsumeFragment.payOrder.getOriginal_amount());
    }

    @Test
    public void cardPayNeedsActivatedMerchant() {
        List<PayTypeData> types = new ArrayList<PayTypeData>();
        PayTypeData card = new PayTypeData();
        card.setPmt_tag("Chinaums");
        card.setPmt_name("银行卡");
        types.add(card);
        AppData.getInstance().payTypes = types;
        press(R.id.one, R.id.zero, R.id.zero, R.id.shouqian);
        PayConsumeFragment pay = activity.payConsumeFragment;
        // The fragment's own list is replaced too, and onItemClick is given position 0, the only
        // entry, which is the card tile; null is passed for the view arguments.
        pay.payTypes = types;
        // With the check switched on and the merchant flag false, the click only shows the uncheck
        // toast and starts no activity.
        AppData.checkMerchantActive = true;
        PrefsStore.putBoolean(activity, "mctAtvStats", false);
        new PayTypeClickListener(pay).onItemClick(null, null, 0, 0);
        assertEquals(activity.getString(R.string.uncheck), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the flag is true, the same click starts the card screen.
        PrefsStore.putBoolean(activity, "mctAtvStats", true);
        pay.isDoPay = false;
        new PayTypeClickListener(pay).onItemClick(null, null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwipCardActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cardScreenWithoutAmountOrOrderCloses() {
        // Built with no extras the card screen finishes during setup, and an amount alone is still
        // not enough to keep it open.
        assertTrue(Robolectric.buildActivity(SwipCardActivity.class).setup().get().isFinishing());
        Intent amountOnly = new Intent(activity, SwipCardActivity.class).putExtra("money", "12.34");
        assertTrue(Robolectric.buildActivity(SwipCardActivity.class, amountOnly).setup().get().isFinishing());
    }
}
