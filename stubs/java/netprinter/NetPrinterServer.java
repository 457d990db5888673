// Stand-in for a network (wifi) receipt printer: listens on 127.0.0.1, takes the raw ESC/POS bytes
// that each connection sends and keeps them; text() gives them decoded as GB18030, the charset the
// app prints with. Run alone with `java netprinter.NetPrinterServer <port>` to see what arrives.
package netprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NetPrinterServer implements AutoCloseable {

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int connections;

    public NetPrinterServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "net-printer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                synchronized (this) {
                    connections++;
                }
                Thread reader = new Thread(() -> read(socket), "net-printer-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket socket) {
        byte[] buf = new byte[1024];
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                synchronized (this) {
                    received.write(buf, 0, n);
                    notifyAll();
                }
            }
        } catch (IOException ignored) {
        }
    }

    public synchronized int connections() {
        return connections;
    }

    public synchronized byte[] bytes() {
        return received.toByteArray();
    }

    public synchronized String text() {
        return new String(received.toByteArray(), Charset.forName("GB18030"));
    }

    /** Waits up to timeoutMs until the printed text holds the given piece. */
    public synchronized boolean awaitText(String piece, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!text().contains(piece)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        NetPrinterServer printer = new NetPrinterServer(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("network printer stand-in on 127.0.0.1:" + printer.getPort());
        int shown = 0;
        while (true) {
            Thread.sleep(500);
            String text = printer.text();
            if (text.length() > shown) {
                System.out.print(text.substring(shown));
                shown = text.length();
            }
        }
    }
}
