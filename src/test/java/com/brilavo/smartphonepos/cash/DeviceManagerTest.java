/*
 * Drives DeviceManager through one Bluetooth terminal session and checks each step's final report.
 * The handler keeps only messages with what 10089. await runs the main looper and drops reports
 * whose arg1 is not one of the final codes it was given. The steps depend on order: a sale is
 * refused before sign-on, then the transaction with "01", then the sale, the cancel of that sale
 * by its trace, and the settlement.
 */
package com.brilavo.smartphonepos.cash;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavo.smartphonepos.model.DeviceProfile;
import com.brilavo.smartphonepos.storage.DeviceType;
import com.chinaums.paymentapi.userinterface.TraditionManager;
import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The Bluetooth card terminal through DeviceManager: connect, sign, consume, cancel, settle. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private static final String CARD = "6222021234567890123";

    private final List<Message> events = new ArrayList<Message>();
    /**
     * The handler runs on the main looper, so reports only arrive while await idles it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10089) {
                // A copy is kept because the looper recycles the original message once
                // handleMessage returns.
                events.add(Message.obtain(msg));
            }
        }
    };

    @After
    public void takeCardAway() {
        // Clears the card given with presentCard so the next test starts with none.
        TraditionManager.presentCard(null);
    }

    /** Runs the main looper until a 10089 report with one of the final args comes; returns it. */
    private Message await(int... finals) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            while (!events.isEmpty()) {
                // Reports with other codes, such as progress, are removed and dropped.
                Message m = events.remove(0);
                for (int f : finals) {
                    if (m.arg1 == f) {
                        return m;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no report " + java.util.Arrays.toString(finals));
    }

    @Test
    public void signConsumeCancelAndSettle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceManager manager = DeviceManager.getInstance();
        DeviceProfile pos = new DeviceProfile("UMS-POS", "00:11:22:33:44:55", DeviceType.BLUETOOTH, true);

        // a sale before sign-on is refused with the code that makes the screens sign on first
        TraditionManager.presentCard(CARD);
        manager.connectAndSign(context, pos, 1, "12.50", handler);
        // The sale is asked for with "12.50" before any sign-on.
        assertEquals(26, await(15, 26, 12, 1).arg1);

        manager.connectAndTransact(context, pos, 1, "01", handler);
        assertEquals(11, await(11, 9, 1).arg1);
        manager.connectAndSign(context, pos, 1, "12.50", handler);
        ConsumeResult sale = (ConsumeResult) await(15, 26, 12, 1).obj;
        // The amount comes back in cents: "12.50" becomes "1250".
        assertEquals("1250", sale.getAmount());

        manager.connectAndRun(context, pos, sale.getTrace(), handler);
        // The cancel of the sale's trace returns the same 1250.
        assertEquals("1250", ((CancelResult) await(3, 2, 26, 1).obj).getAmount());

        manager.connectAndSettle(context, pos, handler);
        assertEquals(8, await(8, 6, 1).arg1);
    }
}
