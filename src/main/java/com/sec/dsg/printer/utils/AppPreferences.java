package com.sec.dsg.printer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of a private preferences file, named by the caller. Writes use
 * commit(), so the value is on disk when the call returns.
 */
public class AppPreferences {

    /**
     * The app's main preferences file, the same one AppCore opens.
     */
    public static final String PREF_NAME = "pref";

    /**
     * Keys of the SNS page's texts in the "sns_photo" file: user name, then the three text fields.
     */
    public static final String[] PREF_SNS_PHOTO_TEXT = {
            "sns_photo_username", "sns_photo_edit_1", "sns_photo_edit_2", "sns_photo_edit_3"
    };

    private static final String KEY_LAST_CONNECTED_PRINTER = "last_connected_printer";

    private static SharedPreferences getPref(Context ctx, String prefsFile) {
        return ctx.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }

    /**
     * False when the key is missing.
     */
    public static boolean getBooleanSharedPreferences(Context ctx, String prefsFile, String key) {
        return getPref(ctx, prefsFile).getBoolean(key, false);
    }

    public static void setBooleanSharedPreferences(Context ctx, String prefsFile, String key, boolean value) {
        getPref(ctx, prefsFile).edit().putBoolean(key, value).commit();
    }

    /**
     * 0 when the key is missing.
     */
    public static int getIntFromPref(Context ctx, String prefsFile, String key) {
        return getPref(ctx, prefsFile).getInt(key, 0);
    }

    public static void setIntToPref(Context ctx, String prefsFile, String key, int value) {
        getPref(ctx, prefsFile).edit().putInt(key, value).commit();
    }

    /**
     * null when the key is missing; callers tell a first start or an unknown version by that.
     */
    public static String getStringFromPref(Context ctx, String prefsFile, String key) {
        return getPref(ctx, prefsFile).getString(key, null);
    }

    public static void setStringToPref(Context ctx, String prefsFile, String key, String value) {
        getPref(ctx, prefsFile).edit().putString(key, value).commit();
    }

    /**
     * Device name of the printer linked last, or null before the first link.
     */
    public static String getLastConnectedPrinter(Context ctx) {
        return getStringFromPref(ctx, PREF_NAME, KEY_LAST_CONNECTED_PRINTER);
    }

    public static void setLastConnectedPrinter(Context ctx, String deviceName) {
        setStringToPref(ctx, PREF_NAME, KEY_LAST_CONNECTED_PRINTER, deviceName);
    }
}
