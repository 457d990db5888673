/*
 * Prints a list of receipt models on a paired Bluetooth printer whose connection events arrive
 * asynchronously. The constructor posts a ConnectTask to the UI thread, which builds the
 * BluetoothConnection with a ConnHandler. That handler writes the volatile state and replyState
 * fields, which printList and sendBytes poll from the calling thread. printList connects and waits
 * for state to change. For each model it then sends text through printModel and buildPrintBytes
 * and images through printBitmap, and every write goes through sendBytes, which blocks until the
 * printer answers. The outcome is posted to the caller's Handler, and the connection is stopped at
 * the end.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.bluetooth.BluetoothConnection;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.ByteUtil;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BluetoothPrinter implements BaseCallback {

    BluetoothConnection connection;

    /**
     * Connection result: 0 while waiting, set to 1 by ConnHandler on message 4; printList treats 2
     * as a failure to open.
     */
    volatile int state;

    /**
     * Reset to 0 by sendBytes before each write; ConnHandler sets 1 on an acknowledgement and 2 on
     * a failed send.
     */
    volatile int replyState;

    /**
     * Name of the bonded device that connectDevice last connected to; stays empty until a device
     * matches.
     */
    private String lastDeviceName = "";

    /**
     * The connection is created later on the UI thread, so it is null when the constructor
     * returns, until the posted task has run; building the Handler there binds it to the main
     * looper.
     */
    public BluetoothPrinter(Activity activity) {
        if (this.connection == null) {
            activity.runOnUiThread(new ConnectTask(this, activity));
        }
    }

    /**
     * Blocks with sleeps, so it has to run off the UI thread: ConnHandler updates state on the UI
     * thread, and polling there would hold those updates back until the timeout. The handler gets
     * obj 1 on success, 8 when an exception message contains "bluetooth not open", and 7 for any
     * other exception or Error; arg1 and arg2 both carry i.
     */
    public void printList(Activity activity, List<CashPrintModel> list, int i, Handler handler) {
        try {
            // Reset before connecting so that a result left over from an earlier run cannot end
            // the wait.
            this.state = 0;
            connectDevice(activity);
            // wait up to 10 seconds for the connection result
            int waitCount = 0;
            // Polls every 100 ms; if no bonded device matches the saved name, connect is never
            // called and this ends in the "over time" exception.
            while (this.state == 0) {
                if (++waitCount > 100) {
                    throw new Exception("over time");
                }
                Thread.sleep(100L);
            }
            if (this.state == 2) {
                throw new Exception("not open");
            }
            for (int index = 0; index < list.size(); index++) {
                if (index != 0) {
                    // Pauses 5 seconds between models, but not before the first.
                    Thread.sleep(5000L);
                }
                ImageFileUtil.writeLog("", "setLineOk");
                CashPrintModel model = new CashPrintModel();
                List<CashPrintDet> textLines = new ArrayList<>();
                model.setContent(textLines);
                // The image setting is read again for each model, so a change made mid-run affects
                // later models.
                SecurePrefs prefs = new SecurePrefs(activity, "sharedpreferencesName");
                boolean printImage = prefs.getBoolean("bluetoothIsPrtImg", false);
                prefs.release();
                for (int line = 0; line < list.get(index).getContent().size(); line++) {
                    // With image printing off, bitmap lines fall through to the text list, and
                    // buildPrintBytes then prints their backupText instead.
                    if (list.get(index).getContent().get(line).getBmp() != null && printImage) {
                        // flush pending text before printing the image
                        if (textLines.size() > 0) {
                            // Flushing here keeps the order: text gathered before an image is
                            // printed before it. Each sendBytes call waits for the printer's
                            // answer before the next step.
                            sendBytes(new byte[]{});
                            printModel(model, index, 0, false);
                            textLines.clear();
                        }
                        sendBytes(new byte[]{});
                        printBitmap(list.get(index).getContent().get(line).getBmp());
                    } else {
                        CashPrintDet det = list.get(index).getContent().get(line);
                        if (!det.getContent().contains("")) {
                            textLines.add(det);
                        }
                    }
                }
                if (textLines.size() > 0) {
                    ImageFileUtil.writeLog("", "print:" + textLines.get(0).getContent());
                    sendBytes(new byte[]{});
                    printModel(model, index, 0, true);
                    ImageFileUtil.writeLog("", "print OK");
                }
                if (this.lastDeviceName.equalsIgnoreCase("")) {
                    sendBytes(new byte[]{});
                }
            }
            // Reached only when every model printed without an exception.
            handler.sendMessage(handler.obtainMessage(65896, i, i, Integer.valueOf(1)));
        } catch (Exception e) {
            // The "not open" exception thrown above does not contain "bluetooth not open", so it
            // yields 7, not 8.
            handler.sendMessage(e.getMessage() != null
                    && e.getMessage().indexOf("bluetooth not open") != -1
                    ? handler.obtainMessage(65896, i, i, Integer.valueOf(8))
                    : handler.obtainMessage(65896, i, i, Integer.valueOf(7)));
            // Gathers the trace of the exception and of each cause into one string for the log
            // file.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(printWriter);
            }
            printWriter.close();
            ImageFileUtil.writeLog("", "connPrinter Exception:" + stringWriter.toString());
            e.printStackTrace();
        } catch (Error e) {
            handler.sendMessage(handler.obtainMessage(65896, i, i, Integer.valueOf(7)));
            e.printStackTrace();
        } finally {
            // Runs after both success and failure, so each call ends with the connection stopped,
            // and the next printList reconnects through connectDevice.
            if (this.connection != null) {
                Logger.logInfo("printerStop", "");
                this.connection.stop();
            }
        }
    }

    /**
     * Compares each bonded device's name with the saved "printBlueDevice" value and connects to
     * the first match. The result arrives later through ConnHandler. With no adapter or no match,
     * nothing is started.
     */
    public void connectDevice(Context activity) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            SecurePrefs prefs = new SecurePrefs(activity, "sharedpreferencesName");
            Iterator<BluetoothDevice> it = defaultAdapter.getBondedDevices().iterator();
            while (it.hasNext()) {
                BluetoothDevice bondedDevice = it.next();
                if (!AppData.isRelease) {
                    Logger.logInfo("name", bondedDevice.getName());
                }
                if (prefs.getString("printBlueDevice", "").equals(bondedDevice.getName())) {
                    this.connection.connect(bondedDevice);
                    this.lastDeviceName = bondedDevice.getName();
                    if (!AppData.isRelease) {
                        Logger.logInfo("connectDevice", "");
                    }
                    break;
                }
            }
            prefs.release();
        }
    }

    /**
     * Writes one block and blocks until ConnHandler reports a reply; a reported failure or a
     * missing reply becomes an exception that aborts printList.
     */
    public void sendBytes(byte[] bArr) throws Exception {
        Logger.logInfo("sendData", ByteUtil.toHexString(bArr));
        int i = 0;
        // Reset before the write, so that an acknowledgement of an earlier write cannot end this
        // wait at once.
        this.replyState = 0;
        this.connection.write(bArr);
        // wait up to 12 seconds for the printer's reply
        while (this.replyState == 0) {
            i++;
            Thread.sleep(100);
            if (i > 120) {
                throw new Exception("over time");
            } else if (this.replyState == 2) {
                throw new Exception("err");
            } else {
                Logger.logInfo("recv sendFlag", this.replyState + "   currTime:" + i);
            }
        }
    }

    /**
     * Sends the image in bands 24 pixel rows tall; each band is a header followed by 3 bytes per
     * pixel column.
     */
    public boolean printBitmap(Bitmap bitmap) throws Exception {
        // ESC * 33: 24-dot double-density bit image
        byte[] byteBuff = new byte[5];
        byteBuff[0] = Byte.parseByte((27 + "").trim());
        byteBuff[1] = Byte.parseByte((42 + "").trim());
        byteBuff[2] = Byte.parseByte((33 + "").trim());
        byte[] bitBuff = {0, 0, 0};
        // Width as low and high byte: a width of 384 gives 128 and 1.
        byteBuff[3] = (byte) (bitmap.getWidth() % 256);
        byteBuff[4] = (byte) (bitmap.getWidth() / 256);
        byte[] allImgByte = null;
        // Uses height/24+1 bands. A height of 100 gives 5 bands covering rows 0–119, and rows past
        // 99 stay blank; a height of 48 gives 3 bands, the last all blank.
        for (int j = 0; j < (bitmap.getHeight() / 24) + 1; j++) {
            sendBytes(byteBuff);
            allImgByte = null;
            for (int k = 0; k < bitmap.getWidth(); k++) {
                for (int i2 = 0; i2 < 24; i2++) {
                    // Row i2 of the band goes to byte i2/8, bit 7-(i2%8), so the top pixel is the
                    // high bit; for example, i2=10 adds 128>>2=32 to byte 1. Adding works as
                    // setting the bit because each bit is added at most once per column and the
                    // buffer is cleared after each column.
                    if ((j * 24) + i2 < bitmap.getHeight() && ScreenUtil.isDarkPixel(bitmap.getPixel(k, i2 + (j * 24)))) {
                        bitBuff[i2 / 8] = (byte) (bitBuff[i2 / 8] + ((byte) (128 >> (i2 % 8))));
                    }
                }
                // The first column is copied and later columns are appended, so a 384-pixel width
                // yields 1152 data bytes per band.
                if (allImgByte == null) {
                    allImgByte = new byte[]{bitBuff[0], bitBuff[1], bitBuff[2]};
                } else {
                    allImgByte = ByteUtil.concat(allImgByte, bitBuff);
                }
                bitBuff[0] = 0;
                bitBuff[1] = 0;
                bitBuff[2] = 0;
            }
            // The header was sent and acknowledged on its own before this band's column data.
            sendBytes(allImgByte);
        }
        return true;
    }

    /**
     * Prefixes ESC 3 with 10, which sets the ESC/POS line spacing, and sends the model's text in
     * one write. Returns true whenever sendBytes does not throw; failures surface as exceptions.
     */
    public boolean printModel(CashPrintModel model, int count2, int resultStatus2, boolean needReplyModel) throws Exception {
        boolean result = true;
        byte[] bs = new byte[5];
        bs[0] = Byte.parseByte((27 + "").trim());
        bs[1] = Byte.parseByte((51 + "").trim());
        bs[2] = Byte.parseByte((10 + "").trim());
        sendBytes(ByteUtil.concat(bs, buildPrintBytes(model, count2)));
        return result;
    }

    /**
     * Each line adds its text plus a newline: text lines use their content, and bitmap lines use
     * backupText, or add nothing when it is null. Three newlines at the end feed paper. The whole
     * model is first logged as JSON.
     */
    public byte[] buildPrintBytes(CashPrintModel model, int count) throws UnsupportedEncodingException {
        byte[] result = new byte[0];
        Logger.logInfo("printDat", AppData.gson.toJson(model));
        for (CashPrintDet content : model.getContent()) {
            if (content.getSize() == 12) {
                result = ByteUtil.concat(result, new byte[]{});
            } else if (content.getSize() == 8) {
                result = ByteUtil.concat(result, new byte[]{});
            } else {
                result = ByteUtil.concat(result, new byte[]{});
            }
            if (content.getBmp() != null) {
                if (content.getBackupText() != null) {
                    result = ByteUtil.concat(result, (content.getBackupText() + "\n").getBytes(""));
                }
            } else {
                result = ByteUtil.concat(result, (content.getContent() + "\n").getBytes(""));
            }
        }
        return ByteUtil.concat(result, "\n\n\n".getBytes(""));
    }
}
