package com.sec.dsg.printer.utils;

import com.sec.dsg.printer.network.ConnectionService;

public class HexUtil {

    /**
     * Two upper-case hex digits a byte, no separator: {0x01, 0x2B} gives "012B". The work is
     * ConnectionService.bytesToHex's.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        return ConnectionService.bytesToHex(bytes);
    }
}
