package com.sec.dsg.printer.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class NfcUtil {

    /**
     * True when the device has NFC hardware, whether or not NFC is switched on. NFCManager uses
     * the same check.
     */
    public static boolean isNfcSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }
}
