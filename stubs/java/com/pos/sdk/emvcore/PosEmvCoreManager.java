// Stand-in for the payment terminal SDK class com.pos.sdk.emvcore.PosEmvCoreManager (the EMV
// kernel). The kernel itself is not rebuilt: it keeps the AIDs, CA keys, terminal parameters and
// TLV data it is given; EmvDevDetect reports the card that is before the reader stand-in
// (PosCardManager) through the listener (mask 1 chip, 2 contactless, 4 magnetic) and
// EmvReadMagData hands back that card's tracks. For a chip card the contact EMV steps work on the
// data objects the card was given (PosCardManager.presentIcCard): application selection by AID,
// processing options, records, processing restrictions, the card's CVM list, floor limit, and the
// two GENERATE ACs (ARQC, then TC or AAC from the host's answer) with a cryptogram computed over the
// transaction data. No offline data authentication, issuer scripts or card log; the contactless
// (qPBOC) steps answer "not supported" (-1).
package com.pos.sdk.emvcore;

import com.pos.sdk.card.PosCardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosEmvCoreManager {

    public interface EventListener {
        void onCardDetected(PosEmvCoreManager mgr, int cardTypeMask);

        void onError(PosEmvCoreManager mgr, int errorType, int errorDetail);

        void onInfo(PosEmvCoreManager mgr, int infoType, int infoDetail);
    }

    public static final int SUPPORT_ICC = 0x01;
    public static final int SUPPORT_PICC = 0x02;
    public static final int SUPPORT_MAG = 0x04;
    public static final int SUPPORT_QPBOC = 0x08;

    private static final PosEmvCoreManager INSTANCE = new PosEmvCoreManager();

    private final List<EventListener> listeners = new ArrayList<>();
    private final List<PosEmvAppList> apps = new ArrayList<>();
    private final List<PosEmvCapk> capks = new ArrayList<>();
    private final List<byte[]> exceptionFile = new ArrayList<>();
    private final Map<Integer, byte[]> tlv = new HashMap<>();
    private PosTermInfo termInfo = new PosTermInfo();
    private PosEmvParam termPara = new PosEmvParam();
    private byte[] terminalTransAttr = { 0x26, 0x00, 0x00, (byte) 0x80 };

    public static PosEmvCoreManager getDefault() {
        return INSTANCE;
    }

    private List<EventListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public void registerListener(EventListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l)) listeners.add(l);
        }
    }

    public void unregisterListener(EventListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public synchronized int EmvEnvInit() {
        tlv.clear();
        return 0;
    }

    /** Looks for a card of the kinds in mode (mask) before the reader and reports it on a worker thread. */
    public int EmvDevDetect(int mode, int timeout) {
        final int type = PosCardManager.getDefault().getPresentedCardType();
        final int mask = type == PosCardManager.CARD_MAG ? SUPPORT_MAG
                : type == PosCardManager.CARD_PICC ? SUPPORT_PICC : type == PosCardManager.CARD_ICC ? SUPPORT_ICC : 0;
        final int wanted = mode == 0 ? 0x07 : mode;
        new Thread(() -> {
            for (EventListener l : listeners()) {
                if (mask != 0 && (mask & wanted) != 0) {
                    l.onCardDetected(this, mask);
                } else {
                    l.onError(this, 1, timeout);
                }
            }
        }, "emv-detect").start();
        return 0;
    }

    public int EmvDevRelease() {
        return 0;
    }

    public byte[] EmvReadMagData(int track) {
        String t = PosCardManager.getDefault().getPresentedTrack(track);
        return t == null ? null : t.getBytes();
    }

    // ---- parameters ----

    public synchronized int EmvAddTermSptApp(PosEmvAppList app) {
        apps.add(app);
        return 0;
    }

    public synchronized int EmvDelTermSptApp(byte[] aid, int len) {
        apps.removeIf(a -> a.AidLen == len && java.util.Arrays.equals(java.util.Arrays.copyOf(a.AID, len),
                java.util.Arrays.copyOf(aid, len)));
        return 0;
    }

    public synchronized int EmvDelAllTermSptApp() {
        apps.clear();
        return 0;
    }

    public synchronized int EmvAddCapk(PosEmvCapk capk) {
        capks.add(capk);
        return 0;
    }

    public synchronized int EmvDelCapk(byte keyId, byte[] rid) {
        capks.removeIf(c -> c.KeyID == keyId && java.util.Arrays.equals(c.RID, rid));
        return 0;
    }

    public synchronized int EmvDelAllCapk() {
        capks.clear();
        return 0;
    }

    public synchronized int EmvAddExceptionFile(byte[] pan) {
        exceptionFile.add(pan);
        return 0;
    }

    public synchronized int EmvDelAllExceptionFile() {
        exceptionFile.clear();
        return 0;
    }

    public synchronized int EmvCheckException() {
        return 0;
    }

    public synchronized PosTermInfo EmvGetTermInfo() {
        return termInfo;
    }

    public synchronized int EmvSetTermInfo(PosTermInfo info) {
        termInfo = info;
        return 0;
    }

    public synchronized PosEmvParam EmvGetTermPara() {
        return termPara;
    }

    public synchronized int EmvSetTermPara(PosEmvParam para) {
        termPara = para;
        return 0;
    }

    public int EmvSetTermFunc(int func) {
        return 0;
    }

    public int EmvSetTransChannel(int channel) {
        return 0;
    }

    /** The TLV value kept under tag, or null. */
    public synchronized byte[] EmvGetTlvData(int tag) {
        byte[] v = tlv.get(tag & 0xFFFF);
        return v == null ? null : v.clone();
    }

    public byte[] EmvGetTlvData(short tag) {
        return EmvGetTlvData(tag & 0xFFFF);
    }

    /** Keeps a TLV value (the amount and other data the transaction sets). */
    public synchronized void EmvSetTlvData(int tag, byte[] value) {
        tlv.put(tag & 0xFFFF, value == null ? null : value.clone());
    }

    public synchronized int EmvInputAmt(String amount, String otherAmount) {
        if (amount == null) return -1;
        StringBuilder a = new StringBuilder(amount);
        while (a.length() < 12) a.insert(0, '0');
        byte[] bcd = new byte[6];
        for (int i = 0; i < 6; i++) bcd[i] = (byte) Integer.parseInt(a.substring(i * 2, i * 2 + 2), 16);
        tlv.put(0x9F02, bcd);
        return 0;
    }

    public int EmvPreProc(String amount) {
        return EmvInputAmt(amount, null);
    }

    public byte[] EmvGetScriptResult() {
        return new byte[0];
    }

    public int EmvReadEcBalance() {
        return -1;
    }

    public int EmvCompressToJbg(String src, String dest) {
        return -1;
    }

    // ---- chip-card steps, on the data objects of the EMV card before the reader ----

    /** The card's data objects (from PosCardManager) and the terminal application that matches its AID. */
    private Map<Integer, byte[]> card;
    private PosEmvAppList candidate;
    private int atc;

    /** Builds the candidate list: the terminal AID that the card's AID (4F) starts with (partial selection). */
    public synchronized int EmvCreateAppList(int readLog) {
        candidate = null;
        String data = PosCardManager.getDefault().getPresentedIcData();
        if (data == null) return -1;
        card = parseTlv(unhex(data), new HashMap<>());
        byte[] aid = card.get(0x4F);
        for (PosEmvAppList app : apps) {
            byte[] t = Arrays.copyOf(app.AID, app.AidLen);
            if (aid != null && aid.length >= t.length && Arrays.equals(Arrays.copyOf(aid, t.length), t)) candidate = app;
        }
        byte[] a = card.get(0x9F36);
        atc = a == null ? 0 : ((a[0] & 0xFF) << 8) | (a[a.length - 1] & 0xFF);
        return candidate == null ? -6 : 0;
    }

    public synchronized int EmvGetAppListNum() {
        return candidate == null ? 0 : 1;
    }

    public synchronized String EmvGetAppName(int index) {
        byte[] label = candidate == null || index != 0 ? null : card.get(0x50);
        return label == null ? null : new String(label);
    }

    public synchronized PosEmvAppList[] EmvGetReadyAppList() {
        return candidate == null ? new PosEmvAppList[0] : new PosEmvAppList[] { candidate };
    }

    public synchronized int EmvSelectApp(int index, int mode) {
        if (candidate == null || index != 0) return -4;
        tlv.put(0x4F, card.get(0x4F));
        tlv.put(0x84, card.get(0x4F));
        tlv.put(0x9F06, Arrays.copyOf(candidate.AID, candidate.AidLen));
        if (card.containsKey(0x50)) tlv.put(0x50, card.get(0x50));
        return 0;
    }

    public int EmvSelectAppForLog(int index, int mode, int flag) {
        return -1;
    }

    public String EmvReadCardLog(int index) {
        return null;
    }

    /** GET PROCESSING OPTIONS: the card counts the transaction (ATC) and gives its AIP. */
    public synchronized int EmvGetProcOpt() {
        if (tlv.get(0x84) == null) return -2;
        atc++;
        tlv.put(0x82, card.containsKey(0x82) ? card.get(0x82) : new byte[] { 0x7C, 0x00 });
        return 0;
    }

    /** READ RECORD: the card's data objects become the kernel's. */
    public synchronized int EmvReadRecordData() {
        if (tlv.get(0x84) == null) return -2;
        for (Map.Entry<Integer, byte[]> e : card.entrySet()) tlv.putIfAbsent(e.getKey(), e.getValue());
        return 0;
    }

    /** No offline data authentication in this stand-in: TVR says it was not performed. */
    public synchronized int EmvCardAuth() {
        flags(0x95, 5)[0] |= (byte) 0x80;
        return 0;
    }

    /** Processing restrictions: an expired application (5F24 before today) is marked in the TVR. */
    public synchronized int EmvProcRestric() {
        byte[] exp = tlv.get(0x5F24);
        if (exp != null && hex(exp).compareTo(today("yyMMdd")) < 0) flags(0x95, 5)[1] |= 0x40;
        return 0;
    }

    /** The method codes (b6..b1) of the card's CVM list (8E), "no CVM required" (0x1F) when it has none. */
    public synchronized int EmvGetCvmList(byte[] out) {
        Arrays.fill(out, (byte) 0);
        byte[] list = tlv.get(0x8E);
        int n = 0;
        for (int i = 8; list != null && i + 1 < list.length && n < out.length - 1; i += 2) out[n++] = (byte) (list[i] & 0x3F);
        if (n == 0) out[0] = 0x1F;
        return 0;
    }

    public synchronized int EmvCheckPinCnt() {
        return 0;
    }

    /** Cardholder verification done: the CVM result (9F34) of the PIN step, else "no CVM". */
    public synchronized int EmvDoHolderVerify() {
        tlv.putIfAbsent(0x9F34, new byte[] { 0x1F, 0x00, 0x02 });
        flags(0x9B, 2)[0] |= 0x40;
        return 0;
    }

    /** Floor limit check against the selected application's limit. */
    public synchronized int EmvRiskManagement() {
        long amount = Long.parseLong(hex(tlv.getOrDefault(0x9F02, new byte[1])));
        if (candidate != null && amount > candidate.FloorLimit) flags(0x95, 5)[3] |= (byte) 0x80;
        flags(0x9B, 2)[0] |= 0x08;
        return 0;
    }

    /** First GENERATE AC: the card asks to go online (ARQC); -31 tells the app to go online. */
    public synchronized int EmvTransProc() {
        byte[] un = new byte[4];
        new java.security.SecureRandom().nextBytes(un);
        tlv.put(0x9F37, un);
        tlv.put(0x9A, unhex(today("yyMMdd")));
        tlv.put(0x9F21, unhex(today("HHmmss")));
        tlv.putIfAbsent(0x9C, new byte[1]);
        tlv.putIfAbsent(0x9F03, new byte[6]);
        tlv.put(0x5F2A, termPara.TransCurrCode);
        tlv.put(0x9F1A, termPara.CountryCode);
        tlv.put(0x9F33, termPara.Capability);
        tlv.put(0x9F35, new byte[] { termPara.TerminalType });
        generateAc(0x80);
        return -31;
    }

    /** Second GENERATE AC with the host's answer: a TC when approved ("00"), else an AAC (-11). */
    public synchronized int EmvOnlineTrans(int result, byte[] rspCode, byte[] iad, int iadLen, byte[] authCode, int authLen,
            byte[] script, int scriptLen) {
        if (rspCode != null) tlv.put(0x8A, rspCode.clone());
        boolean approved = result == 0 && rspCode != null && "00".equals(new String(rspCode));
        generateAc(approved ? 0x40 : 0x00);
        return approved ? 0 : -11;
    }

    /** The card's application cryptogram over the transaction data, with its ATC and CID. */
    private void generateAc(int cid) {
        tlv.put(0x9F27, new byte[] { (byte) cid });
        tlv.put(0x9F36, new byte[] { (byte) (atc >> 8), (byte) atc });
        StringBuilder in = new StringBuilder(Integer.toHexString(cid));
        for (int tag : new int[] { 0x9F02, 0x9F03, 0x9F1A, 0x95, 0x5F2A, 0x9A, 0x9C, 0x9F37, 0x82, 0x9F36, 0x5A }) {
            byte[] v = tlv.get(tag);
            if (v != null) in.append(hex(v));
        }
        try {
            byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest(in.toString().getBytes());
            tlv.put(0x9F26, Arrays.copyOf(h, 8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int EmvSetOnlinePinResult(int result) {
        tlv.put(0x9F34, new byte[] { 0x02, 0x00, (byte) (result == 0 ? 0x00 : 0x01) });
        return 0;
    }

    public synchronized int EmvSetPlainVerifyResult(int result) {
        tlv.put(0x9F34, new byte[] { 0x01, 0x00, (byte) (result == 0 ? 0x02 : 0x01) });
        return 0;
    }

    public int EmvSetCertVerifyResult(int result) {
        return 0;
    }

    /** The TVR (95) or TSI (9B) bytes, set to zeros when the transaction has none yet. */
    private byte[] flags(int tag, int length) {
        return tlv.computeIfAbsent(tag, t -> new byte[length]);
    }

    private static String today(String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(new java.util.Date());
    }

    /** BER-TLV into tag -> value; constructed templates (70, 77, A5, 6F, ...) are opened. */
    static Map<Integer, byte[]> parseTlv(byte[] b, Map<Integer, byte[]> out) {
        int p = 0;
        while (p < b.length) {
            int first = b[p] & 0xFF;
            int tag = b[p++] & 0xFF;
            if ((first & 0x1F) == 0x1F) tag = (tag << 8) | (b[p++] & 0xFF);
            int len = b[p++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n; i++) len = (len << 8) | (b[p++] & 0xFF);
            }
            byte[] v = Arrays.copyOfRange(b, p, p + len);
            p += len;
            if ((first & 0x20) != 0) parseTlv(v, out);
            else out.put(tag, v);
        }
        return out;
    }

    static byte[] unhex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        return r;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    public int PiccSelectAppNoGPO(int index) {
        return -1;
    }

    public int QPbocTrans() {
        return -1;
    }

    public int QPbocReadRecordData() {
        return -1;
    }

    public int QPbocReadPanByReadRecord() {
        return -1;
    }

    public int QPbocTerminalProcess() {
        return -1;
    }

    public int QPbocFdda() {
        return -1;
    }

    public int QPbocDoCvm() {
        return -1;
    }

    public int QPbocIfOffToOnline() {
        return -1;
    }

    public long QPbocGetAvailableOffSpdAmt() {
        return 0;
    }

    public synchronized byte[] QPbocGetTerminalTransAttr() {
        return terminalTransAttr.clone();
    }

    public synchronized int QPbocSetTerminalTransAttr(byte[] attr) {
        terminalTransAttr = attr.clone();
        return 0;
    }
}
