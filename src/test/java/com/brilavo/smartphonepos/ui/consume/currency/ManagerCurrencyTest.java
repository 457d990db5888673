/*
 * Drives the currency management screen under Robolectric: each test builds the activity, runs the
 * main looper so queued UI work finishes, then reads the list adapter or taps 完成 (R.id.confirm) to
 * see what is written to PrefsStore. Two tests seed the saved "currency" preference with more
 * entries than the list has, and check that the list still holds one row and that a tap then 完成
 * overwrites the stored value.
 */
package com.brilavo.smartphonepos.ui.consume.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cashier hub's 货币管理 tile: the currencies listed, the one in use kept on 完成. */
@RunWith(RobolectricTestRunner.class)
public class ManagerCurrencyTest {

    @Test
    public void currencyScreenListsAndKeepsTheCurrency() {
        // setup() takes the activity through create, start and resume, so the list exists before
        // the looper is idled.
        ManagerCurrencyActivity activity = Robolectric.buildActivity(ManagerCurrencyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        activity.findViewById(R.id.confirm).performClick();
        // With nothing chosen before, the single listed currency is the one kept; the "null"
        // default would only come back if nothing was saved under usedCurrency.
        assertEquals(activity.getString(R.string.rmb), PrefsStore.getString(activity, "usedCurrency", "null"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreSavedCurrenciesThanListedStillOpenTheScreen() {
        // Two other currencies chosen earlier; the single-currency list now has only its own.
        PrefsStore.putString(org.robolectric.RuntimeEnvironment.getApplication(), "currency", "港币,HKD HK$<br>美元,USD $");
        // The seeded value holds two entries joined by <br>, yet the list below must still show
        // exactly one row.
        ManagerCurrencyActivity activity = Robolectric.buildActivity(ManagerCurrencyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void tappingARowWithMoreSavedCurrenciesThanListedTicksIt() {
        PrefsStore.putString(org.robolectric.RuntimeEnvironment.getApplication(), "currency", "港币,HKD HK$<br>美元,USD $");
        ManagerCurrencyActivity activity = Robolectric.buildActivity(ManagerCurrencyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Tapping row 0 before 完成 replaces both stored entries: afterwards the currency key holds
        // only the rmb string.
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(activity.getString(R.string.rmb), PrefsStore.getString(activity, "currency", ""));
    }
}
