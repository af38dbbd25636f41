package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the photo printer, a device these machines lack: not the device, only its side of the
 * app's printer protocol, on 127.0.0.1. The app connects to the control port and sends 32-byte
 * commands; the stand-in answers them as the app reads them (ACKs with b6=01, notifications with
 * b6=02), takes each print or firmware file on the data port and saves it in a folder, and keeps the
 * commands it saw. Every packet it sends is its own write, spaced, as the app reads them by size.
 * Run alone: {@code java -cp target/classes standin.StandInPrinter <folder> [controlPort] [dataPort]}.
 */
public class StandInPrinter {

    public static final int CONTROL_PORT = 12345;
    public static final int DATA_PORT = 1234;
    public static final int PRINT = 0x01, GET_INFO = 0x03, SET_INFO = 0x04, ALLCANCEL = 0x06, ALIVE = 0x07,
            UPG = 0x0B, DETAILED_INFO = 0x0E, LOG = 0x0F, FACTORY_RESET = 0x10;
    public static final int RECV_START = 0x03, RECV_END = 0x04, PRINT_START = 0x01, PRINT_END = 0x02,
            COOLING_START = 0x07, PAPER_EMPTY = 0x0B, UPG_START = 0x0D, UPG_END = 0x0E, JAM = 0x0F;
    static final int GAP_MS = 200;

    /** The printer's state, as GET_INFO reports it; a test may change it. */
    public volatile int battery = 3;
    public volatile int firmware = 0x012B; // V.1.2.11
    public volatile int tmd = 0x0012; // TMD 12
    public volatile int printCount = 0;
    public volatile int autoPower = 0x04; // 3 minutes
    public volatile int autoExposure = 1;
    public volatile int printMode = 0;
    public volatile int channel = 1;

    /** Every command received, 32 bytes each, and every file received on the data port, in order. */
    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<File> received = Collections.synchronizedList(new ArrayList<File>());

    private final File folder;
    private final int controlPort;
    private final int dataPort;
    private ServerSocket controlServer;
    private ServerSocket dataServer;
    private volatile OutputStream out;
    private long lastWrite;
    private volatile int failNextAck;
    private volatile int stopNextPrintWith;

    public StandInPrinter(File folder, int controlPort, int dataPort) {
        this.folder = folder;
        this.controlPort = controlPort;
        this.dataPort = dataPort;
    }

    public StandInPrinter(File folder) {
        this(folder, CONTROL_PORT, DATA_PORT);
    }

