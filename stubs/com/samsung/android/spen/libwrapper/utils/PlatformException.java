package com.samsung.android.spen.libwrapper.utils;

/**
 * Stand-in for the pen SDK's error of a platform call that the phone's system cannot answer.
 */
public class PlatformException extends Exception {

    public PlatformException(Throwable cause) {
        super(cause);
    }
}
