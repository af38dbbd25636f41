package com.sec.dsg.printer.util;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log under one tag. It never throws, as it is called in
 * catch blocks and on worker threads, and a null message (e.getMessage()) is logged as "null".
 */
public class PLog {

    private static final String TAG = "MobilePrinter";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        try {
            Log.d(tag, String.valueOf(msg));
        } catch (RuntimeException ignored) {
        }
    }

    public static void i(String msg) {
        try {
            Log.i(TAG, String.valueOf(msg));
        } catch (RuntimeException ignored) {
        }
    }

    public static void w(String msg) {
        try {
            Log.w(TAG, String.valueOf(msg));
        } catch (RuntimeException ignored) {
        }
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void e(String msg, Throwable t) {
        try {
            Log.e(TAG, String.valueOf(msg), t);
        } catch (RuntimeException ignored) {
        }
    }
}
