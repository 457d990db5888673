package com.brilavo.smartphonepos.cash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds trade session state. It also keeps the last failed trade and cancel order numbers in the
 * private preferences file "mySharepreferenceName", under the keys tradeErr and cTradeErr.
 * The Wi-Fi card terminal is reached over TCP at the pos_ip/pos_port settings of that file; each
 * request is one JSON line, answered by "tip"/"card" lines and a closing "result" line. Results
 * reach the handler as what 10086 with arg1 selecting the event.
 */
public class TradeManager {
  private Context context;
  private String tradeToken;
  private String posModel = "NEWPOS";
  private String posType = "NEW7210";
  private String terminalId = "72000657";
  private String version = "1.0";
  private String requestId;
  private boolean ready = false;
  private String host;
  private int port;
  private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
  Handler handler;

  private Queue<String> pendingQueue = new LinkedBlockingQueue<>();

  public TradeManager(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
    SharedPreferences sp = context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);
    host = sp.getString("pos_ip", "");
    port = sp.getInt("pos_port", 0);
    terminalId = sp.getString("pos_tid", terminalId);
  }

  public void clearState() {
    requestId = null;
    ready = false;
    pendingQueue.clear();
  }

  /**
   * Runs the operation queued by newRequestId (the cancel, once the card is read), or a
   * settlement when nothing is queued: 10086/16 on success, 10086/18 with {code, msg} otherwise.
   */
  public void prepare() {
    final String queued = pendingQueue.poll();
    ready = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (queued != null) {
          trade(queued, handler);
          return;
        }
        JSONObject res = call(request("settle"), handler);
        if ("00".equals(res.optString("code"))) {
          post(handler, 16, res.optString("msg"));
        } else {
          post(handler, 18, new Object[] {res.optString("code"), res.optString("msg")});
        }
      }
    }).start();
  }

  /**
   * Each call starts a new thread. The outcome arrives through handler, not as a return value.
   */
  public void startFetch() {
    Thread statusFetchThread = new Thread(new StatusFetchTask(this));
    statusFetchThread.start();
  }

  /** Signs the terminal in; returns its answer code ("00" on success). */
  public String fetchStatus() {
    return call(request("signin"), null).optString("code");
  }

  public void setTradeToken(String tradeToken) {
    this.tradeToken = tradeToken;
  }

  /**
   * The id is the current time in epoch milliseconds as decimal text. Two calls in the same
   * millisecond return equal ids.
   */
  public String nextId(int mode, int timeout) {
    return nextIdWithTag(mode, timeout, null);
  }

  /**
   * Starts a pay session: the terminal reads the card and its number comes back as 10086/1. The
   * returned id names the trade on the terminal (for a later sendResult check).
   */
  public String nextIdWithTag(int mode, int timeout, String tag) {

    requestId = System.currentTimeMillis() + "";
    readCard(mode, timeout, tag);
    return requestId;
  }

  /** Consumes the amount on the card read for the current id; the outcome arrives as 10086/5. */
  public void setAmount(double amount) {
    final String req = put(request("consume"), "amount", String.format(Locale.US, "%.2f", amount));
    new Thread(new Runnable() {
      @Override
      public void run() {
        trade(req, handler);
      }
    }).start();
  }

  /**
   * Starts a cancel of the trade with terminal serial tag: the card is read (10086/1) and the
   * cancel waits in the queue until prepare runs it.
   */
  public String newRequestId(int timeout, String tag) {
    requestId = System.currentTimeMillis() + "";
    pendingQueue.clear();
    pendingQueue.add(put(request("cancel"), "orig", tag));
    readCard(0, timeout, null);
    return requestId;
  }

  public void sendResult(int messageWhat, String hex) {
    sendResultTo(messageWhat, hex, handler);
  }

  /**
   * Asks the terminal for the outcome of the trade with id hex. The answer arrives as 10086/36
   * with {code, msg, billid, amount}; "-H" when the terminal cannot be reached.
   */
  public void sendResultTo(final int messageWhat, final String hex, final Handler handler) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String req = put(put(request("query"), "id", hex), "type", String.valueOf(messageWhat));
        JSONObject res = call(req, handler);
        post(handler, 36, new Object[] {res.optString("code"), res.optString("msg"), res.optString("billid", null),
            res.optString("amount", null), null, null, null, null});
      }
    }).start();
  }

  /**
   * Prints the packets on the terminal's printer. The outcome comes back as what 13 with count
   * passed through as arg1 and "7" (printed) or "8" (failed) as obj.
   */
  public void sendPackets(final int tid, List<byte[]> buffer, final Handler handler, final int count) {
    JSONArray lines = new JSONArray();
    for (byte[] packet : buffer) {
      lines.put(Base64.encodeToString(packet, Base64.NO_WRAP));
    }
    final String req;
    try {
      req = new JSONObject(request("print")).put("lines", lines).put("seq", String.valueOf(tid)).toString();
    } catch (Exception e) {
      return;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        JSONObject res = call(req, handler);
        if (handler != null) {
          handler.sendMessage(handler.obtainMessage(13, count, 0, "00".equals(res.optString("code")) ? "7" : "8"));
        }
      }
    }).start();
  }

  /** Breaks off the running terminal operation; its thread then reports 10086/21. */
  public void release() {
    pendingQueue.clear();
    closeSocket();
  }

  /**
   * Nulls handler and context. After this, sendResult and the getters that read preferences
   * through context must not be called.
   */
  public void destroy() {
    closeSocket();
    ready = false;
    handler = null;
    pendingQueue.clear();
    pendingQueue = null;
    context = null;
  }

  private String request(String op) {
    try {
      return new JSONObject().put("op", op).put("id", requestId).put("tid", terminalId).put("model", posModel)
          .put("type", posType).put("ver", version).put("token", tradeToken).toString();
    } catch (Exception e) {
      return "{}";
    }
  }

  private static String put(String json, String key, String value) {
    try {
      return new JSONObject(json).put(key, value).toString();
    } catch (Exception e) {
      return json;
    }
  }

  private void readCard(int mode, int timeout, String tag) {
    final String req = put(put(put(request("card"), "mode", String.valueOf(mode)), "timeout",
        String.valueOf(timeout)), "phone", tag);
    final Handler h = handler;
    new Thread(new Runnable() {
      @Override
      public void run() {
        JSONObject res = call(req, h);
        if (res.has("card")) {
          post(h, 1, res.optString("card"));
        } else if (!res.optBoolean("released")) {
          post(h, 2, res.optString("msg"));
        }
      }
    }).start();
  }

  /** Runs a consume or cancel: 10086/5 with {code, msg, billid, amount, ...} or 10086/2 with msg. */
  private void trade(String req, Handler h) {
    JSONObject res = call(req, h);
    if ("00".equals(res.optString("code"))) {
      post(h, 5, new Object[] {"00", res.optString("msg"), res.optString("billid"), res.optString("amount", null),
          null, null, null, res.optString("coupon", null)});
    } else if (!res.optBoolean("released")) {
      post(h, 2, res.optString("msg"));
    }
  }

  /**
   * Sends one request and returns the terminal's result line; "tip" lines on the way go to the
   * handler as 10086/28. Not configured or unreachable gives code "-H"; a release gives 10086/21.
   */
  private JSONObject call(String req, Handler h) {
    JSONObject res = new JSONObject();
    Socket s = null;
    try {
      if (host == null || host.length() == 0 || port <= 0) {
        return res.put("code", "-H").put("msg", "请先配置POS机");
      }
      s = new Socket();
      sockets.add(s);
      try {
        s.connect(new InetSocketAddress(host, port), 10000);
        OutputStream out = s.getOutputStream();
        out.write((req + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
          JSONObject ev = new JSONObject(line);
          if ("tip".equals(ev.optString("ev"))) {
            post(h, 28, ev.optString("msg"));
          } else {
            return ev;
          }
        }
        return res.put("code", "-H").put("msg", "POS连接中断");
      } finally {
        s.close();
      }
    } catch (Exception e) {
      try {
        if (s != null && !sockets.contains(s)) {
          post(h, 21, null);
          return res.put("code", "-H").put("msg", "交易已取消").put("released", true);
        }
        return res.put("code", "-H").put("msg", "POS连接失败");
      } catch (Exception ignored) {
        return res;
      }
    } finally {
      if (s != null) {
        sockets.remove(s);
      }
    }
  }

  private void closeSocket() {
    for (Socket s : sockets) {
      if (sockets.remove(s)) {
        try {
          s.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  private static void post(Handler h, int arg1, Object obj) {
    if (h != null) {
      h.sendMessage(h.obtainMessage(10086, arg1, arg1, obj));
    }
  }

  /**
   * Writes "" instead of removing the key. hasTradeError treats "" and a missing key alike. commit
   * writes synchronously.
   */
  public void clearTradeError(Context context) {
    SharedPreferences sp = context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("tradeErr", "");
    editor.commit();
  }

  public void saveTradeError(Context context, String errMerchantOrderNo) {
    SharedPreferences sp = context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("tradeErr", errMerchantOrderNo);
    editor.commit();
  }


  public void clearCancelError(Context context) {
    SharedPreferences sp = context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("cTradeErr", "");
    editor.commit();
  }

  public void saveCancelError(Context context, String errMerchantOrderNo) {
    SharedPreferences sp = context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("cTradeErr", errMerchantOrderNo);
    editor.commit();
  }

  /**
   * Reads through the constructor's context, unlike the save and clear methods, which take one.
   * Returns "" when nothing has been saved.
   */
  public String getTradeError() {
    SharedPreferences sp = context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);
    String merchantOrderNo = sp.getString("tradeErr", "");
    return merchantOrderNo;
  }

  public String getCancelError() {
    SharedPreferences sp = context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);
    String merchantOrderNo = sp.getString("cTradeErr", "");
    return merchantOrderNo;
  }

  /**
   * True for any non-empty stored order number.
   */
  public boolean hasCancelError() {
    if (getCancelError().length() > 0) {
      return true;
    }
    return false;
  }

  public boolean hasTradeError() {
    if (getTradeError().length() > 0) {
      return true;
    }
    return false;
  }
}
