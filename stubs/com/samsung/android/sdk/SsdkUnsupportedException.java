package com.samsung.android.sdk;

/**
 * Stand-in for the pen SDK's exception that tells why the SDK cannot run on a device. Types 0 to 4:
 * vendor not supported, device not supported, library not installed, library update required,
 * library update recommended (only the last leaves the SDK usable).
 */
public class SsdkUnsupportedException extends Exception {

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
