// Stand-in for the payment terminal SDK class com.pos.sdk.emvcore.PosEmvCoreManager (the EMV
// kernel). The kernel itself is not rebuilt: it keeps the AIDs, CA keys, terminal parameters and
// TLV data it is given; EmvDevDetect reports the card that is before the reader stand-in
// (PosCardManager) through the listener (mask 1 chip, 2 contactless, 4 magnetic) and
// EmvReadMagData hands back that card's tracks. The chip-card steps answer "not supported" (-1).
package com.pos.sdk.emvcore;

import com.pos.sdk.card.PosCardManager;

import java.util.ArrayList;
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

    // ---- chip-card steps: not supported by this stand-in ----

    public int EmvCreateAppList(int readLog) {
        return -1;
    }

    public int EmvGetAppListNum() {
        return 0;
    }

    public String EmvGetAppName(int index) {
        return null;
    }

    public synchronized PosEmvAppList[] EmvGetReadyAppList() {
        return new PosEmvAppList[0];
    }

    public int EmvSelectApp(int index, int mode) {
        return -1;
    }

    public int EmvSelectAppForLog(int index, int mode, int flag) {
        return -1;
    }

    public String EmvReadCardLog(int index) {
        return null;
    }

    public int EmvGetProcOpt() {
        return -1;
    }

    public int EmvReadRecordData() {
        return -1;
    }

    public int EmvCardAuth() {
        return -1;
    }

    public int EmvProcRestric() {
        return -1;
    }

    public int EmvCheckPinCnt() {
        return -1;
    }

    public int EmvGetCvmList(byte[] out) {
        return -1;
    }

    public int EmvDoHolderVerify() {
        return -1;
    }

    public int EmvRiskManagement() {
        return -1;
    }

    public int EmvTransProc() {
        return -1;
    }

    public int EmvOnlineTrans(int result, byte[] rspCode, byte[] iad, int iadLen, byte[] authCode, int authLen,
            byte[] script, int scriptLen) {
        return -1;
    }

    public int EmvSetOnlinePinResult(int result) {
        return 0;
    }

    public int EmvSetPlainVerifyResult(int result) {
        return 0;
    }

    public int EmvSetCertVerifyResult(int result) {
        return 0;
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
