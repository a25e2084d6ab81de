/*
 * 扫描仪替身 (stand-in for a ScanSnap iX500 Wi-Fi document scanner), on loopback only.
 * It speaks the protocol as com.belnonex.pfu.mobile.device speaks it, all big-endian, the 4-byte
 * key from discovery echoed in every packet:
 *  - UDP 52217: the 32-byte search gets the 124-byte reply (host type 48, its IPv4 address, the two
 *    TCP ports, password flag, name, product "ScanSnap iX500  "); a keep-alive gets its reply.
 *  - command port: ACK on accept; reserve (128 bytes) -> 20-byte answer (status 0, -3 wrong
 *    password, -4 used by another); release (32) -> 16; Wi-Fi status (32) -> 32.
 *  - data port: ACK on accept, then 64-byte request headers (+ data) answered by command:
 *    INQUIRY, CANCEL READ, SET PARAMS, SEND TABLE, START JOB (48-byte answer), START PAPER, READ
 *    (status 0 with 00 00 + a JPEG it makes, then SCSI status 2 = end of the side), REQUEST SENSE
 *    (EOM; hopper empty = key 3, 0x80/0x03 when the sheets run out), GET HW STATUS, END JOB.
 *  - trigger: releaseItself() / pressScanButton() send the 48-byte notification to the trigger
 *    port the app named in its reserve request.
 * It binds one loopback address (127.0.0.1 unless given another 127.x address), answers only the
 * address a request came from and never broadcasts.
 *
 * Run: java -cp <classes> stubscanner.StubScanner [name] [password|-] [sheets]
 * In a test: StubScanner s = new StubScanner("ScanSnap-Test", null, 2); s.start(); ... s.stop();
 * The app finds it with -Dpfu.scanner.address=<its address> (searchForDevices asks that address).
 */
