// Stand-in for the android-serialport-api serial port (android_serialport_api.SerialPort): opens
// the device file for reading and writing. Line settings (baud rate) need the native termios call,
// which is not rebuilt: the port keeps the rate it has.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream input;
    private final FileOutputStream output;
    private final int baudRate;

    public SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
        if (!device.exists() || !device.canRead() || !device.canWrite()) {
            throw new SecurityException("cannot open " + device);
        }
        this.baudRate = baudRate;
        this.input = new FileInputStream(device);
        this.output = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() throws IOException {
        input.close();
        output.close();
    }
}
