// Stand-in for the bank-card acquirer host that com.tormerix.commu.Commu reaches at the address
// of assets/commu.xml (127.0.0.1:6761) or of the CommuParams it is given. A small ISO 8583 server
// on 127.0.0.1: each connection carries one message with a 2-byte length head (TPDU, 6-byte header,
// message type, bitmap, fields). It answers
// sign-on (0800, field 60 ending 004) with fresh working keys (PIN, MAC and track keys under the
// terminal master key, each with its check value, in field 62), master-key download (0800, field 60
// ending 410: the master key under the transport key that the bank hands the merchant,
// getTransportKey(), and a track key under the master key, each as 32 hex characters in field 62),
// sale / balance / void (0200 with processing code 000000 / 310000 / 200000; a sale above the
// balance set for its card is declined with 51), pre-authorisation
// (0100), reversal (0400) and settlement (0500). Every request but the 0800s and the settlement must
// carry a MAC (field 64) made with the MAC key it handed out; approved sales, pre-authorisations and
// voids are kept (a reversal drops the one it reverses), and settlement answers the host's own sale
// and void totals in field 48, flagged 1 when they equal the terminal's, 2 when they don't. Start
// with new AcquirerHost(masterKeyHex).start(0) (the port is then getPort()), or from the command
// line: java acquirer.AcquirerHost <port> <masterKeyHex> (it prints the transport key).
package acquirer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AcquirerHost {

    /** How a field is written: kind N (BCD digits), C (text), B (bytes); prefix 0, 2 (LL) or 3 (LLL) digits. */
    private static final Map<Integer, Object[]> FIELDS = new TreeMap<>();

    static {
        Object[][] spec = { { 2, "N", 2, 19 }, { 3, "N", 0, 6 }, { 4, "N", 0, 12 }, { 11, "N", 0, 6 }, { 12, "N", 0, 6 },
                { 13, "N", 0, 4 }, { 14, "N", 0, 4 }, { 15, "N", 0, 4 }, { 22, "L", 0, 4 }, { 23, "N", 0, 4 },
                { 25, "N", 0, 2 }, { 26, "N", 0, 2 }, { 30, "B", 3, 512 }, { 32, "N", 2, 11 }, { 35, "L", 2, 37 },
                { 36, "L", 3, 104 }, { 37, "C", 0, 12 }, { 38, "C", 0, 6 }, { 39, "C", 0, 2 }, { 41, "C", 0, 8 },
                { 42, "C", 0, 15 }, { 44, "C", 2, 25 }, { 48, "L", 3, 322 }, { 49, "C", 0, 3 }, { 52, "B", 0, 8 },
                { 53, "N", 0, 16 }, { 54, "C", 3, 20 }, { 55, "B", 3, 255 }, { 59, "B", 3, 999 }, { 60, "L", 3, 17 },
                { 61, "L", 3, 29 }, { 62, "B", 3, 512 }, { 63, "C", 3, 163 }, { 64, "B", 0, 8 } };
        for (Object[] f : spec) FIELDS.put((Integer) f[0], f);
    }

    /** One message: TPDU, header, type and fields (digits as text, C as text, B as bytes). */
    public static class Message {
        public byte[] tpdu = new byte[5];
        public byte[] header = new byte[6];
        public String type;
        public final TreeMap<Integer, Object> fields = new TreeMap<>();
        byte[] macInput;

        public String get(int f) {
            Object v = fields.get(f);
            return v instanceof String ? (String) v : v == null ? null : hex((byte[]) v);
        }
    }

    /** A transaction the host approved. */
    public static class Record {
        public String type, processing, pan, amount, trace, reference, auth;
        public boolean voided;
    }

    private final byte[] masterKey;
    private final byte[] transportKey = new byte[16];
    private final SecureRandom random = new SecureRandom();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, byte[]> macKeys = new LinkedHashMap<>();
    private final Map<String, Long> balances = new LinkedHashMap<>();
    private ServerSocket server;
    private int refCounter = 1;

    public AcquirerHost(String masterKeyHex) {
        this.masterKey = unhex(masterKeyHex);
        random.nextBytes(transportKey);
    }

    /** The transport key (the "random" the operator types for master-key download), as hex. */
    public String getTransportKey() {
        return hex(transportKey);
    }

    public static void main(String[] args) throws Exception {
        AcquirerHost host = new AcquirerHost(args.length > 1 ? args[1] : "0123456789ABCDEFFEDCBA9876543210");
        host.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("acquirer host on 127.0.0.1:" + host.getPort() + ", transport key " + host.getTransportKey());
        Thread.currentThread().join(); // serve until the process is ended
    }

    public synchronized void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(30000);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] req = new byte[in.readUnsignedShort()];
                    in.readFully(req);
                    byte[] rsp = answer(req);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeShort(rsp.length);
                    out.write(rsp);
                    out.flush();
                } catch (IOException e) {
                    // connection closed or bad frame: wait for the next one
                }
            }
        }, "acquirer-host");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    /** Sets the balance reported for a card number. */
    public synchronized void setBalance(String pan, long cents) {
        balances.put(pan, cents);
    }

    // ---- message handling ----

    synchronized byte[] answer(byte[] req) {
        Message m = parse(req);
        Message r = new Message();
        r.tpdu = new byte[] { m.tpdu[0], m.tpdu[3], m.tpdu[4], m.tpdu[1], m.tpdu[2] };
        r.header = m.header;
        r.type = String.format("%04d", Integer.parseInt(m.type) + 10);
        for (int f : new int[] { 2, 3, 4, 11, 14, 22, 25, 41, 42, 49, 60 }) {
            if (m.fields.containsKey(f)) r.fields.put(f, m.fields.get(f));
        }
        Date now = new Date();
        r.fields.put(12, new SimpleDateFormat("HHmmss", Locale.US).format(now));
        r.fields.put(13, new SimpleDateFormat("MMdd", Locale.US).format(now));
        String terminal = m.get(41);
        byte[] mak = macKeys.get(terminal);
        if (!"0800".equals(m.type) && !"0500".equals(m.type)) {
            byte[] mac = (byte[]) m.fields.get(64);
            if (mak == null || mac == null || !Arrays.equals(mac, mac(mak, m.macInput))) {
                r.fields.put(39, "A0");
                return pack(r, mak);
            }
        }
        switch (m.type) {
            case "0800":
                if (m.get(60) != null && m.get(60).endsWith("410")) {
                    keyDownload(r);
                } else {
                    signOn(m, r);
                }
                return pack(r, null);
            case "0200":
                financial(m, r);
                break;
            case "0100":
                approve(m, r, "0100");
                break;
            case "0400":
                reverse(m, r);
                break;
            case "0500":
                settle(m, r);
                break;
            default:
                r.fields.put(39, "12");
        }
        return pack(r, mak);
    }

    private void signOn(Message m, Message r) {
        ByteArrayOutputStream keys = new ByteArrayOutputStream();
        byte[] mak = null;
        for (int i = 0; i < 3; i++) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            if (i == 1) mak = key;
            keys.write(ecb(masterKey, key, true), 0, 16);
            keys.write(ecb(key, new byte[8], true), 0, 4);
        }
        macKeys.put(m.get(41), mak);
        r.fields.put(39, "00");
        r.fields.put(62, keys.toByteArray());
    }

    private void keyDownload(Message r) {
        byte[] tdk = new byte[16];
        random.nextBytes(tdk);
        r.fields.put(39, "00");
        r.fields.put(62, (hex(ecb(transportKey, masterKey, true)) + hex(ecb(masterKey, tdk, true))).getBytes());
    }

    private void financial(Message m, Message r) {
        String pc = m.get(3);
        if ("310000".equals(pc)) {
            long bal = balances.getOrDefault(m.get(2), 0L);
            r.fields.put(39, "00");
            r.fields.put(54, "1002156C" + String.format("%012d", bal));
        } else if ("200000".equals(pc)) {
            String ref = m.get(37);
            for (Record rec : records) {
                if (rec.reference.equals(ref) && !rec.voided && "0200".equals(rec.type)) {
                    rec.voided = true;
                    approve(m, r, "0200");
                    return;
                }
            }
            r.fields.put(39, "25");
        } else if (balances.containsKey(m.get(2)) && balances.get(m.get(2)) < Long.parseLong(m.get(4))) {
            r.fields.put(39, "51"); // insufficient funds
        } else {
            approve(m, r, "0200");
        }
    }

    private void approve(Message m, Message r, String type) {
        Record rec = new Record();
        rec.type = type;
        rec.processing = m.get(3);
        rec.pan = m.get(2);
        rec.amount = m.get(4);
        rec.trace = m.get(11);
        rec.reference = String.format("%012d", refCounter++);
        rec.auth = String.format("%06d", random.nextInt(1000000));
        records.add(rec);
        r.fields.put(37, rec.reference);
        r.fields.put(38, rec.auth);
        r.fields.put(39, "00");
    }

    private void reverse(Message m, Message r) {
        records.removeIf(rec -> rec.trace.equals(m.get(11)));
        r.fields.put(39, "00");
    }

    private void settle(Message m, Message r) {
        long sales = 0, voids = 0;
        int nSales = 0, nVoids = 0;
        for (Record rec : records) {
            if (!"0200".equals(rec.type) || rec.amount == null) continue;
            if ("200000".equals(rec.processing)) {
                nVoids++;
                voids += Long.parseLong(rec.amount);
            } else {
                nSales++;
                sales += Long.parseLong(rec.amount);
            }
        }
        String totals = String.format("%012d%03d%012d%03d", sales, nSales, voids, nVoids);
        String terminal = m.get(48);
        r.fields.put(39, "00");
        r.fields.put(48, totals + (terminal != null && terminal.startsWith(totals) ? "1" : "2"));
    }

    // ---- ISO 8583 codec ----

    static Message parse(byte[] b) {
        Message m = new Message();
        int[] p = { 0 };
        m.tpdu = take(b, p, 5);
        m.header = take(b, p, 6);
        int macStart = p[0];
        m.type = hex(take(b, p, 2));
        byte[] bitmap = take(b, p, (b[p[0]] & 0x80) != 0 ? 16 : 8);
        for (int bit = 2; bit <= bitmap.length * 8; bit++) {
            if ((bitmap[(bit - 1) / 8] & (0x80 >> ((bit - 1) % 8))) == 0) continue;
            Object[] f = FIELDS.get(bit);
            if (f == null) throw new IllegalArgumentException("field " + bit);
            if (bit == 64) m.macInput = Arrays.copyOfRange(b, macStart, p[0]);
            String kind = (String) f[1];
            int prefix = (Integer) f[2];
            int len = prefix == 0 ? (Integer) f[3] : Integer.parseInt(hex(take(b, p, prefix == 2 ? 1 : 2)));
            if (kind.equals("N") || kind.equals("L")) {
                int bytes = (len + 1) / 2;
                String digits = hex(take(b, p, bytes));
                boolean left = kind.equals("L");
                m.fields.put(bit, digits.length() == len ? digits : left ? digits.substring(0, len) : digits.substring(1));
            } else if (kind.equals("C")) {
                m.fields.put(bit, new String(take(b, p, len)).trim());
            } else {
                m.fields.put(bit, take(b, p, len));
            }
        }
        return m;
    }

    static byte[] pack(Message m, byte[] mak) {
        if (mak != null) m.fields.put(64, new byte[8]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(m.tpdu, 0, 5);
        out.write(m.header, 0, 6);
        int macStart = out.size();
        byte[] bitmap = new byte[8];
        for (int bit : m.fields.keySet()) bitmap[(bit - 1) / 8] |= (byte) (0x80 >> ((bit - 1) % 8));
        write(out, unhex(m.type));
        write(out, bitmap);
        for (Map.Entry<Integer, Object> e : m.fields.entrySet()) {
            int bit = e.getKey();
            if (bit == 64) {
                byte[] all = out.toByteArray();
                write(out, mac(mak, Arrays.copyOfRange(all, macStart, all.length)));
                continue;
            }
            Object[] f = FIELDS.get(bit);
            String kind = (String) f[1];
            int prefix = (Integer) f[2];
            byte[] v;
            int count;
            if (kind.equals("N") || kind.equals("L")) {
                String d = (String) e.getValue();
                count = d.length();
                if (prefix == 0) {
                    while (d.length() < (Integer) f[3]) d = kind.equals("L") ? d + "0" : "0" + d;
                }
                if (d.length() % 2 != 0) d = kind.equals("L") ? d + "0" : "0" + d;
                v = unhex(d);
            } else if (kind.equals("C")) {
                String s = (String) e.getValue();
                if (prefix == 0) s = String.format("%-" + f[3] + "s", s);
                v = s.getBytes();
                count = v.length;
            } else {
                v = (byte[]) e.getValue();
                count = v.length;
            }
            if (prefix == 2) write(out, unhex(String.format("%02d", count)));
            if (prefix == 3) write(out, unhex(String.format("%04d", count)));
            write(out, v);
        }
        return out.toByteArray();
    }

    /** The MAC over msgid..field 63: XOR of the 8-byte blocks, hex, two encryptions (ECB method). */
    static byte[] mac(byte[] key, byte[] data) {
        byte[] x = new byte[8];
        for (int i = 0; i < data.length; i++) x[i % 8] ^= data[i];
        byte[] h = hex(x).getBytes();
        byte[] e1 = ecb(key, Arrays.copyOfRange(h, 0, 8), true);
        for (int i = 0; i < 8; i++) e1[i] ^= h[8 + i];
        byte[] e2 = ecb(key, e1, true);
        return hex(e2).substring(0, 8).getBytes();
    }

    static byte[] ecb(byte[] key, byte[] data, boolean encrypt) {
        try {
            byte[] k24 = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k24, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    private static byte[] take(byte[] b, int[] p, int n) {
        if (p[0] + n > b.length) throw new IllegalArgumentException("short message");
        byte[] r = Arrays.copyOfRange(b, p[0], p[0] + n);
        p[0] += n;
        return r;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        return r;
    }
}
