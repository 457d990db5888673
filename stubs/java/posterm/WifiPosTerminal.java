// Stand-in for the Wi-Fi bank-card terminal that cash/TradeManager drives. No such device can be
// had, so this small one listens on 127.0.0.1 (port from the command line, 0 in tests), reads the
// card that a test or person puts in front of it (insertCard), and keeps its trades, balance per
// card, settlement batch and printed lines in memory. One JSON line per request; it answers with
// "tip"/"card" lines and a closing "result" line. Start: java posterm.WifiPosTerminal <port>
package posterm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves each connection on its own thread: it reads one JSON request line, answers it in the
 * synchronized answer switch, and ends with a line marked ev "result". The card, balances, trades
 * and billid serial are shared, so requests run one at a time under the object lock. consume
 * debits the inserted card and records a trade under the request id with the next six-digit
 * billid. cancel finds a trade by billid or id and refuses it if it is cancelled, settled or from
 * another card; otherwise it credits the amount back. settle totals the unsettled, uncancelled
 * trades and marks every trade settled.
 */
public class WifiPosTerminal {

    /** One trade as the terminal recorded it. */
    public static class Trade {
        public String id;
        public String billid;
        public String card;
        public BigDecimal amount;
        public boolean cancelled;
        public boolean settled;
    }

    private final ServerSocket server;
    private String card;
    private final Map<String, BigDecimal> balances = new HashMap<>();
    public final Map<String, Trade> trades = new HashMap<>();
    public final List<String> printed = new ArrayList<>();
    public boolean signedIn;
    private int serial;

    public WifiPosTerminal(int port) throws Exception {
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::serve, "wifi-pos");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Puts a card with the given balance in front of the reader; null takes it away. */
    public synchronized void insertCard(String cardNo, String balance) {
        card = cardNo;
        if (cardNo != null) {
            balances.put(cardNo, new BigDecimal(balance));
        }
    }

    public synchronized BigDecimal balance(String cardNo) {
        return balances.get(cardNo);
    }

    public void close() throws Exception {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                new Thread(() -> handle(s)).start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void handle(Socket s) {
        try (Socket sock = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(sock.getOutputStream(), true, StandardCharsets.UTF_8);
            String line = in.readLine();
            if (line == null) {
                return;
            }
            JsonObject req = JsonParser.parseString(line).getAsJsonObject();
            JsonObject res = answer(req, out);
            res.addProperty("ev", "result");
            out.println(res.toString());
        } catch (Exception e) {
            // the app broke off the connection
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject result(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static void tip(PrintWriter out, String msg) {
        JsonObject t = new JsonObject();
        t.addProperty("ev", "tip");
        t.addProperty("msg", msg);
        out.println(t.toString());
    }

    private synchronized JsonObject answer(JsonObject req, PrintWriter out) {
        String op = str(req, "op");
        String id = str(req, "id");
        switch (op == null ? "" : op) {
        case "card": {
            if (card == null) {
                return result("NC", "未检测到卡片");
            }
            JsonObject r = result("00", "读卡成功");
            r.addProperty("card", card);
            return r;
        }
        case "consume": {
            if (card == null) {
                return result("NC", "未检测到卡片");
            }
            BigDecimal amount = new BigDecimal(str(req, "amount"));
            if (amount.signum() <= 0) {
                return result("13", "无效金额");
            }
            tip(out, "接收中,请稍候");
            BigDecimal balance = balances.get(card);
            if (balance.compareTo(amount) < 0) {
                return result("51", "余额不足");
            }
            balances.put(card, balance.subtract(amount));
            return done(record(id, amount), "交易成功");
        }
        case "cancel": {
            Trade orig = null;
            for (Trade t : trades.values()) {
                if (t.billid.equals(str(req, "orig")) || t.id.equals(str(req, "orig"))) {
                    orig = t;
                }
            }
            if (orig == null || orig.cancelled || orig.settled) {
                return result("25", "原交易不存在");
            }
            if (!orig.card.equals(card)) {
                return result("14", "卡号与原交易不符");
            }
            tip(out, "接收中,请稍候");
            orig.cancelled = true;
            balances.put(card, balances.get(card).add(orig.amount));
            return done(record(id, orig.amount), "撤销成功");
        }
        case "query": {
            Trade t = trades.get(id);
            return t == null ? result("Y4", "无此交易") : done(t, t.cancelled ? "已撤销" : "交易成功");
        }
        case "settle": {
            int count = 0;
            BigDecimal sum = BigDecimal.ZERO;
            for (Trade t : trades.values()) {
                if (!t.settled && !t.cancelled) {
                    count++;
                    sum = sum.add(t.amount);
                }
                t.settled = true;
            }
            return result("00", "结算成功 " + count + " 笔 " + sum.setScale(2));
        }
        case "signin":
            signedIn = true;
            return result("00", "签到成功");
        case "print": {
            JsonArray lines = req.getAsJsonArray("lines");
            for (int j = 0; j < lines.size(); j++) {
                printed.add(new String(java.util.Base64.getDecoder().decode(lines.get(j).getAsString()), StandardCharsets.UTF_8));
            }
            return result("00", "打印成功");
        }
        default:
            return result("12", "无效交易");
        }
    }

    private Trade record(String id, BigDecimal amount) {
        Trade t = new Trade();
        t.id = id;
        t.billid = String.format("%06d", ++serial);
        t.card = card;
        t.amount = amount;
        trades.put(id, t);
        return t;
    }

    private static JsonObject done(Trade t, String msg) {
        JsonObject r = result("00", msg);
        r.addProperty("billid", t.billid);
        r.addProperty("amount", t.amount.setScale(2).toPlainString());
        return r;
    }

    public static void main(String[] args) throws Exception {
        WifiPosTerminal t = new WifiPosTerminal(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("wifi pos terminal on 127.0.0.1:" + t.getPort());
        Thread.currentThread().join();
    }
}
