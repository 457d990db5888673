// Stand-in for the payment terminal SDK class com.pos.sdk.security.PosSecurityManager (the
// secure processor / PIN pad). Keys written through PedWriteKey are kept in memory per type and
// index, decrypted under their source key and checked against their KCV, and really used: PedCalDes
// (TDES or SM4 ECB with a stored data key), PedGetMac (X9.19/ECB MACs with the TAK) and PedGetPinBlock
// (ISO 9564 format 0 with the TPK) work on them. The PIN is typed on the app's own keypad and
// handed in with inputKey(); key entries (PedSetKeyEntry) are kept in memory.
package com.pos.sdk.security;

import com.pos.sdk.utils.PosByteArray;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PosSecurityManager {

    public interface EventListener {
        void onError(PosSecurityManager manager, int module, int errType);

        void onKeyboardInput(PosSecurityManager manager, int keyValue);

        void onInfo(PosSecurityManager manager, int module, int type);

        void onKeyboardShow(PosSecurityManager manager, byte[] coordinatesKeyNum, int timeout);

        void onPedKeyManageRet(PosSecurityManager manager, int result);

        void onPedVerifyPin(PosSecurityManager manager, int pinVerifyResult, byte[] result);

        void onPedPinBlockRet(PosSecurityManager manager, int result, byte[] pinBlock);

        void onHwSelfCheckRet(PosSecurityManager manager, int checkResult, int detail);

        void onHwSensorTriggered(PosSecurityManager manager, int sensorType, byte[] data, byte[] extraData);
    }

    /** Key types as the SDK numbers them. */
    public static final int KEY_TLK = 1, KEY_TMK = 2, KEY_TPK = 3, KEY_TAK = 4, KEY_TDK = 5, KEY_TEK = 6;
    /** Algorithm flags of PedKeyInfo. */
    public static final int ALG_TDES = 0x00, ALG_AES = 0x10, ALG_SM4 = 0x20;
    /** Module code of PIN entry errors and the cancel code that the app reads. */
    public static final int MODULE_PIN = 131, PIN_CANCEL = 64524, PIN_NONE = 65231;

    private static final PosSecurityManager INSTANCE = new PosSecurityManager();

    private static final class Key {
        final byte[] value;
        final int algorithm;

        Key(byte[] value, int algorithm) {
            this.value = value;
            this.algorithm = algorithm;
        }
    }

    private final Map<String, Key> keys = new HashMap<>();
    private final Map<String, byte[]> entries = new HashMap<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int writeKeyResult;

    // PIN entry in progress
    private byte[] pinPan;
    private int pinKeyIndex = -1;
    private int[] pinLengths;
    private final StringBuilder pin = new StringBuilder();

    public static PosSecurityManager getDefault() {
        return INSTANCE;
    }

    /** Forgets every key, entry and listener (a new device). */
    public synchronized void reset() {
        keys.clear();
        entries.clear();
        listeners.clear();
        pinKeyIndex = -1;
        pin.setLength(0);
    }

    private static String id(int type, int index) {
        return type + ":" + index;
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

    // ---- ciphers ----

    static byte[] ecb(int algorithm, byte[] key, byte[] data, boolean encrypt) {
        try {
            if (algorithm == ALG_SM4) {
                return encrypt ? com.tormerix.utils.SMS4.encodeSMS4(data, key) : com.tormerix.utils.SMS4.decodeSMS4(data, key);
            }
            if (data.length % 8 != 0) return null;
            byte[] k24 = new byte[24];
            if (key.length == 8) {
                for (int i = 0; i < 3; i++) System.arraycopy(key, 0, k24, i * 8, 8);
            } else if (key.length == 16) {
                System.arraycopy(key, 0, k24, 0, 16);
                System.arraycopy(key, 0, k24, 16, 8);
            } else if (key.length == 24) {
                k24 = key;
            } else {
                return null;
            }
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static int blockSize(int algorithm) {
        return algorithm == ALG_SM4 ? 16 : 8;
    }

    // ---- keys ----

    public synchronized int PedWriteKey(PedKeyInfo info, PedKcvInfo kcv) {
        if (info == null || info.keyData == null) return -1;
        byte[] data = Arrays.copyOf(info.keyData, Math.min(info.keyLen > 0 ? info.keyLen : info.keyData.length,
                info.keyData.length));
        byte[] plain;
        if (info.srcKeyType == 0) {
            plain = data;
        } else {
            Key src = keys.get(id(info.srcKeyType, info.srcKeyIdx));
            if (src == null) return -2;
            plain = ecb(src.algorithm, src.value, data, false);
            if (plain == null) return -3;
        }
        int alg = info.algorithm == ALG_SM4 ? ALG_SM4 : ALG_TDES;
        if (kcv != null && kcv.checkMode != 0 && kcv.checkBuf != null) {
            byte[] check = ecb(alg, plain, new byte[blockSize(alg)], true);
            if (check == null) return -4;
            // checkBuf holds the check value's length in its first byte, then the value.
            int n = kcv.checkBuf[0];
            if (n <= 0 || n > check.length || kcv.checkBuf.length < n + 1) return -4;
            for (int i = 0; i < n; i++) {
                if (check[i] != kcv.checkBuf[i + 1]) return -5;
            }
        }
        keys.put(id(info.dstKeyType, info.dstKeyIdx), new Key(plain, alg));
        return 0;
    }

    /** Writes a plain key of the given type under the TMK index (a dynamic master key). */
    public synchronized int PedWriteKeyVar(int masterKey, int keyId, byte[] data) {
        if (data == null) return -1;
        keys.put(id(KEY_TDK, keyId), new Key(data.clone(), ALG_TDES));
        return 0;
    }

    public synchronized int PedWriteTIK(int keyIndex, int ksnIndex, int len, byte[] key, byte[] ksn, PedKcvInfo kcv) {
        if (key == null) return -1;
        keys.put(id(7, keyIndex), new Key(Arrays.copyOf(key, Math.min(len, key.length)), ALG_TDES));
        if (ksn != null) entries.put("ksn:" + keyIndex, ksn.clone());
        return 0;
    }

    /** The first bytes of the stored key's encryption of zeros. */
    public synchronized int PedGetKcv(int keyIndex, int keyType, PedKcvInfo kcvInfo, PosByteArray out) {
        Key k = keys.get(id(kcvInfo != null ? kcvInfo.checkMode : keyType, keyIndex));
        if (k == null) return -2;
        byte[] check = ecb(k.algorithm, k.value, new byte[blockSize(k.algorithm)], true);
        if (out != null) out.set(Arrays.copyOf(check, 4));
        return 0;
    }

    public synchronized int PedErase() {
        keys.clear();
        return 0;
    }

    /** Encrypts (mode 1) or decrypts (mode 0) with the data key at index (a TDK, else a TEK there). */
    public synchronized int PedCalDes(int tdkIndex, int mode, byte[] in, PosByteArray out) {
        Key k = keys.get(id(KEY_TDK, tdkIndex));
        if (k == null) k = keys.get(id(KEY_TEK, tdkIndex));
        if (k == null || in == null) return 2;
        byte[] r = ecb(k.algorithm, k.value, in, mode == 1);
        if (r == null) return 3;
        out.set(r);
        return 0;
    }

    /**
     * MAC with the TAK at index: mode 0 is XOR of the 8-byte blocks then one encryption, mode 1
     * is ANSI X9.9 (CBC), mode 2 is ANSI X9.19 (CBC with the left half, last block with the full key).
     */
    public synchronized int PedGetMac(int index, int mode, byte[] data, PosByteArray out) {
        Key k = keys.get(id(KEY_TAK, index));
        if (k == null || data == null) return 2;
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] mac = new byte[8];
        if (mode == 0) {
            for (int i = 0; i < padded.length; i++) mac[i % 8] ^= padded[i];
            mac = ecb(ALG_TDES, k.value, mac, true);
        } else {
            byte[] single = Arrays.copyOf(k.value, 8);
            for (int off = 0; off < padded.length; off += 8) {
                for (int i = 0; i < 8; i++) mac[i] ^= padded[off + i];
                boolean last = off + 8 >= padded.length;
                mac = ecb(ALG_TDES, mode == 2 && !last ? single : (mode == 1 ? single : k.value), mac, true);
            }
        }
        if (mac == null) return 3;
        out.set(mac);
        return 0;
    }

    // ---- PIN entry ----

    /**
     * Starts PIN entry with the TPK at keyIndex for the PAN block held in panData (16 ASCII digits
     * at its start); lengths lists the allowed PIN lengths ("4,5,6" or "0,4,6"). The keypad is shown
     * through onKeyboardShow; the digits then come from inputKey.
     */
    public synchronized int PedGetPinBlock(int kind, int keyIndex, int format, int timeout, byte[] panData,
            String lengths) {
        if (keys.get(id(KEY_TPK, keyIndex)) == null) return -2;
        pinKeyIndex = keyIndex;
        pinPan = panData == null ? new byte[16] : Arrays.copyOf(panData, 16);
        String[] parts = lengths == null || lengths.isEmpty() ? new String[0] : lengths.split(",");
        pinLengths = new int[parts.length];
        for (int i = 0; i < parts.length; i++) pinLengths[i] = Integer.parseInt(parts[i].trim());
        pin.setLength(0);
        byte[] layout = { '1', '2', '3', '4', '5', '6', '7', '8', '9', 0x1B, '0', 0x0D };
        for (EventListener l : listeners()) l.onKeyboardShow(this, layout, timeout / 1000);
        return 0;
    }

    /** True while a PIN entry waits for keys. */
    public synchronized boolean isPinEntryActive() {
        return pinKeyIndex >= 0;
    }

    /**
     * A key from the app's keypad: '0'..'9' add a digit, 0x08 removes one, 0x0D confirms,
     * 0x1B cancels.
     */
    public void inputKey(int key) {
        byte[] block = null;
        boolean cancel = false, none = false, changed = false;
        synchronized (this) {
            if (pinKeyIndex < 0) return;
            if (key >= '0' && key <= '9') {
                if (pin.length() < 12) {
                    pin.append((char) key);
                    changed = true;
                }
            } else if (key == 0x08) {
                if (pin.length() > 0) pin.setLength(pin.length() - 1);
                changed = true;
            } else if (key == 0x1B) {
                cancel = true;
                pinKeyIndex = -1;
            } else if (key == 0x0D) {
                if (pin.length() == 0 && allows(0)) {
                    none = true;
                    pinKeyIndex = -1;
                } else if (allows(pin.length()) && pin.length() >= 4) {
                    block = pinBlock();
                    pinKeyIndex = -1;
                } else {
                    return;
                }
            }
        }
        for (EventListener l : listeners()) {
            if (changed) l.onKeyboardInput(this, pin.length());
            if (cancel) l.onError(this, MODULE_PIN, PIN_CANCEL);
            if (none) l.onError(this, MODULE_PIN, PIN_NONE);
            if (block != null) l.onPedPinBlockRet(this, 0, block);
        }
    }

    private boolean allows(int len) {
        if (pinLengths == null || pinLengths.length == 0) return len >= 4 && len <= 12;
        for (int l : pinLengths) if (l == len) return true;
        return false;
    }

    /** [length byte][8-byte ISO 9564 format 0 PIN block encrypted with the TPK]. */
    private byte[] pinBlock() {
        byte[] p = new byte[8];
        String digits = String.format("%02d", pin.length()) + pin;
        StringBuilder f = new StringBuilder(digits);
        while (f.length() < 16) f.append('F');
        byte[] pan = new byte[8];
        String panDigits = new String(pinPan);
        for (int i = 0; i < 8; i++) {
            p[i] = (byte) Integer.parseInt(f.substring(i * 2, i * 2 + 2), 16);
            pan[i] = (byte) Integer.parseInt(panDigits.substring(i * 2, i * 2 + 2), 16);
        }
        for (int i = 0; i < 8; i++) p[i] ^= pan[i];
        Key k = keys.get(id(KEY_TPK, pinKeyIndex));
        byte[] enc = ecb(ALG_TDES, k.value, p, true);
        byte[] out = new byte[9];
        out[0] = 8;
        System.arraycopy(enc, 0, out, 1, 8);
        return out;
    }

    public synchronized int PedCancelPinBlock() {
        pinKeyIndex = -1;
        pin.setLength(0);
        return 0;
    }

    public int PedVerifyPlainPin(int mode, int iccSlot, int timeout, String lengths) {
        return -1;
    }

    public int PedVerifyCipherPin(int mode, int iccSlot, int timeout, String lengths, PedRsaPinKey key) {
        return -1;
    }

    public int PedSetKeyLayout(byte[] layout, int mode) {
        return layout == null ? -1 : 0;
    }

    public int PedSetIntervalTime(int first, int next) {
        return 0;
    }

    // ---- entries, random, state ----

    public synchronized int PedSetKeyEntry(String name, byte[] value) {
        if (name == null || value == null) return -1;
        entries.put(name, value.clone());
        return 0;
    }

    public synchronized int PedGetKeyEntry(String name, PosByteArray out) {
        byte[] v = entries.get(name);
        if (v == null) return -1;
        out.set(v.clone());
        return 0;
    }

    public synchronized int PedDeleteKeyEntry(String name) {
        return entries.remove(name) == null ? -1 : 0;
    }

    public synchronized String[] PedListKeyEntry(String prefix) {
        List<String> names = new ArrayList<>();
        for (String n : entries.keySet()) if (prefix == null || n.startsWith(prefix)) names.add(n);
        return names.toArray(new String[0]);
    }

    public int PedGetRandom(int len, PosByteArray out) {
        byte[] r = new byte[len > 0 ? len : 8];
        random.nextBytes(r);
        out.set(r);
        return 0;
    }

    public synchronized int PedSetWriteKeyResult(int type, int result) {
        writeKeyResult = result;
        return 0;
    }

    public synchronized int SysSetWriteKeyResult(int result) {
        writeKeyResult = result;
        return 0;
    }

    public int SysSetAppServiceState(boolean on) {
        return 0;
    }

    public int SysHwSelfCheck(int type) {
        for (EventListener l : listeners()) l.onHwSelfCheckRet(this, 0, type);
        return 0;
    }

    // ---- DUKPT and SM2/SM3: not in this stand-in ----

    public int PedDukptDes(int keyIdx, int readIndex, byte[] ksn, int len, byte[] body, PosByteArray out,
            PosByteArray outKsn) {
        return -1;
    }

    public int PedDukptIncreaseKsn(int keyIdx) {
        return -1;
    }

    public int PedGetDukptKsn(int type, PosByteArray out) {
        return -1;
    }

    public int PedGetMacDukpt(int keyIdx, int len, byte[] data, PosByteArray out, PosByteArray ksn) {
        return -1;
    }

    public int GmSM2Decrypt(byte[] key, byte[] data, PosByteArray out) {
        return -1;
    }

    public int GmSM2Digest(byte[] pub, byte[] id, byte[] data, PosByteArray out) {
        return -1;
    }

    public int GmSM2Encrypt(byte[] key, byte[] data, PosByteArray out) {
        return -1;
    }

    public int GmSM2Sign(byte[] key, byte[] data, PosByteArray out) {
        return -1;
    }

    public int GmSM2Verify(byte[] key, byte[] data, byte[] sign) {
        return -1;
    }

    public int GmSM3Digest(byte[] data, PosByteArray out) {
        return -1;
    }

    public int GmTransmitData(byte[] in, PosByteArray out) {
        return -1;
    }
}
