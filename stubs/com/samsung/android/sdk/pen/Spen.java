package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the pen SDK's entry class (the SDK and the pen hardware are not on this machine).
 * It initializes without error and reports pen input (feature 0) as available, so the app's pen
 * drawing runs on the stand-in surface with finger or stylus touches.
 */
public class Spen {

    /** The SDK is bundled with the app, not preloaded on the device. */
    public static boolean IS_SPEN_PRELOAD_MODE = false;

    private static final int VERSION_CODE = 1;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }

    public boolean isFeatureEnabled(int feature) {
        return feature == 0;
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }

    /** The package whose lib folder holds the SDK's native libraries: the app bundling it. */
    public static String getSpenPackageName() {
        return "com.sec.dsg.printer";
    }
}