package stubscanner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class StubScanner {

    /** The discovery port the app searches and keeps alive on. */
    public static final int DISCOVERY_PORT = 52217;
    /** The packet tag of an iX500 (device type 4150); the app checks it in every answer. */
    public static final int KEY = 1447382611;
    public static final String PRODUCT = "ScanSnap iX500  ";

    private static final int SENSE_NONE = 0;
    private static final int SENSE_EOM = 1;
    private static final int SENSE_HOPPER_EMPTY = 2;

    private final String name;
    private final String password;
    private final InetAddress loopback;
    /**
     * Each stand-in started in a JVM is a scanner of its own (its MAC's last byte counts them):
     * the app knows a scanner by its MAC and keeps what it learnt of it (its password).
     */
    private static int instances = 0;
    private final byte[] mac = {0x00, 0x17, (byte) 0xC8, 0x12, 0x34, 0x56, 0, 0};

    private DatagramSocket udp;
    private ServerSocket dataServer;
    private ServerSocket commandServer;
    private final List<Socket> open = new ArrayList<Socket>();
    private volatile boolean running;

    // the paper and the job
    private int sheets;
    private boolean duplex = true;
    private int sidesLeft = 0;
    private boolean sideSent = false;
    private int pendingSense = SENSE_NONE;
    private int imageCount = 0;

    // the reservation
    private InetAddress reservedBy = null;
    private int triggerPort = 0;
    private int triggerSequence = 0;

    /** Counts of what was asked, for tests. */
    public volatile int searches = 0;
    public volatile int keepAlives = 0;
    public volatile int reserves = 0;
    public volatile int releases = 0;
    public volatile int endJobs = 0;
    private int dataConnections = 0;

    /**
     * @param name the name the scanner announces
     * @param password null when none is needed
     * @param sheets the sheets in the hopper
     */
    public StubScanner(String name, String password, int sheets) throws IOException {
        this(name, password, sheets, "127.0.0.1");
    }

    /**
     * @param address the loopback address it binds and announces (e.g. a test lane's 127.0.0.N)
     */
    public StubScanner(String name, String password, int sheets, String address) throws IOException {
        this.name = name;
        this.password = password;
        this.sheets = sheets;
        synchronized (StubScanner.class) {
            mac[5] = (byte) (0x56 + instances++);
        }
        this.loopback = InetAddress.getByName(address);
        if (!loopback.isLoopbackAddress()) {
            throw new IOException("the stand-in scanner binds loopback addresses only, not " + address);
        }
    }

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "ScanSnap-Stub";
        String password = args.length > 1 && !args[1].equals("-") ? args[1] : null;
        int sheets = args.length > 2 ? Integer.parseInt(args[2]) : 2;
        StubScanner scanner = new StubScanner(name, password, sheets);
        scanner.start();
        System.out.println("stub scanner " + name + " on " + scanner.loopback.getHostAddress() + ":" + DISCOVERY_PORT + " data " + scanner.dataPort()
                + " command " + scanner.commandPort());
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(loopback, DISCOVERY_PORT));
        dataServer = new ServerSocket(0, 8, loopback);
        commandServer = new ServerSocket(0, 8, loopback);
        running = true;
        thread("stub scanner discovery", new Runnable() {
            public void run() {
                discoveryLoop();
            }
        });
        thread("stub scanner data port", new Runnable() {
            public void run() {
                acceptLoop(dataServer, true);
            }
        });
        thread("stub scanner command port", new Runnable() {
            public void run() {
                acceptLoop(commandServer, false);
            }
        });
    }

    public synchronized void stop() {
        running = false;
        closeQuietly(udp);
        closeQuietly(dataServer);
        closeQuietly(commandServer);
        for (Socket s : new ArrayList<Socket>(open)) {
            closeQuietly(s);
        }
        open.clear();
    }

    public int dataPort() {
        return dataServer.getLocalPort();
    }

    public int commandPort() {
        return commandServer.getLocalPort();
    }

    /** Puts sheets into the hopper. */
    public synchronized void setSheets(int sheets) {
        this.sheets = sheets;
    }

    public synchronized int getSheets() {
        return sheets;
    }

    /** Data connections the app holds open now. */
    public synchronized int openDataConnections() {
        return dataConnections;
    }

    public synchronized boolean isReserved() {
        return reservedBy != null;
    }

    /** The scanner releases itself (trigger 0x10, as when it is switched off) and forgets the reservation. */
    public void releaseItself() throws IOException {
        sendTrigger(0x10);
        synchronized (this) {
            reservedBy = null;
        }
    }

    /** The scan button (trigger 0x01). */
    public void pressScanButton() throws IOException {
        sendTrigger(0x01);
    }

    // ------------------------------------------------------------------ discovery

    private void discoveryLoop() {
        byte[] buf = new byte[64];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                if (running) {
                    log("discovery receive: " + e);
                }
                continue;
            }
            if (packet.getLength() < 32) {
                continue;
            }
            ByteBuffer in = ByteBuffer.wrap(buf);
            int tag = in.getInt();
            int request = in.getInt();
            byte[] answer;
            if (request == 1) {
                keepAlives++;
                ByteBuffer out = ByteBuffer.allocate(16);
                out.putInt(tag);
                out.putShort((short) 0x8001);
                out.putShort((short) 0);
                answer = out.array();
            } else {
                searches++;
                answer = searchReply(tag);
            }
            try {
                udp.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
            } catch (IOException e) {
                log("discovery send: " + e);
            }
        }
    }

    private byte[] searchReply(int tag) {
        ByteBuffer out = ByteBuffer.allocate(124);
        out.putInt(tag);
        out.putShort((short) 1);       // response
        out.putShort((short) 0);       // status
        out.putShort((short) 5);       // interface version
        out.putShort((short) 48);      // host type: scanner
        out.putInt(password != null ? 1 : 0);
        out.put(loopback.getAddress());
        out.putInt(dataServer.getLocalPort());
        out.putInt(commandServer.getLocalPort());
        out.put(mac);
        out.putInt(0);                 // not occupied
        out.put(fixed(name, 64));
        out.put(fixed(PRODUCT, 16));
        return out.array();
    }

    // ------------------------------------------------------------------ TCP

    private void acceptLoop(ServerSocket server, final boolean data) {
        while (running) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                if (running) {
                    log("accept: " + e);
                }
                continue;
            }
            synchronized (this) {
                open.add(socket);
                if (data) {
                    dataConnections++;
                }
            }
            thread(data ? "stub scanner data connection" : "stub scanner command connection", new Runnable() {
                public void run() {
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write(header16(0));    // connection ACK
                        out.flush();
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        if (data) {
                            dataLoop(socket, in, out);
                        } else {
                            commandLoop(socket, in, out);
                        }
                    } catch (EOFException e) {
                        // the app closed the connection
                    } catch (SocketException e) {
                        // closed
                    } catch (IOException e) {
                        log("connection: " + e);
                    } finally {
                        closeQuietly(socket);
                        synchronized (StubScanner.this) {
                            open.remove(socket);
                            if (data) {
                                dataConnections--;
                            }
                        }
                    }
                }
            });
        }
    }

    private void commandLoop(Socket socket, DataInputStream in, OutputStream out) throws IOException {
        while (running) {
            int length = in.readInt();
            byte[] rest = new byte[length - 4];
            in.readFully(rest);
            ByteBuffer req = ByteBuffer.wrap(rest);
            req.getInt();                       // key
            int command = req.getInt();
            if (command == 17 && length == 128) {
                out.write(reserve(socket.getInetAddress(), rest));
            } else if (command == 0x12 && length == 32) {
                releases++;
                synchronized (this) {
                    reservedBy = null;
                }
                out.write(header16(0));
            } else if (command == 48 && length == 32) {
                ByteBuffer a = ByteBuffer.allocate(32);
                a.putInt(32);
                a.putInt(KEY);
                a.putInt(0);
                a.putInt(0);
                a.putInt(1);                    // Wi-Fi status
                a.put((byte) 0);
                a.put((byte) 1);                // access point mode
                a.put((byte) 0);                // no battery
                out.write(a.array());
            } else {
                out.write(header16(-1));
            }
            out.flush();
        }
    }

    /** rest starts at offset 4 of the 128-byte reserve request. */
    private byte[] reserve(InetAddress client, byte[] rest) {
        reserves++;
        ByteBuffer req = ByteBuffer.wrap(rest);
        int passwordFlag = req.getInt(40 - 4);
        int port = req.getInt(48 - 4);
        byte[] field = new byte[48];
        System.arraycopy(rest, 52 - 4, field, 0, 48);
        int status;
        synchronized (this) {
            if (reservedBy != null && !reservedBy.equals(client)) {
                status = -4;
            } else if (password != null && (passwordFlag == 0 || !java.util.Arrays.equals(field, encode(password)))) {
                status = -3;
            } else {
                status = 0;
                reservedBy = client;
                triggerPort = port;
            }
        }
        ByteBuffer a = ByteBuffer.allocate(20);
        a.putInt(20);
        a.putInt(KEY);
        a.putInt(status);
        a.putShort((short) 5);
        return a.array();
    }

    private void dataLoop(Socket socket, DataInputStream in, OutputStream out) throws IOException {
        while (running) {
            byte[] head = new byte[64];
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head);
            int length = h.getInt(0);
            int dataLength = h.getInt(40);
            byte[] data = new byte[Math.max(0, Math.min(dataLength, length - 64))];
            in.readFully(data);
            byte[] command = new byte[16];
            System.arraycopy(head, 48, command, 0, 16);
            out.write(answer(command, data));
            out.flush();
        }
    }

    private synchronized byte[] answer(byte[] command, byte[] data) {
        int op = command[0] & 0xFF;
        switch (op) {
            case 0x12: {                            // INQUIRY
                if (command[1] == 1) {
                    return reply(0, 0, new byte[144]);
                }
                ByteBuffer p = ByteBuffer.allocate(96);
                p.position(8);
                p.put(fixed("        ", 8));  // vendor, left blank
                p.put(fixed(PRODUCT, 16));
                p.put(fixed("0M00", 4));
                return reply(0, 0, p.array());
            }
            case 0xD4:                              // SET PARAMS: byte 1 is the face, 3 both sides
                if (data.length > 1) {
                    duplex = data[1] == 3;
                }
                return reply(0, 0, null);
            case 0xD5: {                            // START JOB
                ByteBuffer p = ByteBuffer.allocate(8);
                p.putInt(1);
                return reply(0, 0, p.array());
            }
            case 0xE0:                              // START PAPER
                if (sheets <= 0) {
                    pendingSense = SENSE_HOPPER_EMPTY;
                    return reply(0, 2, null);
                }
                sheets--;
                sidesLeft = duplex ? 2 : 1;
                sideSent = false;
                return reply(0, 0, null);
            case 0x28: {                            // READ
                int type = command[2] & 0xFF;
                if (type != 0) {
                    return reply(0, 0, new byte[type == 128 ? 0x20 : type == 129 ? 8 : 4]);
                }
                if (sidesLeft <= 0) {
                    pendingSense = SENSE_HOPPER_EMPTY;
                    return reply(0, 2, null);
                }
                if (!sideSent) {
                    sideSent = true;
                    byte[] jpeg = makeJpeg(++imageCount, duplex && sidesLeft == 1);
                    byte[] p = new byte[jpeg.length + 2];
                    System.arraycopy(jpeg, 0, p, 2, jpeg.length);
                    return reply(0, 0, p);
                }
                // the side is complete
                sidesLeft--;
                sideSent = false;
                pendingSense = SENSE_EOM;
                return reply(0, 2, null);
            }
            case 0x03: {                            // REQUEST SENSE
                byte[] sense = new byte[18];
                sense[0] = 0x70;
                sense[7] = 10;
                if (pendingSense == SENSE_EOM) {
                    sense[2] = 0x40;
                } else if (pendingSense == SENSE_HOPPER_EMPTY) {
                    sense[2] = 0x03;
                    sense[12] = (byte) 0x80;
                    sense[13] = 0x03;
                }
                pendingSense = SENSE_NONE;
                return reply(0, 0, sense);
            }
            case 0xC2: {                            // GET HARDWARE STATUS
                byte[] status = new byte[32];
                status[3] = (byte) (sheets <= 0 ? 0x80 : 0);
                status[6] = 0x01;
                status[7] = 'U';
                return reply(0, 0, status);
            }
            case 0xD9:                              // consumables
                return reply(0, 0, new byte[32]);
            case 0xD6:                              // END JOB
                endJobs++;
                return reply(0, 0, null);
            default:                                // CANCEL READ, SEND TABLE, END JOB
                return reply(0, 0, null);
        }
    }

    /** A 40-byte answer header and its payload. */
    private static byte[] reply(int status, int scsiStatus, byte[] payload) {
        int n = payload == null ? 0 : payload.length;
        ByteBuffer a = ByteBuffer.allocate(40 + n);
        a.putInt(40 + n);
        a.putInt(KEY);
        a.putInt(status);
        a.putInt(scsiStatus);
        a.position(40);
        if (payload != null) {
            a.put(payload);
        }
        return a.array();
    }

    private static byte[] header16(int status) {
        ByteBuffer a = ByteBuffer.allocate(16);
        a.putInt(16);
        a.putInt(KEY);
        a.putInt(status);
        return a.array();
    }

    private void sendTrigger(int command) throws IOException {
        InetAddress client;
        int port;
        int sequence;
        synchronized (this) {
            client = reservedBy;
            port = triggerPort;
            sequence = ++triggerSequence;
        }
        if (client == null || port == 0) {
            throw new IOException("no app has reserved the scanner");
        }
        ByteBuffer p = ByteBuffer.allocate(48);
        p.putInt(48);
        p.putInt(KEY);
        p.putInt(command);
        p.putInt(0);
        p.put((byte) sequence);
        DatagramSocket socket = new DatagramSocket(0, loopback);
        try {
            socket.send(new DatagramPacket(p.array(), 48, client, port));
        } finally {
            socket.close();
        }
    }

    /** A small JFIF page: white paper with dark bars, one bar per page number, grey for a back. */
    static byte[] makeJpeg(int number, boolean back) {
        BufferedImage image = new BufferedImage(210, 297, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(back ? new Color(0xEEEEEE) : Color.WHITE);
        g.fillRect(0, 0, 210, 297);
        g.setColor(new Color(0x333333));
        for (int i = 0; i < number && i < 20; i++) {
            g.fillRect(20, 20 + i * 12, 170, 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The reserve request's password field: MD5 of the password as 32 hex characters, zero-padded to 48. */
    static byte[] encode(String password) {
        byte[] field = new byte[48];
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("US-ASCII"));
            for (int i = 0; i < digest.length; i++) {
                String hex = String.format("%02x", digest[i]);
                field[i * 2] = (byte) hex.charAt(0);
                field[i * 2 + 1] = (byte) hex.charAt(1);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return field;
    }

    /** s in UTF-8 (the app reads the name with the platform charset, UTF-8 on Android), NUL-padded to length */
    private static byte[] fixed(String s, int length) {
        byte[] out = new byte[length];
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, length));
        return out;
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private static void closeQuietly(DatagramSocket s) {
        if (s != null) {
            s.close();
        }
    }

    private static void log(String message) {
        System.err.println("[stub scanner] " + message);
    }
}
