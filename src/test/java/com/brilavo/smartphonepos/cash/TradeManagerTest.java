/*
 * Runs TradeManager against a WifiPosTerminal on a local socket with one card holding 100.00.
 * terminalAt saves the terminal's address in the app's preferences, where TradeManager looks for
 * it. Every handler message is kept, and await picks out the first one with what 10086 and the
 * wanted arg1, waiting about 5 s at most. Within a test the calls depend on order: nextId reports
 * the card (arg1 1) before setAmount or prepare can run the trade, whose result comes as arg1 5.
 */
package com.brilavo.smartphonepos.cash;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import posterm.WifiPosTerminal;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeManagerTest {

    private static final String CARD = "6222020000000001";
    private final List<Message> received = new ArrayList<>();
    /**
     * Keeps every message, and await filters them by what and arg1.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    };
    private WifiPosTerminal terminal;

    private Context terminalAt() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports. commit writes
        // synchronously, so the settings are there before TradeManager is built.
        terminal = new WifiPosTerminal(0);
        terminal.insertCard(CARD, "100.00");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE).edit()
                .putString("pos_ip", "127.0.0.1").putInt("pos_port", terminal.getPort()).commit();
        return context;
    }

    @After
    public void tearDown() throws Exception {
        if (terminal != null) {
            // Closing frees the socket so later tests can open their own terminal.
            terminal.close();
        }
    }

    /** Waits for the next 10086 message with this arg1 and returns its obj. */
    private Object await(int arg1) throws Exception {
        // Allows 500 rounds of 10 ms. Removing from the list inside the loop is only done right
        // before returning, so iteration never continues over the changed list.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (Message m : received) {
                if (m.what == 10086 && m.arg1 == arg1) {
                    received.remove(m);
                    return m.obj;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no 10086/" + arg1 + " in " + received);
    }

    @Test
    public void consumeCheckAndCancelOnTheTerminal() throws Exception {
        Context context = terminalAt();
        TradeManager pay = new TradeManager(context, handler);
        String sn = pay.nextId(0, 10);
        assertEquals(CARD, await(1));
        pay.setAmount(12.5);
        assertEquals("接收中,请稍候", await(28));
        // The result array holds the response code at 0, the trade's terminal id at 2 and the
        // amount at 3. 100.00 - 12.50 leaves 87.50.
        Object[] done = (Object[]) await(5);
        assertEquals("00", done[0]);
        assertEquals("12.50", done[3]);
        assertEquals(new BigDecimal("87.50"), terminal.balance(CARD));

        // the check of a trade by its request id finds it on the terminal
        pay.sendResult(0, sn);
        // A check by the id from nextId finds the trade with the same terminal id as the sale.
        Object[] check = (Object[]) await(36);
        assertEquals("00", check[0]);
        assertEquals(done[2], check[2]);
        pay.sendResult(0, "unknown");
        assertEquals("Y4", ((Object[]) await(36))[0]);

        TradeManager cancel = new TradeManager(context, handler);
        // A new manager cancels by the sale's terminal id, which brings the balance back to
        // 100.00.
        cancel.newRequestId(0, done[2].toString());
        assertEquals(CARD, await(1));
        cancel.prepare();
        assertEquals("00", ((Object[]) await(5))[0]);
        assertEquals(new BigDecimal("100.00"), terminal.balance(CARD));
        // a second cancel of the same trade is refused
        cancel.newRequestId(0, done[2].toString());
        // The card report is waited for before prepare, as in the first cancel.
        await(1);
        cancel.prepare();
        assertEquals("原交易不存在", await(2));
    }

    @Test
    public void consumeOverTheBalanceIsRefused() throws Exception {
        TradeManager pay = new TradeManager(terminalAt(), handler);
        pay.nextId(0, 10);
        await(1);
        pay.setAmount(150);
        // 150 is more than the 100.00 balance, so the trade is refused with an arg1 2 message and
        // the balance stays the same.
        assertEquals("余额不足", await(2));
        assertEquals(new BigDecimal("100.00"), terminal.balance(CARD));
    }

    @Test
    public void consumeOnACommaDecimalLocaleChargesTheAmount() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The test checks that the terminal still
        // gets 12.50, and finally puts the default locale back for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            TradeManager pay = new TradeManager(terminalAt(), handler);
            pay.nextId(0, 10);
            await(1);
            pay.setAmount(12.5);
            assertEquals("12.50", ((Object[]) await(5))[3]);
            assertEquals(new BigDecimal("87.50"), terminal.balance(CARD));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void terminalNotConfigured() throws Exception {
        // No terminal address is saved here, so starting a trade ends in an arg1 2 message and a
        // check gives "-H".
        Context context = RuntimeEnvironment.getApplication();
        TradeManager pay = new TradeManager(context, handler);
        pay.nextId(0, 10);
        assertEquals("请先配置POS机", await(2));
        pay.sendResult(0, "1");
        assertEquals("-H", ((Object[]) await(36))[0]);
    }
}
