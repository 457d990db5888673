// Stand-in for the terminal vendor's tty device class (com.odm.tty.TtyDevice): the serial device
// file opened for reading and writing. Line settings need the native call and are only checked.
package com.odm.tty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TtyDevice {

    private final String path;
    private FileInputStream in;
    private FileOutputStream out;

    public TtyDevice(String path) {
        this.path = path;
    }

    /** 0 when the device file opened, -1 otherwise. */
    public int ttyOpen(int flags) {
        File f = new File(path);
        if (!f.exists() || !f.canRead() || !f.canWrite()) {
            return -1;
        }
        try {
            in = new FileInputStream(f);
            out = new FileOutputStream(f);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean isOpened() {
        return in != null;
    }

    public int ttyClose() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            return -1;
        } finally {
            in = null;
            out = null;
        }
        return 0;
    }

    public int ttyUsbInit(boolean enable) {
        return isOpened() ? 0 : -1;
    }

    public int ttyInit(int baud, int dataBits, int stopBits, int parity) {
        if (!isOpened() || baud <= 0 || dataBits < 5 || dataBits > 8 || stopBits < 1 || stopBits > 2) {
            return -1;
        }
        return 0;
    }

    /** Bytes written, or -1. */
    public int ttyWrite(byte[] data) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Bytes read into buf (blocking), or -1. */
    public int ttyReadBlock(byte[] buf) {
        if (in == null) {
            return -1;
        }
        try {
            return in.read(buf);
        } catch (IOException e) {
            return -1;
        }
    }
}
