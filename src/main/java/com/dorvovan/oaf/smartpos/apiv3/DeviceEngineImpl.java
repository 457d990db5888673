/*
 * Serves as the entry point that hands out device objects. Each getter builds a fresh instance on
 * every call, so callers do not share handler state through this class. The static block
 * initialises SmartPOSJni once, when the class loads. App install and uninstall run on new threads
 * and report through a listener, the serial number comes from Ddi, and the clock is set by
 * broadcasting an intent.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.OnAppOperatListener;
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.led.LEDDriver;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;
import com.dorvovan.oaf.smartpos.jni.SmartPOSJni;
import com.obmelio.ddiinterface.Ddi;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class DeviceEngineImpl implements DeviceEngine {

    static {
       // This runs once, when the class is initialised, before any method here can be called.
       SmartPOSJni.getInstance();
    }

    @Override
    public String getVersion() {
        return "2.0.0";
    }

    @Override
    public String readKSN() {
        return KsnReader.readKsn();
    }

    @Override
    public int uninstallApp(final Context context, final String packageName, final OnAppOperatListener listener) {
        // -2 reports a bad argument; 0 only means the worker thread has started, not that the app
        // is uninstalled.
        if (context == null || TextUtils.isEmpty(packageName) || listener == null) {
            return -2;
        }
        new Thread(new Runnable() {
            public void run() {
                listener.onOperatResult(AppManager.uninstall(context, packageName) ? 0 : -1);
            }
        }).start();
        return 0;
    }

    @Override
    public int installApp(final Context context, final String filePath, final OnAppOperatListener listener) {
        if (context == null || TextUtils.isEmpty(filePath) || listener == null) {
            return -2;
        }
        new Thread(new Runnable() {
            public void run() {
                // The listener is called on the new background thread with 0 on success or -1 on
                // failure, not on the caller's thread.
                listener.onOperatResult(AppManager.install(context, filePath) ? 0 : -1);
            }
        }).start();
        return 0;
    }

    @Override
    public String readSN() {
        byte[] tmp = new byte[64];
        int ret = Ddi.ddi_sys_read_dsn(tmp);
        if (ret == 0) {
            // Only the first 11 bytes are kept, and the String uses the platform default charset;
            // a non-zero return gives null.
            byte[] sn = Arrays.copyOfRange(tmp, 0, 11);
            return new String(sn);
        }
        return null;
    }

    /**
     * @param dateTime yyyyMMddHHmmss
     */
    @Override
    public void setSystemClock(Context context, String dateTime) {
        // Shorter strings are ignored silently. The strict parse rejects impossible fields such as
        // month 13 by throwing into the catch, but it does not reject extra trailing characters.
        if (dateTime == null || dateTime.length() < 14) {
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setLenient(false);
            format.parse(dateTime);
            StringBuilder stringBuffer = new StringBuilder(dateTime);
            // The month is sent zero-based: "03" becomes "02" and "01" becomes "00", while the
            // rest of the string is kept.
            int month = Integer.valueOf(dateTime.substring(4, 6)) - 1;
            stringBuffer.replace(4, 6, String.format("%02d", month));
            Intent intent = new Intent();
            intent.setAction("com.android.action.SYSTEMTIME");
            intent.putExtra("systemtime", stringBuffer.toString());
            // A null context throws here and is caught and printed like a parse failure.
            context.getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Beeper getBeeper() {
        return new DdiBeeper();
    }

    @Override
    public LEDDriver getLEDDriver() {
        return new LEDDriverImpl();
    }

    @Override
    public Scanner getScanner(Context context) {
        return new CameraDecodeScanner(context);
    }

    @Override
    public CardReader getCardReader() {
        return new DdiCardReader();
    }

    @Override
    public Printer getPrinter() {
        return new DdiPrinter();
    }

    @Override
    public PinPad getPinPad() {
        return new DdiPinPad();
    }

    @Override
    public CPUCardHandler getCPUCardHandler(CardSlotTypeEnum slotType) {
        // A null slot gives null rather than a handler; any other slot gets a new handler each
        // call.
        if (slotType == null) {
            return null;
        }
        return new CardSlotCpuHandler(slotType);
    }

    @Override
    public MemoryCardHandler getMemoryCardHandler(CardSlotTypeEnum slotType) {
        if (slotType == null) {
            return null;
        }
        return new DdiMemoryCardHandler(slotType);
    }

    @Override
    public M1CardHandler getM1CardHandler() {
        return new DdiM1CardHandler();
    }

    @Override
    public EmvHandler getEmvHandler(String path) {
        // A null or empty path gives null instead of a handler.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new EmvHandlerImpl(path);
    }

    @Override
    public SerialPortDriver getSerialPortDriver(int port) {
        return new SerialPortImpl(port);
    }
}
