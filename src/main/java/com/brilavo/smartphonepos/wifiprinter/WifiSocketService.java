/*
 * Keeps one raw TCP connection to a network printer: connect drops any earlier link and opens the
 * new one on a background thread, write sends bytes straight onto the socket's stream, and stop
 * closes it. All three share socket, out, state and generation under the object's lock, and the
 * background thread takes the same lock before it publishes its socket. The caller learns the
 * outcome of connect only through the handler messages.
 */
package com.brilavo.smartphonepos.wifiprinter;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与wifi打印机的socket连接（原始TCP，打印指令直接写入）。
 * Connects on its own thread and reports to the given handler: what 4 when connected, what 6 when
 * the connection failed, both with arg1 and arg2 set to the printer's index.
 */
public class WifiSocketService {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int MESSAGE_CONNECTED = 4;
    public static final int MESSAGE_CONNECT_FAILED = 6;
    /**
     * Connect timeout in milliseconds, passed to Socket.connect.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler handler;
    private final int index;
    private Socket socket;
    private OutputStream out;
    private int state = STATE_NONE;
    /**
     * Bumped by every stop. Each connect thread remembers the value it started under and drops its
     * result once the value has moved on.
     */
    private int generation;

    public WifiSocketService(Context context, Handler handler, int index) {
        this.handler = handler;
        this.index = index;
    }

    public WifiSocketService(Handler handler) {
        this(null, handler, 0);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void connect(final String ip, final int port) {
        // stop bumps generation first, which turns any older connect still in flight stale. For
        // example, generation is 0 and the first connect makes it 1 and captures 1; a second
        // connect makes it 2; the first thread then finds 1 != 2 and closes its socket without
        // sending a message.
        stop();
        state = STATE_CONNECTING;
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                    synchronized (WifiSocketService.this) {
                        if (gen != generation) {
                            s.close();
                            return;
                        }
                        socket = s;
                        out = s.getOutputStream();
                        state = STATE_CONNECTED;
                    }
                    // Sent after the lock is released, so the handler's thread never waits on this
                    // object.
                    handler.sendMessage(handler.obtainMessage(MESSAGE_CONNECTED, index, index));
                } catch (IOException e) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    synchronized (WifiSocketService.this) {
                        // A stale failure changes neither state nor reports anything, since a
                        // newer connect or a stop already owns state.
                        if (gen != generation) {
                            return;
                        }
                        state = STATE_NONE;
                    }
                    handler.sendMessage(handler.obtainMessage(MESSAGE_CONNECT_FAILED, index, index, ip + ":" + port + " 连接失败"));
                }
            }
        }).start();
    }

    /**
     * @return the number of bytes written, or -1 when not connected or the write failed
     */
    public synchronized int write(byte[] data) {
        // This check also covers STATE_CONNECTING, so writes made before the connected message are
        // refused with -1.
        if (state != STATE_CONNECTED || data == null) {
            return -1;
        }
        try {
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException e) {
            // A failed write tears the connection down, so later writes return -1 until a connect
            // succeeds again.
            stop();
            return -1;
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
        state = STATE_NONE;
        // Invalidates any connect thread still running, even when no socket was open.
        generation++;
    }
}
