/*
 * Receives a master key from a serial peer through a framed byte protocol and injects it into the
 * terminal's inner key store. byCom opens the port and polls it every 100 ms, adding each chunk it
 * reads to a ByteBuffer that parseProtocal scans for one complete frame at a time, which it stores
 * in a ValueInfo. A mode frame can turn on DES decryption, and a key frame triggers the injection
 * and a database record; sendResponse acknowledges both. The loop ends on cancel(), timeout, a
 * read error or the key frame.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.Des;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.smartpos.apiv3.db.DBUtils;
import com.dorvovan.oaf.smartpos.apiv3.db.bean.KeyBean;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrComAttr;

import java.nio.ByteBuffer;
import java.util.Arrays;

// import master key
class ImportMkey {
    /**
     * Result codes returned by byCom.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;
    public static final int TIMEOUT = -2;
    public static final int CANCEL = -3;

    /**
     * Volatile, so a cancel() from another thread is seen by the polling loop. Nothing here clears
     * it, so after one cancel every later byCom on this object returns CANCEL on its first pass.
     */
    private volatile boolean cancelled;

    /**
     * Receives a KeyBean after a successful injection and is closed right after that single add.
     */
    private DBUtils mDbUtils;

    public ImportMkey() {
        mDbUtils = new DBUtils();
    }

    /**
     * One parsed frame. parseProtocal fills it field by field as it reads, so after a rejected
     * frame it can still hold parts of that frame.
     */
    private class ValueInfo {
        private byte soh;
        private byte frameId;
        private byte cmd;
        private byte[] data;
        private byte eoh;

        public ValueInfo() {
            soh = 0x01;
            eoh = 0x03;
        }

        public byte getCmd() {
            return cmd;
        }

        public byte[] getData() {
            return data;
        }

        public byte getFrameId() {
            return frameId;
        }

        /**
         * An 8-bit sum that wraps: for frameId 0x12, cmd 0xEE and data {0x03},
         * 0x01+0x12+0xEE+0x01+0x03+0x03 = 264, which wraps to 0x08. data must be set before this
         * is called.
         */
        public byte getSum() {
            byte result = 0;

            result += soh;
            result += frameId;
            result += cmd;
            result += data.length;
            for (byte d : data) {
                result += d;
            }
            result += eoh;

            return result;
        }

        public void setCmd(byte cmd) {
            this.cmd = cmd;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setFrameId(byte frameId) {
            this.frameId = frameId;
        }
    }

    /**
     * Returns 1 once a full frame is found and 0 otherwise. A frame is 0x01, frameId, cmd, a
     * length, that many data bytes, 0x03 and a checksum.
     */
    private int parseProtocal(ByteBuffer buffer, ValueInfo info) {
        if (info == null) {
            return 0;
        }

        // Switches the buffer from byCom's puts to reading from the start. taskIndex is local, so
        // each call parses the stored bytes again from state 0.
        buffer.flip();
        int taskIndex = 0;
        byte dataLen = 0;
        byte[] data = null;
        int dataIndex = 0;
        while (buffer.hasRemaining()) {
            byte res = buffer.get();
            switch (taskIndex) {
                case 0:
                    if (res == 0x01) {
                        taskIndex++;
                    } else {
                        // compact followed by flip drops every byte up to and including the
                        // current one and leaves the rest readable, so scanning resumes at the
                        // next byte.
                        buffer.compact();
                        buffer.flip();
                    }
                    break;

                // Extra 0x01 bytes after the first are skipped, so a run of start bytes, such as
                // the four that sendResponse writes, still parses.
                case 1:
                    if (res == 0x01) {
                        break;
                    }
                    info.setFrameId(res);
                    taskIndex++;
                    break;

                case 2:
                    info.setCmd(res);
                    taskIndex++;
                    break;

                case 3:
                    // The length is a signed byte: 0 and 0x80 to 0xFF count as 0 or less and are
                    // rejected, so data is 1 to 127 bytes long.
                    if (res <= 0) {
                        buffer.compact();
                        buffer.flip();
                        taskIndex = 0;
                        break;
                    }
                    dataLen = res;
                    data = new byte[res];
                    taskIndex++;
                    dataIndex = 0;
                    break;

                case 4:
                    data[dataIndex++] = res;
                    if (dataIndex >= dataLen) {
                        taskIndex++;
                        info.setData(data);
                        dataIndex = 0;
                    }
                    break;

                case 5:
                    if (res == 0x03) {
                        taskIndex++;
                    } else {
                        buffer.compact();
                        buffer.flip();
                        taskIndex = 0;
                    }
                    break;

                case 6:
                    // On a match, clear() also drops any bytes that arrived after this frame.
                    if (info.getSum() == res) {
                        buffer.clear();
                        LogUtils.debug("命令解析成功");
                        return 1;
                    } else {
                        buffer.compact();
                        buffer.flip();
                        taskIndex = 0;
                    }
                    break;

                default:
                    break;
            }
        }

        // For an incomplete frame, the limit goes back to capacity while the position stays after
        // the last stored byte, so the next put appends and the next call parses from the first
        // kept byte.
        buffer.limit(buffer.capacity());
        return 0;
    }

    /**
     * Writes four 0x01 bytes, frameId and cmd, then the length and data if data is given, then the
     * checksum. For frameId 0x13, cmd 0x20 and null data the frame is 01 01 01 01 13 20 34. Data
     * must fit in the 128-byte buffer, which allows at most 121 bytes.
     */
    private int sendResponse(int fd, byte frameId, byte cmd, byte[] data) {
        byte[] buffer = new byte[128];
        int index = 0;

        Arrays.fill(buffer, 0, 4, (byte) 0x01);
        index += 4;
        buffer[index++] = frameId;
        buffer[index++] = cmd;
        if (data != null) {
            buffer[index++] = (byte) data.length;
            System.arraycopy(data, 0, buffer, index, data.length);
            index += data.length;
        }

        byte checksum = 0;
        // The sum starts at index 3, the last of the four 0x01 bytes.
        for (int i = 3; i < index; i++) {
            checksum += buffer[i];
        }
        buffer[index++] = checksum;
        LogUtils.debug("send {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(buffer, 0, index)));
        return Ddi.ddi_com_write(fd, buffer, index);
    }

    /** Stops a running byCom, which then returns CANCEL. */
    void cancel() {
        cancelled = true;
    }

    /**
     * Returns one of the result codes. timeout is in seconds, and a value of 0 or less means it
     * waits until cancel, a read error or a key frame.
     */
    int byCom(int port, int timeout) {
        byte mk_zek_MK_C[] = {

        };
        boolean isEcb = false;
        int ret = FAIL;
        ByteBuffer buffer = ByteBuffer.allocate(128);
        byte readBuf[] = new byte[64];
        ValueInfo info = new ValueInfo();

        StrComAttr comAttr = new StrComAttr();
        comAttr.setBaud(38400);
        comAttr.setParity(0);
        comAttr.setDatabits(8);
        comAttr.setStopbits(1);
        // The port settings are 38400 baud, 8 data bits, 1 stop bit and parity setting 0; if
        // opening fails it returns FAIL without reading.
        ret = Ddi.ddi_com_open(port, comAttr);
        LogUtils.debug("", port, ret);
        if (ret != 0) {
            return FAIL;
        }

        long startTime = System.currentTimeMillis();
        while (true) {
            try {
                // An interrupt is only printed; the loop keeps going.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (cancelled) {
                ret = CANCEL;
                break;
            }
            // With timeout 30 the loop stops once more than 30,000 ms have passed since the port
            // was opened.
            if (timeout > 0 && System.currentTimeMillis() > startTime + 1000 * timeout) {
                ret = TIMEOUT;
                break;
            }

            int len = Ddi.ddi_com_read(port, readBuf, readBuf.length);
            // -1 is treated as no data and polled again; any other negative value ends the loop
            // with FAIL.
            if (len == -1) {
                continue;
            } else if (len < 0) {
                ret = FAIL;
                break;
            }

            LogUtils.debug("read {} bytes", len);
            // If the new chunk would not fit in the 128-byte buffer, the stored bytes are dropped
            // first, losing any partial frame; a chunk is at most 64 bytes, so it always fits
            // after clearing.
            if (buffer.capacity() < buffer.position() + len) {
                buffer.clear();
            }
            buffer.put(Arrays.copyOfRange(readBuf, 0, len));
            if (parseProtocal(buffer, info) == 1) {
                LogUtils.debug("data {} bytes", info.getData().length);
                byte[] key;
                // A 0xEE frame whose first data byte is 0x03 turns on decryption for a later key
                // frame in this same call, since isEcb is local; it is answered with 0x20. Parsed
                // frames other than 0xEE and 0xFB get no reply.
                if (info.getFrameId() == 0x12 && info.getCmd() == (byte) 0xee) {
                    if (info.getData()[0] == 0x03) {
                        isEcb = true;
                    }
                    sendResponse(port, (byte) 0x13, (byte) 0x20, null);
                } else if (info.getFrameId() == 0x12 && info.getCmd() == (byte) 0xfb) {
                    boolean isPlain;
                    byte mKeyIdx;
                    mKeyIdx = info.getData()[0];

                    // Indexes from 102 up mark a plain key and have 102 taken off: 105 becomes
                    // plain index 3, while 5 stays 5 and is not plain. Because the byte is signed,
                    // values from 0x80 up are negative and count as not plain.
                    if (mKeyIdx >= 102) {
                        isPlain = true;
                    } else {
                        isPlain = false;
                    }

                    if (isPlain) {
                        mKeyIdx -= 102;
                    }

                    // The key is the data after the index byte; in ECB mode it is first decrypted
                    // with mk_zek_MK_C.
                    if (isEcb) {
                        key = Des.des_decrypt(mk_zek_MK_C, Arrays.copyOfRange(info.getData(), 1, info.getData().length));
                    } else {
                        key = Arrays.copyOfRange(info.getData(), 1, info.getData().length);
                    }
                    LogUtils.debug("key {} bytes", key == null ? 0 : key.length);
                    int mKeyRealIdx = PinPadUtils.getRealIndex(0x00, isPlain ? 1 : 0, mKeyIdx);
                    // The inner key store is opened only around this single inject call.
                    Ddi.ddi_innerkey_open();
                    LogUtils.debug("loadPlainMKey mKeyIdex {} mKeyRealIdx {}", mKeyIdx, mKeyRealIdx);
                    int retVal = Ddi.ddi_innerkey_inject(0x00, mKeyRealIdx, key);
                    Ddi.ddi_innerkey_close();
                    // Success and failure both end the loop: success records the key and replies
                    // 0x20, and failure replies 0x2F.
                    if (retVal == 0) {
                        ret = SUCCESS;
                        mDbUtils.addKey(new KeyBean(mKeyIdx, mKeyRealIdx, 0));
                        mDbUtils.close();
                        sendResponse(port, (byte) 0x13, (byte) 0x20, null);
                        break;
                    } else {
                        sendResponse(port, (byte) 0x13, (byte) 0x2F, null);
                        ret = FAIL;
                        break;
                    }
                }
            }
        }

        try {
            // Every exit after a successful open waits 200 ms and then closes the port.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Ddi.ddi_com_close(port);

        return ret;
    }
}
