// Stand-in for the Bluetooth card terminal SDK (com.chinaums.paymentapi): the terminal itself.
// No radio is used. connectBlueDevice "pairs" with any device that has a name and a well-formed
// MAC address; sign-on opens a batch; a sale charges the amount it is given (yuan) to the card put
// before the terminal (presentCard, or the setting ums.card = card number); a void reverses an
// approved sale of the batch by its voucher (trace) number; settlement totals the batch and closes
// it. Each job answers through its listener on a worker thread. Merchant and terminal numbers come
// from the settings ums.merchantNo / ums.terminalNo, else are made once per process.
package com.chinaums.paymentapi.userinterface;

import android.content.Context;

import com.chinaums.paymentapi.userinterface.listener.OnCommonListener;
import com.chinaums.paymentapi.userinterface.listener.tradition.OnCancelListener;
import com.chinaums.paymentapi.userinterface.listener.tradition.OnConsumeListener;
import com.chinaums.paymentapi.userinterface.listener.tradition.OnSettlementListener;
import com.chinaums.paymentapi.userinterface.listener.tradition.OnSignListener;
import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;
import com.chinaums.paymentapi.userinterface.result.tradition.SettlementResult;
import com.chinaums.paymentapi.userinterface.result.tradition.SignResult;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TraditionManager {

    /** Error: the terminal is not signed on (the app then signs on and retries). */
    public static final int ERR_NOT_SIGNED = 1005;
    public static final int ERR_NOT_CONNECTED = 1001;
    public static final int ERR_NO_CARD = 1002;
    public static final int ERR_BAD_AMOUNT = 1003;

    private static String presentedCard;

    private final Context context;
    private final SecureRandom random = new SecureRandom();
    private final String merchantNo;
    private final String terminalNo;
    private String connectedDevice;
    private String batchNo;
    private int batchCounter;
    private int trace;
    private final Map<String, ConsumeResult> sales = new LinkedHashMap<>();
    private final Map<String, CancelResult> voids = new LinkedHashMap<>();

    TraditionManager(Context context) {
        this.context = context;
        this.merchantNo = setting("ums.merchantNo", 15);
        this.terminalNo = setting("ums.terminalNo", 8);
    }

    /** Puts a card (its number) before the terminal; null takes it away. */
    public static synchronized void presentCard(String cardNo) {
        presentedCard = cardNo;
    }

    private String setting(String key, int digits) {
        String v = System.getProperty(key);
        if (v != null && !v.isEmpty()) {
            return v;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static void run(Runnable job) {
        new Thread(job, "ums-terminal").start();
    }

    /**
     * No Bluetooth link is opened here, unlike a real terminal connection: any non-empty name with
     * a MAC of six colon-separated hex pairs counts as connected, and the MAC is kept upper-cased.
     */
    public void connectBlueDevice(final String name, final String mac, final OnCommonListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                listener.onProgress("正在连接 " + name);
                if (name == null || name.isEmpty() || mac == null
                        || !mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
                    listener.onError(ERR_NOT_CONNECTED, "连接失败");
                    return;
                }
                synchronized (TraditionManager.this) {
                    connectedDevice = mac.toUpperCase(Locale.ROOT);
                }
                listener.onResult(name);
            }
        });
    }

    public synchronized void disconnectBlueDevice() {
        connectedDevice = null;
    }

    /**
     * Sign-on never reaches a host here: the batch number counts up from 000001 in this manager
     * and stays until settlement, and type is ignored.
     */
    public void doSign(int type, final String operator, final OnSignListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                SignResult result;
                synchronized (TraditionManager.this) {
                    if (connectedDevice == null) {
                        listener.onError(ERR_NOT_CONNECTED, "设备未连接");
                        return;
                    }
                    listener.onProgress("签到中");
                    if (batchNo == null) {
                        batchNo = String.format(Locale.ROOT, "%06d", ++batchCounter);
                    }
                    result = new SignResult();
                    result.setBatchNo(batchNo);
                    result.setOperatorNo(operator);
                    result.setMerchantNo(merchantNo);
                    result.setTerminalNo(terminalNo);
                    result.setDate(now());
                }
                listener.onResult("00", "签到成功", result);
            }
        });
    }

    /**
     * No card is read and no host is asked here: the card comes from presentCard or the ums.card
     * setting, and any positive amount that is a whole number of fen is approved on the spot;
     * caller, type and ctx are ignored.
     */
    public void doConsume(String caller, int type, Context ctx, final String amountYuan, final OnConsumeListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                ConsumeResult result;
                synchronized (TraditionManager.this) {
                    String fen = toFen(amountYuan);
                    String card = card();
                    if (connectedDevice == null) {
                        listener.onError(ERR_NOT_CONNECTED, "设备未连接");
                        return;
                    }
                    if (batchNo == null) {
                        listener.onError(ERR_NOT_SIGNED, "终端未签到");
                        return;
                    }
                    if (fen == null) {
                        listener.onError(ERR_BAD_AMOUNT, "金额错误");
                        return;
                    }
                    listener.onProgress("请刷卡或插卡");
                    if (card == null) {
                        listener.onError(ERR_NO_CARD, "未检测到卡片");
                        return;
                    }
                    result = new ConsumeResult();
                    fill(result, fen, card);
                    sales.put(result.getTrace(), result);
                }
                listener.onResult("00", "交易成功", result);
            }
        });
    }

    /**
     * The void is decided here, not by a host: the voucher number is left-padded with zeros to six
     * digits ("12" gives "000012") and must name an unvoided sale of the open batch made with the
     * card now presented; caller, type and ctx are ignored.
     */
    public void doCancel(String caller, int type, Context ctx, final String voucherNo, final OnCancelListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                CancelResult result;
                String code;
                String message;
                synchronized (TraditionManager.this) {
                    if (connectedDevice == null) {
                        listener.onError(ERR_NOT_CONNECTED, "设备未连接");
                        return;
                    }
                    if (batchNo == null) {
                        listener.onError(ERR_NOT_SIGNED, "终端未签到");
                        return;
                    }
                    String key = voucherNo == null ? "" : String.format(Locale.ROOT, "%6s", voucherNo.trim()).replace(' ', '0');
                    ConsumeResult sale = sales.get(key);
                    String card = card();
                    if (card != null) {
                        listener.onUsingCard(mask(card));
                    }
                    if (sale == null) {
                        code = "25";
                        message = "原交易不存在";
                        result = null;
                    } else if (voids.containsKey(key)) {
                        code = "12";
                        message = "原交易已撤销";
                        result = null;
                    } else if (card == null || !mask(card).equals(sale.getCardNo())) {
                        code = "14";
                        message = "卡号与原交易不符";
                        result = null;
                    } else {
                        result = new CancelResult();
                        ConsumeResult saleResult = new ConsumeResult();
                        fill(saleResult, sale.getAmount(), card);
                        copy(saleResult, result);
                        result.setOldreferenceNo(sale.getReferenceNo());
                        voids.put(key, result);
                        code = "00";
                        message = "撤销成功";
                    }
                }
                listener.onResult(code, message, result);
            }
        });
    }

    /**
     * Settlement sends nothing to a host here: it sums the batch's sales and voids in fen, then
     * clears both and closes the batch, so the next sale needs a fresh sign-on.
     */
    public void doSettlement(int type, Context ctx, final OnSettlementListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                SettlementResult result;
                synchronized (TraditionManager.this) {
                    if (connectedDevice == null) {
                        listener.onError(ERR_NOT_CONNECTED, "设备未连接");
                        return;
                    }
                    if (batchNo == null) {
                        listener.onError(ERR_NOT_SIGNED, "终端未签到");
                        return;
                    }
                    listener.onProgress("结算中");
                    result = new SettlementResult();
                    result.setBatchNo(batchNo);
                    result.setDate(now());
                    long saleSum = 0;
                    for (ConsumeResult s : sales.values()) {
                        saleSum += Long.parseLong(s.getAmount());
                    }
                    long voidSum = 0;
                    for (CancelResult v : voids.values()) {
                        voidSum += Long.parseLong(v.getAmount());
                    }
                    result.setSaleCount(sales.size());
                    result.setSaleAmount(saleSum);
                    result.setVoidCount(voids.size());
                    result.setVoidAmount(voidSum);
                    sales.clear();
                    voids.clear();
                    batchNo = null;
                }
                listener.onResult("00", "结算成功", result);
            }
        });
    }

    private static String card() {
        synchronized (TraditionManager.class) {
            if (presentedCard != null) {
                return presentedCard;
            }
        }
        String setting = System.getProperty("ums.card");
        return setting == null || setting.isEmpty() ? null : setting;
    }

    /** Yuan ("12.34") to fen ("1234"); null when not a positive amount. */
    private static String toFen(String yuan) {
        try {
            BigDecimal fen = new BigDecimal(yuan.trim()).movePointRight(2);
            if (fen.signum() <= 0 || fen.stripTrailingZeros().scale() > 0) {
                return null;
            }
            return fen.toBigInteger().toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String mask(String card) {
        if (card.length() < 10) {
            return card;
        }
        StringBuilder sb = new StringBuilder(card.substring(0, 6));
        for (int i = 6; i < card.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(card.substring(card.length() - 4)).toString();
    }

    private String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    private void fill(ConsumeResult r, String fen, String card) {
        trace = trace % 999999 + 1;
        String traceNo = String.format(Locale.ROOT, "%06d", trace);
        String date = now();
        r.setAmount(fen);
        r.setBaseAmount(fen);
        r.setActualAmount(fen);
        r.setDiscountAmount("0");
        r.setExchangeAmount("0");
        r.setMerchantCutAmount("0");
        r.setCardNo(mask(card));
        r.setCardtype(card.startsWith("62") ? "CUP" : "OTHER");
        r.setCardIssuerCode(card.length() >= 6 ? card.substring(0, 6) : card);
        r.setCardAcquirerCode(merchantNo.length() >= 8 ? merchantNo.substring(0, 8) : merchantNo);
        r.setTrace(traceNo);
        r.setSerialNo(traceNo);
        r.setBatchNo(batchNo);
        r.setReferenceNo(date.substring(2, 8) + traceNo);
        r.setRetriReferNo(date.substring(2, 8) + traceNo);
        // The authorisation code is a random six-digit number made here, not one issued by a card
        // host.
        r.setAuthIdenRespCode(String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        r.setDate(date);
        r.setMerchantName(System.getProperty("ums.merchantName", ""));
        r.setMerchantNo(merchantNo);
        r.setTerminalNo(terminalNo);
    }

    private static void copy(ConsumeResult s, CancelResult c) {
        c.setAmount(s.getAmount());
        c.setBaseAmount(s.getBaseAmount());
        c.setActualAmount(s.getActualAmount());
        c.setDiscountAmount(s.getDiscountAmount());
        c.setExchangeAmount(s.getExchangeAmount());
        c.setMerchantCutAmount(s.getMerchantCutAmount());
        c.setCardNo(s.getCardNo());
        c.setCardtype(s.getCardtype());
        c.setCardIssuerCode(s.getCardIssuerCode());
        c.setCardAcquirerCode(s.getCardAcquirerCode());
        c.setTrace(s.getTrace());
        c.setSerialNo(s.getSerialNo());
        c.setBatchNo(s.getBatchNo());
        c.setReferenceNo(s.getReferenceNo());
        c.setRetriReferNo(s.getRetriReferNo());
        c.setAuthIdenRespCode(s.getAuthIdenRespCode());
        c.setDate(s.getDate());
        c.setMerchantName(s.getMerchantName());
        c.setMerchantNo(s.getMerchantNo());
        c.setTerminalNo(s.getTerminalNo());
    }
}
