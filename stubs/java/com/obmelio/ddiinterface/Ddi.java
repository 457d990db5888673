// Stand-in for the terminal's native driver library (the Ddi interface over the payment
// terminal's thermal printer, card readers, secure key store, PIN keys, LEDs, beeper and serial
// ports). Nothing here talks to hardware: the printer keeps what it is given, the readers read the
// cards that a test or a setting puts before them, and the key store really encrypts with the keys
// loaded into it. Return codes follow what the callers read: 0 is success, a negative value an error.
package com.obmelio.ddiinterface;

import com.obmelio.ddiinterface.struct.StrAT24CXX;
import com.obmelio.ddiinterface.struct.StrAT88CXX;
import com.obmelio.ddiinterface.struct.StrAT88CXXReadEc;
import com.obmelio.ddiinterface.struct.StrAT88CXXVerify;
import com.obmelio.ddiinterface.struct.StrComAttr;
import com.obmelio.ddiinterface.struct.StrHkey;
import com.obmelio.ddiinterface.struct.StrIs23sc1604;
import com.obmelio.ddiinterface.struct.StrIs23sc1604ReadRc;
import com.obmelio.ddiinterface.struct.StrIs23sc1604Verify;
import com.obmelio.ddiinterface.struct.StrMfAuth;
import com.obmelio.ddiinterface.struct.StrSle4428;
import com.obmelio.ddiinterface.struct.StrSle4442;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Ddi {

    // ---------------------------------------------------------------- what is put before the device

    /** A chip card: its answer to reset and the card application that answers each APDU. */
    public static final class ChipCard {
        final byte[] atr;
        final UnaryOperator<byte[]> apdu;

        public ChipCard(byte[] atr, UnaryOperator<byte[]> apdu) {
            this.atr = atr;
            this.apdu = apdu;
        }
    }

    private static String[] magTracks;
    private static final Map<Integer, ChipCard> ICC = new HashMap<>();
    private static ChipCard rfCard;
    private static byte[] rfUid;
    private static final Map<Integer, byte[]> M1_BLOCKS = new HashMap<>();
    private static byte[] memoryCard;
    private static byte[] memoryCardPwd;
    private static int memoryCardTries = 3;

    /**
     * Puts a magnetic-stripe card before the reader; it is read by the next swipe poll. Without
     * one, the settings ddi.mag.track1/2/3 (system properties) give the card.
     */
    public static synchronized void swipeCard(String tk1, String tk2, String tk3) {
        magTracks = new String[]{tk1, tk2, tk3};
    }

    /** Inserts a chip card into an IC/PSAM slot (0 is the user slot). */
    public static synchronized void insertChipCard(int slot, ChipCard card) {
        ICC.put(slot, card);
    }

    /** Holds a contactless card over the reader: an APDU card, a Mifare UID, or both. */
    public static synchronized void tapCard(ChipCard card, byte[] uid) {
        rfCard = card;
        rfUid = uid;
    }

    /** Inserts a memory card with its contents and its security code (null for none). */
    public static synchronized void insertMemoryCard(byte[] contents, byte[] pwd) {
        memoryCard = contents;
        memoryCardPwd = pwd;
        memoryCardTries = 3;
    }

    public static synchronized void removeCards() {
        magTracks = null;
        ICC.clear();
        rfCard = null;
        rfUid = null;
        M1_BLOCKS.clear();
        memoryCard = null;
    }

    // ---------------------------------------------------------------- system

    private static String serial;

    /** The serial number is the setting ddi.sn, else one made at random once per process. */
    public static synchronized int ddi_sys_read_dsn(byte[] out) {
        if (serial == null) {
            serial = System.getProperty("ddi.sn");
            if (serial == null) {
                serial = String.format("%011d", Math.abs(new SecureRandom().nextLong()) % 100000000000L);
            }
        }
        byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sn, 0, out, 0, Math.min(sn.length, out.length));
        return 0;
    }

    /** Firmware "DDI-SIM 170301": bytes 8..13 are its build date. */
    public static int ddi_sys_get_firmwarever(byte[] out, int type) {
        byte[] ver = "DDI-SIM 170301-JVM".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ver, 0, out, 0, Math.min(ver.length, out.length));
        return 0;
    }

    private static final List<Integer> BEEPS = new ArrayList<>();

    public static synchronized int ddi_sys_set_beep(int msec) {
        BEEPS.add(msec);
        return 0;
    }

    /** Lengths of the beeps sounded so far. */
    public static synchronized List<Integer> getBeeps() {
        return new ArrayList<>(BEEPS);
    }

    public static int ddi_sys_set_timeout(int msec) {
        return 0;
    }

    // ---------------------------------------------------------------- LEDs

    private static final Map<Integer, Integer> LEDS = new HashMap<>();

    public static int ddi_led_open() {
        return 0;
    }

    public static synchronized int ddi_led_sta_set(int led, int on) {
        LEDS.put(led, on);
        return 0;
    }

    public static int ddi_led_close() {
        return 0;
    }

    /** 1 when the LED (1 blue, 2 yellow, 3 green, 4 red) was last lit, 0 otherwise. */
    public static synchronized int getLed(int led) {
        Integer on = LEDS.get(led);
        return on == null ? 0 : on;
    }

    // ---------------------------------------------------------------- thermal printer

    private static boolean printerOpen;
    private static int gray;
    private static final List<byte[]> PRINTED = new ArrayList<>();
    private static int fed;

    public static synchronized int ddi_thmprn_open() {
        printerOpen = true;
        return 0;
    }

    public static synchronized int ddi_thmprn_close() {
        printerOpen = false;
        return 0;
    }

    /** 1 ready; 4 when the printer is not open. */
    public static synchronized int ddi_thmprn_get_status() {
        return printerOpen ? 1 : 4;
    }

    public static synchronized int ddi_thmprn_ioctl_setGray(int level) {
        gray = level;
        return 0;
    }

    public static synchronized int ddi_thmprn_feed_paper(int steps) {
        if (!printerOpen) {
            return -1;
        }
        fed += steps;
        return 0;
    }

    /** Prints a one-bit BMP image: the image bytes are kept in the order printed. */
    public static synchronized int ddi_thmprn_print_oneBitBMPImageByBuffer(byte[] bmp, int len) {
        if (!printerOpen || bmp == null || len <= 0 || len > bmp.length
                || bmp[0] != 'B' || bmp[1] != 'M') {
            return -1;
        }
        PRINTED.add(Arrays.copyOf(bmp, len));
        return 0;
    }

    /** The BMP images printed so far. */
    public static synchronized List<byte[]> getPrintedImages() {
        return new ArrayList<>(PRINTED);
    }

    /** Paper steps fed so far, and the gray level last set. */
    public static synchronized int[] getFeedAndGray() {
        return new int[]{fed, gray};
    }

    // ---------------------------------------------------------------- magnetic stripe reader

    private static boolean magOpen;

    public static synchronized int ddi_mag_open() {
        magOpen = true;
        return 0;
    }

    public static synchronized int ddi_mag_close() {
        magOpen = false;
        return 0;
    }

    public static synchronized int ddi_mag_clear() {
        return 0;
    }

    /** Copies the swiped card's tracks (ASCII, zero-terminated); -1 while no card is swiped. */
    public static synchronized int ddi_mag_read(byte[] tk1, byte[] tk2, byte[] tk3) {
        String[] tracks = magTracks;
        if (tracks == null && System.getProperty("ddi.mag.track2") != null) {
            tracks = new String[]{System.getProperty("ddi.mag.track1"), System.getProperty("ddi.mag.track2"),
                    System.getProperty("ddi.mag.track3")};
        }
        if (!magOpen || tracks == null) {
            return -1;
        }
        magTracks = null;
        byte[][] out = {tk1, tk2, tk3};
        for (int i = 0; i < 3; i++) {
            Arrays.fill(out[i], (byte) 0);
            if (tracks[i] != null) {
                byte[] t = tracks[i].getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(t, 0, out[i], 0, Math.min(t.length, out[i].length - 1));
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- IC / PSAM slots

    private static final Map<Integer, Boolean> ICC_POWERED = new HashMap<>();

    public static int ddi_iccpsam_open(int slot) {
        return 0;
    }

    public static synchronized int ddi_iccpsam_close(int slot) {
        ICC_POWERED.remove(slot);
        return 0;
    }

    /** 0 no card, 2 card present, 3 card present and powered. */
    public static synchronized int ddi_iccpsam_get_status(int slot) {
        if (!ICC.containsKey(slot)) {
            return 0;
        }
        return Boolean.TRUE.equals(ICC_POWERED.get(slot)) ? 3 : 2;
    }

    public static synchronized int ddi_iccpsam_poweron(int slot, byte[] atr) {
        ChipCard card = ICC.get(slot);
        if (card == null) {
            return -1;
        }
        ICC_POWERED.put(slot, true);
        System.arraycopy(card.atr, 0, atr, 0, Math.min(card.atr.length, atr.length));
        return 0;
    }

    public static synchronized int ddi_iccpsam_poweroff(int slot) {
        ICC_POWERED.remove(slot);
        return 0;
    }

    public static int ddi_iccpsam_ioctl_etud(byte slot, byte etu) {
        return 0;
    }

    public static synchronized int ddi_iccpsam_exchange_apdu(int slot, byte[] apdu, int len, byte[] resp, int[] respLen, int max) {
        ChipCard card = ICC.get(slot);
        if (card == null || !Boolean.TRUE.equals(ICC_POWERED.get(slot))) {
            return -1;
        }
        return exchange(card, apdu, len, resp, respLen, max);
    }

    private static int exchange(ChipCard card, byte[] apdu, int len, byte[] resp, int[] respLen, int max) {
        byte[] r = card.apdu.apply(Arrays.copyOf(apdu, len));
        if (r == null || r.length > max) {
            return -1;
        }
        System.arraycopy(r, 0, resp, 0, r.length);
        respLen[0] = r.length;
        return 0;
    }

    // ---------------------------------------------------------------- memory cards

    private static int memRead(int addr, byte[] out, int len, int[] outLen) {
        if (memoryCard == null || addr < 0 || len < 0 || addr + len > memoryCard.length) {
            return -1;
        }
        System.arraycopy(memoryCard, addr, out, 0, Math.min(len, out.length));
        if (outLen != null && outLen.length > 0) {
            outLen[0] = len;
        }
        return 0;
    }

    private static int memWrite(int addr, byte[] data, int len) {
        if (memoryCard == null || data == null || addr < 0 || addr + len > memoryCard.length) {
            return -1;
        }
        // Nothing checks that a security code was verified before the write, whereas a real
        // SLE4442 or SLE4428 card accepts a write to main memory only after its code has been
        // presented.
        System.arraycopy(data, 0, memoryCard, addr, len);
        return 0;
    }

    private static int memVerify(byte[] pwd, int[] triesLeft) {
        if (memoryCard == null || memoryCardTries <= 0) {
            return -1;
        }
        boolean ok = memoryCardPwd == null || (pwd != null && Arrays.equals(memoryCardPwd, Arrays.copyOf(pwd, memoryCardPwd.length)));
        memoryCardTries = ok ? 3 : memoryCardTries - 1;
        if (triesLeft != null && triesLeft.length > 0) {
            triesLeft[0] = memoryCardTries;
        }
        return ok ? 0 : -1;
    }

    private static int memTries(int[] out) {
        if (memoryCard == null) {
            return -1;
        }
        out[0] = memoryCardTries;
        return 0;
    }

    private static int memUpdate(byte[] pwd) {
        if (memoryCard == null || memoryCardTries <= 0) {
            return -1;
        }
        memoryCardPwd = pwd == null ? null : pwd.clone();
        return 0;
    }

    private static int memPresent() {
        return memoryCard == null ? -1 : 0;
    }

    public static synchronized int ddi_iccpsam_ioctl_memory_poweroff() {
        return 0;
    }

    public static synchronized int ddi_iccpsam_ioctl_AT24CXX_read(StrAT24CXX p, byte[] out, int[] outLen) {
        return memRead(p.getAddr(), out, p.getLe(), outLen);
    }

    public static synchronized int ddi_iccpsam_ioctl_AT24CXX_write(StrAT24CXX p, byte[] data, int len) {
        return memWrite(p.getAddr(), data, len);
    }

    public static synchronized int ddi_iccpsam_ioctl_AT88SCXX_reset(byte type) {
        return memPresent();
    }

    public static synchronized int ddi_iccpsam_ioctl_AT88SCXX_read(StrAT88CXX p, byte[] out, int[] outLen) {
        return memRead(p.getAddr(), out, p.getLe(), outLen);
    }

    public static synchronized int ddi_iccpsam_ioctl_AT88SCXX_write(StrAT88CXX p, byte[] data, int len) {
        return memWrite(p.getAddr(), data, len);
    }

    public static synchronized int ddi_iccpsam_ioctl_AT88SCXX_verify(StrAT88CXXVerify p, int[] triesLeft) {
        return memVerify(p.getKey(), triesLeft);
    }

    public static synchronized int ddi_iccpsam_ioctl_AT88SCXX_readec(StrAT88CXXReadEc p, int[] out) {
        return memTries(out);
    }

    public static synchronized int ddi_iccpsam_ioctl_AT88SCXX_updatesc(StrAT88CXXVerify p) {
        return memUpdate(p.getKey());
    }

    public static synchronized int ddi_iccpsam_ioctl_IS23SC1604_reset() {
        return memPresent();
    }

    public static synchronized int ddi_iccpsam_ioctl_IS23SC1604_read(StrIs23sc1604 p, byte[] out, int[] outLen) {
        return memRead(p.getAddr(), out, p.getLe(), outLen);
    }

    public static synchronized int ddi_iccpsam_ioctl_IS23SC1604_write(StrIs23sc1604 p, byte[] data, int len) {
        return memWrite(p.getAddr(), data, len);
    }

    /** Erasing sets the bytes to 0xFF. */
    public static synchronized int ddi_iccpsam_ioctl_IS23SC1604_erase(StrIs23sc1604 p) {
        if (memoryCard == null || p.getAddr() < 0 || p.getAddr() + p.getLe() > memoryCard.length) {
            return -1;
        }
        Arrays.fill(memoryCard, p.getAddr(), p.getAddr() + p.getLe(), (byte) 0xFF);
        return 0;
    }

    public static synchronized int ddi_iccpsam_ioctl_IS23SC1604_verify(StrIs23sc1604Verify p, int[] triesLeft) {
        return memVerify(p.getKey(), triesLeft);
    }

    public static synchronized int ddi_iccpsam_ioctl_IS23SC1604_readec(StrIs23sc1604ReadRc p, int[] out) {
        return memTries(out);
    }

    public static synchronized int ddi_iccpsam_ioctl_IS23SC1604_updatesc(StrIs23sc1604Verify p) {
        return memUpdate(p.getKey());
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4442_reset() {
        return memPresent();
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4442_read(StrSle4442 p, byte[] out, int[] outLen) {
        return memRead(p.getAddr(), out, p.getLe(), outLen);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4442_write(StrSle4442 p, byte[] data, int len) {
        return memWrite(p.getAddr(), data, len);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4442_verify(byte[] pwd, int[] triesLeft) {
        return memVerify(pwd, triesLeft);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4442_readec(int[] out) {
        return memTries(out);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4442_updatesc(byte[] pwd) {
        return memUpdate(pwd);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4428_reset() {
        return memPresent();
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4428_read(StrSle4428 p, byte[] out, int[] outLen) {
        return memRead(p.getAddr(), out, p.getLe(), outLen);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4428_write(StrSle4428 p, byte[] data, int len) {
        return memWrite(p.getAddr(), data, len);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4428_verify(byte[] pwd, int[] triesLeft) {
        return memVerify(pwd, triesLeft);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4428_readec(int[] out) {
        return memTries(out);
    }

    public static synchronized int ddi_iccpsam_ioctl_sle4428_updatesc(byte[] pwd) {
        return memUpdate(pwd);
    }

    // ---------------------------------------------------------------- contactless reader

    private static boolean rfPowered;
    private static int m1AuthSector = -1;

    public static int ddi_rf_open() {
        return 0;
    }

    public static synchronized int ddi_rf_close() {
        rfPowered = false;
        return 0;
    }

    /** Polls for a card and powers it: 0 when one is over the reader. */
    public static synchronized int ddi_rf_poweron(int type) {
        if (rfCard == null && rfUid == null) {
            return -1;
        }
        rfPowered = true;
        return 0;
    }

    public static synchronized int ddi_rf_poweroff() {
        rfPowered = false;
        m1AuthSector = -1;
        return 0;
    }

    /** 0 no card, 2 card present, 3 card powered. */
    public static synchronized int ddi_rf_get_status() {
        if (rfCard == null && rfUid == null) {
            return 0;
        }
        return rfPowered ? 3 : 2;
    }

    public static synchronized int ddi_rf_activate() {
        return rfPowered && rfCard != null ? 0 : -1;
    }

    public static synchronized int ddi_rf_exchange_apdu(byte[] apdu, int len, byte[] resp, int[] respLen, int max) {
        if (!rfPowered || rfCard == null) {
            return -1;
        }
        return exchange(rfCard, apdu, len, resp, respLen, max);
    }

    /** Length byte then the UID. */
    public static synchronized int ddi_rf_ioctl_Uid(byte[] out) {
        if (rfUid == null) {
            return -1;
        }
        out[0] = (byte) rfUid.length;
        System.arraycopy(rfUid, 0, out, 1, rfUid.length);
        return 0;
    }

    /**
     * Mifare authentication: each sector's key is held in its trailer block (bytes 0..5 key A,
     * 10..15 key B); a sector without a trailer has the transport key FF..FF.
     */
    public static synchronized int ddi_rf_ioctl_Mf_Auth(StrMfAuth auth) {
        if (rfUid == null) {
            return -1;
        }
        int sector = (auth.getBlock() & 0xFF) / 4;
        byte[] trailer = m1Block(sector * 4 + 3);
        // Auth mode 0x60 (or 0) checks key A, and any other value checks key B. For block 9 the
        // sector is 2 and its trailer is block 11. The access bits in trailer bytes 6..9 are never
        // checked here, whereas a real Mifare Classic card enforces them for each block.
        byte[] key = (auth.getAuthmode() == 0x60 || auth.getAuthmode() == 0)
                ? Arrays.copyOfRange(trailer, 0, 6) : Arrays.copyOfRange(trailer, 10, 16);
        if (auth.getKey() == null || !Arrays.equals(key, Arrays.copyOf(auth.getKey(), 6))) {
            m1AuthSector = -1;
            return -1;
        }
        m1AuthSector = sector;
        return 0;
    }

    private static byte[] m1Block(int blk) {
        byte[] b = M1_BLOCKS.get(blk);
        if (b == null) {
            b = new byte[16];
            if (blk % 4 == 3) {
                Arrays.fill(b, (byte) 0xFF);
            }
            M1_BLOCKS.put(blk, b);
        }
        return b;
    }

    private static boolean m1Allowed(byte blk) {
        return rfUid != null && m1AuthSector == (blk & 0xFF) / 4;
    }

    public static synchronized int ddi_rf_ioctl_readRaw(byte blk, byte[] out) {
        if (!m1Allowed(blk)) {
            return -1;
        }
        // A trailer block is read back with both keys as stored, whereas a real Mifare Classic
        // card never gives out key A, which always reads as zeros.
        System.arraycopy(m1Block(blk & 0xFF), 0, out, 0, Math.min(16, out.length));
        return 0;
    }

    public static synchronized int ddi_rf_ioctl_writeRaw(byte blk, byte[] data) {
        if (!m1Allowed(blk) || data == null) {
            return -1;
        }
        System.arraycopy(data, 0, m1Block(blk & 0xFF), 0, Math.min(16, data.length));
        return 0;
    }

    private static int m1Value(byte blk) {
        byte[] b = m1Block(blk & 0xFF);
        // Here a value is just bytes 0..3, little-endian, with no inverted copy and no address
        // bytes. A real Mifare Classic value block holds the value, its inverse and the value
        // again, and the card refuses increment or decrement on a block not in that form.
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    private static void m1SetValue(byte blk, int v) {
        byte[] b = m1Block(blk & 0xFF);
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
    }

    public static synchronized int ddi_rf_ioctl_incValue(byte blk, int value) {
        if (!m1Allowed(blk)) {
            return -1;
        }
        m1SetValue(blk, m1Value(blk) + value);
        return 0;
    }

    public static synchronized int ddi_rf_ioctl_decValue(byte blk, int value) {
        if (!m1Allowed(blk)) {
            return -1;
        }
        m1SetValue(blk, m1Value(blk) - value);
        return 0;
    }

    public static synchronized int ddi_rf_ioctl_baclupValue(byte blk, byte desBlk) {
        if (!m1Allowed(blk) || !m1Allowed(desBlk)) {
            return -1;
        }
        System.arraycopy(m1Block(blk & 0xFF), 0, m1Block(desBlk & 0xFF), 0, 16);
        return 0;
    }

    // ---------------------------------------------------------------- serial ports

    /** This machine has no terminal serial ports: opening one fails. */
    public static int ddi_com_open(int port, StrComAttr attr) {
        return -1;
    }

    public static int ddi_com_close(int port) {
        return 0;
    }

    public static int ddi_com_clear(int port) {
        return 0;
    }

    public static int ddi_com_read(int port, byte[] buf, int len) {
        return -2;
    }

    public static int ddi_com_write(int port, byte[] buf, int len) {
        return -1;
    }

    // ---------------------------------------------------------------- secure key store

    /** Keys by area (0 master keys, 1 work keys) and index. */
    private static final Map<Integer, byte[]> KEYS = new HashMap<>();
    private static byte[] lastDecrypted;

    private static int slot(int area, int index) {
        return area * 100000 + index;
    }

    public static int ddi_innerkey_open() {
        return 0;
    }

    public static int ddi_innerkey_close() {
        return 0;
    }

    /** Stores a plain key. */
    public static synchronized int ddi_innerkey_inject(int area, int index, byte[] key) {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            return -1;
        }
        KEYS.put(slot(area, index), key.clone());
        return 0;
    }

    /** Stores, as a work key, what the last decrypt call produced inside the key store. */
    public static synchronized int ddi_innerkey_ioctl_tkey_inject(int area, int index) {
        if (lastDecrypted == null) {
            return -1;
        }
        return ddi_innerkey_inject(area, index, lastDecrypted);
    }

    public static synchronized int ddi_innerkey_ioctl_key_check(int area, int index) {
        return KEYS.containsKey(slot(area, index)) ? 0 : -1;
    }

    public static synchronized int ddi_innerkey_encrypt(int area, int index, int len, byte[] in, byte[] out) {
        return crypt(Cipher.ENCRYPT_MODE, KEYS.get(slot(area, index)), null, in, len, out);
    }

    public static synchronized int ddi_innerkey_decrypt(int area, int index, int len, byte[] in, byte[] out) {
        int ret = crypt(Cipher.DECRYPT_MODE, KEYS.get(slot(area, index)), null, in, len, out);
        lastDecrypted = ret == 0 ? Arrays.copyOf(out, len) : null;
        return ret;
    }

    /** Mode 0 is ECB; any other mode CBC with the given IV (zeros when null). */
    public static synchronized int ddi_innerkey_des_encrypt(int area, int index, int mode, byte[] iv, byte[] in, int len, byte[] out) {
        return crypt(Cipher.ENCRYPT_MODE, KEYS.get(slot(area, index)), mode == 0 ? null : ivOf(iv), in, len, out);
    }

    /**
     * Decrypts under the key at (area, index). In the master-key area the result is a key: it is
     * stored as master key targetIndex and is not given out.
     */
    public static synchronized int ddi_innerkey_des_decrypt(int area, int index, int targetIndex, int mode, byte[] iv, byte[] in, int len, byte[] out) {
        byte[] plain = new byte[len];
        int ret = crypt(Cipher.DECRYPT_MODE, KEYS.get(slot(area, index)), mode == 0 ? null : ivOf(iv), in, len, plain);
        if (ret != 0) {
            return ret;
        }
        if (area == 0) {
            return ddi_innerkey_inject(0, targetIndex, plain);
        }
        System.arraycopy(plain, 0, out, 0, Math.min(len, out.length));
        return 0;
    }

    /** Loads a master key given in plain. */
    public static synchronized int ddi_innerkey_update_mk(byte algorithm, int index, byte[] key, int len) {
        if (algorithm == 3) {
            return -1;
        }
        return ddi_innerkey_inject(0, index, Arrays.copyOf(key, len));
    }

    /** Loads a work key given encrypted under master key mKeyIndex; out gets its check value. */
    public static synchronized int ddi_innerkey_update_wk(byte algorithm, int mKeyIndex, int wKeyIndex, int mode, byte[] iv,
                                                          byte[] cipherKey, int len, byte[] out, int outLen) {
        if (algorithm == 3) {
            return -1;
        }
        byte[] plain = new byte[len];
        int ret = crypt(Cipher.DECRYPT_MODE, KEYS.get(slot(0, mKeyIndex)), null, cipherKey, len, plain);
        if (ret != 0) {
            return ret;
        }
        ret = ddi_innerkey_inject(1, wKeyIndex, plain);
        if (ret == 0 && out != null) {
            byte[] kcv = new byte[8];
            crypt(Cipher.ENCRYPT_MODE, plain, null, new byte[8], 8, kcv);
            System.arraycopy(kcv, 0, out, 0, Math.min(outLen, Math.min(out.length, 8)));
        }
        return ret;
    }

    /** Single DES with one half (0 first, 1 second) of a double-length key. */
    public static synchronized int ddi_innerkey_ioctl_hkey_encrypt(StrHkey hkey) {
        return hkey(Cipher.ENCRYPT_MODE, hkey);
    }

    public static synchronized int ddi_innerkey_ioctl_hkey_decrypt(StrHkey hkey) {
        return hkey(Cipher.DECRYPT_MODE, hkey);
    }

    private static int hkey(int mode, StrHkey hkey) {
        byte[] key = KEYS.get(slot(hkey.getArea(), hkey.getIndex()));
        if (key == null || key.length < 16) {
            return -1;
        }
        byte[] half = Arrays.copyOfRange(key, hkey.getHalf() == 0 ? 0 : 8, hkey.getHalf() == 0 ? 8 : 16);
        byte[] out = new byte[hkey.getLen()];
        int ret = crypt(mode, half, null, hkey.getIndata(), hkey.getLen(), out);
        if (ret == 0) {
            hkey.setOutdata(out);
        }
        return ret;
    }

    /** SM4 is not in this stand-in's key store: the call fails as on firmware without it. */
    public static int ddi_innerkey_nes_sm4_encrypt(int area, int index, byte mode, byte[] iv, byte[] in, int len, byte[] out, int[] outLen) {
        return -1;
    }

    public static int ddi_innerkey_nes_sm4_decrypt(int area, int index, int targetIndex, byte mode, byte[] iv, byte[] in, int len, byte[] out, int[] outLen) {
        return -1;
    }

    private static IvParameterSpec ivOf(byte[] iv) {
        return new IvParameterSpec(iv == null ? new byte[8] : Arrays.copyOf(iv, 8));
    }

    private static int crypt(int mode, byte[] key, IvParameterSpec iv, byte[] in, int len, byte[] out) {
        if (key == null || in == null || len <= 0 || len % 8 != 0 || len > in.length) {
            return -1;
        }
        try {
            Cipher cipher;
            String chaining = iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding";
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES" + chaining);
                if (iv == null) {
                    cipher.init(mode, new SecretKeySpec(key, "DES"));
                } else {
                    cipher.init(mode, new SecretKeySpec(key, "DES"), iv);
                }
            } else {
                byte[] k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, key.length == 24 ? 16 : 0, k, 16, 8);
                cipher = Cipher.getInstance("DESede" + chaining);
                if (iv == null) {
                    cipher.init(mode, new SecretKeySpec(k, "DESede"));
                } else {
                    cipher.init(mode, new SecretKeySpec(k, "DESede"), iv);
                }
            }
            byte[] r = cipher.doFinal(in, 0, len);
            System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- PIN entry

    /** Keys pressed on the pad (the app's keypad or a test): '0'..'9', 0x0D enter, 0x18 cancel, 0x08 clear. */
    private static final LinkedBlockingQueue<Byte> PRESSED = new LinkedBlockingQueue<>();
    private static final StringBuilder PIN = new StringBuilder();
    private static boolean pinInput;
    private static int pinMax;

    public static void pressKey(byte key) {
        PRESSED.add(key);
    }

    public static synchronized int ddi_pin_input(int min, int max, int timeoutSec, int mode) {
        PIN.setLength(0);
        pinMax = max;
        pinInput = true;
        return 0;
    }

    /**
     * Next key of the PIN entry: 0 with the key (a digit is kept inside and given out as '*'),
     * -3 while none was pressed, -5 when entry is not running.
     */
    public static synchronized int ddi_pin_input_press(byte[] key) {
        if (!pinInput) {
            return -5;
        }
        Byte k = PRESSED.poll();
        if (k == null) {
            return -3;
        }
        if (k >= '0' && k <= '9') {
            if (PIN.length() >= pinMax) {
                return -3;
            }
            PIN.append((char) (byte) k);
            key[0] = '*';
        } else if (k == 0x08) {
            PIN.setLength(0);
            key[0] = -2;
        } else {
            key[0] = k;
        }
        return 0;
    }

    public static synchronized int ddi_pin_input_cancel() {
        pinInput = false;
        return 0;
    }

    /** ISO 9564 format 0 PIN block of the PIN entered, under the PIN key at work-key slot index. */
    public static synchronized int ddi_pin_getonlinepinblock(int format, int index, int panLen, byte[] panBlock, byte[] out) {
        return pinBlock(index, panBlock, out);
    }

    public static synchronized int ddi_innerkey_get_pinblock_encrypt(byte mode, int index, byte ivMode, byte[] iv, int len,
                                                                     byte[] panBlock, int[] status, byte[] out) {
        if (mode != 0) {
            return -1;
        }
        int ret = pinBlock(index, panBlock, out);
        if (status != null && status.length > 0) {
            status[0] = ret;
        }
        return ret;
    }

    private static int pinBlock(int index, byte[] panBlock, byte[] out) {
        if (PIN.length() < 4 || PIN.length() > 12) {
            return -1;
        }
        StringBuilder field = new StringBuilder(String.format("0%X", PIN.length())).append(PIN);
        while (field.length() < 16) {
            field.append('F');
        }
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16) ^ (panBlock == null ? 0 : panBlock[i]));
        }
        return crypt(Cipher.ENCRYPT_MODE, KEYS.get(slot(1, index)), null, block, 8, out);
    }

    // ---------------------------------------------------------------- keys and custom PIN layout

    private static boolean keyOpen;
    private static int[] pinLayout;

    public static synchronized int ddi_key_open() {
        keyOpen = true;
        return 0;
    }

    public static synchronized int ddi_key_close() {
        keyOpen = false;
        return 0;
    }

    public static synchronized int ddi_key_clear() {
        PRESSED.clear();
        return 0;
    }

    /** 1 with the key code when a key was pressed, 0 when none. */
    public static synchronized int ddi_key_read(int[] value) {
        Byte k = keyOpen ? PRESSED.poll() : null;
        if (k == null) {
            return 0;
        }
        value[0] = k;
        return 1;
    }

    /** Takes the screen areas of the pad's keys (15 areas of left, top, right, bottom). */
    public static synchronized int ddi_enter_pinMode(int mode, int[] layout) {
        if (layout == null || layout.length < 60) {
            return -1;
        }
        pinLayout = layout.clone();
        return 0;
    }

    public static synchronized int ddi_exit_pinMode() {
        pinLayout = null;
        return 0;
    }

    /** Ten random bytes: the order of the digits on the custom pad. */
    public static synchronized int ddi_pin_getPinRandom(byte[] out) {
        if (pinLayout == null) {
            return -1;
        }
        List<Byte> digits = new ArrayList<>();
        for (byte d = 0; d < 10; d++) {
            digits.add(d);
        }
        java.util.Collections.shuffle(digits, new SecureRandom());
        for (int i = 0; i < Math.min(10, out.length); i++) {
            out[i] = (byte) ('0' + digits.get(i));
        }
        return 0;
    }
}
