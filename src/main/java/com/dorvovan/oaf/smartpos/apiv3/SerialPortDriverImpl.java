/*
 * Drives one serial port, numbered at construction, through the Ddi com calls and reports results
 * as integer codes. connect() checks every setting of the config before opening the port and sets
 * isPortOpen only when the open succeeds. disconnect(), recv() and send() check that flag first
 * and return -4004 when it is not set. Bad arguments give -2, and an exception caught inside
 * connect, recv or send gives -1.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.serialport.SerialCfgEntity;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrComAttr;

class SerialPortDriverImpl implements SerialPortDriver {
    private final String TAG = "SerialPortService";
    /**
     * Tracks only the opens and closes made through this object.
     */
    private boolean isPortOpen = false;
    /**
     * Port number passed to every Ddi com call.
     */
    int portNo = 0;

    SerialPortDriverImpl(int no){
        portNo = no;
    }


    /**
     * 清空数据缓冲区
     */
    @Override
    public void clrBuffer() {
        // Clears without checking isPortOpen; any exception is only printed.
        try {
            Ddi.ddi_com_clear(portNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int connect(SerialCfgEntity config) {
        if (config == null) {
            return -2;
        }
        try {
            int mResult = 0;
            StrComAttr comatt = new StrComAttr();

            int baudRate = config.getBaudRate();
            // Every setting is checked before the port is touched, and any unsupported baud rate,
            // parity, data-bit or stop-bit value returns -4017.
            switch (baudRate) {
                case 110:
                case 300:
                case 600:
                case 1200:
                case 2400:
                case 4800:
                case 9600:
                case 14400:
                case 56000:
                case 19200:
                case 38400:
                case 57600:
                case 115200:
                case 230400:
                    comatt.setBaud(baudRate);
                    break;
                default:
                    return -4017;
            }
            char parity = config.getParity();
            // Only lowercase 'n', 'o' and 'e' are accepted, mapped to 0, 1 and 2; e.g. 'N' returns
            // -4017.
            switch (parity) {
                case 'n':
                    comatt.setParity(0);
                    break;
                case 'o':
                    comatt.setParity(1);
                    break;
                case 'e':
                    comatt.setParity(2);
                    break;
                default:
                    return -4017;

            }

            int datebits = config.getDataBits();
            switch (datebits) {
                case 5:
                case 6:
                case 7:
                case 8:
                    comatt.setDatabits(datebits);
                    break;
                default:
                    return -4017;
            }

            int stopbits = config.getStopBits();
            switch (stopbits) {
                case 1:
                case 2:
                    comatt.setStopbits(stopbits);
                    break;
                default:
                    return -4017;
            }

            LogUtils.debug("baud {},parity {},databits {},stopbits {}"
                    , comatt.getBaud(), comatt.getParity(), comatt.getDatabits(), comatt.getStopbits());
            mResult = Ddi.ddi_com_open(portNo, comatt);
            LogUtils.debug("ddi_com_open portNo {},{}", portNo, mResult);
            // Any non-zero open result returns -4001 and leaves isPortOpen as it was.
            if (mResult != 0) {
                return -4001;
            }
            isPortOpen = true;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int disconnect() {
        if (!isPortOpen) {
            return -4004;
        }
        // When the close fails isPortOpen stays true, so disconnect() can be called again.
        int retVal = Ddi.ddi_com_close(portNo);
        if (retVal == 0) {
            isPortOpen = false;
            return 0;
        } else {
            return -4005;
        }
    }

    /**
     * 从串口读取buffer
     *
     * @param buffer      缓冲区
     * @param len         读取长度
     * @param timeOutInms 超时时间（毫秒），0 表示不超时
     * @return 成功返回读取的长度
     */
    @Override
    public int recv(byte[] buffer, int len, long timeOutInms) {
        try {
            // A zero timeout means wait indefinitely, so only negative values are rejected.
            if (buffer == null || buffer.length == 0 || len <= 0 || timeOutInms < 0) {
                return -2;
            }
            if (buffer.length < len) {
                return -2;
            }
            if (!isPortOpen) {
                return -4004;
            }
            long time = System.currentTimeMillis();
            // Sized to len, so one read copies at most len bytes into the caller's buffer.
            byte readBuf[] = new byte[len];
            while (true) {
                // The elapsed time is checked before each 50 ms sleep; e.g. timeOutInms 120 allows
                // reads at about 50, 100 and 150 ms and returns -4015 at the next check.
                if (timeOutInms != 0) {
                    if ((System.currentTimeMillis() - time) > timeOutInms) {
                        return -4015;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt restores the thread's interrupt flag and ends the receive with -1.
                    Thread.currentThread().interrupt();
                    return -1;
                }
                int mResult = Ddi.ddi_com_read(portNo, readBuf, readBuf.length);
                LogUtils.debug("ddi_com_read {}", mResult);
                // A result of -1 means nothing has been read yet, and polling goes on; any other
                // negative value ends the call with -4999. Any non-negative count, 0 included,
                // returns at once, so fewer than len bytes may come back.
                if (mResult == -1) {
                    continue;
                } else if (mResult < 0) {
                    return -4999;
                } else {
                    System.arraycopy(readBuf, 0, buffer, 0, mResult);
                    return mResult;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int send(byte[] buffer, int len) {
        try {
            if (buffer == null || buffer.length == 0) {
                return -2;
            }
            if (buffer.length < len) {
                return -2;
            }
            if (!isPortOpen) {
                return -4004;
            }

            //如果发送数据包长度超过设定值，，就只发送前len长度
            if (buffer.length > len) {
                byte[] writeBuf = new byte[len];
                System.arraycopy(buffer, 0, writeBuf, 0, len);
                buffer = writeBuf;
            }
            LogUtils.debug("send data {}", ByteUtils.byteArray2HexString(buffer));
            int mResult = Ddi.ddi_com_write(portNo, buffer, len);
            LogUtils.debug("ddi_com_write {}", mResult);
            // Any positive count from ddi_com_write reports success as 0; the count itself is not
            // returned.
            if (mResult > 0) {
                return 0;
            } else {
                return -4002;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
