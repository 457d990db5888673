/*
 * Exposes one serial TTY device to WebView JavaScript through open, init, sendData, readData and
 * close, all sharing the single mTtyDevice handle. The expected order is open first, then init to
 * set line parameters, then any number of sends and reads, then close; every method except open
 * throws when the device is missing or not opened. Failures surface as localized exceptions that
 * Lombok's SneakyThrows lets escape without a throws clause. Reads poll the device until data
 * arrives, a read error occurs or the timeout passes.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.odm.tty.TtyDevice;

import lombok.SneakyThrows;

/**
 * Holds one device at a time; calling open again replaces it, so callers share that one port.
 */
public class SerialPortBinder extends BaseService {


    /**
     * ttyDevice
     */
    private TtyDevice mTtyDevice;

    /**
     * Chosen by open when the SDK level is below 22; the other path is used from 22 upward.
     */
    private static final String TTY_DEV = "/dev/ttyGS1";
    private static final String TTY_DEV_P2000L = "/dev/ttyGS0";
    /**
     * Caps a single read: readData returns at most this many bytes per call, even if more are
     * pending.
     */
    private static final int READ_BUF_LENGTH = 1024;

    public SerialPortBinder(Context context) {
        this.androidContext = context;
        // The same SDK_INT value later decides which device path open uses, so this log shows
        // which path to expect.
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        LogUtil.e(SerialPortBinder.class, "安卓sdk版本 " + sdkVersion);
    }

    /**
     * 判断是否超时
     *
     * @param beginTime 起始时间
     * @param timeout   超时时间
     * @return true 超时
     */
    private boolean isTimeout(long beginTime, int timeout) {
        LogUtil.i(SerialPortBinder.class, "isTimeout: beginTime = " + beginTime + " timeout = " + timeout);
        // A negative timeout means no time limit, so the loop in readData only ends on data or a
        // read error.
        if (timeout < 0) {
            //无限等待
            return false;
        }
        long curTime = System.currentTimeMillis();
        // Adds 20 ms of slack: with beginTime 1000 and timeout 500, this is true only once the
        // clock passes 1520.
        return (curTime - beginTime) > timeout + 20;
    }

