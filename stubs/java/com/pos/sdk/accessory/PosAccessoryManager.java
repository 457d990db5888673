// Stand-in for the payment terminal SDK class com.pos.sdk.accessory.PosAccessoryManager (beeper,
// LEDs, clock, versions, RF settings). It keeps what it is told (beeps, LED states, RF registers,
// the clock offset) so that it can be read back; raw commands are answered with an empty response.
package com.pos.sdk.accessory;

import com.pos.sdk.utils.PosByteArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PosAccessoryManager {

    public interface EventListener {
        void onError(PosAccessoryManager manager, int errorCode, int type);

        void onInfo(PosAccessoryManager manager, int infoCode, int info);

        void onTransmitRawCmdRet(PosAccessoryManager manager, byte[] response);
    }

    private static final PosAccessoryManager INSTANCE = new PosAccessoryManager();

    private final List<EventListener> listeners = new ArrayList<>();
    private final Map<Integer, Boolean> leds = new HashMap<>();
    private final Map<Integer, Integer> rfRegisters = new HashMap<>();
    private long clockOffset;
    private int beeps;

    public static PosAccessoryManager getDefault() {
        return INSTANCE;
    }

    public synchronized void registerListener(EventListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    /** Version text of a module (1 SP, 3 and 5 the SP boot and firmware parts). */
    public String getVersion(int module) {
        return "2.1.26_20170608";
    }

    public String getSdkVersion() {
        return "2.1.26_20170608";
    }

    public String getSpVersion() {
        return getVersion(1);
    }

    public synchronized int setBeep(boolean on, int frequency, int time) {
        if (on) beeps++;
        return 0;
    }

    /** How many beeps were sounded. */
    public synchronized int getBeepCount() {
        return beeps;
    }

    public synchronized int setLed(int led, boolean on) {
        leds.put(led, on);
        return 0;
    }

    public synchronized int setLedFlash(int led, int onTime, int offTime) {
        leds.put(led, true);
        return 0;
    }

    public synchronized boolean isLedOn(int led) {
        return Boolean.TRUE.equals(leds.get(led));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    /** Sets the clock from 7 BCD bytes yyyyMMddHHmmss. */
    public synchronized int setDateTime(byte[] dateTime) {
        try {
            Date d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(hex(dateTime).substring(0, 14));
            clockOffset = d.getTime() - System.currentTimeMillis();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The clock as 6 BCD bytes yyMMddHHmmss. */
    public synchronized byte[] getDateTime() {
        String t = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + clockOffset));
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) out[i] = (byte) Integer.parseInt(t.substring(i * 2, i * 2 + 2), 16);
        return out;
    }

    public synchronized int setRFRegister(int register, int value, int mode) {
        rfRegisters.put(register, value);
        return 0;
    }

    /** The RF registers set so far as TLV (tag = register, one value byte). */
    public synchronized int getRFRegister(byte[] request, PosByteArray out) {
        byte[] inner = new byte[rfRegisters.size() * 3];
        int i = 0;
        for (Map.Entry<Integer, Integer> e : rfRegisters.entrySet()) {
            inner[i++] = (byte) (e.getKey() & 0x1F);
            inner[i++] = 1;
            inner[i++] = (byte) (int) e.getValue();
        }
        byte[] all = new byte[inner.length + 2];
        all[0] = (byte) 0xE0;
        all[1] = (byte) inner.length;
        System.arraycopy(inner, 0, all, 2, inner.length);
        out.set(all);
        return 0;
    }

    public int transmitRawCmd(boolean wait, byte[] cmd, PosByteArray out) {
        List<EventListener> ls;
        synchronized (this) {
            ls = new ArrayList<>(listeners);
        }
        for (EventListener l : ls) l.onTransmitRawCmdRet(this, new byte[0]);
        return 0;
    }
}
