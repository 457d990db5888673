package com.brilavo.smartphonepos.print2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavo.smartphonepos.wifiprinter.OrderResultModel;
import com.google.gson.Gson;

import netprinter.NetPrinterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintControllerWifiTest {

    /**
     * Builds a type 2 order with one desk and two dishes. Only the printer port changes between
     * tests, and the remark test edits the returned text to add a per-dish remark.
     */
    private static String order(int port) {
        // an order carries the shop's address and phone: the ticket prints both under the totals
        return "{\"shopname\":\"测试餐厅\",\"address\":\"人民路1号\",\"tel\":\"020-1234567\",\"time\":\"2026-12-16 12:00\",\"totalamount\":\"32.00\",\"tradeno\":\"T1\","
                + "\"type\":\"2\",\"remark\":\"少辣\",\"printList\":[{\"ip\":\"127.0.0.1\",\"port\":\"" + port + "\"}],"
                + "\"deskList\":[{\"deskno\":\"A3\",\"servicename\":\"小王\",\"orderid\":\"O-1\",\"costomnum\":\"2\","
                + "\"totalamount\":\"32.00\",\"totalnum\":\"3\",\"servlist\":[],\"menulist\":["
                + "{\"name\":\"宫保鸡丁\",\"num\":\"1\",\"amount\":\"28.00\"},{\"name\":\"米饭\",\"num\":\"2\",\"amount\":\"4.00\"}]}]}";
    }

    @Test
    public void restaurantOrderIsPrintedOnNetworkPrinterAndReported() throws Exception {
        // Port 0 lets the server take any free port, which is read back with getPort;
        // try-with-resources closes the server after the checks.
        try (NetPrinterServer printer = new NetPrinterServer(0)) {
            List<Message> replies = printOrderMeal(order(printer.getPort()), 2);
            assertEquals(1, replies.size());
            assertEquals(4368, replies.get(0).what);
            OrderResultModel result = new Gson().fromJson((String) replies.get(0).obj, OrderResultModel.class);
            assertEquals(0, result.getRet());
            assertEquals("T1", result.getTradeno());
            String text = printer.text();
            assertTrue(text, text.contains("测试餐厅"));
            assertTrue(text, text.contains("台号：A3"));
            assertTrue(text, text.contains("宫保鸡丁"));
        }
    }

    @Test
    public void aDishRemarkEndsItsOwnLine() throws Exception {
        try (NetPrinterServer printer = new NetPrinterServer(0)) {
            // The replace matches only the first dish, because its amount 28.00 is unique, so
            // exactly one dish gets a remark.
            String order = order(printer.getPort()).replace("\"amount\":\"28.00\"}", "\"amount\":\"28.00\",\"remark\":\"微辣\"}");
            List<Message> replies = printOrderMeal(order, 2);
            assertEquals(0, new Gson().fromJson((String) replies.get(0).obj, OrderResultModel.class).getRet());
            String text = printer.text();
            assertTrue(text, text.contains("(微辣)\n"));
        }
    }

    @Test
    public void unreachablePrinterIsReportedAsFailed() throws Exception {
        int closedPort;
        // Opens a server only to learn a free port and closes it at once, so the order points at a
        // port where nothing is listening.
        try (NetPrinterServer gone = new NetPrinterServer(0)) {
            closedPort = gone.getPort();
        }
        List<Message> replies = printOrderMeal(order(closedPort), 2);
        OrderResultModel result = new Gson().fromJson((String) replies.get(0).obj, OrderResultModel.class);
        // A failed connection must give ret 1, and the message must contain the printer's IP
        // address.
        assertEquals(1, result.getRet());
        assertTrue(result.getMsg(), result.getMsg().contains("127.0.0.1"));
    }

    @Test
    public void aTablesOrderPrintsItsDishesOnTheKitchenPrinter() throws Exception {
        try (NetPrinterServer kitchen = new NetPrinterServer(0)) {
            // type 1: a table's whole order (全单) to the kitchen printer its desk entry names
            String desk = "{\"shopname\":\"川味小馆\",\"deskno\":\"B7\",\"servicename\":\"小刘\",\"orderid\":\"D-07\",\"costomnum\":\"3\","
                    + "\"time\":\"2026-12-16 12:05\",\"totalamount\":\"58.00\",\"totalnum\":\"3\",\"tradeno\":\"T7001\",\"remark\":\"不要香菜\","
                    + "\"allmenu\":[{\"name\":\"水煮鱼\",\"num\":\"1\",\"amount\":\"48.00\",\"cname\":\"热菜\"},"
                    + "{\"name\":\"酸梅汤\",\"num\":\"2\",\"amount\":\"10.00\",\"cname\":\"饮品\"}],"
                    + "\"deskList\":[{\"wifiprinttype\":\"全单\",\"printList\":[{\"ip\":\"127.0.0.1\",\"port\":\"" + kitchen.getPort() + "\"}]}]}";
            // The type 1 order keeps its dishes in allmenu, and its printer comes from the desk
            // entry's printList rather than from a top-level list.
            List<Message> replies = printOrderMeal(desk, 1);
            OrderResultModel result = new Gson().fromJson((String) replies.get(0).obj, OrderResultModel.class);
            // The result message is passed as the assertion text, so a failed print shows its
            // reason.
            assertEquals(result.getMsg(), 0, result.getRet());
            String text = kitchen.text();
            assertTrue(text, text.contains("台号：B7"));
            assertTrue(text, text.contains("水煮鱼") && text.contains("酸梅汤"));
        }
    }

    /** Hands the order to the print controller as a web page does and waits for its report. */
    private static List<Message> printOrderMeal(String order, int type) throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Message> replies = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        new PrintController(activity, ui).printOrderMeal(order, type);
        // Waits up to 15 s, idling the main looper every 50 ms, because the report is posted back
        // through ui asynchronously; an empty list means no report arrived in time.
        long end = System.currentTimeMillis() + 15000;
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return replies;
    }
}
