// Stand-in for the payment terminal SDK class com.pos.sdk.card.PosCardManager (the card reader).
// A card is put before it with present(...) by a test or a setting: magnetic tracks, or a chip
// card given by its ATR and an APDU responder map (command hex -> response hex), or by its ATR and its
// EMV data objects as BER-TLV hex (read by the EMV kernel stand-in). detectCard reports
// the card through the listener (or a timeout error when none is there); getCardInfo hands back
// the tracks or ATR of that card; APDUs are answered from its map.
package com.pos.sdk.card;

import android.os.Bundle;

import com.pos.sdk.utils.PosByteArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosCardManager {

    public interface EventListener {
        void onCardDetected(PosCardManager manager, int cardType);

        void onError(PosCardManager manager, int error, int timeout);

        void onInfo(PosCardManager manager, int info, int timeout);
    }

    public static class Parameters {
        private final Bundle values = new Bundle();

        public Bundle getValues() {
            return values;
        }
    }

    /** Card types as the reader reports them. */
    public static final int CARD_ICC = 1, CARD_PICC = 2, CARD_MAG = 4;

    private static final PosCardManager INSTANCE = new PosCardManager();

    private final List<EventListener> listeners = new ArrayList<>();
    private Parameters parameters = new Parameters();

    // the card before the reader
    private int cardType;
    private String[] tracks = new String[3];
    private byte[] atr;
    private byte[] serial;
    private final Map<String, String> apdu = new HashMap<>();
    private String icData;

    public static PosCardManager getDefault() {
        return INSTANCE;
    }

    /** Puts a magnetic card with the given track 1..3 text (null for none) before the reader. */
    public synchronized void presentMagCard(String track1, String track2, String track3) {
        cardType = CARD_MAG;
        tracks = new String[] { track1, track2, track3 };
        atr = null;
        apdu.clear();
        icData = null;
    }

    /** Puts a chip (ICC) or contactless (PICC) card with its ATR, serial and APDU answers before the reader. */
    public synchronized void presentChipCard(int type, byte[] atr, byte[] serial, Map<String, String> responses) {
        cardType = type;
        this.atr = atr;
        this.serial = serial;
        tracks = new String[3];
        apdu.clear();
        icData = null;
        if (responses != null) {
            for (Map.Entry<String, String> e : responses.entrySet()) apdu.put(e.getKey().toUpperCase(), e.getValue());
        }
    }

    /**
     * Puts a chip (CARD_ICC) or contactless (CARD_PICC) EMV card before the reader, given by its ATR
     * and its data objects as BER-TLV hex: AID 4F, label 50, PAN 5A, track 2 equivalent 57, expiry
     * 5F24, sequence number 5F34, AIP 82, CVM list 8E, issuer application data 9F10, ATC 9F36, ...
     */
    public synchronized void presentIcCard(int type, byte[] atr, String tlvHex) {
        presentChipCard(type, atr, null, null);
        icData = tlvHex;
    }

    /** The data objects (BER-TLV hex) of the EMV card before the reader, or null. */
    public synchronized String getPresentedIcData() {
        return cardType == CARD_ICC || cardType == CARD_PICC ? icData : null;
    }

    /** Type of the card before the reader (0 none, CARD_ICC, CARD_PICC, CARD_MAG). */
    public synchronized int getPresentedCardType() {
        return cardType;
    }

    /** Track 1..3 text of the magnetic card before the reader, or null. */
    public synchronized String getPresentedTrack(int no) {
        return cardType == CARD_MAG && no >= 1 && no <= 3 ? tracks[no - 1] : null;
    }

    /** Takes the card away. */
    public synchronized void removePresentedCard() {
        cardType = 0;
        tracks = new String[3];
        atr = null;
        apdu.clear();
        icData = null;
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

    public int open(int types, Bundle bundle) {
        return 0;
    }

    public int close() {
        return 0;
    }

    /** Reports the card before the reader through onCardDetected, or error 1 (timeout) when none is there. */
    public int detectCard(Bundle bundle, int timeout) {
        int type;
        synchronized (this) {
            type = cardType;
        }
        for (EventListener l : listeners()) {
            if (type != 0) {
                l.onCardDetected(this, type);
            } else {
                l.onError(this, 1, timeout);
            }
        }
        return 0;
    }

    public synchronized int removeCard(Bundle bundle) {
        return cardType == 0 ? 0 : 1;
    }

    public synchronized int switchCard(int type, Bundle bundle) {
        return cardType == type ? 0 : -1;
    }

    public synchronized int resetCard() {
        return atr != null ? 0 : -1;
    }

    /** Tracks of a magnetic card (info type 4, mTrackNo 1..3) or the ATR and serial of a chip card. */
    public synchronized int getCardInfo(int type, PosCardInfo info) {
        if (cardType == 0) return -1;
        if (type == CARD_MAG) {
            int no = info.mTrackNo;
            if (no < 1 || no > 3 || tracks[no - 1] == null) return -1;
            info.mTrackData = tracks[no - 1].getBytes();
            return 0;
        }
        if (atr == null) return -1;
        info.mAttribute = atr.clone();
        info.mSerialNum = serial == null ? null : serial.clone();
        return 0;
    }

    public synchronized int getCardInfoList(List<PosCardInfo> list) {
        if (cardType == 0) return -1;
        PosCardInfo info = new PosCardInfo();
        info.mCardType = cardType;
        info.mAttribute = atr;
        info.mSerialNum = serial;
        list.add(info);
        return 0;
    }

    private synchronized int answer(byte[] cmd, int len, PosByteArray rsp, PosByteArray sw) {
        if (cmd == null || atr == null) return -1;
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < Math.min(len, cmd.length); i++) hex.append(String.format("%02X", cmd[i]));
        String r = apdu.get(hex.toString());
        if (r == null) r = "6A82";
        byte[] all = new byte[r.length() / 2];
        for (int i = 0; i < all.length; i++) all[i] = (byte) Integer.parseInt(r.substring(i * 2, i * 2 + 2), 16);
        if (sw != null && all.length >= 2) {
            byte[] data = new byte[all.length - 2];
            System.arraycopy(all, 0, data, 0, data.length);
            rsp.set(data);
            sw.set(new byte[] { all[all.length - 2], all[all.length - 1] });
        } else {
            rsp.set(all);
        }
        return 0;
    }

    public int transmitApduToCard(byte[] cmd, int len, PosByteArray rsp, PosByteArray sw) {
        return answer(cmd, len, rsp, sw);
    }

    public int MemoryCardTransmitCmd(byte[] cmd, PosByteArray rsp) {
        return answer(cmd, cmd == null ? 0 : cmd.length, rsp, null);
    }

    public int SidCardTransmitCmd(byte[] cmd, PosByteArray rsp) {
        return answer(cmd, cmd == null ? 0 : cmd.length, rsp, null);
    }

    public int ViccCardTransmitCmd(int type, byte[] cmd, PosByteArray rsp) {
        return answer(cmd, cmd == null ? 0 : cmd.length, rsp, null);
    }

    public synchronized int SidCardGetSidInfo(PosByteArray out) {
        if (serial == null) return -1;
        out.set(serial.clone());
        return 0;
    }

    public int M1CardKeyAuth(int keyType, int block, byte[] key, byte[] uid) {
        synchronized (this) {
            return atr != null && key != null ? 0 : -1;
        }
    }

    public int M1CardReadBlock(int block, PosByteArray out) {
        return answer(new byte[] { 0x30, (byte) block }, 2, out, null);
    }

    public int M1CardWriteBlock(int block, byte[] data) {
        return answer(new byte[] { (byte) 0xA0, (byte) block }, 2, new PosByteArray(), null);
    }

    public int M1CardOperateBlock(int type, int block, int value, int toBlock) {
        return -1;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters p) {
        parameters = p;
    }
}
