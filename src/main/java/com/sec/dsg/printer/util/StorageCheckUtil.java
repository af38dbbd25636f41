package com.sec.dsg.printer.util;

import android.os.Environment;

public class StorageCheckUtil {

    /**
     * Free bytes on the external storage that this app can use. Callers refuse to save below
     * Constants.STORAGE_SIZE.
     */
    public static long getExternalMemorySize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
