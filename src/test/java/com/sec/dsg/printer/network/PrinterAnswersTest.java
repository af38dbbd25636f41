/*
 * Feeds raw 32-byte printer packets to ConnectionService's handler as message 1008, then checks
 * the static fields left in PrintConnectMgr and PrinterManager. Four helpers build the packets:
 * packet writes a three-byte header, and ack, notification and info fill in the rest. An ack puts
 * the command at byte 4, 1 at byte 6 and a status at byte 14, while a notification puts its code
 * at byte 5 and 2 at byte 6. The info answer adds battery, firmware, another version byte and a
 * print count from byte 17 on. A service is created before each test and destroyed after it; the
 * last test instead relays data to real loopback clients.
 */
package com.sec.dsg.printer.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;

/**
 * The printer's answers as the control socket delivers them: each read is handed to the
 * connection service as SelectorAsyncTask hands it (message 1008 with the bytes read).
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterAnswersTest {

    /**
     * Holds the service controller created in startService and destroyed in stopService, so each
     * test gets a new service instance.
     */
    private ServiceController<ConnectionService> service;

    @Before
    public void startService() {
        service = Robolectric.buildService(ConnectionService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    @Test
    public void getInfoAnswerFillsThePrintersFields() throws Exception {
        // Firmware bytes 0x01 and 0x2B give 1, then 2 and 11, so V.1.2.11; count bytes 0x01 and
        // 0x2C are read high byte first, 256 + 44 = 300.
        read(info(0x01, 0x2B, 2, 0x01, 0x2C));
        assertEquals("V.1.2.11", PrintConnectMgr.m_strFWVerion);
        assertEquals(2, PrintConnectMgr.m_nBatteryStatus);
        assertEquals(300, PrintConnectMgr.m_iTotalPrintCount);
        assertEquals("0012", PrintConnectMgr.m_strTMDVerion);

        // the first hex digit is dropped, the last one becomes two decimal digits
        read(info(0x12, 0x03, 0, 0x00, 0x80));
        assertEquals("V.2.0.03", PrintConnectMgr.m_strFWVerion);
        assertEquals(0, PrintConnectMgr.m_nBatteryStatus);
        // Count bytes 0x00 and 0x80 give 0 + 128 = 128.
        assertEquals(128, PrintConnectMgr.m_iTotalPrintCount);
    }

    @Test
    public void a64ByteReadIsTwoPacketsTheSecondFirstUnlessTheFirstIsCode2() throws Exception {
        // battery-low end, then the info answer (battery 2): the answer is handled first
        byte[] read = new byte[64];
        // The first 32 bytes are notification 0x0A and the last 32 the info answer with battery 2.
        // The battery ends at 1 only if the answer is handled before the notification.
        System.arraycopy(notification(0x0A), 0, read, 0, 32);
        System.arraycopy(info(0x01, 0x2B, 2, 0, 1), 0, read, 32, 32);
        read(read);
        assertEquals("V.1.2.11", PrintConnectMgr.m_strFWVerion);
        assertEquals(1, PrintConnectMgr.m_nBatteryStatus);
        assertEquals(PrinterManager.STATUS.READY_TO_PRINT, PrinterManager.getInstance().status);
    }

    @Test
    public void anErrorAckSetsTheErrorCodeAndTheStatusItNames() throws Exception {
        // A failed answer to command 0x01: the status in byte 14 becomes the error code, and 3
        // maps to NO_PAPER.
        read(ack(0x01, 3));
        assertEquals(3, PrinterManager.getInstance().errorCode);
        assertEquals(PrinterManager.STATUS.NO_PAPER, PrinterManager.getInstance().status);

        read(ack(0x01, 12));
        assertEquals(12, PrinterManager.getInstance().errorCode);
        assertEquals(PrinterManager.STATUS.COOLING_MODE, PrinterManager.getInstance().status);

        // a system error (7) names no status: the last one stays
        read(ack(0x01, 7));
        assertEquals(7, PrinterManager.getInstance().errorCode);
        assertEquals(PrinterManager.STATUS.COOLING_MODE, PrinterManager.getInstance().status);
    }

    @Test
    public void asServerDataGoesOnToEveryClientPastTwoThatAreGone() throws Exception {
        // The connection manager the service owns relays outgoing data to the connected clients
        // when the app acts as server.
        ConnectionManager relay = ConnectionService.getInstance().mConnMan;
        ServerSocketChannel listen = ServerSocketChannel.open().bind(new InetSocketAddress(0));
        SocketChannel[] clients = new SocketChannel[3];
        SocketChannel last = null;
        for (int i = 0; i < 3; i++) {
            clients[i] = SocketChannel.open(new InetSocketAddress("127.0.0." + (i + 1), listen.socket().getLocalPort()));
            last = listen.accept();
            relay.onNewClient(clients[i]);
        }
        // The first two clients close their sending side, so their server ends see end of stream;
        // the push must still reach the third.
        clients[0].shutdownOutput();
        clients[1].shutdownOutput();
        // mIsServer is reset to false in finally, so later tests see it false even if the push
        // throws.
        AppCore.getInstance().mIsServer = true;
        try {
            relay.pushOutData(new byte[]{1, 2, 3});
        } finally {
            AppCore.getInstance().mIsServer = false;
        }
        byte[] got = new byte[3];
        // A 5 s read timeout makes the test fail rather than hang if the bytes never arrive.
        last.socket().setSoTimeout(5000);
        new DataInputStream(last.socket().getInputStream()).readFully(got);
        assertArrayEquals(new byte[]{1, 2, 3}, got);
        for (SocketChannel c : clients) {
            c.close();
        }
        listen.close();
    }

    /**
     * Mimics one socket read: the bytes go under key "DATA" in a message with what 1008, and the
     * 200 ms settle lets the handler run before the caller asserts.
     */
    private static void read(byte[] bytes) throws Exception {
        Handler h = ConnectionService.getInstance().getHandler();
        Message m = h.obtainMessage(1008, null);
        Bundle data = new Bundle();
        data.putByteArray("DATA", bytes);
        m.setData(data);
        h.sendMessage(m);
        Host.settle(200);
    }

    /**
     * Every packet is 32 bytes with the fixed header in bytes 0 to 2; all other bytes start at
     * zero.
     */
    private static byte[] packet() {
        byte[] p = new byte[32];
        p[0] = (byte) 0xAA;
        p[1] = 0x53;
        p[2] = 0x4D;
        return p;
    }

    private static byte[] ack(int command, int status) {
        byte[] p = packet();
        p[4] = (byte) command;
        p[6] = 1;
        p[14] = (byte) status;
        return p;
    }

    private static byte[] notification(int code) {
        byte[] p = packet();
        p[5] = (byte) code;
        p[6] = 2;
        return p;
    }

    private static byte[] info(int fw1, int fw2, int battery, int count1, int count2) {
        // Built on a successful ack for command 0x03, the code the GET_INFO request carries.
        byte[] p = ack(0x03, 0);
        p[17] = 4;
        p[18] = (byte) battery;
        p[19] = (byte) fw1;
        p[20] = (byte) fw2;
        // Byte 22 set to 0x12 is what yields the TMD version "0012" checked in the first test.
        p[22] = 0x12;
        p[24] = (byte) count1;
        p[25] = (byte) count2;
        return p;
    }
}