    public void start() throws IOException {
        folder.mkdirs();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        dataServer = new ServerSocket(dataPort, 5, local);
        dataServer.setSoTimeout(120000);
        controlServer = new ServerSocket(controlPort, 5, local);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                acceptControl();
            }
        }, "standin-printer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        controlServer.close();
        dataServer.close();
        OutputStream o = out;
        if (o != null) o.close();
    }

    public int getControlPort() {
        return controlServer.getLocalPort();
    }

    public int getDataPort() {
        return dataServer.getLocalPort();
    }

    /** The next PRINT or UPG is answered with an error ACK, b14 = status (3 paper empty, 2 jam, 12 cooling ...). */
    public void failNextAck(int status) {
        failNextAck = status;
    }

    /** The next print stops after RECV_END with this notification (PAPER_EMPTY, JAM, COOLING_START ...). */
    public void stopNextPrintWith(int notification) {
        stopNextPrintWith = notification;
    }

    /** Sends a notification (b6=02, b5=code), e.g. PRINT_END to release a job held by an error. */
    public void sendNotification(int code) throws IOException {
        byte[] p = packet(0);
        p[5] = (byte) code;
        p[6] = 2;
        send(p);
    }

    /** How many commands with this b4 were received. */
    public int count(int command) {
        int n = 0;
        synchronized (commands) {
            for (byte[] c : commands) {
                if (c[4] == command) n++;
            }
        }
        return n;
    }

    private void acceptControl() {
        while (!controlServer.isClosed()) {
            try {
                final Socket s = controlServer.accept();
                out = s.getOutputStream();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "standin-printer-control");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] c = new byte[32];
            while (true) {
                in.readFully(c);
                commands.add(c.clone());
                answer(c);
            }
        } catch (IOException e) {
            // the app or stop() closed the socket
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void answer(byte[] c) throws IOException {
        switch (c[4]) {
            case GET_INFO:
                send(info());
                break;
            case SET_INFO:
                printMode = c[10] & 0xff;
                autoExposure = c[16] & 0xff;
                autoPower = c[17] & 0xff;
                if (c[26] != 0) channel = c[26] & 0xff;
                break;
            case PRINT:
            case UPG:
                transfer(c);
                break;
            case DETAILED_INFO:
                send(detailedInfo());
                break;
            case LOG:
                send(log());
                break;
            case FACTORY_RESET:
                autoPower = 0x04;
                autoExposure = 1;
                printMode = 0;
                channel = 1;
                break;
            default: // ALIVE, ALLCANCEL: no answer
        }
    }

    private void transfer(byte[] c) throws IOException {
        boolean print = c[4] == PRINT;
        byte[] ack = packet(c[4]);
        ack[6] = 1;
        ack[14] = (byte) failNextAck;
        send(ack);
        if (failNextAck != 0) {
            failNextAck = 0;
            return;
        }
        int size = (c[7] & 0xff) << 16 | (c[8] & 0xff) << 8 | c[9] & 0xff;
        String name = print ? "print-" + received.size() + ".jpg" : (c[15] == 2 ? "fw-" : "tmd-") + received.size() + ".bin";
        int got = receive(size, new File(folder, name));
        if (got < size) return; // a printer prints no partial image
        if (!print) {
            sendNotification(UPG_START);
            sendNotification(UPG_END);
            return;
        }
        sendNotification(RECV_START);
        sendNotification(RECV_END);
        if (stopNextPrintWith != 0) {
            sendNotification(stopNextPrintWith);
            stopNextPrintWith = 0;
            return;
        }
        sendNotification(PRINT_START);
        printCount++;
        sendNotification(PRINT_END);
    }

    /** Takes one connection on the data port and saves up to size bytes of it; returns the count. */
    private int receive(int size, File file) throws IOException {
        Socket s = dataServer.accept();
        int got = 0;
        try {
            s.setSoTimeout(120000);
            InputStream in = s.getInputStream();
            FileOutputStream f = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while (got < size && (n = in.read(buf, 0, Math.min(buf.length, size - got))) != -1) {
                    f.write(buf, 0, n);
                    got += n;
                }
            } finally {
                f.close();
            }
        } finally {
            s.close();
        }
        received.add(file);
        return got;
    }

    private byte[] info() {
        byte[] p = packet(GET_INFO);
        p[6] = 1;
        p[10] = (byte) printMode;
        p[16] = (byte) autoExposure;
        p[17] = (byte) autoPower;
        p[18] = (byte) battery;
        p[19] = (byte) (firmware >> 8);
        p[20] = (byte) firmware;
        p[21] = (byte) (tmd >> 8);
        p[22] = (byte) tmd;
        p[24] = (byte) (printCount >> 8);
        p[25] = (byte) printCount;
        p[26] = (byte) channel;
        p[30] = 24; // firmware year and month
        p[31] = 1;
        return p;
    }

    private byte[] detailedInfo() {
        byte[] p = packet(DETAILED_INFO);
        p[6] = 1;
        p[7] = 3; // battery 3.85 V, 80 %
        p[8] = 8;
        p[9] = 5;
        p[10] = 80;
        p[11] = 30; // print head 30.5 degrees, mechanism 28.0, head 4.2 V
        p[12] = 5;
        p[13] = 28;
        p[15] = 4;
        p[16] = 2;
        p[17] = (byte) (printCount >> 8);
        p[18] = (byte) printCount;
        p[21] = 25; // battery 25.0 degrees
        p[23] = 1; // Mcal
        p[24] = 1; // sensor
        p[25] = (byte) (firmware >> 8);
        p[26] = (byte) firmware;
        p[27] = (byte) tmd;
        p[28] = (byte) channel;
        p[30] = 24;
        p[31] = 1;
        return p;
    }

    /** The LOG answer: one write longer than 64 bytes, the printer's state and the commands it saw. */
    private byte[] log() {
        StringBuilder b = new StringBuilder(String.format("stand-in printer log: firmware %04X, tmd %04X, prints %d%n",
                firmware, tmd, printCount));
        synchronized (commands) {
            for (byte[] c : commands) {
                b.append(String.format("command %02X%n", c[4]));
            }
        }
        return b.toString().getBytes();
    }

    private static byte[] packet(int command) {
        byte[] p = new byte[32];
        p[0] = (byte) 0xAA;
        p[1] = 0x53;
        p[2] = 0x4D;
        p[4] = (byte) command;
        return p;
    }

    /** One write per packet, at least GAP_MS after the previous one. */
    private synchronized void send(byte[] p) throws IOException {
        OutputStream o = out;
        if (o == null) throw new EOFException("no app connected");
        long wait = lastWrite + GAP_MS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        o.write(p);
        o.flush();
        lastWrite = System.currentTimeMillis();
    }

    public static void main(String[] args) throws Exception {
        StandInPrinter printer = new StandInPrinter(new File(args.length > 0 ? args[0] : "standin-printer"),
                args.length > 1 ? Integer.parseInt(args[1]) : CONTROL_PORT,
                args.length > 2 ? Integer.parseInt(args[2]) : DATA_PORT);
        printer.start();
        System.out.println("stand-in printer on 127.0.0.1:" + printer.getControlPort() + " (data "
                + printer.getDataPort() + "), files in " + printer.folder.getAbsolutePath());
        Thread.currentThread().join();
    }
}
