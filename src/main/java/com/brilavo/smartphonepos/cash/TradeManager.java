package com.brilavo.smartphonepos.cash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds trade session state. It also keeps the last failed trade and cancel order numbers in the
 * private preferences file "mySharepreferenceName", under the keys tradeErr and cTradeErr.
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
  Handler handler;

  private Queue<String> pendingQueue = new LinkedBlockingQueue<>();

  public TradeManager(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
    SharedPreferences sp = context.getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);

  }

  public void clearState() {

  }

  public void prepare() {

  }

  /**
   * Each call starts a new thread. The outcome arrives through handler, not as a return value.
   */
  public void startFetch() {
    Thread statusFetchThread = new Thread(new StatusFetchTask(this));
    statusFetchThread.start();
  }

  public String fetchStatus() {

    return "";
  }

  public void setTradeToken(String tradeToken) {
    this.tradeToken = tradeToken;
  }

  /**
   * The id is the current time in epoch milliseconds as decimal text. Two calls in the same
   * millisecond return equal ids.
   */
  public String nextId(int mode, int timeout) {

    requestId = System.currentTimeMillis() + "";
    return requestId;
  }

  public String nextIdWithTag(int mode, int timeout, String tag) {

    requestId = System.currentTimeMillis() + "";
    return requestId;
  }

  public void setAmount(double amount) {

  }

  public String newRequestId(int timeout, String tag) {
    requestId = System.currentTimeMillis() + "";
    return requestId;
  }

  public void sendResult(int messageWhat, String hex) {
    sendResultTo(messageWhat, hex, handler);
  }

  public void sendResultTo(int messageWhat, String hex, Handler handler) {

  }

  public void sendPackets(int tid, List<byte[]> buffer, Handler handler, int count) {

  }

  public void release() {

  }

  /**
   * Nulls handler and context. After this, sendResult and the getters that read preferences
   * through context must not be called.
   */
  public void destroy() {
    ready = false;
    handler = null;
    pendingQueue.clear();
    pendingQueue = null;
    context = null;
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