    /**
     * 打开串口，波特率、校验位、流控等参数需用户调用init初始化
     *
     * @return true 打开成功，失败时抛出异常
     */
    @SneakyThrows
    @JavascriptInterface
    public boolean open() {
        // Closes an already-open handle before the field is overwritten, so a repeated open does
        // not leave the old device open.
        if (mTtyDevice != null && mTtyDevice.isOpened()) {
            mTtyDevice.ttyClose();
        }
        if (android.os.Build.VERSION.SDK_INT < 22) {
            LogUtil.e(SerialPortBinder.class, "/dev/ttyGS1串口");
            mTtyDevice = new TtyDevice(TTY_DEV);
        } else {
            LogUtil.e(SerialPortBinder.class, "/dev/ttyGS10串口");
            mTtyDevice = new TtyDevice(TTY_DEV_P2000L);
        }
        // A negative result means failure; any zero or positive value is taken as success.
        int ret = mTtyDevice.ttyOpen(1026);
        if (ret < 0) {
            LogUtil.i(SerialPortBinder.class, "open1 error: " + ret);
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("ttyOpen失败 " + ret, "ttyOpen failure " + ret));
        }
        return true;
    }

    /**
     * 关闭串口，关闭成功后，需要重新打开才可以再次使用串口
     *
     * @return true 关闭成功，失败时抛出异常
     */
    @SneakyThrows
    @JavascriptInterface
    public boolean close() {
        LogUtil.i(SerialPortBinder.class, "close");
        if (mTtyDevice == null || !mTtyDevice.isOpened()) {
            LogUtil.i(SerialPortBinder.class, "not opened");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("串口未打开", "Unopened serial port"));
        }
        // Any non-zero result is failure, and the field still holds the device.
        int ret = mTtyDevice.ttyClose();
        if (ret != 0) {
            LogUtil.i(SerialPortBinder.class, "init error: " + ret);
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("串口关闭失败", "Serial port closure failed"));
        }
        return true;
    }

    /**
     * 串口初始化
     *
     * @param baud        波特率
     * @param dataBits    [6,7,8] 数据位
     * @param parityCheck [0,1,2] 校验位
     * @param stopBits    [1,2] 停止位
     * @param useTtyUSB   是否使用ttyUsbInit初始化
     * @return true 成功，失败时抛出异常
     */
    @SneakyThrows
    @JavascriptInterface
    public boolean init(int baud, byte dataBits, byte parityCheck, byte stopBits, boolean useTtyUSB) {
        LogUtil.i(SerialPortBinder.class, "init");
        if (mTtyDevice == null || !mTtyDevice.isOpened()) {
            LogUtil.i(SerialPortBinder.class, "init error, not opened");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("init失败,串口未打开", "Init failed and the string is not opened"));
        }

        // When true, baud, dataBits, parityCheck and stopBits are all ignored.
        if (useTtyUSB) {
            int ret = mTtyDevice.ttyUsbInit(true);
            if (ret != 0) {
                LogUtil.i(SerialPortBinder.class, "open2 error: " + ret);
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("ttyUsbInit失败 " + ret, "ttyUsbInit failure " + ret));
            }
        } else {
            // Arguments are passed as baud, dataBits, stopBits, parityCheck, which differs from
            // this method's own parameter order.
            int ret = mTtyDevice.ttyInit(baud, dataBits, stopBits, parityCheck);
            if (ret != 0) {
                LogUtil.i(SerialPortBinder.class, "init error: " + ret);
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("ttyInit失败 " + ret, "ttyInit failure " + ret));
            }
        }
        return true;
    }

    /**
     * 发送数据
     *
     * @param data 发送的原始数据，数据内容无限制
     * @return true 发送数据成功，失败时抛出异常
     */
    @SneakyThrows
    @JavascriptInterface
    public boolean sendData(byte[] data) {
        LogUtil.i(SerialPortBinder.class, "sendData");
        validateNull(data, "data");
        if (mTtyDevice == null || !mTtyDevice.isOpened()) {
            LogUtil.i(SerialPortBinder.class, "readData error, not opened");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("readData error,串口未打开", "readData error, the serial port is not opened"));
        }
        if (!mTtyDevice.isOpened() || data == null) {
            LogUtil.i(SerialPortBinder.class, "not opened or data null");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("串口发送数据异常 not opened or data null", "The serial port sends the data exception not opened or data nul"));
        }

        int write = mTtyDevice.ttyWrite(data);
        // A partial write counts as failure and is not retried; e.g. 3 of 10 bytes written throws
        // with 3 in the message.
        if (write != data.length) {
            LogUtil.i(SerialPortBinder.class, "sendData error:" + write);
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("串口发送数据异常 " + write, "The serial port sends the data exception " + write));
        }
        // Logging happens only after a full write, so a logged frame was fully sent.
        String hex = BCDHelper.bcdToString(data, 0, data.length);
        LogUtil.i(SerialPortBinder.class, "sendData:" + hex);
        return true;
    }

    /**
     * 读数据
     *
     * @param timeout 超时时间：单位ms，超时抛出异常
     * @return 读到的数据
     */
    @SneakyThrows
    @JavascriptInterface
    public byte[] readData(int timeout) {
        LogUtil.i(SerialPortBinder.class, "readData ");
        validateMinNumber(timeout, "timeout", 0);
        if (mTtyDevice == null || !mTtyDevice.isOpened()) {
            LogUtil.i(SerialPortBinder.class, "readData error, not opened");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("readData error,串口未打开", "readData error, the serial port is not opened"));
        }
        LogUtil.i(SerialPortBinder.class, "timeout:" + timeout);
        // Elapsed time is measured from here, before the first read, and checked only between
        // reads, so one blocking read can run past the limit.
        long beginTime = System.currentTimeMillis();
        byte[] buf = new byte[READ_BUF_LENGTH];
        while (true) {
            if (isTimeout(beginTime, timeout)) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("串口超时", "A serial port timeout"));
            }
            // Reuses the same 1024-byte buffer on each pass of the loop.
            int len = mTtyDevice.ttyReadBlock(buf);
            // A result of 0 or any negative value other than -1 is not an error here; the loop
            // reads again.
            if (len > 0) {
                LogUtil.i(SerialPortBinder.class, "read ok:" + len);
                byte[] data = new byte[len];
                // Copies only the len bytes read, so the caller gets an array sized to the data
                // rather than the full buffer.
                System.arraycopy(buf, 0, data, 0, len);
                return data;
            } else if (len == -1) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("ttyReadBlock出错 " + len, "ttyReadBlock error " + len));
            }
        }
    }
}
