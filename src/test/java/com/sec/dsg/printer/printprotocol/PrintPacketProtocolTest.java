/*
 * Checks the byte layout PrintPacketProtocol builds for two requests. Each is a 32-byte packet
 * opening with a fixed four-byte header and carrying the command code at byte 4. The print request
 * also carries a 24-bit size in bytes 7 to 9, which GET_INFO leaves zero.
 */
package com.sec.dsg.printer.printprotocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PrintPacketProtocolTest {

    private static final byte[] HEADER = {(byte) 0xAA, 0x53, 0x4D, 0x00};

    @Test
    public void getInfoIsA32BytePacketWithTheGetInfoCommand() {
        byte[] p = PrintPacketProtocol.SEND_COMMAND_GET_INFO();
        assertEquals(32, p.length);
        assertArrayEquals(HEADER, Arrays.copyOf(p, 4));
        assertEquals(0x03, p[4]);
        assertEquals(0, p[6]);
        assertArrayEquals(new byte[3], Arrays.copyOfRange(p, 7, 10));
    }

    @Test
    public void printCarriesTheImageSizeIn24BitsBigEndian() {
        // 200000 is 0x030D40, so bytes 7 to 9 hold 0x03, 0x0D and 0x40, most significant first.
        byte[] p = PrintPacketProtocol.SEND_COMMAND_PRINT(200000);
        assertEquals(32, p.length);
        assertArrayEquals(HEADER, Arrays.copyOf(p, 4));
        assertEquals(0x01, p[4]);
        assertArrayEquals(new byte[] {0x03, 0x0D, 0x40}, Arrays.copyOfRange(p, 7, 10));
        // only 24 bits fit: the higher bits are dropped
        p = PrintPacketProtocol.SEND_COMMAND_PRINT(0x1ABCDEF);
        assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xCD, (byte) 0xEF}, Arrays.copyOfRange(p, 7, 10));
    }
}
