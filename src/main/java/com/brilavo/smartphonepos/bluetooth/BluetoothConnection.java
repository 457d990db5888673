/*
 * Keeps one Bluetooth RFCOMM link at a time and runs its blocking I/O on background threads,
 * reporting only through the handler. connect dials a device as a client and passes on every chunk
 * it reads. listen accepts devices and cuts their stream into length-prefixed frames. Both paths
 * publish the current socket and output stream under this object's lock, which write, flush and
 * stop also take. Both begin with stop, so a new link or server replaces the old one.
 */
package com.brilavo.smartphonepos.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙串口(SPP)连接。Reports to its handler: what 4 when connected, 5 with the bytes a reply
 * brought (obj), 6 when connecting or the link failed.
 */
public class BluetoothConnection {

    public static final int MESSAGE_CONNECTED = 4;
    public static final int MESSAGE_READ = 5;
    public static final int MESSAGE_FAILED = 6;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private BluetoothSocket socket;
    private OutputStream out;
    private BluetoothServerSocket server;

    public BluetoothConnection(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized void connect(final BluetoothDevice device) {
        // Closing the previous socket and server first makes a read or accept blocked in an older
        // thread throw, so that thread ends or drops its device.
        stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    InputStream in;
                    synchronized (BluetoothConnection.this) {
                        socket = s;
                        out = s.getOutputStream();
                        in = s.getInputStream();
                    }
                    handler.sendEmptyMessage(MESSAGE_CONNECTED);
                    byte[] buffer = new byte[512];
                    int n;
                    // The loop runs until the stream ends (-1), which ends the thread without a
                    // message. A read error goes to the catch and reports what 6 instead.
                    while ((n = in.read(buffer)) > 0) {
                        // Each reply is a copy sized to the read because buffer is reused by the
                        // next read while the handler may still hold the message. arg1 repeats the
                        // length.
                        byte[] reply = new byte[n];
                        System.arraycopy(buffer, 0, reply, 0, n);
                        handler.sendMessage(handler.obtainMessage(MESSAGE_READ, n, 0, reply));
                    }
                } catch (IOException | RuntimeException e) {
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(MESSAGE_FAILED, 0, 0, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * The serving side (PosService's Bluetooth service): waits for devices on the SPP service and reports each
     * frame one sends (a 4-digit length, then that many bytes) as what 6552 with obj
     * {@code address + "<br>" + Base64(frame)}; write and flush answer the device connected last.
     */
    public synchronized void listen() {
        stop();
        try {
            server = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("pos", SPP_UUID);
        } catch (IOException | RuntimeException e) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_FAILED, 0, 0, e.getMessage()));
            return;
        }
        // The thread keeps its own reference because stop sets server to null. Closing the socket
        // is what makes accept throw.
        final BluetoothServerSocket listening = server;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    BluetoothSocket s;
                    DataInputStream in;
                    try {
                        // accept blocks until a device connects. Its failure, including the close
                        // done by stop, reports what 6 and ends listening.
                        s = listening.accept();
                        synchronized (BluetoothConnection.this) {
                            socket = s;
                            out = s.getOutputStream();
                            in = new DataInputStream(s.getInputStream());
                        }
                    } catch (IOException | RuntimeException e) {
                        handler.sendMessage(handler.obtainMessage(MESSAGE_FAILED, 0, 0, e.getMessage()));
                        return;
                    }
                    try {
                        String address = s.getRemoteDevice().getAddress();
                        while (true) {
                            byte[] head = new byte[4];
                            in.readFully(head);
                            // head holds four ASCII digits giving the body length, so "0012" makes
                            // a 16-byte frame that keeps its header, and readFully then waits for
                            // exactly those 12 bytes. Non-digits throw NumberFormatException,
                            // which drops this device.
                            byte[] frame = Arrays.copyOf(head, 4 + Integer.parseInt(new String(head, "US-ASCII")));
                            in.readFully(frame, 4, frame.length - 4);
                            handler.sendMessage(handler.obtainMessage(6552,
                                    address + "<br>" + Base64.encodeToString(frame, Base64.NO_WRAP)));
                        }
                    } catch (IOException | RuntimeException e) {
                        // the device left or sent no frame: wait for the next one
                        try {
                            // After a device drops, the outer loop goes back to accept, and out
                            // still points at the closed socket until the next device replaces it.
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * A write without a link, or one that fails, is reported as what 6.
     */
    public synchronized void write(byte[] data) {
        try {
            if (out == null) {
                throw new IOException("bluetooth not connected");
            }
            out.write(data);
        } catch (IOException e) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_FAILED, 0, 0, e.getMessage()));
        }
    }

    public synchronized void flush() {
        try {
            // Unlike write, flush with no link does nothing and reports nothing.
            if (out != null) {
                out.flush();
            }
        } catch (IOException e) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_FAILED, 0, 0, e.getMessage()));
        }
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
        // Closing the socket also breaks a read blocked in either thread. A client thread then
        // reports what 6, and the listening thread goes back to accept.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }
}
